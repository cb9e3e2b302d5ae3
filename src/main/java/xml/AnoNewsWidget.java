/*
 * Drives a home-screen widget that lists news items. onUpdate wires each widget's refresh button
 * to a broadcast back to this provider. onReceive handles that broadcast by blanking every
 * widget's list and then fetching again, and a system update also fetches; both fetch paths go
 * through getNews, which reads the enabled sources from the database and starts GetNewsAsync
 * through GetNews. The task reports back through ShowNews, which flattens the items into one XML
 * string and passes it as an intent extra to WidgetService for every widget of this provider. The
 * icon cache _htIcons is the only state shared between these calls.
 */
package xml;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Xml;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fenvora.com.anorthosisnews.AsyncResponseNews;
import fenvora.com.anorthosisnews.GetNewsAsync;
import fenvora.com.anorthosisnews.R;
import fenvora.com.anorthosisnews.RowItem;
import fenvora.com.anorthosisnews.db.helper.DbHelperSources;
import fenvora.com.anorthosisnews.db.sources_row;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlSerializer;

/**
 * Implementation of App Widget functionality.
 */
public class AnoNewsWidget extends AppWidgetProvider implements AsyncResponseNews {

    /**
     * Maps source name to icon; GetNews fills it and hands it to GetNewsAsync. Entries are only
     * added or replaced, never removed, so names from earlier calls on the same instance stay in
     * it.
     */
    Hashtable<String, Drawable> _htIcons = new Hashtable<>();

    /**
     * Action of the refresh-button broadcast. onReceive compares the incoming action with this
     * exact string, so the PendingIntent built in onUpdate must carry it unchanged.
     */
    public static final String REFRESH_BTN_CLICK="com.example.android.stackwidget.BTN_REFRESH_ACTION";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            // This RemoteViews only sets the click handler; the list adapter is attached later by
            // onReceive and ShowNews.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.apoel_news_widget);
            // The intent names this provider explicitly, so the click is delivered back to
            // onReceive with the refresh action.
            Intent intent = new Intent(context, AnoNewsWidget.class);
            intent.setAction(REFRESH_BTN_CLICK);

            // The id is stored, but onReceive never reads it and refreshes every widget of this
            // provider.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            // Intent#filterEquals ignores extras, so with one request code and FLAG_UPDATE_CURRENT
            // every widget shares a single PendingIntent. Each loop pass overwrites its extras,
            // and after the loop it carries the id of the last widget.
            int REQUEST_CODE = 123654;

