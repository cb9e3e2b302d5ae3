/*
 * Posts the request and parses the answer as a reduced kSOAP2 transport: a text value comes back
 * as a plain String, where kSOAP2 gives a SoapPrimitive.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for kSOAP2's HttpTransportSE: call POSTs a SOAP 1.1 envelope of the request to the
 * URL and parses the answer into envelope.bodyIn. An element with child elements becomes a
 * SoapObject (the body's element under its own name, nested ones as "anyType"), an element with
 * text its String, an xsi:nil one null; a Fault body becomes a SoapFault. An HTTP failure
 * without a SOAP answer throws IOException.
 */
public class HttpTransportSE {

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final String url;
    private final int timeout;
    private String xmlVersionTag = "";
    /**
     * debug is never read in this stub; in kSOAP2, true keeps requestDump and responseDump of each
     * call.
     */
    public boolean debug;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = (xmlVersionTag + requestXml(((SoapSerializationEnvelope) envelope).getOutputSoapObject()))
                .getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            InputStream answer = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String type = connection.getContentType();
            if (answer == null || type == null || !type.contains("xml")) {
                // kSOAP2 throws HttpResponseException here, an IOException subclass that carries
                // the status code; this stub throws a plain IOException with the status only in
                // its message.
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = answer) {
                envelope.bodyIn = parseBody(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String requestXml(SoapObject request) throws IOException {
        XmlSerializer xml = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        xml.setOutput(writer);
        xml.setPrefix("v", SOAP_ENV);
        xml.startTag(SOAP_ENV, "Envelope").startTag(SOAP_ENV, "Body");
        xml.setPrefix("", request.getNamespace());
        xml.startTag(request.getNamespace(), request.getName());
        for (int i = 0; i < request.getPropertyCount(); i++) {
            xml.startTag(request.getNamespace(), request.getPropertyName(i));
            // Each property goes out as its String.valueOf text, so a nested SoapObject would be
            // sent as its toString, whereas kSOAP2 serializes it as child elements.
            xml.text(String.valueOf(request.getProperty(i)));
            xml.endTag(request.getNamespace(), request.getPropertyName(i));
        }
        xml.endTag(request.getNamespace(), request.getName());
        xml.endTag(SOAP_ENV, "Body").endTag(SOAP_ENV, "Envelope");
        xml.endDocument();
        return writer.toString();
    }

    private static Object parseBody(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        while (!(parser.next() == XmlPullParser.START_TAG && parser.getName().equals("Body"))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP Body");
            }
        }
        parser.nextTag();
        if (parser.getName().equals("Fault")) {
            Object fault = parseElement(parser, "Fault");
            String text = fault instanceof SoapObject ? fault.toString() : "SOAP Fault";
            return new SoapFault(text);
        }
        return parseElement(parser, parser.getName());
    }

    /** Reads the element the parser is on, up to its end tag. */
    private static Object parseElement(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(parser.getNamespace(), name);
                }
                object.addProperty(parser.getName(), parseElement(parser, "anyType"));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (nil) {
            return null;
        }
        if (object == null && text.length() == 0) {
            return new SoapObject("", name);
        }
        return object != null ? object : text.toString();
    }
}
