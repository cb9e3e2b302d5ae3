/*
 * Draws news rows with title, description, icon, username and time, and gives each row's dots icon
 * a share action. Tapping the dots opens a small popup under the icon; tapping the popup's entry
 * builds a plain-text ACTION_SEND intent and opens a chooser. The shared text is picked in order:
 * the item's URL with its description, else a tweet link built from the username and tweet id,
 * else the title and description. Rows are recycled through a view holder stored in each view's
 * tag.
 */
package fenvora.com.anorthosisnews.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import fenvora.com.anorthosisnews.R;
import fenvora.com.anorthosisnews.RowItem;

import java.util.List;

public class CustomListViewAdapter extends ArrayAdapter<RowItem> {

    Context context;

    /**
     * The same list passed to ArrayAdapter; getItems returns it.
     */
    List<RowItem> items;

    public CustomListViewAdapter(Context context, int resourceId,
                                 List<RowItem> items) {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
    }

    /*private view holder class*/
    private class ViewHolder {
        TextView txtDesc;
        TextView txtTitle;
        ImageView imageView;
        TextView time;
        TextView username;
        ImageView shareMenu;
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        RowItem rowItem = getItem(position);
         
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // New rows are inflated only when no recycled view is given; otherwise the holder comes
        // from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();
            holder.txtDesc = (TextView) convertView.findViewById(R.id.desc);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.shareMenu = (ImageView) convertView.findViewById(R.id.row_click_dots_image);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
         
        // Every field is set on each bind, since a recycled row still shows the previous item's
        // values.
        holder.txtDesc.setText(rowItem.getDesc());
        holder.txtTitle.setText(rowItem.getTitle());
        holder.imageView.setImageDrawable(rowItem.getImage());
		holder.username.setText(rowItem.getUsername());
		holder.time.setText(rowItem.getTime());

        try
        {
            // The row's position is stored in the icon's tag and parsed back on click. A new
            // listener is set on every bind, replacing the one from the row's previous position.
            holder.shareMenu.setTag(position);

            holder.shareMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    switch (v.getId()) {
                        case R.id.row_click_dots_image:
                            // The tag holds an Integer, so its string form parses back to the same
                            // position.
                            int position = Integer.parseInt(v.getTag().toString());

                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            View popUpView = inflater.inflate(R.layout.main_popup_window_menu, null); // inflating popup layout

                            final PopupWindow popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); //Creation of popup
                            popupWindow.setBackgroundDrawable(new ColorDrawable()); // to close popup when clicked outside its area
                            popupWindow.setOutsideTouchable(true);

                            popupWindow.showAsDropDown(v.findViewById(R.id.row_click_dots_image)); // showing popup window

                            // Entry inside the popup that starts sharing; its listener is set
                            // after the popup is shown.
                            View shareMenuLayout = popupWindow.getContentView().findViewById(R.id.llSortChangePopup);
                            shareMenuLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View popView) {
                                    // The item is looked up again at click time by the stored
                                    // position.
                                    RowItem rowItem = getItem(position);
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    // A URL wins over everything else; for example an item with a
                                    // URL shares its description, a newline, then the URL.
                                    if (rowItem.getURL() != null) {
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, rowItem.getDesc() + "\n" + rowItem.getURL());
                                    }
                                    else if ((rowItem.getUsername() != null) && (!rowItem.getUsername().isEmpty())) {
                                        // The "(Twitter: " wrapper, the ")" and each '@' are dropped and
                                        // the ends are trimmed, e.g. "(Twitter: @club)" becomes "club".
                                        String tweetUsername = rowItem.getUsername().replace("(Twitter: ", "").replace(")", "").replace('@',' ').trim();
                                        // Builds the status link from the cleaned username and the
                                        // tweet id; without a tweet id no text extra is added.
                                        if (rowItem.getNewsTweetID() != null)
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://twitter.com/" + tweetUsername + "/status/" + rowItem.getNewsTweetID());
                                    }
                                    else if  ((rowItem.getDesc() != null) && (!rowItem.getDesc().isEmpty()) && (rowItem.getTitle() != null) && (!rowItem.getTitle().isEmpty())) {
                                        // Used only when there is no URL and no username, and both
                                        // title and description are non-empty; the title goes
                                        // first, then a newline.
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, rowItem.getTitle() + "\n" + rowItem.getDesc());
                                    }

                                    // The chooser is started from the context given to the
                                    // constructor.
                                    context.startActivity(Intent.createChooser(sendIntent, "Share to"));

                                    // The popup closes once the chooser has been started.
                                    popupWindow.dismiss();
                                }
                            });
                            break;
                    }
                }
            });
        }
        catch (Exception exc) {
            // Any exception while binding the share listener is printed, and the row is still
            // returned.
            exc.printStackTrace();
        }

        return convertView;
    }

    public List<RowItem> getItems() {
        return this.items;
    }
}
