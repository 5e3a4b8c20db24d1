/*
 * Connects to the Market's billing service and follows each purchase from request to confirmation.
 * bind registers the receiver and binds the service. The connection callback checks billing
 * support and restores transactions once. requestPurchase starts the Market's checkout. Broadcasts
 * arrive through MarketNotificationReceiver at onNotification, which asks for the purchase
 * information under a nonce, checks that nonce when the answer arrives and keeps each purchased
 * order in verifying until onPurchaseVerified confirms it. service, nonces and verifying are the
 * state shared between these steps; unbind must follow bind.
 */
package com.telsator.billing.google;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.billing.ipc.MarketBillingInterface;
import com.billing.ipc.MarketBillingStub;
import com.telsator.billing.BillingListener;
import com.telsator.billing.PurchaseCallback;
import com.telsator.sharedlibrary.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app billing through the Android Market's billing service (IMarketBillingService, reached
 * through MarketBillingStub): binds the service, asks it for purchases, hears the purchase state
 * changes it broadcasts, has each purchase verified by the PurchaseVerifier and tells the
 * BillingListener. The transactions are restored once, the first time the Market is usable.
 */
public final class MarketBilling implements ServiceConnection, PurchaseCallback {

	public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";
	public static final String IN_APP_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	/** Response codes of the billing service. */
	public static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_BILLING_UNAVAILABLE = 3,
			RESULT_ITEM_UNAVAILABLE = 4, RESULT_ERROR = 6;

	/** Purchase states of an order. */
	private static final int PURCHASED = 0, REFUNDED = 2;

	private final Context context;
	private final PurchaseVerifier verifier;
	private final BillingListener listener;
	/**
	 * The receiver calls back into this object. bind registers it and unbind unregisters it.
	 */
	private final MarketNotificationReceiver receiver = new MarketNotificationReceiver(this);
	private final SecureRandom random = new SecureRandom();
	/** Nonces of the requests whose purchase information is awaited. */
	private final Set<Long> nonces = new HashSet<Long>();
	/** Purchased orders being verified, by order id. */
	private final Map<String, JSONObject> verifying = new HashMap<String, JSONObject>();
	/**
	 * The service is null until the connection is made and again after a disconnect. Callers check
	 * it before calling send.
	 */
	private MarketBillingInterface service;
	/**
	 * Remembers whether bindService succeeded, so unbind only unbinds a service that was bound.
	 */
	private boolean bound;

	public MarketBilling(Context context, PurchaseVerifier verifier, BillingListener listener) {
		this.context = context;
		this.verifier = verifier;
		this.listener = listener;
	}

	/**
	 * Binds the Market's billing service; the listener hears whether the Market is usable.
	 */
	public void bind() {
		IntentFilter filter = new IntentFilter(IN_APP_NOTIFY);
		filter.addAction(PURCHASE_STATE_CHANGED);
		// RECEIVER_EXPORTED lets the Market's package, which is another app, deliver its
		// broadcasts to this receiver.
		context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		bound = context.bindService(new Intent(BIND_ACTION).setPackage(MARKET_PACKAGE), this, Context.BIND_AUTO_CREATE);
		if (!bound) {
			listener.onMarketUnavailable();
		}
	}

