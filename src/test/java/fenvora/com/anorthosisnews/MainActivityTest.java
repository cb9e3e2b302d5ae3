/*
 * Starts MainActivity against the stubbed news service and, after the queued tasks finish, checks
 * the default title, the seven drawer rows with the separator at position 4, the seeded sources
 * table and the five feed rows.
 */
package fenvora.com.anorthosisnews;

import static fenvora.com.anorthosisnews.TestSupport.finishTasks;
import static fenvora.com.anorthosisnews.TestSupport.startNewsService;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import fenvora.com.anorthosisnews.db.helper.DbHelperSources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsDrawerSeedsSourcesAndLoadsTheFeed() throws Exception {
        PausedExecutorService tasks = startNewsService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishTasks(tasks);

        // No drawer row has been clicked, so the title is still the app name.
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        ListView drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(7, drawer.getAdapter().getCount());
        assertEquals("separator", ((DrawerRowItem) drawer.getAdapter().getItem(4)).getMenuItemDescr());
        assertEquals(15, new DbHelperSources(activity).getAllSources().size());
        assertEquals(5, activity._adapterNews.getCount());
        // Row 0 is the newest row once ShowNews has sorted by date, newest first.
        assertEquals("Politis", activity._adapterNews.getItem(0).getTitle());
    }
}
