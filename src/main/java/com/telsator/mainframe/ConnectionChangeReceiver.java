package com.telsator.mainframe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Hands each change of the network connection to the main frame, which passes the active network
 * on to the store and library tabs.
 */
final class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the tabs receive null on
		// a disconnect.
		MainFrame.getInstance().onNetworkChanged(connectivityManager.getActiveNetworkInfo());
	}
}