            // The PendingIntent request code is fixed
            PendingIntent pendingIntentButton = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            //Assign a listener to the refresh button
            views.setOnClickPendingIntent(R.id.widget_refresh, pendingIntentButton);

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    /**
     * Loads the enabled sources and starts one fetch for them. The sources table is seeded first
     * when it has no rows, so a fresh install still has rows to query. Without a network nothing
     * is fetched, and isNetworkAvailable shows its toast; the database is closed on both paths.
     */
    private void getNews(Context context){
        String[] sources;
        DbHelperSources db = new DbHelperSources(context);

        if (db.getAllSources().size() == 0) {
            db.initialiseSources();
        }

        if (isNetworkAvailable(context)) {
            List<sources_row> validSources = db.getValidSources();

            // One entry per valid source, in list order; for example, three valid rows give a
            // three-element array of their service-side names.
            sources = new String[validSources.size()];

            for (int i = 0; i < validSources.size(); i++) {
                sources[i] = validSources.get(i).getWcfNameEquivalent();
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Looks up every instance of this provider currently placed on the home screen.
            ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

            // With no widget placed, the array is empty and no fetch starts.
            if (appWidgetIds.length > 0) {
                // All widgets are refreshed with the same list, so the first id is enough here
                GetNews("Initial", context, appWidgetManager, appWidgetIds[0], sources);
            }
        }
        db.close();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(REFRESH_BTN_CLICK)) {
            // Without a network the lists keep their current rows; the toast from
            // isNetworkAvailable is the only feedback.
            if (isNetworkAvailable(context)) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // One RemoteViews is reused for the whole loop. Each pass overwrites its adapter
                // intent before pushing it to one widget.
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.apoel_news_widget);
                ComponentName thisAppWidget = new ComponentName(context.getPackageName(), AnoNewsWidget.class.getName());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

                for (int id : appWidgetIds) {

                    Intent i = new Intent(context, WidgetService.class);
                    // Together, clear=true and the "empty" marker make ListProvider start with no
                    // rows. The old items disappear until ShowNews sends new ones.
                    i.putExtra("clear",true);
                    i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                    i.putExtra("rowItemsCollection", "empty");
                    // Unique data so Intent#filterEquals treats every intent as a new one
                    i.setData(Uri.fromParts("content", String.valueOf(id + randomNumber()), null));
                    // Setting a new adapter intent makes WidgetService build a fresh ListProvider
                    // from these extras.
                    views.setRemoteAdapter(R.id.widgetlvNews, i);
                    appWidgetManager.updateAppWidget(id, views);
                }

                // Starts the fetch after the lists are blanked; the result arrives later through
                // ShowNews.
                getNews(context);
            }
        }

        // A system update fetches news here. super.onReceive below then routes the same action to
        // onUpdate, which rewires the refresh buttons.
        if(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)){
           getNews(context);
        }

        // Passing every intent on lets AppWidgetProvider dispatch the standard widget actions to
        // onUpdate, onEnabled and onDisabled.
        super.onReceive(context, intent);
    }

    /**
     * Fills the icon cache for each known source name (the match ignores case, the key keeps the
     * given spelling); unknown names get no icon. The fetch starts only when action is
     * "Initial", ignoring case; any other value only fills the cache. Results come back to this
     * provider through ShowNews.
     */
    public void GetNews(String action ,Context context, AppWidgetManager appWidgetManager, int appWidgetId, String... sources) {
        // Each name is tested against all the known names in turn. A name that matches none leaves
        // the cache unchanged, so GetNewsAsync gets no icon for it.
        for (int i = 0; i < sources.length; i++) {
            if (sources[i].equalsIgnoreCase("Kerkida.net"))
                _htIcons.put(sources[i],  ContextCompat.getDrawable(context,R.drawable.kerkida));

            if (sources[i].equalsIgnoreCase("SuperSport FM"))
                _htIcons.put(sources[i],  ContextCompat.getDrawable(context,R.drawable.sportfm));

            if (sources[i].equalsIgnoreCase("Balla.com.cy"))
                _htIcons.put(sources[i],  ContextCompat.getDrawable(context,R.drawable.balla));

            if (sources[i].equalsIgnoreCase("Protathlima.com"))
                _htIcons.put(sources[i],  ContextCompat.getDrawable(context,R.drawable.protathlima));

            if (sources[i].equalsIgnoreCase("SentraGoal"))
                _htIcons.put(sources[i],  ContextCompat.getDrawable(context,R.drawable.sentragoal));

            if (sources[i].equalsIgnoreCase("Sigmalive"))
                _htIcons.put(sources[i],  ContextCompat.getDrawable(context,R.drawable.sigmalive));

            if (sources[i].equalsIgnoreCase("Politis"))
                _htIcons.put(sources[i],  ContextCompat.getDrawable(context,R.drawable.politis));

            if (sources[i].equalsIgnoreCase("Anorthosis News"))
                _htIcons.put(sources[i],  ContextCompat.getDrawable(context,R.mipmap.ic_launcher));

            if (sources[i].equalsIgnoreCase("Cyprus Football Association"))
                _htIcons.put(sources[i],  ContextCompat.getDrawable(context,R.drawable.cfa));

            if (sources[i].equalsIgnoreCase("Thema Sports"))
                _htIcons.put(sources[i],  ContextCompat.getDrawable(context,R.drawable.themasports));

            if (sources[i].equalsIgnoreCase("Athlitiki.com"))
                _htIcons.put(sources[i],  ContextCompat.getDrawable(context,R.drawable.athlitiki));

            if (sources[i].equalsIgnoreCase("24sports.com.cy"))
                _htIcons.put(sources[i],  ContextCompat.getDrawable(context,R.drawable.pic24sports));

            if (sources[i].equalsIgnoreCase("Reporter.com.cy"))
                _htIcons.put(sources[i],  ContextCompat.getDrawable(context,R.drawable.reporter));

            if (sources[i].equalsIgnoreCase("@anorthosisfc"))
                _htIcons.put(sources[i],  ContextCompat.getDrawable(context,R.drawable.twanorthosisfc));

            if (sources[i].equalsIgnoreCase("Anorthosis24.net"))
                _htIcons.put(sources[i],  ContextCompat.getDrawable(context,R.drawable.twanorthosis24));
        }

        // The task is set up for widget use and gets this provider as its delegate. Its result
        // therefore comes back through ShowNews, together with the same manager and widget id.
        GetNewsAsync getNewsAsync = new GetNewsAsync();

        getNewsAsync.setContext(context);
        getNewsAsync.setFromWidget(true);
        getNewsAsync.setAppWidgetManager(appWidgetManager);
        getNewsAsync.setWidgetId(appWidgetId);
        getNewsAsync.delegate = this;

        if (action.equalsIgnoreCase("Initial")) {
            // The icon cache, the source names and the action become the task's three parameters.
            getNewsAsync.execute(_htIcons, sources, action);
        }
    }

    /**
     * Turns the fetched items into one XML string and gives it to every widget of this provider,
     * not only appWidgetId. Each rowItem holds image, title, description, username, url, time,
     * createdDateTime, newsSeq, newsSrcSeq, tweetID and newsType, and ListProvider reads the same
     * tag names. A null url, time, createdDateTime or tweetID is written as empty text.
     */
    @Override
    public void ShowNews(ArrayList<RowItem> rowItems, boolean isMainNews, boolean sendGAevent , Context context, AppWidgetManager appWidgetManager, int appWidgetId ) {

        XmlSerializer serializer = Xml.newSerializer();
        // An empty namespace string writes every tag without a namespace prefix.
        final String xmlnsw = "";
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // Declares UTF-8 encoding and standalone="yes" in the XML header.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(xmlnsw, "rowItemsCollection");

            for (int i = 0; i < rowItems.size(); i++) {
                serializer.startTag(xmlnsw, "rowItem");

                serializer.startTag(xmlnsw, "image");
                // The image element carries a drawable resource id as decimal text. ListProvider
                // turns it back into a drawable with Integer.parseInt.
                String strImageId = String.valueOf(GetImageId(rowItems.get(i).getTitle()));

                serializer.text(strImageId);
                serializer.endTag(xmlnsw, "image");

                serializer.startTag(xmlnsw, "title");
                serializer.text(rowItems.get(i).getTitle());

                serializer.endTag(xmlnsw, "title");
                serializer.startTag(xmlnsw, "description");

                serializer.text(rowItems.get(i).getDesc());
                serializer.endTag(xmlnsw, "description");
                serializer.startTag(xmlnsw, "username");

                serializer.text(rowItems.get(i).getUsername());
                serializer.endTag(xmlnsw, "username");
                serializer.startTag(xmlnsw, "url");

                if (rowItems.get(i).getURL() != null) {
                    serializer.text(rowItems.get(i).getURL().toString());
                } else {
                    serializer.text("");
                }

                serializer.endTag(xmlnsw, "url");
                serializer.startTag(xmlnsw, "time");

                if (rowItems.get(i).getTime() != null) {
                    serializer.text(rowItems.get(i).getTime());
                } else {
                    serializer.text("");
                }

                serializer.endTag(xmlnsw, "time");
                serializer.startTag(xmlnsw, "createdDateTime");

                if (rowItems.get(i).getCreatedDateTime() != null) {
                    serializer.text(rowItems.get(i).getCreatedDateTime().toString());
                } else {
                    serializer.text("");
                }

                serializer.endTag(xmlnsw, "createdDateTime");
                serializer.startTag(xmlnsw, "newsSeq");
                // newsSeq, newsSrcSeq and newsType are written without a null check, so every item
                // must carry all three.
                serializer.text(rowItems.get(i).getNewsSeq().toString());
                serializer.endTag(xmlnsw, "newsSeq");
                serializer.startTag(xmlnsw, "newsSrcSeq");
                serializer.text(rowItems.get(i).getNewsSrcSeq().toString());
                serializer.endTag(xmlnsw, "newsSrcSeq");
                serializer.startTag(xmlnsw, "tweetID");

                if (rowItems.get(i).getNewsTweetID() != null) {
                    serializer.text(rowItems.get(i).getNewsTweetID().toString());
                } else {
                    serializer.text("");
                }

                serializer.endTag(xmlnsw, "tweetID");
                serializer.startTag(xmlnsw, "newsType");
                serializer.text(rowItems.get(i).getNewsType().toString());
                serializer.endTag(xmlnsw, "newsType");
                serializer.endTag(xmlnsw, "rowItem");
            }

            serializer.endTag(xmlnsw, "rowItemsCollection");
            serializer.endDocument();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // One RemoteViews is reused for all widgets; each pass sets a new adapter intent and
        // pushes it to one widget.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.apoel_news_widget);

        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), AnoNewsWidget.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

        for (int id : appWidgetIds) {

            Intent i = new Intent(context, WidgetService.class);
            // clear=false makes ListProvider parse the rowItemsCollection extra instead of
            // starting empty.
            i.putExtra("clear",false);
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            // Unique data so Intent#filterEquals treats every intent as a new one
            i.setData(Uri.fromParts("content", String.valueOf(id + randomNumber()), null));
            // The whole list travels as a single string extra, so the extra grows with the number
            // of items.
            i.putExtra("rowItemsCollection", writer.toString());
            views.setRemoteAdapter(R.id.widgetlvNews, i);
            appWidgetManager.updateAppWidget(id, views);
        }
    }
    /**
     * Maps a name to an icon resource, ignoring case; the first matching branch wins. For example,
     * "politis" returns the politis drawable, "Anorthosis24" and "Anorthosis24.net" both return
     * the same icon, and an unmatched name such as "Unknown site" falls back to the rss icon.
     */
    private int GetImageId(String source) {
        if (source.equalsIgnoreCase("Kerkida.net"))
            return R.drawable.kerkida;

        else if (source.equalsIgnoreCase("SuperSport FM"))
            return R.drawable.sportfm;

        else if (source.equalsIgnoreCase("Balla.com.cy"))
            return R.drawable.balla;

        else if (source.equalsIgnoreCase("Protathlima.com"))
            return R.drawable.protathlima;

        else if (source.equalsIgnoreCase("SentraGoal"))
            return R.drawable.sentragoal;

        else if (source.equalsIgnoreCase("Sigmalive"))
            return R.drawable.sigmalive;

        else if (source.equalsIgnoreCase("Politis"))
            return R.drawable.politis;

        else if (source.equalsIgnoreCase("Anorthosis News"))
            return R.mipmap.ic_launcher;

        else if (source.equalsIgnoreCase("Cyprus Football Association"))
            return R.drawable.cfa;

        else if (source.equalsIgnoreCase("Anorthosis24"))
            return R.drawable.twanorthosis24;

        else if (source.equalsIgnoreCase("Anorthosis24.net"))
            return R.drawable.twanorthosis24;

        else if (source.equalsIgnoreCase("anorthosisfc"))
            return R.drawable.twanorthosisfc;

        else if (source.equalsIgnoreCase("Thema Sports"))
            return R.drawable.themasports;

        else if (source.equalsIgnoreCase("Athlitiki.com"))
            return R.drawable.athlitiki;

        else if (source.equalsIgnoreCase("24sports.com.cy"))
            return R.drawable.pic24sports;

        else if (source.equalsIgnoreCase("Reporter.com.cy"))
            return R.drawable.reporter;
        else
            return R.drawable.rss;
    }

    /**
     * A new Random per call returns any int. When it is added to a widget id the sum can wrap
     * around, which only changes the text placed in the data URI.
     */
    private int randomNumber(){
        return new Random().nextInt();
    }

    /**
     * Reports whether an active network exists and is connected. A false result also shows a long
     * toast at bottom centre, so each failed check from onReceive or getNews shows one toast.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        } else {
            Toast toast = Toast.makeText(context, R.string.main_no_network, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            return false;
        }
    }
}
