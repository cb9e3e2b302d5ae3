/*
 * Callback that hands fetched advertising ID info to a listener.
 */
package fenvora.com.anorthosisnews;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public interface AdvertisingInfoListener {
	
	public void onInfoReceived(AdvertisingIdClient.Info adInfo);
	
}
