/*
 * The order of steps matters. Both services start and the executor is overridden before setup, so
 * that the tasks the activity queues at start go to this executor and reach the served files.
 * Unlike TestSupport.finishTasks, it runs a single round of tasks and idle, so any task that a
 * result starts is left queued. Nothing is asserted: the action bar title, each drawer entry and
 * each news row are printed.
 */
package fenvora.com.anorthosisnews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;

import stubs.CalendarStub;
import stubs.NewsServiceStub;

/**
 * The start command (README): launches MainActivity in Robolectric with the stand-ins serving
 * and prints what the main screen shows. Left out of the test run; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        NewsServiceStub.start(Paths.get("stubs/news-service.txt"));
        CalendarStub.start(Paths.get("stubs/calendar-events.txt"), "matches@group.calendar.google.com", "stub-calendar-key");
        PausedExecutorService executor = new PausedExecutorService();
        // Must come before setup, or the first fetch would not go to this executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One runAll, then one idle to deliver the results to the main thread.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + activity.getSupportActionBar().getTitle());
        ListAdapter drawer = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
        for (int i = 0; i < drawer.getCount(); i++) {
            // Each drawer entry is a DrawerRowItem, so the cast holds for every index.
            System.out.println("drawer: " + ((DrawerRowItem) drawer.getItem(i)).getMenuItemDescr());
        }
        for (int i = 0; i < activity._adapterNews.getCount(); i++) {
            RowItem row = activity._adapterNews.getItem(i);
            System.out.println("news:   " + row.getTitle() + " | " + row.getDesc() + " | " + row.getUsername() + " | " + row.getTime());
        }
    }
}
