/*
 * Shows the news sources stored in the local database as a list, each with a type icon and an
 * on/off switch, and leaves in a way that depends on whether any switch was changed. onCreate
 * shows a loading panel, sets up the toolbar with an up arrow, analytics and the banner ad, then
 * builds an adapter on an empty list and fills it synchronously through GetSourcesSync.
 * onPostCreate then hides the panel. The adapter saves each toggle itself and records that a
 * change was made. The back key, onBackPressed and the toolbar home button all read that flag:
 * after a change they navigate up to the declared parent activity, otherwise they only finish this
 * one.
 */
package fenvora.com.anorthosisnews;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import fenvora.com.anorthosisnews.adapters.CustomSourcesListViewAdapter;
import fenvora.com.anorthosisnews.db.helper.DbHelperSources;
import fenvora.com.anorthosisnews.db.sources_row;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;

public class SourcesActivity extends AppCompatActivity {

    /**
     * Loading panel with its text; made visible in onCreate and hidden in onPostCreate, after the
     * list has been filled.
     */
    LinearLayout _linlaHeaderProgress=null;
    TextView _pbHeaderText=null;

    /**
     * Created in onCreate and read once, by GetSourcesSync.
     */
    DbHelperSources db=null;
    /**
     * Its getChangeMade flag decides how each of the three back paths leaves the screen.
     */
    public CustomSourcesListViewAdapter _adapter;

    // hides the loading indicator once the activity is set up
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        _linlaHeaderProgress.setVisibility(View.GONE);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sources);

        _linlaHeaderProgress = (LinearLayout)findViewById(R.id.linlaHeaderProgress);
        _pbHeaderText = (TextView)findViewById(R.id.pbHeaderText);
        _pbHeaderText.setText(getResources().getString(R.string.loadingMsgSources));
        _linlaHeaderProgress.setVisibility(View.VISIBLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sources_activity_toolbar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get a Tracker
        ((MyApplication) getApplication()).getTracker(
                MyApplication.TrackerName.APP_TRACKER);

        //Initialize Appodeal
        Appodeal.setTesting(getResources().getBoolean(R.bool.appodeal_test_mode));
        // Registers this layout's banner view before initialize and show are called.
        Appodeal.setBannerViewId(R.id.appodealBannerViewSources);
        Appodeal.initialize(this, getResources().getString(R.string.appodeal_key), Appodeal.BANNER_VIEW, false);
        // The same ad type, BANNER_VIEW, is passed to initialize, show and onResume; change all
        // three together.
        Appodeal.show(this, Appodeal.BANNER_VIEW);

        db = new DbHelperSources(this);

        // The adapter starts on an empty list; rows are added afterwards, and each
        // ArrayAdapter.add notifies the list view by default.
        _adapter = new CustomSourcesListViewAdapter(this, R.layout.sources_list_item, new ArrayList<SourcesRowItem>());

        final ListView lvSources = (ListView) findViewById(R.id.lvSources);

        lvSources.setAdapter(_adapter);

        // Runs on the UI thread, so the whole list is read before onCreate returns.
        GetSourcesSync();
    }

    /**
     * Maps every database row, ordered by type, to a SourcesRowItem: enabled is true only when the
     * column is 1, type 1 gets the twitter icon and any other type the rss icon. For example a row
     * with type 2 and enabled 0 shows the rss icon with its switch off. The raw row is kept inside
     * the item so the adapter can change and save it later. An empty result leaves the list empty.
     */
    private void GetSourcesSync() {
        List<sources_row> sourcesRows = db.getAllSourcesOrderByType();

        for (int i=0;i<sourcesRows.size();i++){
            String _sourceDesc = sourcesRows.get(i).getDescription();
            boolean _enabled = sourcesRows.get(i).getEnabled() == 1 ? true : false;
            Drawable _image=null;
            if (sourcesRows.get(i).getType() == 1) {
                _image =  ContextCompat.getDrawable(this, R.drawable.twitter);
            }
            else {
                _image =  ContextCompat.getDrawable(this, R.drawable.rss);
            }
            sources_row _item = sourcesRows.get(i);
            SourcesRowItem item = new SourcesRowItem(_image,_sourceDesc, _enabled, _item);
            _adapter.add(item);
        }
    }

    //goes up to the parent when sources were changed, otherwise just closes
    @Override
    public void onBackPressed() {
        if (_adapter.getChangeMade() == true){
            NavUtils.navigateUpFromSameTask(this);
        }
        else {
            this.finish();
        }
    }

    //goes up to the parent when sources were changed, otherwise just closes
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here on key down and consumed by returning true, with the same
        // choice as onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (_adapter.getChangeMade() == true) {
                NavUtils.navigateUpFromSameTask(this);
            }
            else {
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (_adapter.getChangeMade() == true){
                    NavUtils.navigateUpFromSameTask(this);
                }
                else {
                    this.finish();
                }
                return true;
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is shown again on every resume, not only at creation.
        Appodeal.show(this, Appodeal.BANNER_VIEW);
    }

    /**
     * Nothing is inflated into the menu; the only toolbar action handled is the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
