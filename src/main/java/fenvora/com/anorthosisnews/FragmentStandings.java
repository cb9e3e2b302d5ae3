/*
 * Shows a pull-to-refresh standings table. onActivityCreated creates the adapter once and finds
 * the loading header in the activity's layout; if the network is up, it calls GetStandings.
 * GetStandings shows the header and starts GetStandingsAsync with this fragment as delegate. The
 * task then calls ShowStandings, which refills the adapter, reattaches it to the list, ends the
 * refresh and hides the header.
 */
package fenvora.com.anorthosisnews;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import fenvora.com.anorthosisnews.adapters.CustomStandingsAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class FragmentStandings extends Fragment implements AsyncResponseStandings, AdapterView.OnItemClickListener {

    /**
     * Outlives the fragment's view: the null check below creates it and looks up the header views
     * only on the first onActivityCreated.
     */
    public CustomStandingsAdapter _adapterStandings;
    LinearLayout _linlaHeaderProgress = null;
    TextView _pbHeaderText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_standings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PullToRefreshListView listViewStandings = (PullToRefreshListView) getView().findViewById(R.id.listViewStandings);

        if (_adapterStandings == null){

            _adapterStandings = new CustomStandingsAdapter(getActivity().getApplicationContext(), R.layout.standings_list, new ArrayList<StandingsRowItem>());
            listViewStandings.setAdapter(_adapterStandings);

            // Header views come from the activity's layout, not from the fragment's view.
            _linlaHeaderProgress = (LinearLayout) getActivity().findViewById(R.id.linlaHeaderProgress);
            _pbHeaderText = (TextView) getActivity().findViewById(R.id.pbHeaderText);
            _pbHeaderText.setText(getResources().getString(R.string.loadingMsgProgressStandings));

        }

        // Without a network no load starts; isNetworkAvailable shows the toast itself.
        if (isNetworkAvailable()){

            GetStandings();

        }

    }

    /**
     * Needs _pbHeaderText and _linlaHeaderProgress set, so onActivityCreated must have run first.
     */
    public void GetStandings(){

        _pbHeaderText.setText(getResources().getString(R.string.loadingMsgProgressStandings));

        _linlaHeaderProgress.setVisibility(View.VISIBLE);

        GetStandingsAsync asyncTaskRunner = new GetStandingsAsync();

        // Lets the task call ShowStandings back when rows are ready.
        asyncTaskRunner.delegate = this;

        asyncTaskRunner.execute();

    }


    /**
     * False when there is no active network or it is not connected; it then shows a toast at the
     * bottom of the screen.
     */
    private boolean isNetworkAvailable() {

        boolean flag = true;

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo == null){
            flag = false;
        }else{
            if (!activeNetworkInfo.isConnected()){
                flag = false;
            }
        }

        if (!flag){
            Toast toast = Toast.makeText(getActivity().getApplicationContext(),R.string.main_no_network,Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }

        return flag;

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    public void ShowStandings(ArrayList<StandingsRowItem> StandingsRowItems, boolean sendGAevent) {

        // Cleared first so each result replaces the rows instead of adding to them.
        _adapterStandings.clear();
        for (int c = 0; c < StandingsRowItems.size(); c++) {
            _adapterStandings.add(StandingsRowItems.get(c));
        }

        // Left while the task ran: there is no list to show the rows in.
        if (getActivity() == null) {
            _linlaHeaderProgress.setVisibility(View.GONE);
            return;
        }

        // The adapter is set again because a recreated list view does not get it in
        // onActivityCreated, which sets it only when the adapter is first created.
        PullToRefreshListView lv = (PullToRefreshListView) getActivity().findViewById(R.id.listViewStandings);
        lv.setAdapter(_adapterStandings);
        // Ends the pull-to-refresh spinner on the list.
        lv.onRefreshComplete();

        _linlaHeaderProgress.setVisibility(View.GONE);

    }

    /**
     * Empties the rows without touching the list view or the header.
     */
    public void ClearAdapter(){
        _adapterStandings.clear();
    }
}
