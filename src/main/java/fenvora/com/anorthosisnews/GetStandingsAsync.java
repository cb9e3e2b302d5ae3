/*
 * Runs a background SOAP request for the full league table, turns the reply's string form into
 * StandingsRowItem objects, and hands them to the delegate on the UI thread. doInBackground calls
 * soap() with no parameters, and soap() builds the envelope through getSoapSerializationEnvelope.
 * The reply's ';'-separated Key=value tokens are then walked, with one row flushed each time a
 * record marker appears. The delegate must be assigned before the task is executed.
 */
package fenvora.com.anorthosisnews;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the league standings from the SOAP service in the background.
 */
public class GetStandingsAsync extends AsyncTask<Object, Void, ArrayList<StandingsRowItem>> {

    /**
     * Receives the rows in onPostExecute, where it is dereferenced without a null check.
     */
    public AsyncResponseStandings delegate = null;
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String URL = "http://service.example/Service1.svc?singleWsdl";
    private static String SOAP_ACTION = "http://tempuri.org/IService1/GetStandingsAll";
    private static String METHOD_NAME = "GetStandingsAll";

    @Override
    protected ArrayList<StandingsRowItem> doInBackground(Object... objects) {
        SoapObject result = null;

        ArrayList<StandingsRowItem> standingsRowItemList = new ArrayList<StandingsRowItem>();
        ArrayList<Param> params = new ArrayList<Param>();

        try {
            // The standings call takes no parameters, so the params list stays empty.
            result = soap(METHOD_NAME, SOAP_ACTION, NAMESPACE, URL, params);

            if (result == null) {
                return standingsRowItemList;
            }

            String itemsResultDivided = result.toString();
            // Tokens are the Key=value pairs of the reply's string form, split on each ';' without
            // the lookahead the news parser uses.
            StringTokenizer tokens = new StringTokenizer(itemsResultDivided, ";");
            String teamName = "";
            long seq = 0;
            int matchesPlayed = 0;
            int points = 0;
            int position = 0;
            // Per-row accumulators; numeric fields default to 0 and isvalid to false when a field
            // is missing or empty.
            boolean isvalid = false;

            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken().trim();
                boolean moveToNextRow = false;
                if (token != "") {
                    if (token.equalsIgnoreCase("}"))
                        continue;

                    if (token.indexOf("anyType{StandingsDataType=anyType{") != -1)
                        token = token.substring((token.indexOf("GetStandingsAllResponse{GetStandingsAllResult=anyType{") + 53), token.length());

                    // A record marker closes the previous row. The marker is cut off so the rest
                    // is parsed as the new row's first field, and the accumulated values are
                    // flushed below.
                    if (token.indexOf("StandingsDataType=anyType{") != -1) {
                        token = token.substring((token.indexOf("StandingsDataType=anyType{") + "StandingsDataType=anyType{".length()), token.length());
                        moveToNextRow = true;
                    }
                }
                if (moveToNextRow == true) {
                    standingsRowItemList.add(new StandingsRowItem(seq, teamName, matchesPlayed, points, position, isvalid));
                    // Reset so a missing field does not carry over from the previous row.
                    teamName = "";
                    seq = 0;
                    matchesPlayed = 0;
                    points = 0;
                    position = 0;
                    isvalid = false;
                }
                // Splits on '=' and rejoins any extra pieces so a value holding '=' stays whole;
                // tokens without '=' are skipped.
                StringTokenizer details = new StringTokenizer(token, "=");
                String tempV1 = "";
                String tempV2 = "";
                if (details.countTokens() >= 2) {
                    tempV1 = details.nextToken();
                    tempV2 = details.nextToken();
                    while (details.hasMoreTokens()) {
                        tempV2 += "=" + details.nextToken();
                    }
                    // A null field and an empty complex value both count as empty, which leaves
                    // the default in place.
                    if (tempV2.equalsIgnoreCase("null") || tempV2.equalsIgnoreCase("anyType{}")) {
                        tempV2 = "";
                    }
                    if (tempV1.equalsIgnoreCase("StSeq")) {
                        if (tempV2.trim() != "")
                            seq = Long.parseLong(tempV2);
                    } else if (tempV1.equalsIgnoreCase("StTeamName")) {
                        teamName = tempV2;
                    } else if (tempV1.equalsIgnoreCase("StMatchesPlayed")) {
                        if (tempV2.trim() != "")
                            matchesPlayed = Integer.parseInt(tempV2);
                    } else if (tempV1.equalsIgnoreCase("StPoints")) {
                        if (tempV2.trim() != "")
                            points = Integer.parseInt(tempV2);
                    } else if (tempV1.equalsIgnoreCase("StPosition")) {
                        if (tempV2.trim() != "")
                            position = Integer.parseInt(tempV2);
                    } else if (tempV1.equalsIgnoreCase("StIsValid")) {
                        // Boolean.parseBoolean yields true only for "true" in any letter case;
                        // anything else gives false.
                        if (tempV2.trim() != "")
                            isvalid = Boolean.parseBoolean(tempV2);
                    }
                }
            }
            // The last row has no marker after it, so it is flushed once the loop ends.
            standingsRowItemList.add(new StandingsRowItem(seq, teamName, matchesPlayed, points, position, isvalid));
            if (standingsRowItemList.size() > 0) {
                // The first marker flushes the untouched defaults, whose seq is 0; that
                // placeholder is dropped here.
                if (standingsRowItemList.get(0).getSeq() == 0)
                    standingsRowItemList.remove(0);
            }
        } catch (IOException e) {
            // IOException can only come from soap(), before any row is built, so a caught failure
            // returns an empty list.
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return standingsRowItemList;


    }

