package fenvora.com.anorthosisnews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import fenvora.com.anorthosisnews.db.helper.DbHelperSources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;

import stubs.NewsServiceStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsDrawerSeedsSourcesAndLoadsTheFeed() throws Exception {
        NewsServiceStub.start(Paths.get("stubs/news-service.txt"));
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        ListView drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(7, drawer.getAdapter().getCount());
        assertEquals("separator", ((DrawerRowItem) drawer.getAdapter().getItem(4)).getMenuItemDescr());
        assertEquals(15, new DbHelperSources(activity).getAllSources().size());
        assertEquals(5, activity._adapterNews.getCount());
        assertEquals("Politis", activity._adapterNews.getItem(0).getTitle());
    }
}
