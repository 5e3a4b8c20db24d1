package com.telsator.interfaces;

import android.net.NetworkInfo;

/**
 * A tab that hears when the network connection changes.
 */
public interface NetworkAwareActivity {

	/**
	 * The network is null when no connection is active.
	 */
	void onNetworkChanged(NetworkInfo network);
}
