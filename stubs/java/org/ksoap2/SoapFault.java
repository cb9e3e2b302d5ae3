package org.ksoap2;

import java.io.IOException;

/**
 * Stand-in for kSOAP2's SoapFault: the body of a SOAP Fault answer, with its faultstring.
 */
public class SoapFault extends IOException {

    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
