package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * Stand-in for kSOAP2's SoapSerializationEnvelope: holds the request object that
 * HttpTransportSE sends. Requests always go out in the .NET style (children in the method's
 * namespace, no type attributes, no id/root adornments), which is what the callers set.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
    }

    public SoapObject getOutputSoapObject() {
        return (SoapObject) bodyOut;
    }
}
