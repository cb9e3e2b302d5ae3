package org.ksoap2;

/**
 * Stand-in for kSOAP2's SoapEnvelope (the library is not served): the SOAP version and the body
 * that the transport read from the response.
 */
public class SoapEnvelope {

    public static final int VER11 = 110;

    /** The response body: a SoapObject, or a SoapFault when the service answered with a fault. */
    public Object bodyIn;

    protected Object bodyOut;

    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