	public void unbind() {
		// unregisterReceiver throws if the receiver was never registered, so unbind needs an
		// earlier bind.
		context.unregisterReceiver(receiver);
		if (bound) {
			context.unbindService(this);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = MarketBillingStub.asInterface(binder);
		// A binder without a usable interface counts as RESULT_ERROR and takes the "Market
		// unavailable" path.
		int code = service == null ? RESULT_ERROR : send(request("CHECK_BILLING_SUPPORTED")).getInt("RESPONSE_CODE");
		// Code 3 means the store offers no billing. Any other non-zero code, for example 6, means
		// the Market is unavailable.
		if (code == RESULT_BILLING_UNAVAILABLE) {
			listener.onStoreUnavailable();
		} else if (code != RESULT_OK) {
			listener.onMarketUnavailable();
		} else {
			listener.onMarketStatusChanged(true);
			SharedPreferences preferences = context.getSharedPreferences("MarketBilling", Context.MODE_PRIVATE);
			// The flag is set only when the restore request is accepted, so a rejected restore is
			// tried again on the next connection.
			if (!preferences.getBoolean("transactionsRestored", false)) {
				Bundle request = request("RESTORE_TRANSACTIONS");
				// The nonce is recorded, so that the PURCHASE_STATE_CHANGED answer to this request
				// is accepted.
				request.putLong("NONCE", nonce());
				if (send(request).getInt("RESPONSE_CODE") == RESULT_OK) {
					preferences.edit().putBoolean("transactionsRestored", true).commit();
					listener.onRestoringTransactions();
				} else {
					listener.onRestoreError();
				}
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
		listener.onMarketStatusChanged(false);
	}

	/**
	 * Asks the Market to sell the item; its checkout tells the user's answer later.
	 */
	public void requestPurchase(String itemId) {
		if (service == null) {
			listener.onMarketUnavailable();
			return;
		}
		Bundle request = request("REQUEST_PURCHASE");
		request.putString("ITEM_ID", itemId);
		Bundle response = send(request);
		// 0 starts the checkout, 1 means the user canceled and 4 means the item is unavailable.
		// Every other code, including 3 and 6, is reported as a purchase error.
		switch (response.getInt("RESPONSE_CODE")) {
		case RESULT_OK:
			try {
				((PendingIntent) response.getParcelable("PURCHASE_INTENT")).send(context, 0, new Intent());
				listener.onPurchaseSubmitted(itemId);
			} catch (PendingIntent.CanceledException e) {
				listener.onPurchaseError(itemId);
			}
			break;
		case RESULT_USER_CANCELED:
			listener.onUserCanceled(itemId);
			break;
		case RESULT_ITEM_UNAVAILABLE:
			listener.onItemUnavailable(itemId);
			break;
		default:
			listener.onPurchaseError(itemId);
		}
	}

	/**
	 * The Market tells of a changed purchase (IN_APP_NOTIFY), or gives the purchase information
	 * that was asked for (PURCHASE_STATE_CHANGED).
	 */
	void onNotification(Intent intent) {
		// IN_APP_NOTIFY carries only a notification id; the order details come later as a
		// PURCHASE_STATE_CHANGED answer under a fresh nonce. While disconnected, the notification
		// is dropped.
		if (IN_APP_NOTIFY.equals(intent.getAction())) {
			if (service != null) {
				Bundle request = request("GET_PURCHASE_INFORMATION");
				request.putLong("NONCE", nonce());
				request.putStringArray("NOTIFY_IDS", new String[] { intent.getStringExtra("notification_id") });
				send(request);
			}
			return;
		}
		String signedData = intent.getStringExtra("inapp_signed_data");
		String signature = intent.getStringExtra("inapp_signature");
		try {
			JSONObject data = new JSONObject(signedData);
			// remove returns false for a nonce that is unknown or was already used, so each
			// requested answer is handled once. The nonce is used up even when the answer has no
			// orders.
			if (!nonces.remove(data.getLong("nonce"))) {
				Log.log("MarketBilling", "Purchase information that was not asked for is ignored.");
				return;
			}
			JSONArray orders = data.optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				String productId = order.getString("productId");
				int state = order.getInt("purchaseState");
				// State 0 waits for verification. Other states are confirmed at once: 2 is
				// reported as refunded, and any other state, for example 1, as canceled by the
				// server.
				if (state == PURCHASED) {
					// The order is stored under its orderId, which is also passed as the
					// externalId, so onPurchaseVerified can find it again.
					verifying.put(order.getString("orderId"), order);
					verifier.verifyPurchase(signedData, signature, productId, order.getString("orderId"), order.getLong("purchaseTime"), this);
				} else {
					confirm(order);
					if (state == REFUNDED) {
						listener.onRefunded(productId);
					} else {
						listener.onPurchaseCanceledByServer(productId);
					}
				}
			}
		} catch (JSONException e) {
			// An order that can't be read stops the loop; the orders before it were already
			// handled.
			Log.log("MarketBilling", "Unreadable purchase information: " + e);
		}
	}

	@Override
	public void onPurchaseVerified(String externalId, boolean verified) {
		// Removing the order means it is handled only once for each verification.
		JSONObject order = verifying.remove(externalId);
		if (verified) {
			// The Market is told only after a successful verification; after a failed one its
			// notification stays unconfirmed.
			confirm(order);
			listener.onPurchased(order.optString("productId"));
		} else {
			listener.onVerificationFailed();
		}
	}

	/** Tells the Market that the order's notification was handled. */
	private void confirm(JSONObject order) {
		// Without a notificationId, or while disconnected, nothing is sent.
		if (service != null && order.has("notificationId")) {
			Bundle request = request("CONFIRM_NOTIFICATIONS");
			request.putStringArray("NOTIFY_IDS", new String[] { order.optString("notificationId") });
			send(request);
		}
	}

	private long nonce() {
		// Each nonce stays in the set until an answer with that nonce arrives.
		long nonce = random.nextLong();
		nonces.add(nonce);
		return nonce;
	}

	/**
	 * Every request carries the method name, API version 1 and this app's package name.
	 */
	private Bundle request(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", context.getPackageName());
		return request;
	}

	/** Sends the request; a failed call answers RESULT_ERROR. */
	private Bundle send(Bundle request) {
		// A RemoteException or a null answer becomes a bundle holding RESULT_ERROR, so callers can
		// always read RESPONSE_CODE.
		Bundle response = null;
		try {
			response = service.sendRequest(request);
		} catch (RemoteException e) {
			Log.log("MarketBilling", "The billing service failed: " + e);
		}
		if (response == null) {
			response = new Bundle();
			response.putInt("RESPONSE_CODE", RESULT_ERROR);
		}
		return response;
	}
}
