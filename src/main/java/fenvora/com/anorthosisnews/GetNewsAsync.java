/*
 * Runs a background SOAP request for news items, turns the reply's string form into RowItem
 * objects, keeps only those from the user's checked sources, and hands them to the delegate on the
 * UI thread. doInBackground picks the service method and its date and sources parameters from the
 * request kind. It then calls soap(), which builds the envelope through
 * getSoapSerializationEnvelope, and parses the reply field by field. The widget fields play no
 * part in the request; they are only passed through to the delegate in onPostExecute, so they and
 * the delegate must be assigned before the task is executed.
 */
package fenvora.com.anorthosisnews;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.webkit.URLUtil;

import fenvora.com.anorthosisnews.db.helper.Helper;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads news items from the SOAP service in the background.
 */
public class GetNewsAsync extends AsyncTask<Object, Void, ArrayList<RowItem>> {

    /**
     * Receives the result in onPostExecute; it must be assigned before execute, since it is
     * dereferenced there without a null check.
     */
    public AsyncResponseNews delegate = null;
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String URL = "http://service.example/Service1.svc?singleWsdl";
    /**
     * Method name and action are static, so every instance shares them; each request branch in
     * doInBackground sets them before soap() reads them.
     */
    private static String SOAP_ACTION = "http://tempuri.org/IService1/GetNewsInitial";
    private static String METHOD_NAME = "GetNewsInitial";

    private Context widgetContext;
    private AppWidgetManager appWidgetManager;
    private int widgetId;
    /**
     * These widget values are passed unchanged to ShowNews; fromWidget stays false unless set.
     */
    private boolean fromWidget = false;

    /**
     * Sets from widget.
     *
     * @param fromWidget the from widget
     */
    public void setFromWidget(boolean fromWidget) {
        this.fromWidget = fromWidget;
    }

    /**
     * Gets from widget.
     *
     * @return the from widget
     */
    public boolean getFromWidget() {
        return fromWidget;
    }

    /**
     * Sets context.
     *
     * @param widgetContext the widget context
     */
    public void setContext(Context widgetContext) {
        this.widgetContext = widgetContext;
    }

    /**
     * Gets widget context.
     *
     * @return the widget context
     */
    public Context getWidgetContext() {
        return this.widgetContext;
    }

    /**
     * Sets app widget manager.
     *
     * @param appWidgetManager the app widget manager
     */
    public void setAppWidgetManager(AppWidgetManager appWidgetManager) {
        this.appWidgetManager = appWidgetManager;
    }

    /**
     * Gets app widget manager.
     *
     * @return the app widget manager
     */
    public AppWidgetManager getAppWidgetManager() {
        return this.appWidgetManager;
    }

    /**
     * Sets widget id.
     *
     * @param widgetId the widget id
     */
    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    /**
     * Gets widget id.
     *
     * @return the widget id
     */
    public int getWidgetId() {
        return this.widgetId;
    }

