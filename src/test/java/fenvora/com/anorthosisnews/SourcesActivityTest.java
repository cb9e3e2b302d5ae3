/*
 * Checks SourcesActivity, opened from MainActivity's drawer, where each row's switch enables or
 * disables a source stored through DbHelperSources. A switch changed by touch is saved at once,
 * and back then goes up to a reloaded MainActivity without that source. A switch changed only by
 * setChecked saves nothing, and back simply finishes. balla locates the Balla.com.cy row's switch
 * among the list's laid-out children.
 */
package fenvora.com.anorthosisnews;

import static fenvora.com.anorthosisnews.TestSupport.finishTasks;
import static fenvora.com.anorthosisnews.TestSupport.startNewsService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NavUtils;

import fenvora.com.anorthosisnews.db.helper.DbHelperSources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;

@RunWith(RobolectricTestRunner.class)
public class SourcesActivityTest {

    // Ordered by type, then description: Balla.com.cy is the sixth row, seq 5.
    private static final int BALLA_ROW = 5;
    /**
     * The database key of Balla.com.cy, read back through getSourceRow; it is a separate value
     * from the list position, though both are 5.
     */
    private static final int BALLA_SEQ = 5;

    private static SourcesActivity openFromTheDrawer(PausedExecutorService tasks) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        finishTasks(tasks);
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SourcesActivity.class, intent).setup().get();
    }

    private static SwitchCompat balla(SourcesActivity sources) {
        ListView list = sources.findViewById(R.id.lvSources);
        assertEquals("Balla.com.cy", sources._adapter.getItem(BALLA_ROW).getSourceDesc());
        // getChildAt counts only laid-out children, so the adapter position is shifted by the
        // first visible position.
        return list.getChildAt(BALLA_ROW - list.getFirstVisiblePosition()).findViewById(R.id.tbEnable);
    }

    @Test
    public void aTouchedSwitchSavesAtOnceAndUpReloadsTheFeedWithoutThatSource() throws Exception {
        PausedExecutorService tasks = startNewsService();
        SourcesActivity sources = openFromTheDrawer(tasks);
        assertEquals(15, sources._adapter.getCount());
        assertEquals("Anorthosis Famagusta", sources._adapter.getItem(0).getSourceDesc());
        SwitchCompat balla = balla(sources);
        assertTrue(balla.isChecked());

        long now = SystemClock.uptimeMillis();
        // A real down and up at (5, 5) toggles the switch through its touch handling, which the
        // activity tells apart from setChecked. Idling the looper then runs any posted save.
        balla.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        balla.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A stored enabled value of 0 means the source is now off.
        assertEquals(0, new DbHelperSources(sources).getSourceRow(BALLA_SEQ).getEnabled());

        sources.onBackPressed();
        // After a touched change, back does not finish; the way out is up to MainActivity, built
        // here from NavUtils' parent intent.
        assertFalse(sources.isFinishing());
        Intent up = NavUtils.getParentActivityIntent(sources);
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, up).setup().get();
        finishTasks(tasks);
        // The reloaded feed has 4 rows, and the loop below checks that none carries the disabled
        // source's title.
        assertEquals(4, main._adapterNews.getCount());
        for (int i = 0; i < main._adapterNews.getCount(); i++) {
            assertFalse(main._adapterNews.getItem(i).getTitle().equals("Balla.com.cy"));
        }
    }

    @Test
    public void aSwitchFlippedWithoutATouchSavesNothingAndBackJustCloses() throws Exception {
        PausedExecutorService tasks = startNewsService();
        SourcesActivity sources = openFromTheDrawer(tasks);
        // setChecked flips the switch without a touch, so the stored value stays 1 and back
        // finishes at once.
        balla(sources).setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, new DbHelperSources(sources).getSourceRow(BALLA_SEQ).getEnabled());
        sources.onBackPressed();
        assertTrue(sources.isFinishing());
    }
}
