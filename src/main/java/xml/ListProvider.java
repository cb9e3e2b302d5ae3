/*
 * Builds the rows of the widget's list from the intent that WidgetService receives. The
 * constructor either leaves the list empty, when the clear flag is set, or parses the XML string
 * in the rowItemsCollection extra into RowItem objects. getCount and getViewAt then serve those
 * rows. Parsing happens only in the constructor, and onDataSetChanged reloads nothing, so new
 * content arrives only through a new adapter intent.
 */
package xml;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Xml;
import android.webkit.URLUtil;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import fenvora.com.anorthosisnews.R;
import fenvora.com.anorthosisnews.RowItem;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ListProvider implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Raw list of RowItem objects; getViewAt casts each entry back to RowItem.
     */
    private ArrayList listItemList = new ArrayList();
    private Context context = null;
    private int appWidgetId;

    public ListProvider(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // A missing clear flag reads as false, so the intent's XML is parsed.
        boolean clear = intent.getExtras().getBoolean("clear");
        if(clear) {
            // The list was created empty a moment before, so this leaves it empty.
            listItemList.removeAll(listItemList);
        }else{
            populateListItem(intent);
        }
    }

    /**
     * Parses the string written by ShowNews; the "empty" marker sent on refresh clears the list
     * instead. Tag names are matched ignoring case.
     */
    private void populateListItem(Intent intent) {

        String captionToList = intent.getExtras().getString("rowItemsCollection");

        if(captionToList.equals("empty")){
            listItemList.clear();
            return;
        }
        int eventType = -1;
        XmlPullParser parser = null;

        parser = Xml.newPullParser();

        StringReader str_Reader = new StringReader(captionToList);
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            parser.setInput(str_Reader);
             eventType = parser.getEventType();

            ArrayList<RowItem> rowItems = new ArrayList<RowItem>();
            RowItem ri = null;


            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String tagName = null;
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        rowItems = new ArrayList<RowItem>();
                        break;

                    case XmlPullParser.START_TAG:

                        tagName = parser.getName();
                        // A rowItem start tag opens a new item. Child tags before the first
                        // rowItem are skipped because ri is still null.
                        if (tagName.equalsIgnoreCase("rowItem"))
                        {
                            ri = new RowItem();
                        }

                        else if (ri != null)
                        {

                            // The text must be a numeric resource id. Non-numeric text throws
                            // NumberFormatException, which neither catch below handles.
                            if (tagName.equalsIgnoreCase("image"))
                                ri.setImage( ContextCompat.getDrawable(context,Integer.parseInt(parser.nextText())));

                            else if (tagName.equalsIgnoreCase("title"))
                                ri.setTitle(parser.nextText());

                            else if (tagName.equalsIgnoreCase("description"))
                                ri.setDesc(parser.nextText());

                            else if (tagName.equalsIgnoreCase("username"))
                                ri.setUsername(parser.nextText());

                            else if (tagName.equalsIgnoreCase("url"))
                            {
                                // Blank text leaves the URL unset; non-blank text that URLUtil
                                // rejects is stored as null.
                                String text = parser.nextText();
                                if (!text.trim().isEmpty()) {
                                    if (URLUtil.isValidUrl(text))
                                        ri.setURL(new URL(text));
                                    else {
                                        ri.setURL(null);
                                    }
                                }
                            }

                            else if (tagName.equalsIgnoreCase("time"))
                                ri.setTime(parser.nextText());

                            else if (tagName.equalsIgnoreCase("createdDateTime"))
                                ri.setCreatedDateTime(new  Date());

                            else if (tagName.equalsIgnoreCase("newsSeq"))
                                ri.setNewsSeq(Long.parseLong(parser.nextText()));

                            else if (tagName.equalsIgnoreCase("newsSrcSeq"))
                                ri.setNewsSrcSeq(Integer.parseInt(parser.nextText()));

                            else if (tagName.equalsIgnoreCase("tweetID"))
                            {
                                String textTw = parser.nextText();
                                // The empty text written for items without a tweet id leaves the
                                // id unset.
                                if (!textTw.isEmpty()) {
                                    ri.setNewsTweetID(Long.parseLong(textTw));
                                }
                            }

                            else if (tagName.equalsIgnoreCase("newsType"))
                                ri.setNewsType(Integer.parseInt(parser.nextText()));

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTagName = parser.getName();
                        // An item joins rowItems only at its closing tag, so an unclosed item is
                        // never added.
                        if (endTagName.equalsIgnoreCase("rowItem") && ri != null)
                            rowItems.add(ri);

                        break;
                }
                eventType = parser.next();
            }

            // Rows reach listItemList only after the whole document parses. A parse error skips
            // this copy and leaves the list empty.
            for (int i = 0; i < rowItems.size(); i++) {

                RowItem rowItem = rowItems.get(i);
                listItemList.add(rowItem);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return listItemList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Each call inflates a fresh list_item_widget view and fills it from the item at this
        // position.
        RemoteViews remoteView = new RemoteViews(
                context.getPackageName(), R.layout.list_item_widget);
        RowItem rowItem = (RowItem) listItemList.get(position);

        remoteView.setTextViewText(R.id.title,rowItem.getTitle());
        remoteView.setTextViewText(R.id.desc, rowItem.getDesc());
        remoteView.setTextViewText(R.id.username, rowItem.getUsername());
        remoteView.setTextViewText(R.id.time,rowItem.getTime());
        // The icon must be a BitmapDrawable, because its bitmap is set on the view directly.
        remoteView.setImageViewBitmap(R.id.icon, ((BitmapDrawable) rowItem.getImage()).getBitmap());

        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; hasStableIds returns false because each rebuild of the
        // list can renumber the rows.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
