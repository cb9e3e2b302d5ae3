/*
 * Callback for loaded video rows, given as RowItem entries, plus the sendGAevent flag.
 */
package fenvora.com.anorthosisnews;

import java.util.ArrayList;

public interface AsyncResponseVideos {

	public void ShowVideos(ArrayList<RowItem> NewsRowItems,  boolean sendGAevent);

}
