/*
 * Fetches video items from a SOAP web service on a background thread, filters them by source and
 * hands them to a delegate on the UI thread. doInBackground picks the service operation and
 * request parameters from the call type and calls soap() to send the request. It then walks the
 * text form of the response field by field, building one RowItem per record. Records are kept only
 * if their username matches a filter source, then get a relative age text and type-specific
 * relabelling before onPostExecute passes them to delegate. The operation name and action live in
 * static fields that the type branches overwrite before the call.
 */
package fenvora.com.anorthosisnews;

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
 * Execution takes its params in this order: the Hashtable from source name to Drawable, the
 * String[] of source usernames to keep, the call type ("Initial", "LoadMore" or "Refresh"), and,
 * for the last two types, a Date that is encoded into the request.
 */
public class GetVideosAsync extends AsyncTask<Object, Void, ArrayList<RowItem>> {

    /**
     * Must be set before the task runs, since onPostExecute calls it without a null check.
     */
    public AsyncResponseVideos delegate = null;

    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String URL = "http://svc.newsapp.example/Service1.svc?singleWsdl";
    /**
     * These are static, so every instance shares them; doInBackground sets them per call type
     * before calling soap(), and a type matching none of the branches reuses whatever the previous
     * run left.
     */
    private static String SOAP_ACTION = "http://tempuri.org/IService1/GetVideosInitial";
    private static String METHOD_NAME = "GetVideosInitial";

