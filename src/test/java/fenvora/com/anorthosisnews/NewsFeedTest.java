/*
 * Drives MainActivity's news list against NewsServiceStub, which serves a temporary copy of
 * stubs/news-service.txt. The tests cover the first load, pulls for newer and older items, a fetch
 * for named sources, the offline and failing-service cases, a row tap and the share popup. Each
 * test calls startNewsService before building the activity so that the app's AsyncTasks queue on a
 * PausedExecutorService. It then calls finishTasks before reading _adapterNews, because the
 * fetched rows arrive only when those tasks and the main looper have run.
 */
package fenvora.com.anorthosisnews;

import static fenvora.com.anorthosisnews.TestSupport.addNews;
import static fenvora.com.anorthosisnews.TestSupport.finishTasks;
import static fenvora.com.anorthosisnews.TestSupport.pull;
import static fenvora.com.anorthosisnews.TestSupport.startNewsService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.NewsServiceStub;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    /**
     * Flattens the adapter into "title: description" strings, so that later checks can compare
     * order and, through a HashSet, catch a row that appears twice.
     */
    private static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity._adapterNews.getCount(); i++) {
            titles.add(activity._adapterNews.getItem(i).getTitle() + ": " + activity._adapterNews.getItem(i).getDesc());
        }
        return titles;
    }

    @Test
    public void firstLoadThenPullForNewerThenPullAtTheEndForOlder() throws Exception {
        PausedExecutorService tasks = startNewsService();
        // setup() runs create, start and resume, which queues the first fetch on the paused
        // executor; finishTasks on the next line runs it and delivers its rows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishTasks(tasks);
        RowItem first = activity._adapterNews.getItem(0);
        assertEquals("Politis", first.getTitle());
        assertEquals("Cup draw: Anorthosis meet AEL in the last sixteen", first.getDesc());
        assertEquals("(www.politis.com.cy)", first.getUsername());
        // The time is relative to the moment the test runs, so only its suffix is fixed.
        assertTrue(first.getTime().endsWith(" ago"));
        assertNotNull(first.getImage());
        // Row 2 is a tweet, so its username takes the Twitter form, while the web source in row 0
        // shows its site.
        assertEquals("(Twitter: @anorthosisfc)", activity._adapterNews.getItem(2).getUsername());

        // The appended line becomes the newest item. It must follow startNewsService, because
        // addNews writes to the file that call created. Its fields are '|'-separated Name=value
        // pairs, and the row built from it shows NewsUsername as its title and NewsTitle as its
        // description, as the check below expects.
        addNews("news|NewsSeq=1009|NewsSrcSeq=9|NewsType=2|NewsUsername=Politis|NewsCreatedDateTime=2026-12-16T22:00:00"
                + "|NewsTitle=Late news; who starts on Sunday?|NewsDescription=|NewsImage=politis.jpg|NewsLink=http://www.politis.com.cy/late|NewsTweetID=");
        PullToRefreshListView list = activity.findViewById(R.id.listViewNews);
        // With first visible 1 and 5 visible, 1 + 5 = 6 is short of the total of 7, so the list is
        // not at its end and the pull asks for newer items.
        list.onScroll(list.getRefreshableView(), 1, 5, 7);
        pull(list);
        finishTasks(tasks);
        // The 5 rows of the first page plus the one appended give 6, and the new one sits on top.
        assertEquals(6, activity._adapterNews.getCount());
        assertEquals("Politis: Late news; who starts on Sunday?", titles(activity).get(0));

        // Now 4 + 4 = 8 equals the total of 8, so the list is at its end and this pull asks for
        // older items.
        list.onScroll(list.getRefreshableView(), 4, 4, 8);
        pull(list);
        finishTasks(tasks);
        List<String> titles = titles(activity);
        // Three older rows follow the 6, giving 9, and the set of 9 distinct strings shows that
        // none repeats a row already shown.
        assertEquals(9, titles.size());
        assertEquals("Politis: Anorthosis start the winter training block", titles.get(8));
        assertEquals(9, new java.util.HashSet<>(titles).size());
        assertFalse(list.isRefreshing());
    }

    @Test
    public void oneOrTwoSourcesAreAskedForByName() throws Exception {
        PausedExecutorService tasks = startNewsService();
        // Runs the task outside any activity; the delegate only collects the rows it is handed, so
        // the check reads the task's own output.
        GetNewsAsync task = new GetNewsAsync();
        final List<RowItem> shown = new ArrayList<>();
        task.delegate = (rows, isMainNews, sendGAevent, context, manager, id) -> shown.addAll(rows);
        // The three execute arguments are an empty Hashtable, the two source names and the
        // "Initial" mode.
        task.execute(new java.util.Hashtable<>(), new String[]{"Kerkida.net", "Politis"}, "Initial");
        finishTasks(tasks);
        // The newest page of these two sources, not the newest page of all filtered here.
        assertEquals(3, shown.size());
        assertEquals("Kerkida.net", shown.get(1).getTitle());
    }

    @Test
    public void offlineShowsTheToastAndFetchesNothing() throws Exception {
        PausedExecutorService tasks = startNewsService();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection. It is set before the activity is
        // built so that the first load already runs offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.main_no_network), ShadowToast.getTextOfLatestToast());
        PullToRefreshListView list = activity.findViewById(R.id.listViewNews);
        pull(list);
        // runAll returning 0 shows that neither the start nor the pull queued a task. The list
        // still stops refreshing, so the spinner does not hang.
        assertEquals(0, tasks.runAll());
        assertFalse(list.isRefreshing());
        assertEquals(0, activity._adapterNews.getCount());
    }

    @Test
    public void aServiceFaultGivesAnEmptyFeed() throws Exception {
        PausedExecutorService tasks = startNewsService();
        // Restarting NewsServiceStub on a file that does not exist replaces the copy served above,
        // so the service faults. The feed must then stay empty with the header progress hidden.
        NewsServiceStub.start(Paths.get("stubs/no-such-file.txt"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishTasks(tasks);
        assertEquals(0, activity._adapterNews.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.linlaHeaderProgress).getVisibility());
    }

    @Test
    public void aRowTapOpensTheReaderOnItsLink() throws Exception {
        PausedExecutorService tasks = startNewsService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishTasks(tasks);
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listViewNews)).getRefreshableView();
        // Position 1 of the refreshable view is adapter row 0, the Politis item whose link is
        // asserted below, because the pull-to-refresh list puts a header before the rows.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowNewsActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("http://www.politis.com.cy/sports/cup-draw", reader.getStringExtra("link"));
        assertEquals("Politis", reader.getStringExtra("source"));
    }

    @Test
    public void theDotsPopupSharesTheRow() throws Exception {
        PausedExecutorService tasks = startNewsService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishTasks(tasks);
        // getView builds a fresh row with no parent, which is enough to click its dots image
        // without laying out the list.
        View row = activity._adapterNews.getView(0, null, null);
        row.findViewById(R.id.row_click_dots_image).performClick();
        // Robolectric records the latest PopupWindow the app showed, which is how the test reaches
        // the menu the click opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The entry starts a chooser around an ACTION_SEND whose text is the row's description, a
        // newline and its link, and then dismisses the popup.
        popup.getContentView().findViewById(R.id.llSortChangePopup).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Cup draw: Anorthosis meet AEL in the last sixteen\nhttp://www.politis.com.cy/sports/cup-draw",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(popup.isShowing());

        // Row 2 is the tweet, whose share text is its status URL alone rather than description
        // plus link.
        assertEquals("Full time: Anorthosis 2-1 Omonia", activity._adapterNews.getItem(2).getTitle());
        activity._adapterNews.getView(2, null, null).findViewById(R.id.row_click_dots_image).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.llSortChangePopup).performClick();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://twitter.com/anorthosisfc/status/1867800000000000006", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
