/*
 * Draws the navigation drawer rows from a list of DrawerRowItem. An item whose description is
 * "separator", in any letter case, becomes a divider line; any other item shows its icon and text.
 * Rows are recycled through a view holder stored in each view's tag.
 */
package fenvora.com.anorthosisnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fenvora.com.anorthosisnews.DrawerRowItem;
import fenvora.com.anorthosisnews.R;

import java.util.List;

public class CustomDrawerAdapter extends ArrayAdapter<DrawerRowItem> {

	Context context;
    /**
     * The same list is also handed to ArrayAdapter, which getItem reads.
     */
    List<DrawerRowItem> items;

    public CustomDrawerAdapter(Context context, int resourceId,
            List<DrawerRowItem> items) {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
    }

    /*private view holder class*/
    private class ViewHolder {
        ImageView imageView;
        TextView txtMenuItem;
        View lineView;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        DrawerRowItem rowItem = getItem(position);
        
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row is inflated only when no recycled view is given; the holder in the tag lets
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
            holder = new ViewHolder();
            holder.lineView = convertView.findViewById(R.id.lineSeparator);
            holder.imageView = (ImageView) convertView.findViewById(R.id.drawer_icon);
            holder.txtMenuItem = (TextView) convertView.findViewById(R.id.drawer_text);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
     
        //decide if it's a line separator or regular line
        if (rowItem.getMenuItemDescr().equalsIgnoreCase("separator")) {
            // Both branches set all three visibilities because a recycled view may come from the
            // other kind of row; a separator view reused for a text item would otherwise keep its
            // icon and text hidden.
            holder.lineView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
            holder.txtMenuItem.setVisibility(View.GONE);
        }
        else {
            holder.lineView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.txtMenuItem.setVisibility(View.VISIBLE);

            holder.txtMenuItem.setText(rowItem.getMenuItemDescr());
            holder.imageView.setImageDrawable(rowItem.getImage());
        }
        
        return convertView;
    }
}