    @Override
    protected ArrayList<RowItem> doInBackground(Object... params) {

        ArrayList<RowItem> allVideos = new ArrayList<>();
        ArrayList<RowItem> mItemsTemp = new ArrayList<>();

        ArrayList<Param> webServiceParams = new ArrayList<>();

        Hashtable<String, Drawable> mSources = (Hashtable<String, Drawable>) params[0];

        String[] filterSources = (String[]) params[1];

        String Type = (String) params[2];

        if (Type == "Initial") {
            // Initial load via GetVideosInitial
            if (filterSources.length > 2 || filterSources.length == 0) {
                SOAP_ACTION = "http://tempuri.org/IService1/GetVideosInitial";
                METHOD_NAME = "GetVideosInitial";
            } else if (filterSources.length > 0) {
                SOAP_ACTION = "http://tempuri.org/IService1/GetVideosInitial";
                METHOD_NAME = "GetVideosInitial";
                String allSources = "";
                // Joins the sources with ';' and drops the trailing one, so {"A", "B"} becomes
                // "A;B".
                for (int i = 0; i < filterSources.length; i++) {
                    allSources += filterSources[i] + ";";
                }
                allSources = allSources.substring(0, allSources.length() - 1);
                webServiceParams.add(new Param("sources", allSources));
            }
        } else if (Type == "LoadMore") {
            // Load older items via GetVideosByDateOverScroll
            SOAP_ACTION = "http://tempuri.org/IService1/GetVideosByDateOverScroll";
            METHOD_NAME = "GetVideosByDateOverScroll";
            Date lastDate = (Date) params[3];
            Calendar time = Calendar.getInstance();
            time.setTime(lastDate);
            String secs = "";
            String mins = "";
            String hours = "";
            // Builds each time part as text: minutes are padded to two digits, hours and seconds
            // only when zero, so 9:05:07 gives hours "9", minutes "05" and seconds "7".
            if (time.get(Calendar.SECOND) == 0) {
                secs = "00";
            } else {
                secs = String.valueOf(time.get(Calendar.SECOND));
            }
            if (time.get(Calendar.MINUTE) == 0) {
                mins = "00";
            } else if (time.get(Calendar.MINUTE) < 10 && time.get(Calendar.MINUTE) > 0) {
                mins = "0" + String.valueOf(time.get(Calendar.MINUTE));
            } else {
                mins = String.valueOf(time.get(Calendar.MINUTE));
            }
            if (time.get(Calendar.HOUR_OF_DAY) == 0) {
                hours = "00";
            } else {
                hours = String.valueOf(time.get(Calendar.HOUR_OF_DAY));
            }
            // Fields go day;month;year;hours;minutes;seconds, with the month shifted from
            // Calendar's zero base, so day 3 of month index 2 at 9:05:07 starts "3;3;" and ends
            // ";9;05;7".
            String dateToPass = time.get(Calendar.DAY_OF_MONTH) + ";" + (time.get(Calendar.MONTH) + 1) + ";" + time.get(Calendar.YEAR) + ";" + hours + ";" + mins + ";" + secs;
            webServiceParams.add(new Param("date", dateToPass));
            if (filterSources.length <= 2 && filterSources.length > 0) {
                SOAP_ACTION = "http://tempuri.org/IService1/GetVideosInitial";
                METHOD_NAME = "GetVideosInitial";
                String allSources = "";
                for (int i = 0; i < filterSources.length; i++) {
                    allSources += filterSources[i] + ";";
                }
                allSources = allSources.substring(0, allSources.length() - 1);
                webServiceParams.add(new Param("sources", allSources));
            }
        } else if (Type == "Refresh") {
            // Load newer items via GetVideosByDate
            SOAP_ACTION = "http://tempuri.org/IService1/GetVideosByDate";
            METHOD_NAME = "GetVideosByDate";
            // Same date encoding as the load-more branch; this branch sends no sources parameter.
            Date lastDate = (Date) params[3];
            Calendar time = Calendar.getInstance();
            time.setTime(lastDate);
            String secs = "";
            String mins = "";
            String hours = "";
            if (time.get(Calendar.SECOND) == 0) {
                secs = "00";
            } else {
                secs = String.valueOf(time.get(Calendar.SECOND));
            }
            if (time.get(Calendar.MINUTE) == 0) {
                mins = "00";
            } else if (time.get(Calendar.MINUTE) < 10 && time.get(Calendar.MINUTE) > 0) {
                mins = "0" + String.valueOf(time.get(Calendar.MINUTE));
            } else {
                mins = String.valueOf(time.get(Calendar.MINUTE));
            }
            if (time.get(Calendar.HOUR_OF_DAY) == 0) {
                hours = "00";
            } else {
                hours = String.valueOf(time.get(Calendar.HOUR_OF_DAY));
            }
            String dateToPass = time.get(Calendar.DAY_OF_MONTH) + ";" + (time.get(Calendar.MONTH) + 1) + ";" + time.get(Calendar.YEAR) + ";" + hours + ";" + mins + ";" + secs;
            webServiceParams.add(new Param("date", dateToPass));
        }

        try {
            RowItem headline = null;
            // A null result means the response body was not a SoapObject, and the empty list is
            // returned.
            SoapObject soapResponse = soap(METHOD_NAME, SOAP_ACTION, NAMESPACE, URL, webServiceParams);
            if (soapResponse == null) {
                return mItemsTemp;
            }
            // The response is parsed from the SoapObject's text form: a ';' before the next
            // "name=" or '}' splits fields, so a ';' inside a text stays, and each field is
            // "name=value".
            String allResultsEl = soapResponse.toString();

            // With this delimiter "NewsTitle=A;B; NewsSeq=5; }" yields "NewsTitle=A;B", "
            // NewsSeq=5" and " }", each trimmed below.
            Scanner tokenizer = new Scanner(allResultsEl).useDelimiter(";(?=\\s*(\\w+=|}))");
            // Per-record accumulators; each is filled by its field name and reset once the record
            // is stored.
            Date displayStartDate = new Date();
            Drawable mPicture = null;
            URL mLinkItem = null;
            String mTitle = "";
            String mDesc = "";
            String mName = "";
            Long mNewsSeq = null;
            Integer mSrcSeq = null;
            Long mTweetId = null;
            Integer mNewsType = null;

            while (tokenizer.hasNext()) {
                String element = tokenizer.next().trim();
                boolean hasContent = false;

                if (element.equalsIgnoreCase("}")) continue;

                if (element != "") {
                    if (element.indexOf("anyType{NewsDataType=anyType{") != -1) {
                        int startIndex = element.indexOf("GetNewsInitialResponse{GetNewsInitialResult=anyType{");
                        startIndex += 51;
                        element = element.substring(startIndex, element.length());
                    }
                    // A token holding the record marker is cut to the text after it, so the
                    // record's first field, which shares that token, is still parsed below and
                    // lands in the new record after the previous one is stored.
                    if (element.indexOf("NewsDataType=anyType{") != -1) {
                        int startIndex = element.indexOf("NewsDataType=anyType{");
                        startIndex += "NewsDataType=anyType{".length();
                        element = element.substring(startIndex, element.length());
                        hasContent = true;
                    }
                }

                // A new record starts: store the fields collected so far
                if (hasContent) {
                    // A record is stored only when the next record's start marker is seen, so the
                    // first marker stores whatever was collected before any record. Every field
                    // is then reset for the next record.
                    headline = new RowItem(mPicture, mTitle, mDesc, mName, mLinkItem, "", displayStartDate, mNewsSeq, mSrcSeq, mTweetId, mNewsType);
                    displayStartDate = new Date();
                    mTitle = "";
                    mDesc = "";
                    mName = "";
                    mPicture = null;
                    mLinkItem = null;
                    mNewsSeq = null;
                    mSrcSeq = null;
                    mTweetId = null;
                    mNewsType = null;
                    allVideos.add(headline);
                }

                StringTokenizer subTokenizer = new StringTokenizer(element, "=");

                if (subTokenizer.countTokens() < 2) continue;

                String name = subTokenizer.nextToken();
                String value = subTokenizer.nextToken();
                while (subTokenizer.hasMoreTokens()) {
                    value += "=" + subTokenizer.nextToken();
                }


                // "null" and an empty complex value "anyType{}" both count as an empty value.
                if (value.equalsIgnoreCase("null") || value.equalsIgnoreCase("anyType{}")) {
                    value = "";
                }
                if (name.equalsIgnoreCase("NewsCreatedDateTime")) {
                    // The 'T' between date and time is replaced with a space to fit the parse
                    // pattern; without it the value is emptied, parsing fails, and the record
                    // keeps the Date taken when its accumulators were last reset.
                    if (value.indexOf("T") > -1) {
                        value = value.replace("T", " ");
                    } else {
                        value = "";
                    }
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.ENGLISH).parse(value);
                        displayStartDate = date;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (name.equalsIgnoreCase("NewsDescription"))
                    mDesc = value;
                else if (name.equalsIgnoreCase("NewsImage")) {
                    // Maps the image file name to a key of mSources; an unknown name, or a key
                    // missing from the table, leaves the record without a picture.
                    if (value.equalsIgnoreCase("protathlima.jpeg"))
                        mPicture = mSources.get("Protathlima.com");
                    else if (value.equalsIgnoreCase("kerkida.jpg"))
                        mPicture = mSources.get("Kerkida.net");
                    else if (value.equalsIgnoreCase("sportfm.jpg"))
                        mPicture = mSources.get("SuperSport FM");
                    else if (value.equalsIgnoreCase("sentragoal.jpeg"))
                        mPicture = mSources.get("SentraGoal");
                    else if (value.equalsIgnoreCase("balla.png"))
                        mPicture = mSources.get("Balla.com.cy");
                    else if (value.equalsIgnoreCase("sigmalive.jpeg"))
                        mPicture = mSources.get("Sigmalive");
                    else if (value.equalsIgnoreCase("politis.jpg"))
                        mPicture = mSources.get("Politis");
                    else if (value.equalsIgnoreCase("twanorthosis24.jpg"))
                        mPicture = mSources.get("Anorthosis24.net");
                    else if (value.equalsIgnoreCase("twanorthosisfc.png"))
                        mPicture = mSources.get("@anorthosisfc");
                    else if (value.equalsIgnoreCase("anorthosisnews.png"))
                        mPicture = mSources.get("Anorthosis News");
                    else if (value.equalsIgnoreCase("cfa.png"))
                        mPicture = mSources.get("Cyprus Football Association");
                    else if (value.equalsIgnoreCase("themasport.png"))
                        mPicture = mSources.get("Thema Sports");
                    else if (value.equalsIgnoreCase("athlitiki.png"))
                        mPicture = mSources.get("Athlitiki.com");
                    else if (value.equalsIgnoreCase("24sports.png"))
                        mPicture = mSources.get("24sports.com.cy");
                    else if (value.equalsIgnoreCase("reporter.png"))
                        mPicture = mSources.get("Reporter.com.cy");
                    else
                        mPicture = null;
                } else if (name.trim().equalsIgnoreCase("NewsLink")) {
                    // Only a value URLUtil accepts becomes a URL. A MalformedURLException from the
                    // constructor is an IOException, so it ends the whole parse and the method
                    // returns the still empty result list.
                    if (value.trim() != "" && URLUtil.isValidUrl(value)) {
                        mLinkItem = new URL(value);
                    }
                } else if (name.equalsIgnoreCase("NewsSeq")) {
                    if (value.trim() != "") {
                        mNewsSeq = Long.parseLong(value);
                    }
                } else if (name.equalsIgnoreCase("NewsSrcSeq")) {
                    if (value.trim() != "") {
                        mSrcSeq = Integer.parseInt(value);
                    }
                } else if (name.equalsIgnoreCase("NewsTitle"))
                    mTitle = value;
                else if (name.equalsIgnoreCase("NewsTweetID")) {
                    if (value.trim() != "") {
                        mTweetId = Long.parseLong(value);
                    }
                } else if (name.equalsIgnoreCase("NewsType")) {
                    if (value.trim() != "") {
                        mNewsType = Integer.parseInt(value);
                    }
                } else if (name.equalsIgnoreCase("NewsUsername"))
                    mName = value;
            }

            // Store the last record, which has no following record start
            allVideos.add(new RowItem(mPicture, mTitle, mDesc, mName, mLinkItem, "", displayStartDate, mNewsSeq, mSrcSeq, mTweetId, mNewsType));

            // The first marker stored whatever came before any record, normally an entry with no
            // NewsSeq; only index 0 is checked and removed.
            if (allVideos.size() > 0) {
                if (allVideos.get(0).getNewsSeq() == null) {
                    allVideos.remove(0);
                }
            }

            // An item is kept once per filter entry its username equals, ignoring case. Items
            // matching no entry are dropped, an empty filter keeps nothing, and a source listed
            // twice adds the item twice.
            for (int i = 0; i < allVideos.size(); i++) {
                for (int k = 0; k < filterSources.length; k++) {
                    if (allVideos.get(i).getUsername().equalsIgnoreCase(filterSources[k])) {
                        mItemsTemp.add(allVideos.get(i));
                    }
                }
            }

            for (int it = 0; it < mItemsTemp.size(); it++) {
                if (mItemsTemp.get(it).getCreatedDateTime() != null) {
                    // Replaces the time text with an age relative to now, as built by getDateDiff.
                    mItemsTemp.get(it).setTime(getDateDiff(mItemsTemp.get(it).getCreatedDateTime()));
                }
                if (mItemsTemp.get(it).getNewsType()!=null) {
                    // For type 2 the fields shift: the title becomes the description, the username
                    // becomes the title, and the username is replaced by the display link Helper
                    // derives from it, read before it is overwritten.
                    if (mItemsTemp.get(it).getNewsType()==2) {
                        mItemsTemp.get(it).setDesc(mItemsTemp.get(it).getTitle());
                        mItemsTemp.get(it).setTitle(mItemsTemp.get(it).getUsername());
                        mItemsTemp.get(it).setUsername(Helper.GetDisplayLinkFromUsername(mItemsTemp.get(it).getUsername()));
                    }
                }
                if (mItemsTemp.get(it).getNewsType()!=null) {
                    if (mItemsTemp.get(it).getNewsType()==1) {
                        // Type 1 items show their username wrapped, so "name" becomes "(Twitter:
                        // name)".
                        mItemsTemp.get(it).setUsername("(Twitter: " + mItemsTemp.get(it).getUsername() + ")");
                    }
                }
            }

        } catch (IOException e) {
            // Any transport or XML error ends here before filtering, so the caller receives an
            // empty list.
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return mItemsTemp;
    }

    @Override
    protected void onPostExecute(ArrayList<RowItem> news) {
        // Runs on the UI thread with the list from doInBackground; the false flag is passed on to
        // ShowVideos unchanged.
        delegate.ShowVideos(news, false);
    }

    /**
     * Builds a request named methodName in NAMESPACE, with each Param added as a property in list
     * order, posts it to URL under SOAP_ACTION and returns the response body; the parameters
     * shadow the class constants of the same names.
     */
    public SoapObject soap(String methodName, String SOAP_ACTION, String NAMESPACE, String URL, ArrayList<Param> parametersList) throws IOException, XmlPullParserException {

        // Timeout in milliseconds, passed to the transport.
        int timeOut = 40000;
        SoapObject request = new SoapObject(NAMESPACE, methodName);
        for (int i = 0; i < parametersList.size(); i++) {
            Param mParam = parametersList.get(i);
            request.addProperty(mParam.paramName, mParam.paramValue);
        }
        SoapSerializationEnvelope envelope = getSoapSerializationEnvelope(request);
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, timeOut);
        // With debug on, the transport keeps dumps of the request and response text.
        androidHttpTransport.debug = true;
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        androidHttpTransport.call(SOAP_ACTION, envelope);
        SoapObject result = null;
        try {
            // bodyIn holds a SoapFault rather than a SoapObject when the service reports a fault;
            // the failed cast is swallowed and null is returned.
            result = (SoapObject) envelope.bodyIn;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Configures a SOAP 1.1 envelope for a .NET service: dotNet sets namespace handling the way
     * .NET expects, implicitTypes omits xsi type attributes, and adornments are turned off.
     */
    private final SoapSerializationEnvelope getSoapSerializationEnvelope(SoapObject soapRequest) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.implicitTypes = true;
        envelope.setAddAdornments(false);
        envelope.setOutputSoapObject(soapRequest);
        return envelope;
    }

    /**
     * Name and value of one request property; soap() reads the fields directly instead of using
     * the getters.
     */
    private class Param {
        String paramName;
        String paramValue;

        public Param(String name, String value) {
            this.setParamName(name);
            this.setParamValue(value);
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
     * Returns how long ago datefromServer was, using the largest unit with a nonzero count: days,
     * then hours, then minutes. A difference under a minute but at least one second gives " just
     * now", and a difference under one second or a negative one gives null.
     */
    private String getDateDiff(Date datefromServer) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Nicosia"));
        Date dateStart = new Date();
        try {
            // The current instant is written as Asia/Nicosia wall-clock text and parsed back in
            // the device's default zone, so "now" is compared as Nicosia local time against server
            // times parsed the same way; if parsing fails, the device's current time stays.
            dateStart = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.ENGLISH).parse(format.format(new Date()));
        } catch (ParseException e) {
        }
        long diff = dateStart.getTime() - datefromServer.getTime();
        // For example, a difference of 3,725,000 ms gives 5 seconds, 2 minutes and 1 hour, so the
        // result is "1 hour ago".
        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 60;
        long diffDays = diff / (24 * 60 * 60 * 1000);
        String val = null;
        if (diffDays > 0) {
            val = diffDays + " days ago";
        } else if (diffHours > 0) {
            if (diffHours > 1) {
                val = diffHours + " hours ago";
            } else {
                val = diffHours + " hour ago";
            }
        } else if (diffMinutes > 0) {
            if (diffMinutes > 1) {
                val = diffMinutes + " minutes ago";
            } else {
                val = diffMinutes + " minute ago";
            }
        } else if (diffSeconds > 0) {
            val = " just now";
        }
        return val;
    }

}
