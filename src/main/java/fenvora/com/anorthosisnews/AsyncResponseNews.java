/*
 * Callback that hands loaded news rows back, with the Context, widget manager and widget id they
 * are drawn for.
 */
package fenvora.com.anorthosisnews;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import java.util.ArrayList;

public interface AsyncResponseNews {

	public void ShowNews(ArrayList<RowItem> NewsRowItems,boolean isMainNews, boolean sendGAevent,Context context,AppWidgetManager appWidgetManager, int appWidgetId);

}
