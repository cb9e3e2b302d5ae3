/*
 * Displays a news link inside a WebView, titled after the source account passed with it, and
 * offers share, refresh and back. onCreate reads the "link" and "source" extras, configures the
 * WebView and its progress bars, and stores the link in _link, which the share intent and onResume
 * both read. Leaving by the button, the toolbar home item or back first removes the button from
 * its layout and then finishes. Each pause or stop blanks the page, onResume loads _link again,
 * and analytics is told when the activity starts and stops.
 */
package fenvora.com.anorthosisnews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import fenvora.com.anorthosisnews.db.helper.Helper;

import com.google.android.gms.analytics.GoogleAnalytics;

public class ShowNewsActivity extends AppCompatActivity implements View.OnClickListener{

    ShareActionProvider actionProvider;
    /**
     * Stays empty when no link was loaded, which leaves the share text empty and keeps onResume
     * from reloading.
     */
    private String _link = "";

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the framework throws.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_show_news);
        Toolbar showNewsToolbar = findViewById(R.id.show_news_activity_toolbar);
        setSupportActionBar(showNewsToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final View contentView = findViewById(R.id.fullscreen_content);

        // Obtain the shared Tracker instance.
        MyApplication application = ((MyApplication) getApplication());
        application.getTracker(MyApplication.TrackerName.APP_TRACKER);

        findViewById(R.id.show_news_button).setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            String link = bundle.getString("link");
            String username = bundle.getString("source");
            if (username != null) {
                String title = Helper.GetDisplayLinkFromUsername(username);
                // If Helper returns an empty display name, the title falls back to "@" plus the
                // username; otherwise parentheses are removed from the name.
                setTitle(title.equals("") ? "@" + username : title.replace("(","").replace(")",""));
            }
            // Only a non-empty link configures and loads the WebView, with the content view cast
            // to WebView here.
            if (!"".equals(link)) {
                WebView webView = (WebView) contentView;
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
                webView.getSettings().setUseWideViewPort(true);
                webView.setWebViewClient(new WebViewClient() {
                    // The toolbar spinner and the bar below it are shown when each page starts
                    // loading and hidden when it finishes.
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        (findViewById(R.id.toolbar_progress_bar)).setVisibility(View.VISIBLE);
                        (findViewById(R.id.toolbar_progress_bar_below)).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        (findViewById(R.id.toolbar_progress_bar)).setVisibility(View.GONE);
                        (findViewById(R.id.toolbar_progress_bar_below)).setVisibility(View.GONE);
                    }
                });
                webView.setWebChromeClient(new WebChromeClient() {
                    // Progress arrives as 0 to 100 and is copied straight to the lower bar.
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        ((ProgressBar) (findViewById(R.id.toolbar_progress_bar_below))).setProgress(progress);
                    }
                });
                _link = link;
                webView.loadUrl(link);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_show_news, menu);

        MenuItem getSelectedMenuItem = menu.findItem(R.id.show_news_share);

        // The share text is fixed to _link as it stands when the menu is built; a later change of
        // _link does not update it.
        actionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(getSelectedMenuItem);
        actionProvider.setShareIntent(createShareIntent());

        return true;
    }

    private Intent createShareIntent(){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // FLAG_ACTIVITY_NO_HISTORY keeps the chosen share target out of the back stack once the
        // user leaves it.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,_link);
        return shareIntent;
    }

    private void refresh(){
        ((WebView) findViewById(R.id.fullscreen_content)).reload();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.show_news_refresh:
                refresh();
                return true;
            case android.R.id.home: // back button clicked
                Button btnBack = findViewById(R.id.show_news_button);
                // The button's parent must be a LinearLayout, or the cast throws.
                if(btnBack != null) {
                    ((LinearLayout) btnBack.getParent()).removeView(btnBack);
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.show_news_button: {
                Button btnBack = findViewById(R.id.show_news_button);
                if(btnBack != null) {
                    ((LinearLayout) btnBack.getParent()).removeView(btnBack);
                }
                finish();
                break;
            }
        }
    }
    @Override
    public void onBackPressed() {
        Button btnBack = findViewById(R.id.show_news_button);
        if(btnBack != null) {
            ((LinearLayout) btnBack.getParent()).removeView(btnBack);
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics sees when this screen becomes
        // visible and hidden.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WebView webView = findViewById(R.id.fullscreen_content);
        if(webView != null) {
            // Stopping, loading an empty URL and reloading leave the WebView on a blank page;
            // onResume loads _link again.
            webView.stopLoading();
            webView.loadUrl("");
            webView.reload();
        }
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebView webView = findViewById(R.id.fullscreen_content);
        // Undoes the webView.onPause call made in onPause.
        webView.onResume();
        // onPause blanks the page, so the link is loaded again unless it is still the one shown.
        if (!"".equals(_link) && !TextUtils.equals(_link, webView.getUrl())) {
            webView.loadUrl(_link);
        }
    }

    @Override
    public void onPause() {
        super.onPause(); // Always call the superclass method first

        WebView webView = findViewById(R.id.fullscreen_content);
        webView.onPause();
        if(webView != null) {
            webView.stopLoading();
            webView.loadUrl("");
            webView.reload();
        }
    }

    @Override
    protected void onDestroy() {
        WebView webView = findViewById(R.id.fullscreen_content);
        // The WebView is destroyed before super.onDestroy, while it can still be found through
        // findViewById.
        webView.destroy();
        super.onDestroy();
    }

}
