/*
 * Opens ShowNewsActivity with the "link" and "source" extras that a row tap sends, then checks the
 * title, the page the WebView loads, the share intent, refresh, pause and resume, and the three
 * ways to close it. open builds the activity through setup and idles the main looper, so that work
 * the activity posted has run before any check.
 */
package fenvora.com.anorthosisnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.widget.ShareActionProvider;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ShowNewsActivityTest {

    private static ShowNewsActivity open(String link, String source) {
        Intent intent = new Intent().putExtra("link", link).putExtra("source", source);
        ShowNewsActivity activity = Robolectric.buildActivity(ShowNewsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsTheLinkSharesItAndRefreshes() throws Exception {
        ShowNewsActivity activity = open("http://www.politis.com.cy/sports/cup-draw", "Politis");
        // For a web source the title is the link's host, not the source name.
        assertEquals("www.politis.com.cy", activity.getTitle().toString());
        WebView webView = activity.findViewById(R.id.fullscreen_content);
        assertEquals("http://www.politis.com.cy/sports/cup-draw", shadowOf(webView).getLastLoadedUrl());

        // ActivityChooserModel.get with the default history file name returns the model that
        // ShareActionProvider was handed, and its getIntent gives the share intent the activity
        // set; both methods are reached by reflection with setAccessible.
        Class<?> model = Class.forName("androidx.appcompat.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class);
        Method getIntent = model.getMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://www.politis.com.cy/sports/cup-draw", share.getStringExtra(Intent.EXTRA_TEXT));

        // The refresh item is handled (true) and reloads the WebView exactly once.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.show_news_refresh)));
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void thePageComesBackAfterAPause() {
        Intent intent = new Intent().putExtra("link", "http://www.politis.com.cy/a").putExtra("source", "Politis");
        ActivityController<ShowNewsActivity> controller = Robolectric.buildActivity(ShowNewsActivity.class, intent).setup();
        WebView webView = controller.get().findViewById(R.id.fullscreen_content);
        // After pause the last loaded URL is empty, so the page is unloaded on pause. The resume
        // must load the link again and resume the WebView.
        controller.pause();
        assertEquals("", shadowOf(webView).getLastLoadedUrl());
        controller.resume();
        assertEquals("http://www.politis.com.cy/a", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).wasOnResumeCalled());
    }

    @Test
    public void theBackButtonUpAndTheBackKeyCloseIt() {
        ShowNewsActivity byButton = open("http://www.politis.com.cy/a", "@anorthosisfc");
        // The title is "@" followed by the source, so a Twitter source that already starts with
        // "@" shows two.
        assertEquals("@@anorthosisfc", byButton.getTitle().toString());
        byButton.findViewById(R.id.show_news_button).performClick();
        assertTrue(byButton.isFinishing());
        assertNull(byButton.findViewById(R.id.show_news_button));

        ShowNewsActivity byUp = open("http://www.politis.com.cy/b", "Politis");
        // android.R.id.home is the action bar's up button.
        byUp.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(byUp.isFinishing());

        ShowNewsActivity byKey = open("http://www.politis.com.cy/c", "Politis");
        byKey.onBackPressed();
        assertTrue(byKey.isFinishing());
    }
}
