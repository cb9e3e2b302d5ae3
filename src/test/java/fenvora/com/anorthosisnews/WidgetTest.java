/*
 * Tests the home-screen widget AnoNewsWidget and the list its WidgetService fills, through
 * Robolectric's AppWidgetManager shadow. A test places a widget, sends it an update or refresh
 * broadcast and runs the queued tasks with finishTasks. It then builds a factory from the intent
 * last handed to the widget's list, to count and render the rows.
 */
package fenvora.com.anorthosisnews;

import static fenvora.com.anorthosisnews.TestSupport.finishTasks;
import static fenvora.com.anorthosisnews.TestSupport.startNewsService;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import xml.AnoNewsWidget;
import xml.WidgetService;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /** The list the widget's ListView would show: the factory of the intent it was last handed. */
    private RemoteViewsService.RemoteViewsFactory widgetList(int id) throws Exception {
        // getViewFor gives the view the shadow inflated and applied for that widget id.
        AbsListView list = shadowOf(manager).getViewFor(id).findViewById(R.id.widgetlvNews);
        // AbsListView keeps the remote adapter in its private mRemoteAdapter field, and that
        // adapter keeps the service intent in mIntent. Reading both by reflection yields the
        // intent the widget last set.
        Field remoteAdapter = AbsListView.class.getDeclaredField("mRemoteAdapter");
        remoteAdapter.setAccessible(true);
        Object adapter = remoteAdapter.get(list);
        Field intent = adapter.getClass().getDeclaredField("mIntent");
        intent.setAccessible(true);
        return Robolectric.setupService(WidgetService.class).onGetViewFactory((Intent) intent.get(adapter));
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);

    /** Places a widget; its views are applied under an AppWidgetHostView, as a home screen does, so that the list takes its adapter. */
    private int placeWidget() {
        // Each update then rebuilds the views, so the list's adapter always comes from the latest
        // RemoteViews.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        return shadowOf(manager).createWidget(AnoNewsWidget.class, R.layout.apoel_news_widget);
    }

    private void send(String action) {
        // The explicit component makes AnoNewsWidget the only receiver of the broadcast.
        context.sendBroadcast(new Intent(action).setComponent(new ComponentName(context, AnoNewsWidget.class)));
    }

    @Test
    public void anUpdateShowsOneRowPerNewsItem() throws Exception {
        PausedExecutorService tasks = startNewsService();
        int id = placeWidget();
        send(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        finishTasks(tasks);

        RemoteViewsService.RemoteViewsFactory rows = widgetList(id);
        // 5 rows, one per item of the first page served.
        assertEquals(5, rows.getCount());
        // The tweet's icon is the fallback drawable id.
        rows.getViewAt(2);
        RemoteViews row = rows.getViewAt(4);
        // apply inflates the RemoteViews into a real View, so that its TextViews can be read.
        View shown = row.apply(context, new FrameLayout(context));
        assertEquals("Sigmalive", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals("(www.sigmalive.com)", ((TextView) shown.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void refreshClearsAndReloadsOnlineAndKeepsTheRowsOffline() throws Exception {
        PausedExecutorService tasks = startNewsService();
        int id = placeWidget();
        send(AnoNewsWidget.REFRESH_BTN_CLICK);
        shadowOf(Looper.getMainLooper()).idle();
        // Refresh clears the list first: after one idle, before the tasks run, it has no rows.
        assertEquals(0, widgetList(id).getCount());
        finishTasks(tasks);
        assertEquals(5, widgetList(id).getCount());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, refresh only shows the no-network toast, and the 5 rows stay in place instead
        // of being cleared.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(AnoNewsWidget.REFRESH_BTN_CLICK);
        finishTasks(tasks);
        assertEquals(context.getString(R.string.main_no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(5, widgetList(id).getCount());
    }
}
