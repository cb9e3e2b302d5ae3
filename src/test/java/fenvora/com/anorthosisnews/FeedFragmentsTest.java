/*
 * Robolectric tests that open the video and standings feeds from MainActivity's drawer against a
 * stubbed news service. Background tasks queue on a PausedExecutorService and finishTasks is
 * called at chosen points. The tests check video refresh and load-more, opening a row in the
 * reader, the standings cells, the progress header after leaving a feed before it loads, and the
 * results of a service fault and of having no network.
 */
package fenvora.com.anorthosisnews;

import static fenvora.com.anorthosisnews.TestSupport.addNews;
import static fenvora.com.anorthosisnews.TestSupport.finishTasks;
import static fenvora.com.anorthosisnews.TestSupport.pull;
import static fenvora.com.anorthosisnews.TestSupport.startNewsService;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import stubs.NewsServiceStub;

@RunWith(RobolectricTestRunner.class)
public class FeedFragmentsTest {

    /**
     * Builds the activity, lets its initial news load finish, then clicks the drawer row. The same
     * number is passed as position and id, and the drawer's listener switches on position. The
     * second finishTasks lets the opened fragment's own load complete.
     */
    private static MainActivity openFromDrawer(PausedExecutorService tasks, int row) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishTasks(tasks);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, row, row);
        finishTasks(tasks);
        return activity;
    }

    @Test
    public void videosLoadNewerAndOlderAndOpenInTheReader() throws Exception {
        PausedExecutorService tasks = startNewsService();
        MainActivity activity = openFromDrawer(tasks, 1);
        assertEquals(activity.getString(R.string.drawer_videos), activity.getSupportActionBar().getTitle());
        FragmentVideoFeed videos = (FragmentVideoFeed) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(5, videos._adapterVideos.getCount());
        assertEquals("Cup draw reactions", videos._adapterVideos.getItem(0).getDesc());

        // Adds a video newer than the existing ones, so that the Refresh pull below has a row to
        // bring in.
        addNews("video|NewsSeq=2008|NewsSrcSeq=11|NewsType=2|NewsUsername=Anorthosis News|NewsCreatedDateTime=2026-12-16T23:00:00"
                + "|NewsTitle=Late video; the goals|NewsDescription=|NewsImage=anorthosisnews.png|NewsLink=http://www.youtube.com/watch?v=late|NewsTweetID=");
        PullToRefreshListView list = activity.findViewById(R.id.listViewVideoFeed);
        // Calls onScroll directly to set the end flag: 1 + 5 = 6 < 7, which is not the end, so the
        // next pull is a Refresh and the late video becomes row 0.
        list.onScroll(list.getRefreshableView(), 1, 5, 7);
        pull(list);
        finishTasks(tasks);
        assertEquals("Late video; the goals", videos._adapterVideos.getItem(0).getDesc());
        // 4 + 4 = 8 >= 8 marks the end, so this pull loads older rows. The count grows to 8 and
        // the oldest video lands last.
        list.onScroll(list.getRefreshableView(), 4, 4, 8);
        pull(list);
        finishTasks(tasks);
        assertEquals(8, videos._adapterVideos.getCount());
        assertEquals("Goals of the week", videos._adapterVideos.getItem(7).getDesc());

        // A tweet without a link opens the link in its description.
        ListView rows = list.getRefreshableView();
        // Position 3 with id 2: the header row shifts the position, while the id picks adapter row
        // 2.
        rows.performItemClick(null, 3, 2);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowNewsActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("http://www.youtube.com/watch?v=dressing-room", reader.getStringExtra("link"));
        assertEquals(View.GONE, activity.findViewById(R.id.linlaHeaderProgress).getVisibility());
    }

    @Test
    public void standingsShowTheServiceRowsInOrder() throws Exception {
        PausedExecutorService tasks = startNewsService();
        MainActivity activity = openFromDrawer(tasks, 2);
        FragmentStandings standings = (FragmentStandings) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(6, standings._adapterStandings.getCount());
        // getView with a null convertView inflates a fresh row, so its text cells can be read
        // without attaching the row to a list.
        View row = standings._adapterStandings.getView(0, null, null);
        assertEquals("1.", ((TextView) row.findViewById(R.id.stPosition)).getText().toString());
        assertEquals("Anorthosis", ((TextView) row.findViewById(R.id.stTeamName)).getText().toString());
        assertEquals("14", ((TextView) row.findViewById(R.id.stMatchesPlayed)).getText().toString());
        assertEquals("33", ((TextView) row.findViewById(R.id.stPoints)).getText().toString());
        assertEquals("Pafos", standings._adapterStandings.getItem(5).getTeamName());
    }

    @Test
    public void leavingVideosOrStandingsBeforeTheyLoadHidesTheProgress() throws Exception {
        PausedExecutorService tasks = startNewsService();
        MainActivity activity = openFromDrawer(tasks, 0);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // For videos and then standings: open the feed, idle only the main looper so its load
        // stays queued, go back to the news feed, then let the queued tasks run. Either way the
        // progress header must end up hidden.
        for (int row : new int[]{1, 2}) {
            drawer.performItemClick(null, row, row);
            shadowOf(Looper.getMainLooper()).idle();
            drawer.performItemClick(null, 0, 0);
            finishTasks(tasks);
            assertEquals(View.GONE, activity.findViewById(R.id.linlaHeaderProgress).getVisibility());
        }
    }

    @Test
    public void aFaultLeavesVideosAndStandingsEmptyAndOfflineFetchesNothing() throws Exception {
        PausedExecutorService tasks = startNewsService();
        // Points the stub at a file that does not exist, so the service faults and both feeds load
        // zero rows.
        NewsServiceStub.start(Paths.get("stubs/no-such-file.txt"));
        MainActivity activity = openFromDrawer(tasks, 1);
        FragmentVideoFeed videos = (FragmentVideoFeed) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(0, videos._adapterVideos.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.linlaHeaderProgress).getVisibility());
        ListView drawer = activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 2, 2);
        finishTasks(tasks);
        FragmentStandings standings = (FragmentStandings) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(0, standings._adapterStandings.getCount());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening videos shows the no-network toast. runAll returning 0
        // shows that no task was queued.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        drawer.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.main_no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, tasks.runAll());
    }
}
