/*
 * Builds the main screen: a toolbar with a drawer toggle, a seven-row navigation drawer, and a
 * pull-to-refresh news list fed by GetNewsAsync. onCreate seeds the sources table when it is
 * empty, maps source names to icons, starts an "Initial" load if a network is connected, and turns
 * later pulls into "Refresh" or "LoadMore" depending on whether the list is scrolled to its end.
 * GetNews shows the progress header and passes the icon table, the enabled source names, the
 * action and a boundary date to the task. ShowNews, called back through AsyncResponseNews, merges
 * the new rows without duplicates, sorts them newest first and hides the header.
 */
package fenvora.com.anorthosisnews;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import fenvora.com.anorthosisnews.adapters.CustomDrawerAdapter;
import fenvora.com.anorthosisnews.adapters.CustomListViewAdapter;
import fenvora.com.anorthosisnews.db.helper.DbHelperSources;
import fenvora.com.anorthosisnews.db.sources_row;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * The start screen: toolbar, navigation drawer and the news feed of the enabled sources. The
 * drawer shows the other feeds as fragments in place of the news list, or opens the popups and
 * the sources screen.
 */
public class MainActivity extends AppCompatActivity implements AsyncResponseNews, AdapterView.OnItemClickListener {
    /**
     * Holds the feed rows, which ShowNews keeps newest first. The first row's date bounds a
     * Refresh and the last row's date bounds a LoadMore. The tests read it directly.
     */
    public CustomListViewAdapter _adapterNews;
    /**
     * Rewritten on every scroll event. It is true while the last row is visible, which makes the
     * next pull a LoadMore instead of a Refresh.
     */
    boolean _reachedEnd = false;
    /**
     * Made visible by GetNews and hidden again only in ShowNews.
     */
    LinearLayout _linlaHeaderProgress = null;
    TextView _pbHeaderText = null;
    /**
     * Maps a source name to its icon. onCreate fills it before the first load, and GetNews hands
     * it to every GetNewsAsync.
     */
    Hashtable<String, Drawable> _htIcons = new Hashtable<>();
    /**
     * Set just before each load and read by ShowNews, which skips setting the adapter on the list
     * again when this is true.
     */
    boolean _isLoadMore = false;
    DrawerLayout _drawerLayout;

    // Source names as the service and the sources table give them, with their icons.
    private static final String[] SOURCE_NAMES = {"Kerkida.net", "SuperSport FM", "Balla.com.cy", "Protathlima.com",
            "SentraGoal", "Sigmalive", "Politis", "Anorthosis News", "Cyprus Football Association", "@anorthosisfc",
            "Thema Sports", "Athlitiki.com", "Anorthosis24.net", "24sports.com.cy", "Reporter.com.cy"};
    /**
     * Parallel to SOURCE_NAMES by index. The loop in onCreate pairs them up to
     * SOURCE_NAMES.length, so both arrays must keep the same length and order.
     */
    private static final int[] SOURCE_ICONS = {R.drawable.kerkida, R.drawable.sportfm, R.drawable.balla, R.drawable.protathlima,
            R.drawable.sentragoal, R.drawable.sigmalive, R.drawable.politis, R.mipmap.ic_launcher, R.drawable.cfa,
            R.drawable.twanorthosisfc, R.drawable.themasports, R.drawable.athlitiki, R.drawable.twanorthosis24,
            R.drawable.pic24sports, R.drawable.reporter};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        _linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        _pbHeaderText = (TextView) findViewById(R.id.pbHeaderText);

