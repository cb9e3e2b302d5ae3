/*
 * Callback for loaded standings rows; FragmentStandings implements it to refill its list.
 */
package fenvora.com.anorthosisnews;

import java.util.ArrayList;

public interface AsyncResponseStandings {

	public void ShowStandings(ArrayList<StandingsRowItem> StandingsRowItems,  boolean sendGAevent);
	
}