    @Override
    protected void onPostExecute(ArrayList<StandingsRowItem> standingsRowItemResultList) {
        // Runs on the UI thread and passes the rows with a false flag to ShowStandings.
        delegate.ShowStandings(standingsRowItemResultList, false);
    }

    /**
     * Name/value pair that soap() adds as one request property; this task's call sends none.
     */
    private class Param {
        String paramName;
        String paramValue;

        public Param(String paramName, String paramValue) {
            this.paramName = paramName;
            this.paramValue = paramValue;
        }

        public String getParamName() {
            return paramName;
        }

        public void setParamName(String paramName) {
            this.paramName = paramName;
        }

        public String getParamValue() {
            return paramValue;
        }

        public void setParamValue(String paramValue) {
            this.paramValue = paramValue;
        }
    }

    /**
     * Helper method used to setup a SOAP request and read the response.
     *
     * @param method     the method
     * @param action     the action
     * @param nameSpace  the name space
     * @param url        the url
     * @param parameters the parameters
     * @return the soap object
     * @throws IOException            the io exception
     * @throws XmlPullParserException the xml pull parser exception
     */
    public SoapObject soap(String method, String action, String nameSpace, String url, ArrayList<Param> parameters) throws IOException, XmlPullParserException {

        // Each parameter becomes a child property of the request element in list order, as in
        // GetNewsAsync.
        SoapObject request = new SoapObject(nameSpace, method);
        for (int i = 0; i < parameters.size(); i++) {
            Param currentParam = parameters.get(i);
            request.addProperty(currentParam.getParamName(), currentParam.getParamValue());
        }

        final SoapSerializationEnvelope soapEnvelope = getSoapSerializationEnvelope(request);
        soapEnvelope.setOutputSoapObject(request);
        final HttpTransportSE androidHttpTransport = new HttpTransportSE(url, 40000); //40 second timeout
        androidHttpTransport.debug = true;
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.call(action, soapEnvelope);
        SoapObject result = null;
        try {
            // A reply body that is not a SoapObject fails this cast; the exception is swallowed
            // and null is returned, which doInBackground turns into an empty list.
            result = (SoapObject) soapEnvelope.bodyIn;
        } catch (Exception e) {
        }

        return result;
    }

    private final SoapSerializationEnvelope getSoapSerializationEnvelope(SoapObject request) {
        // SOAP 1.1 envelope for a .NET-style service: dotNet qualifies parameter namespaces, and
        // implicitTypes leaves out xsi:type attributes.
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setAddAdornments(false); //removes these attributes--> id="o0" c0:root="1"
        envelope.setOutputSoapObject(request);
        return envelope;
    }

}