    @Override
    protected ArrayList<RowItem> doInBackground(Object... objects) {
        SoapObject result = null;

        ArrayList<RowItem> rowItemList = new ArrayList<RowItem>();
        ArrayList<RowItem> rowItemListFiltered = new ArrayList<RowItem>();

        Hashtable<String, Drawable> imageList = new Hashtable<String, Drawable>();
        String[] checkedSourcesList = new String[]{};
        String getNewsType = "";
        ArrayList<Param> params = new ArrayList<Param>();

        // The arguments are positional: [0] is the logo drawables keyed by source name, [1] the
        // checked source names, [2] the request kind, and [3], read only for LoadMore and Refresh,
        // the Date to page from. A different type at any index throws ClassCastException.
        imageList = (Hashtable<String, Drawable>) objects[0];
        checkedSourcesList = (String[]) objects[1];
        getNewsType = (String) objects[2];
        if (getNewsType == "Initial") {
            // More than two checked sources, or none, asks for all news and leaves filtering to
            // the local pass below; one or two sources are sent to the server joined into a single
            // "sources" parameter.
            if (checkedSourcesList.length > 2 || checkedSourcesList.length == 0) {
                METHOD_NAME = "GetNewsInitial";
                SOAP_ACTION = "http://tempuri.org/IService1/GetNewsInitial";
            } else {
                //merge in 1 param
                String finalSources = "";
                if (checkedSourcesList.length > 0) {
                    METHOD_NAME = "GetNewsInitialBySourceName";
                    SOAP_ACTION = "http://tempuri.org/IService1/GetNewsInitialBySourceName";
                    for (int i = 0; i < checkedSourcesList.length; i++) {
                        finalSources += checkedSourcesList[i] + ";";
                    }
                    // Drops the trailing ';' from the join, e.g. {"A","B"} builds "A;B;" and
                    // becomes "A;B"; the length check above keeps this from running on an empty
                    // string.
                    finalSources = finalSources.substring(0, finalSources.length() - 1);
                    params.add(new Param("sources", finalSources));
                }
            }
        } else if (getNewsType == "LoadMore") {
            // Loads older items: the date of the last shown item goes out as
            // day;month;year;hour;minute;second, and with one or two sources the by-source variant
            // replaces this method below.
            METHOD_NAME = "GetNewsByDateOverScroll";
            SOAP_ACTION = "http://tempuri.org/IService1/GetNewsByDateOverScroll";
            String lastDate = "";
            Date d = (Date) objects[3];
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            String second = "";
            if (cal.get(Calendar.SECOND) == 0)
                second = "00";
            else
                second = String.valueOf(cal.get(Calendar.SECOND));
            String minute = "";
            if (cal.get(Calendar.MINUTE) == 0)
                minute = "00";
            else if (cal.get(Calendar.MINUTE) < 10 && cal.get(Calendar.MINUTE) > 0)
                minute = "0" + String.valueOf(cal.get(Calendar.MINUTE));
            else
                minute = String.valueOf(cal.get(Calendar.MINUTE));
            String hour = "";
            if (cal.get(Calendar.HOUR_OF_DAY) == 0)
                hour = "00";
            else
                hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));

            // Only the minute is zero-padded; hour and second are padded only when zero, so
            // 9:07:03 gives "9", "07" and "3". The +1 turns Calendar's zero-based month into 1 to
            // 12.
            lastDate = cal.get(Calendar.DAY_OF_MONTH) + ";" +
                    (cal.get(Calendar.MONTH) + 1) + ";" +
                    cal.get(Calendar.YEAR) + ";" +
                    hour + ";" +
                    minute + ";" +
                    second;

