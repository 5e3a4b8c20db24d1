/*
 * Forwards each broadcast it receives to MarketBilling.onNotification, which separates
 * IN_APP_NOTIFY from PURCHASE_STATE_CHANGED.
 */
package com.telsator.billing.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the Market's broadcasts about purchases to the billing.
 */
final class MarketNotificationReceiver extends BroadcastReceiver {

	private final MarketBilling billing;

	MarketNotificationReceiver(MarketBilling billing) {
		this.billing = billing;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		billing.onNotification(intent);
	}
}
