/*
 * Holds one row of the sources list: its icon, its description, its switch state and the database
 * row it came from. CustomSourcesListViewAdapter draws the first three and, when a switch is
 * toggled, updates both the enabled flag and the stored row so they stay in step.
 */
package fenvora.com.anorthosisnews;

import android.graphics.drawable.Drawable;

import fenvora.com.anorthosisnews.db.sources_row;

public class SourcesRowItem {
    private Drawable image;
    private String sourceDesc;
    /**
     * Mirrors the row's enabled column as a boolean; the adapter compares it with the switch to
     * avoid saving an unchanged state.
     */
    private boolean enabled;
    private sources_row item;

    public SourcesRowItem() {
        super();
    }

    public SourcesRowItem(Drawable image, String sourceDesc, boolean enabled, sources_row item) {
        super();
        this.image = image;
        this.sourceDesc = sourceDesc;
        this.enabled = enabled;
        this.item = item;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public void setSourceDesc(String strSourceDesc) {
        this.sourceDesc = strSourceDesc;
    }

    public String getSourceDesc() {
        return this.sourceDesc;
    }

    public void setEnabled(boolean blnEnabled) {
        this.enabled = blnEnabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setSourcesRowItem(sources_row item) {
        this.item = item;
    }

    public sources_row getSourcesRowItem() {
        return this.item;
    }
}
