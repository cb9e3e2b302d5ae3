/*
 * Draws the news sources list, each row with a type icon, a description and a switch, and saves
 * switch changes straight to the database. A change is saved only when a touch on a switch led to
 * it and the new state differs from the item's. Each save updates the stored row and the item, and
 * sets a flag that SourcesActivity reads when leaving. The adapter keeps no list of its own; items
 * come from ArrayAdapter.
 */
package fenvora.com.anorthosisnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import fenvora.com.anorthosisnews.R;
import fenvora.com.anorthosisnews.SourcesRowItem;
import fenvora.com.anorthosisnews.db.helper.DbHelperSources;
import fenvora.com.anorthosisnews.db.sources_row;

import java.util.List;

public class CustomSourcesListViewAdapter extends ArrayAdapter<SourcesRowItem> {

    Context context;

    /**
     * Starts false and is only ever set to true here, after a source has been saved.
     */
    boolean _changeMade = false;
    /**
     * Shared by every row: any switch's touch sets it, and the next checked-change callback on any
     * switch clears it.
     */
    boolean _isTouched = false;

    public CustomSourcesListViewAdapter(Context context, int resourceId,
                                 List<SourcesRowItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /*private view holder class*/
    private class ViewHolder {
        TextView sourceDesc;
        SwitchCompat tbEnabled;
        ImageView imageView;
    }

    public boolean getChangeMade() {
        return _changeMade;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        SourcesRowItem rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sources_list_item, null);
            holder = new ViewHolder();
            holder.sourceDesc = (TextView) convertView.findViewById(R.id.sourceDesc);
            holder.tbEnabled = (SwitchCompat) convertView.findViewById(R.id.tbEnable);
            holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.imageView.setImageDrawable(rowItem.getImage());
        holder.sourceDesc.setText(rowItem.getSourceDesc());
        // The tag is set before setChecked. On a recycled row the previous bind's listener is
        // still attached when setChecked runs, and it then sees an item whose state already
        // matches, so nothing is saved.
        holder.tbEnabled.setTag(rowItem);
        holder.tbEnabled.setChecked(rowItem.getEnabled());
        // only changes started by a touch on the switch are saved
        holder.tbEnabled.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                _isTouched = true;
                // Returning false lets the switch still handle the touch and toggle itself.
                return false;
            }
        });
        holder.tbEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (_isTouched) {
                    _isTouched = false;
                    if (buttonView.getTag() != null) {
                        SourcesRowItem _item = (SourcesRowItem) buttonView.getTag();
                        // For example, an enabled item switched off gives isChecked false, which
                        // differs, so the row's enabled column is set to 0 and saved.
                        if (_item.getEnabled() != isChecked && buttonView.isPressed()) {
                            DbHelperSources db = new DbHelperSources(getContext());
                            sources_row _sourcesRow = _item.getSourcesRowItem();
                            if (isChecked) {
                                _sourcesRow.setEnabled(1);
                            } else {
                                _sourcesRow.setEnabled(0);
                            }
                            // Each toggle is written to the database at once.
                            db.updateSources(_sourcesRow);
                            // The item is kept in step with the switch so a repeated callback with
                            // the same value saves nothing more.
                            _item.setEnabled(isChecked);
                            _item.setSourcesRowItem(_sourcesRow);
                            buttonView.setTag(_item);
                            _changeMade = true;
                        }
                    }
                }
            }
        });
        return convertView;
    }
}
