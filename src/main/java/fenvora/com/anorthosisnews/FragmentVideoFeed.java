/*
 * Shows a pull-to-refresh list of video rows gathered from the news sources that the local
 * database marks as valid. On start and on each pull it reads those sources, maps each source name
 * to an icon and starts a GetVideosAsync task. The task is told whether this is an initial load, a
 * refresh for newer items or a load of older items, and is given a date bound taken from the
 * adapter. Results come back through ShowVideos, which merges them into the shared adapter, sorts
 * them newest first and hides the progress header. Tapping a row opens the best link found for it
 * in MainActivity's reader.
 */
package fenvora.com.anorthosisnews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import fenvora.com.anorthosisnews.adapters.CustomListViewAdapter;
import fenvora.com.anorthosisnews.db.helper.DbHelperSources;
import fenvora.com.anorthosisnews.db.sources_row;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class FragmentVideoFeed extends Fragment implements AsyncResponseVideos, AdapterView.OnItemClickListener{
    /**
     * Kept across view re-creation: it is built only while null, so rows and listeners survive
     * when onActivityCreated runs again.
     */
    public CustomListViewAdapter _adapterVideos;
    /**
     * Written by the scroll listener and read by the refresh listener: true while the last row is
     * on screen, which turns a pull into a load of older items.
     */
    boolean _reachedEnd = false;
    LinearLayout _linlaHeaderProgress = null;
    TextView _pbHeaderText = null;
    /**
     * Source name to icon, passed to every task; entries are only added, so icons from earlier
     * calls stay in the table.
     */
    Hashtable<String, Drawable> _htIcons = new Hashtable<>();
    /**
     * Tells ShowVideos whether to keep the list's current adapter binding (load more) or bind the
     * adapter again (initial load or refresh).
     */
    boolean _isLoadMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_feed, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PullToRefreshListView refreshViewVideos = (PullToRefreshListView) getView().findViewById(R.id.listViewVideoFeed);


        // The progress views are looked up in the activity only on this first pass; GetNews and
        // ShowVideos rely on them being set.
        if(_adapterVideos==null) {
            _adapterVideos = new CustomListViewAdapter(getActivity(), R.layout.list_item, new ArrayList<RowItem>());

            refreshViewVideos.setAdapter(_adapterVideos);
            refreshViewVideos.setOnItemClickListener(this);

            //init progress UI
            _linlaHeaderProgress = (LinearLayout) getActivity().findViewById(R.id.linlaHeaderProgress);
            _pbHeaderText = (TextView) getActivity().findViewById(R.id.pbHeaderText);
            _pbHeaderText.setText(getResources().getString(R.string.loadingMsgProgressVideos));
        }

        // isNetworkAvailable shows its own offline toast, so a false result here just skips the
        // initial load.
        if (isNetworkAvailable()) {
            _adapterVideos.clear();

            DbHelperSources sourcesDBHelper = new DbHelperSources(getActivity());
                List<sources_row> res = sourcesDBHelper.getValidSources();
                // Each valid source contributes its getWcfNameEquivalent name, and GetNews matches
                // these names against its icon list.
                String[] sn = new String[res.size()];
                for (int i = 0; i < res.size(); i++) {
                    sn[i] = res.get(i).getWcfNameEquivalent();
                }

                _isLoadMore = false;

                GetNews("Initial", sn);
        }

        // A pull while offline only ends the refresh spinner, since no task would call ShowVideos
        // to end it.
        refreshViewVideos.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isNetworkAvailable()) {

                    DbHelperSources sourcesDBHelper = new DbHelperSources(getActivity());
                    List<sources_row> res = sourcesDBHelper.getValidSources();
                    String[] sn = new String[res.size()];
                    for (int i = 0; i < res.size(); i++) {
                        sn[i] = res.get(i).getWcfNameEquivalent();
                    }

                    //check if should load new or old news
                    if (_reachedEnd) {
                        // Example: with 20 rows and rows 15 to 19 visible, 15 + 5 >= 20 sets
                        // _reachedEnd, so the pull asks for rows older than the last one.
                        _isLoadMore = true;
                        GetNews("LoadMore", sn);
                    } else {
                        _isLoadMore = false;
                        GetNews("Refresh", sn);
                    }
                }
                else{
                    PullToRefreshListView refreshView2 = (PullToRefreshListView) getActivity().findViewById(R.id.listViewVideoFeed);
                    refreshView2.onRefreshComplete();
                }
            }
        });

        refreshViewVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Check if the last view is visible
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // The test uses >=, so a list short enough to fit on screen, including an
                    // empty one, always counts as at the end.
                    _reachedEnd = true;
                } else {
                    _reachedEnd = false;
                }
            }
        });
    }

    public void ClearAdapter(){
        _adapterVideos.clear();
    }

    /**
     * Returns true only for a connected active network; otherwise it shows a long toast at the
     * bottom centre before returning false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        else{
            final Toast toast = Toast.makeText(getActivity().getApplicationContext(),R.string.main_no_network, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();

            return false;
        }
    }

    /**
     * Callback from GetVideosAsync; isCacheNews is not read here.
     */
    @Override
    public void ShowVideos(ArrayList<RowItem> rowItem, boolean isCacheNews){
        for(int i=0;i<rowItem.size();i++) {
            // contains relies on RowItem equality, so a row equal to one already shown is skipped
            // rather than doubled.
            if (!_adapterVideos.getItems().contains(rowItem.get(i))) {
                _adapterVideos.add(rowItem.get(i));
            }
        }

        // After this sort, item 0 is the newest row and the last item the oldest, which GetNews
        // uses as its date bounds.
        _adapterVideos.sort(RowItem.DateDescComparator);

        // Left while the task ran: there is no list to show the rows in.
        if (getActivity() == null) {
            // The rows are already merged into the adapter above, so they will show if the list is
            // bound to it again.
            _linlaHeaderProgress.setVisibility(View.GONE);
            return;
        }

        PullToRefreshListView listView = (PullToRefreshListView) getActivity().findViewById(R.id.listViewVideoFeed);

        // Re-binding after an initial load or refresh brings the list back to the sorted adapter;
        // a load-more leaves the binding alone so the scroll position is kept.
        if(!_isLoadMore) {
            listView.setAdapter(_adapterVideos);
            listView.setOnItemClickListener(this);
            _isLoadMore = false;
        }

        // Ends the pull-to-refresh spinner for every action, including the initial load where none
        // was shown.
        listView.onRefreshComplete();
        _linlaHeaderProgress.setVisibility(View.GONE);
    }


    /**
     * action must be Initial, LoadMore or Refresh (any case); any other value shows the progress
     * header but starts no task.
     */
    public void GetNews(String action, String... siteNames){
        _pbHeaderText.setText(getResources().getString(R.string.loadingMsgProgressVideos));
        _linlaHeaderProgress.setVisibility(View.VISIBLE);

        //set the icon of each source
        for(int i = 0; i< siteNames.length; i++) {
            // Names are matched ignoring case; a name with no match gets no icon entry, and the
            // table is still passed to the task.
            if(siteNames[i].equalsIgnoreCase("Kerkida.net"))
                _htIcons.put(siteNames[i], ContextCompat.getDrawable(getActivity(), R.drawable.kerkida));

            if(siteNames[i].equalsIgnoreCase("SuperSport FM"))
                _htIcons.put(siteNames[i], ContextCompat.getDrawable(getActivity(), R.drawable.sportfm));

            if(siteNames[i].equalsIgnoreCase("Balla.com.cy"))
                _htIcons.put(siteNames[i], ContextCompat.getDrawable(getActivity(), R.drawable.balla));

            if(siteNames[i].equalsIgnoreCase("Protathlima.com"))
                _htIcons.put(siteNames[i], ContextCompat.getDrawable(getActivity(), R.drawable.protathlima));

            if(siteNames[i].equalsIgnoreCase("SentraGoal"))
                _htIcons.put(siteNames[i], ContextCompat.getDrawable(getActivity(), R.drawable.sentragoal));

            if(siteNames[i].equalsIgnoreCase("Sigmalive"))
                _htIcons.put(siteNames[i], ContextCompat.getDrawable(getActivity(), R.drawable.sigmalive));

            if(siteNames[i].equalsIgnoreCase("Politis"))
                _htIcons.put(siteNames[i], ContextCompat.getDrawable(getActivity(), R.drawable.politis));

            if(siteNames[i].equalsIgnoreCase("Anorthosis News"))
                _htIcons.put(siteNames[i], ContextCompat.getDrawable(getActivity(), R.mipmap.ic_launcher));

            if(siteNames[i].equalsIgnoreCase("Cyprus Football Association"))
                _htIcons.put(siteNames[i], ContextCompat.getDrawable(getActivity(), R.drawable.cfa));

            if(siteNames[i].equalsIgnoreCase("@anorthosisfc"))
                _htIcons.put(siteNames[i], ContextCompat.getDrawable(getActivity(), R.drawable.twanorthosisfc));

            if(siteNames[i].equalsIgnoreCase("Thema Sports"))
                _htIcons.put(siteNames[i], ContextCompat.getDrawable(getActivity(), R.drawable.themasports));

            if(siteNames[i].equalsIgnoreCase("Athlitiki.com"))
                _htIcons.put(siteNames[i], ContextCompat.getDrawable(getActivity(), R.drawable.athlitiki));

            if(siteNames[i].equalsIgnoreCase("Anorthosis24.net"))
                _htIcons.put(siteNames[i], ContextCompat.getDrawable(getActivity(), R.drawable.twanorthosis24));

            if(siteNames[i].equalsIgnoreCase("24sports.com.cy"))
                _htIcons.put(siteNames[i], ContextCompat.getDrawable(getContext(), R.drawable.pic24sports));

            if(siteNames[i].equalsIgnoreCase("Reporter.com.cy"))
                _htIcons.put(siteNames[i], ContextCompat.getDrawable(getContext(), R.drawable.reporter));
        }

        GetVideosAsync getVideosAsync = new GetVideosAsync();
        getVideosAsync.delegate = this;

        // The initial load sends no date bound; the other two actions add one as the fourth task
        // argument.
        if(action.equalsIgnoreCase("Initial")){
            getVideosAsync.execute(_htIcons, siteNames, action);
        }
        else if(action.equalsIgnoreCase("LoadMore")){
            Date minDate = new Date();
            if(_adapterVideos.getCount() > 0) {
                // Load more bounds the request by the oldest row's date; on an empty adapter it
                // falls back to the current time.
                minDate = _adapterVideos.getItem(_adapterVideos.getCount() - 1).getCreatedDateTime();
            }
            getVideosAsync.execute(_htIcons, siteNames, action, minDate);
        }
        else if(action.equalsIgnoreCase("Refresh")){
            Date maxDate = new Date();
            if(_adapterVideos.getCount() > 0) {
                // Refresh bounds the request by the newest row's date, so only later items are
                // asked for; with no rows it uses the current time.
                maxDate = _adapterVideos.getItem(0).getCreatedDateTime();
            }
            getVideosAsync.execute(_htIcons, siteNames, action, maxDate);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is cast and used as the adapter index, so the lookup depends on id matching the
        // row position within the adapter.
        URL videoUrl = _adapterVideos.getItem((int) id).getURL();
        String videoTitle = _adapterVideos.getItem((int) id).getTitle();

        //check if it is a news article or a link
        if(videoUrl != null) {
            ((MainActivity)getActivity()).openNewsReader(videoUrl.toString(), videoTitle);
        }
        else{
            //check if desc is news link
            if(URLUtil.isValidUrl(_adapterVideos.getItem((int) id).getDesc())){
                ((MainActivity)getActivity()).openNewsReader(_adapterVideos.getItem((int) id).getDesc(), videoTitle);
            }
            else{
                //check if desc contains link
                if(_adapterVideos.getItem((int) id).getDesc().contains("http://")){
                    String desc = _adapterVideos.getItem((int) id).getDesc();
                    String link = desc.substring(desc.indexOf("http://"), desc.length());
                    if(URLUtil.isValidUrl(link)){
                        ((MainActivity)getActivity()).openNewsReader(link, videoTitle);
                    }
                }
            }
        }
    }
}
