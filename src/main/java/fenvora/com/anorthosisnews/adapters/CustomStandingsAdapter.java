/*
 * Draws league table rows, each showing position, team name, matches played and points from a
 * StandingsRowItem. Rows are recycled through a view holder kept in each view's tag, so the
 * lookups run only when a row is first inflated.
 */
package fenvora.com.anorthosisnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fenvora.com.anorthosisnews.R;
import fenvora.com.anorthosisnews.StandingsRowItem;

import java.util.List;

public class CustomStandingsAdapter extends ArrayAdapter<StandingsRowItem> {

    Context context;
    /**
     * The same list is also handed to ArrayAdapter, which getItem reads; getItems returns it.
     */
    List<StandingsRowItem> items;

    public CustomStandingsAdapter(Context context, int resourceId,
                            List<StandingsRowItem> items) {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
    }

    /*private view holder class*/
    private class ViewHolder {
        TextView txtPosition;
        TextView txtTeamName;
        TextView txtMatchesPlayed;
        TextView txtPoints;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        StandingsRowItem rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates only when no recycled view is given; otherwise the holder comes from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.standings_list, null);
            holder = new ViewHolder();
            holder.txtPosition = (TextView) convertView.findViewById(R.id.stPosition);
            holder.txtTeamName = (TextView) convertView.findViewById(R.id.stTeamName);
            holder.txtMatchesPlayed = (TextView) convertView.findViewById(R.id.stMatchesPlayed);
            holder.txtPoints = (TextView) convertView.findViewById(R.id.stPoints);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Numbers go through String.valueOf because setText with an int would be taken as a string
        // resource id. For example position 1, 10 matches and 25 points are shown as "1.", "10"
        // and "25".
        holder.txtPosition.setText(String.valueOf(rowItem.getPosition()) + ".");
        holder.txtTeamName.setText(rowItem.getTeamName());
        holder.txtMatchesPlayed.setText(String.valueOf(rowItem.getMatchesPlayed()));
        holder.txtPoints.setText(String.valueOf(rowItem.getPoints()));

        return convertView;
    }

    public List<StandingsRowItem> getItems() {
        return this.items;
    }
}