            //merge in 1 param
            params.add(new Param("date", lastDate));
            //merge in 1 param
            String finalSources = "";
            // Same one-or-two rule as the Initial branch; otherwise the plain date method set
            // above stays and only the date parameter is sent.
            if (checkedSourcesList.length > 2 || checkedSourcesList.length == 0) {
                //do nothing
            } else {
                //merge in 1 param
                if (checkedSourcesList.length > 0) {
                    METHOD_NAME = "GetNewsByDateSourceNameOverScroll";
                    SOAP_ACTION = "http://tempuri.org/IService1/GetNewsByDateSourceNameOverScroll";
                    for (int i = 0; i < checkedSourcesList.length; i++) {
                        finalSources += checkedSourcesList[i] + ";";
                    }
                    finalSources = finalSources.substring(0, finalSources.length() - 1);
                    params.add(new Param("sources", finalSources));
                }
            }
        } else if (getNewsType == "Refresh") {
            // Uses the same date string as LoadMore but sends no sources parameter, so source
            // filtering is left entirely to the local pass after parsing.
            METHOD_NAME = "GetNewsByDate";
            SOAP_ACTION = "http://tempuri.org/IService1/GetNewsByDate";
            String lastDate = "";
            Date d = (Date) objects[3];
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            String second = "";
            if (cal.get(Calendar.SECOND) == 0)
                second = "00";
            else
                second = String.valueOf(cal.get(Calendar.SECOND));
            String minute = "";
            if (cal.get(Calendar.MINUTE) == 0)
                minute = "00";
            else if (cal.get(Calendar.MINUTE) < 10 && cal.get(Calendar.MINUTE) > 0)
                minute = "0" + String.valueOf(cal.get(Calendar.MINUTE));
            else
                minute = String.valueOf(cal.get(Calendar.MINUTE));
            String hour = "";
            if (cal.get(Calendar.HOUR_OF_DAY) == 0)
                hour = "00";
            else
                hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));

            lastDate = cal.get(Calendar.DAY_OF_MONTH) + ";" +
                    (cal.get(Calendar.MONTH) + 1) + ";" +
                    cal.get(Calendar.YEAR) + ";" +
                    hour + ";" +
                    minute + ";" +
                    second;

            //merge in 1 param
            params.add(new Param("date", lastDate));
        }

        try {
            result = soap(METHOD_NAME, SOAP_ACTION, NAMESPACE, URL, params);

            // soap() returns null when the reply body is not a SoapObject, which yields an empty
            // list here.
            if (result == null) {
                return rowItemListFiltered;
            }

            // The parser reads the SoapObject's string form, "anyType{Key=value; Key=value; ...}".
            // Splitting on a ';' that comes before the next Key= or '}' yields one Key=value token
            // per field, keeping a ';' inside a text, and each record marker is glued to that
            // record's first field.
            String itemsResultDivided = result.toString();
            Scanner tokens = new Scanner(itemsResultDivided).useDelimiter(";(?=\\s*(\\w+=|}))");
            String title = "";
            String description = "";
            String username = "";
            URL link = null;

            // Per-record accumulators; the created time defaults to the current time and keeps it
            // when the record's date can't be parsed.
            Date NewsCreatedDateTime = new Date();
            Long NewsSeq = null;
            Integer NewsSrcSeq = null;
            Long NewsTweetID = null;
            Integer NewsType = null;
            Drawable image = null;

            while (tokens.hasNext()) {
                String token = tokens.next().trim();
                boolean moveToNextRow = false;
                if (token != "") {
                    if (token.equalsIgnoreCase("}"))
                        continue;

                    //INITIALLY WE WILL HAVE: anyType{NewsDataType=anyType{NewsCreatedDateTime=null
                    if (token.indexOf("anyType{NewsDataType=anyType{") != -1)
                        token = token.substring((token.indexOf("GetNewsInitialResponse{GetNewsInitialResult=anyType{") + 51), token.length());

                    // A record marker means the previous record is complete. The marker is cut off
                    // so the rest of the token is parsed as the new record's first field, and the
                    // accumulated fields are flushed below.
                    if (token.indexOf("NewsDataType=anyType{") != -1) {
                        token = token.substring((token.indexOf("NewsDataType=anyType{") + "NewsDataType=anyType{".length()), token.length());
                        moveToNextRow = true;
                    }
                }
                if (moveToNextRow == true) {
                    rowItemList.add(new RowItem(image, title, description, username, link, "", NewsCreatedDateTime, NewsSeq, NewsSrcSeq, NewsTweetID, NewsType));
                    // Reset so a field missing from the next record does not inherit the previous
                    // record's value.
                    NewsCreatedDateTime = new Date();
                    title = "";
                    description = "";
                    username = "";
                    image = null;
                    link = null;
                    NewsSeq = null;
                    NewsSrcSeq = null;
                    NewsTweetID = null;
                    NewsType = null;

                }
                // Splits on '=' and rejoins any extra pieces, so a value holding '=', such as a
                // link with a query string, stays whole; a token with no '=' is ignored.
                StringTokenizer details = new StringTokenizer(token, "=");
                String tempV1 = "";
                String tempV2 = "";
                if (details.countTokens() >= 2) {
                    tempV1 = details.nextToken();
                    tempV2 = details.nextToken();
                    while (details.hasMoreTokens()) {
                        tempV2 += "=" + details.nextToken();
                    }
                    // A null field and an empty complex value are both treated as the empty
                    // string.
                    if (tempV2.equalsIgnoreCase("null") || tempV2.equalsIgnoreCase("anyType{}")) {
                        tempV2 = "";
                    }
                    if (tempV1.equalsIgnoreCase("NewsCreatedDateTime")) {
                        // The 'T' separator of the service's timestamp is turned into a space to
                        // fit the pattern below. Without a 'T' the value is blanked, the parse
                        // throws, and the catch keeps the default time.
                        if (tempV2.indexOf("T") > -1) {
                            tempV2 = tempV2.replace("T", " ");
                        } else {
                            tempV2 = "";
                        }
                        try {
                            // kk reads hours 1 to 24, and parse stops once the pattern is matched,
                            // so any trailing fraction after the seconds is ignored.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.ENGLISH);
                            Date date = format.parse(tempV2);
                            NewsCreatedDateTime = date;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (tempV1.equalsIgnoreCase("NewsDescription")) {
                        description = tempV2;
                    } else if (tempV1.equalsIgnoreCase("NewsImage")) {
                        //map the image file name to the source logo
                        if (tempV2.equalsIgnoreCase("protathlima.jpeg"))
                            image = imageList.get("Protathlima.com");
                        else if (tempV2.equalsIgnoreCase("kerkida.jpg"))
                            image = imageList.get("Kerkida.net");
                        else if (tempV2.equalsIgnoreCase("sportfm.jpg"))
                            image = imageList.get("SuperSport FM");
                        else if (tempV2.equalsIgnoreCase("sentragoal.jpeg"))
                            image = imageList.get("SentraGoal");
                        else if (tempV2.equalsIgnoreCase("balla.png"))
                            image = imageList.get("Balla.com.cy");
                        else if (tempV2.equalsIgnoreCase("sigmalive.jpeg"))
                            image = imageList.get("Sigmalive");
                        else if (tempV2.equalsIgnoreCase("politis.jpg"))
                            image = imageList.get("Politis");
                        else if (tempV2.equalsIgnoreCase("twanorthosis24.jpg"))
                            image = imageList.get("Anorthosis24.net");
                        else if (tempV2.equalsIgnoreCase("twanorthosisfc.png"))
                            image = imageList.get("@anorthosisfc");
                        else if (tempV2.equalsIgnoreCase("anorthosisnews.png"))
                            image = imageList.get("Anorthosis News");
                        else if (tempV2.equalsIgnoreCase("cfa.png"))
                            image = imageList.get("Cyprus Football Association");
                        else if (tempV2.equalsIgnoreCase("themasport.png"))
                            image = imageList.get("Thema Sports");
                        else if (tempV2.equalsIgnoreCase("athlitiki.png"))
                            image = imageList.get("Athlitiki.com");
                        else if (tempV2.equalsIgnoreCase("24sports.png"))
                            image = imageList.get("24sports.com.cy");
                        else if (tempV2.equalsIgnoreCase("reporter.png"))
                            image = imageList.get("Reporter.com.cy");
                        else
                            image = null;

                    } else if (tempV1.trim().equalsIgnoreCase("NewsLink")) {
                        if (tempV2.trim() != "") {
                            // Only a value that URLUtil accepts becomes a URL; otherwise the link
                            // stays null.
                            if (URLUtil.isValidUrl(tempV2))
                                link = new URL(tempV2);
                        }
                    } else if (tempV1.equalsIgnoreCase("NewsSeq")) {
                        // Numeric fields stay null when their value is empty.
                        if (tempV2.trim() != "")
                            NewsSeq = Long.parseLong(tempV2);
                    } else if (tempV1.equalsIgnoreCase("NewsSrcSeq")) {
                        if (tempV2.trim() != "")
                            NewsSrcSeq = Integer.parseInt(tempV2);
                    } else if (tempV1.equalsIgnoreCase("NewsTitle")) {
                        title = tempV2;
                    } else if (tempV1.equalsIgnoreCase("NewsTweetID")) {
                        if (tempV2.trim() != "")
                            NewsTweetID = Long.parseLong(tempV2);
                    } else if (tempV1.equalsIgnoreCase("NewsType")) {
                        if (tempV2.trim() != "")
                            NewsType = Integer.parseInt(tempV2);
                    } else if (tempV1.equalsIgnoreCase("NewsUsername")) {
                        username = tempV2;
                    }

                }
            }
            // The last record has no marker after it, so it is flushed once the loop ends.
            rowItemList.add(new RowItem(image, title, description, username, link, "", NewsCreatedDateTime, NewsSeq, NewsSrcSeq, NewsTweetID, NewsType));
            if (rowItemList.size() > 0) {
                // The first marker flushes the empty defaults from before any field was read; that
                // placeholder has a null NewsSeq and is removed here.
                if (rowItemList.get(0).getNewsSeq() == null)
                    rowItemList.remove(0);
            }
            //filter rows to get only from the user preferences
            for (int i = 0; i < rowItemList.size(); i++) {
                // Keeps an item once for each checked source whose name equals its username,
                // ignoring case. An empty checked list keeps nothing, and a name listed twice adds
                // the item twice.
                for (int j = 0; j < checkedSourcesList.length; j++) {
                    if (rowItemList.get(i).getUsername().equalsIgnoreCase(checkedSourcesList[j])) {
                        rowItemListFiltered.add(rowItemList.get(i));

                    }
                }

            }

            //post process the elapsed time and the display fields
            for (int i = 0; i < rowItemListFiltered.size(); i++) {
                if (rowItemListFiltered.get(i).getCreatedDateTime() != null) {
                    // Replaces the time label with the elapsed-time text from getDateDiff.
                    rowItemListFiltered.get(i).setTime(getDateDiff(rowItemListFiltered.get(i).getCreatedDateTime()));
                }
                if (rowItemListFiltered.get(i).getNewsType() != null) {
                    // For type 2 the order matters: the title is copied to the description before
                    // the username replaces it, and the username is swapped for the Helper display
                    // name last.
                    if (rowItemListFiltered.get(i).getNewsType() == 2) {
                        //move the title into the description
                        rowItemListFiltered.get(i).setDesc(rowItemListFiltered.get(i).getTitle());
                        //use the username, which is the website name, as title
                        rowItemListFiltered.get(i).setTitle(rowItemListFiltered.get(i).getUsername());
                        //get the display name from username info thru helper
                        rowItemListFiltered.get(i).setUsername(Helper.GetDisplayLinkFromUsername(rowItemListFiltered.get(i).getUsername()));
                    }
                    //newstype = 1
                    if (rowItemListFiltered.get(i).getNewsType() == 1) {
                        // Type 1 keeps its title and description and only wraps the username in a
                        // label prefix.
                        rowItemListFiltered.get(i).setUsername("(Twitter: " + rowItemListFiltered.get(i).getUsername() + ")");
                    }
                }
            }


        } catch (IOException e) {
            // IOException can only come from soap() or the URL constructor, both before filtering,
            // so a caught failure returns an empty list.
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return rowItemListFiltered;
    }

    @Override
    protected void onPostExecute(ArrayList<RowItem> rowItemResultList) {
        // Runs on the UI thread with the filtered list; the false flag and the widget values go to
        // ShowNews as they are.
        delegate.ShowNews(rowItemResultList, false, fromWidget, widgetContext, appWidgetManager, widgetId);
    }

    /**
     * Name/value pair that soap() adds as one request property.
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

        // Builds the request element named after the method in the given namespace and adds each
        // parameter as a child property, in list order.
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
        // Blocks until the reply arrives or the timeout passes; transport failures surface as
        // IOException and malformed replies as XmlPullParserException.
        androidHttpTransport.call(action, soapEnvelope);
        SoapObject result = null;
        try {
            // A reply body that is not a SoapObject, such as a SOAP fault, fails this cast; the
            // exception is swallowed and null is returned, which callers treat as no data.
            result = (SoapObject) soapEnvelope.bodyIn;
        } catch (Exception e) {
        }

        return result;
    }

    private final SoapSerializationEnvelope getSoapSerializationEnvelope(SoapObject request) {
        // SOAP 1.1 envelope; dotNet makes ksoap2 write namespace-qualified parameters the way .NET
        // services read them, and implicitTypes leaves out xsi:type attributes.
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setAddAdornments(false); //removes these attributes--> id="o0" c0:root="1"
        envelope.setOutputSoapObject(request);
        return envelope;
    }

    /**
     * Builds an elapsed-time label by comparing startDate with the current time.
     */
    private String getDateDiff(Date startDate) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Nicosia"));
        Date dateNow = new Date();
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.ENGLISH);
            // Formatting now in the Asia/Nicosia zone and parsing it back in the default zone
            // gives a Date whose clock fields read as Nicosia wall time. Created times are also
            // parsed without a zone, so the two compare on the same footing; if parsing fails, the
            // plain current time is kept.
            dateNow = format.parse(sdf.format(new Date()));
        } catch (ParseException e) {
        }
        // E.g. a difference of 3,723,000 ms splits into 0 days, 1 hour, 2 minutes and 3 seconds,
        // giving "1 hour ago"; 90,000 ms gives "1 minute ago".
        long diff = dateNow.getTime() - startDate.getTime();

        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 60;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        // The largest nonzero unit wins, and days have no singular form.
        if (diffDays > 0) {

            return diffDays + " days ago";
        } else {


            if (diffHours > 0) {

                if (diffHours > 1) {
                    return diffHours + " hours ago";
                } else {
                    return diffHours + " hour ago";
                }
            } else {

                if (diffMinutes > 0) {

                    if (diffMinutes > 1) {
                        return diffMinutes + " minutes ago";
                    } else {
                        return diffMinutes + " minute ago";
                    }
                } else {

                    if (diffSeconds > 0) {
                        return " just now";
                    }
                }
            }
        }
        // Under one second, or with a start time in the future, no branch returns and the label is
        // null.
        return null;

    }
}