        _drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle puts the drawer button on the toolbar. syncState matches its icon to whether
        // the drawer is currently open or closed.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        _drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Row order is part of the contract: the click switch below maps positions 0 to 6 to
        // actions, and position 4 is the separator row.
        final List<DrawerRowItem> drawerRows = new ArrayList<>();
        drawerRows.add(new DrawerRowItem(ContextCompat.getDrawable(this, R.drawable.rss), getString(R.string.drawer_news)));
        drawerRows.add(new DrawerRowItem(ContextCompat.getDrawable(this, R.mipmap.ic_launcher), getString(R.string.drawer_videos)));
        drawerRows.add(new DrawerRowItem(ContextCompat.getDrawable(this, R.mipmap.ic_launcher), getString(R.string.drawer_standings)));
        drawerRows.add(new DrawerRowItem(ContextCompat.getDrawable(this, R.drawable.ic_action_event_note), getString(R.string.drawer_match_schedule)));
        drawerRows.add(new DrawerRowItem(null, "separator"));
        drawerRows.add(new DrawerRowItem(ContextCompat.getDrawable(this, R.drawable.ic_action_event_note), getString(R.string.drawer_next_matches)));
        drawerRows.add(new DrawerRowItem(ContextCompat.getDrawable(this, R.drawable.twitter), getString(R.string.drawer_sources)));
        ListView drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new CustomDrawerAdapter(this, R.layout.drawer_list_item, drawerRows));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 swap the content frame, and 5 and 6 start activities. Any other
                // position, including the separator at 4, returns before the drawer closes, so the
                // drawer stays open.
                switch (position) {
                    case 0: showFragment(null); break;
                    case 1: showFragment(new FragmentVideoFeed()); break;
                    case 2: showFragment(new FragmentStandings()); break;
                    case 3: showFragment(new FragmentMatchSchedule()); break;
                    case 5: startActivity(new Intent(MainActivity.this, PopupNextMatchActivity.class)); break;
                    case 6: startActivity(new Intent(MainActivity.this, SourcesActivity.class)); break;
                    default: return;
                }
                // Only the four feed rows rename the screen; for example, position 2 sets the
                // standings text as the title. The activities at 5 and 6 leave the title as it
                // was.
                if (position < 4) {
                    setTitle(drawerRows.get(position).getMenuItemDescr());
                }
                _drawerLayout.closeDrawers();
            }
        });

        // The sources table is seeded on first run, as the widget does.
        DbHelperSources sourcesDBHelper = new DbHelperSources(this);
        // Seeding only when the table has zero rows keeps a later start from seeding it a second
        // time.
        if (sourcesDBHelper.getAllSources().size() == 0) {
            sourcesDBHelper.initialiseSources();
        }

        // The icons must be in the table before the first GetNews hands it to the task.
        for (int i = 0; i < SOURCE_NAMES.length; i++) {
            _htIcons.put(SOURCE_NAMES[i], ContextCompat.getDrawable(this, SOURCE_ICONS[i]));
        }
        PullToRefreshListView refreshViewNews = (PullToRefreshListView) findViewById(R.id.listViewNews);
        // The adapter starts empty and ShowNews fills it.
        _adapterNews = new CustomListViewAdapter(this, R.layout.list_item, new ArrayList<RowItem>());
        refreshViewNews.setAdapter(_adapterNews);
        refreshViewNews.setOnItemClickListener(this);

        // Offline, the list stays empty until a pull finds a network; isNetworkAvailable has
        // already shown the toast.
        if (isNetworkAvailable()) {
            _isLoadMore = false;
            GetNews("Initial", getValidSourceNames());
        }

        refreshViewNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isNetworkAvailable()) {
                    // The end of the list loads older news, elsewhere a pull loads newer ones.
                    _isLoadMore = _reachedEnd;
                    GetNews(_reachedEnd ? "LoadMore" : "Refresh", getValidSourceNames());
                } else {
                    // No task is started, so nothing would reach ShowNews to end the pull
                    // animation; it has to be ended here.
                    refreshView.onRefreshComplete();
                }
            }
        });

        refreshViewNews.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Worked example: first 4, visible 4, total 8 gives 8 >= 8, so the end is reached.
                // First 1, visible 5, total 7 gives 6 < 7, so it is not.
                _reachedEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
            }
        });
    }

    /**
     * Shows the fragment in place of the news list, or the news list again for null.
     */
    private void showFragment(Fragment fragment) {
        // Looked up before any transaction, so that a null argument can remove whichever fragment
        // is currently shown.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            // replace drops any fragment already in the frame, so only one feed fragment is
            // present at a time.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        } else if (current != null) {
            getSupportFragmentManager().beginTransaction().remove(current).commit();
        }
        // The news list sits beside the frame. It is hidden while a fragment is shown and shown
        // again for drawer row 0.
        findViewById(R.id.listViewNews).setVisibility(fragment == null ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns the enabled source rows into their service names, in the order getValidSources returns
     * them. No enabled rows give an empty array, and that empty array is still passed to the task.
     */
    private String[] getValidSourceNames() {
        List<sources_row> res = new DbHelperSources(this).getValidSources();
        String[] sn = new String[res.size()];
        for (int i = 0; i < res.size(); i++) {
            sn[i] = res.get(i).getWcfNameEquivalent();
        }
        return sn;
    }

    /**
     * Shows a toast when it finds no connected network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        Toast toast = Toast.makeText(getApplicationContext(), R.string.main_no_network, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
        return false;
    }

    /**
     * Starts a news load: "Initial", "Refresh" (newer than the first row) or "LoadMore" (older
     * than the last row). Only ShowNews hides the progress header again.
     */
    public void GetNews(String action, String... siteNames) {
        _pbHeaderText.setText(getResources().getString(R.string.loadingMsgProgressNews));
        _linlaHeaderProgress.setVisibility(View.VISIBLE);
        GetNewsAsync getNewsAsync = new GetNewsAsync();
        getNewsAsync.delegate = this;
        // Action names are compared ignoring case, so "initial" and "Initial" behave the same.
        if (action.equalsIgnoreCase("Initial")) {
            // Initial clears the adapter first, so a reload replaces the rows instead of merging
            // into them.
            _adapterNews.clear();
            getNewsAsync.execute(_htIcons, siteNames, "Initial");
        } else if (action.equalsIgnoreCase("LoadMore")) {
            // Rows are newest first, so the last row holds the oldest date. With no rows, the
            // current time is used as the bound.
            Date minDate = _adapterNews.getCount() > 0 ? _adapterNews.getItem(_adapterNews.getCount() - 1).getCreatedDateTime() : new Date();
            getNewsAsync.execute(_htIcons, siteNames, "LoadMore", minDate);
        } else if (action.equalsIgnoreCase("Refresh")) {
            // Row 0 holds the newest date, so the task is asked for rows newer than it. An empty
            // list falls back to the current time.
            Date maxDate = _adapterNews.getCount() > 0 ? _adapterNews.getItem(0).getCreatedDateTime() : new Date();
            getNewsAsync.execute(_htIcons, siteNames, "Refresh", maxDate);
        }
    }

    @Override
    public void ShowNews(ArrayList<RowItem> rowItems, boolean isMainNews, boolean sendGAevent, Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // contains relies on RowItem equality, so a row already in the adapter is skipped.
        // Appending can break the date order, so the sort below restores newest first.
        for (RowItem rowItem : rowItems) {
            if (!_adapterNews.getItems().contains(rowItem)) {
                _adapterNews.add(rowItem);
            }
        }
        _adapterNews.sort(RowItem.DateDescComparator);
        PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.listViewNews);
        // After Initial and Refresh the adapter is set on the list again. A LoadMore skips this,
        // so the appended rows stay below where the user scrolled.
        if (!_isLoadMore) {
            listView.setAdapter(_adapterNews);
        }
        // Ends the pull animation even when the load came from onCreate and no pull started it.
        listView.onRefreshComplete();
        _linlaHeaderProgress.setVisibility(View.GONE);
    }

    /**
     * Opens a link in the reader, titled after its source.
     */
    public void openNewsReader(String link, String title) {
        Intent intent = new Intent(this, ShowNewsActivity.class);
        // The reader takes the link under "link" and the source title under "source".
        intent.putExtra("link", link);
        intent.putExtra("source", title);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // As in FragmentVideoFeed: the item's link, else a link in its description.
        RowItem rowItem = _adapterNews.getItem((int) id);
        String desc = rowItem.getDesc();
        if (rowItem.getURL() != null) {
            openNewsReader(rowItem.getURL().toString(), rowItem.getTitle());
        } else if (URLUtil.isValidUrl(desc)) {
            openNewsReader(desc, rowItem.getTitle());
        } else if (desc.contains("http://") && URLUtil.isValidUrl(desc.substring(desc.indexOf("http://")))) {
            openNewsReader(desc.substring(desc.indexOf("http://")), rowItem.getTitle());
        }
    }
}
