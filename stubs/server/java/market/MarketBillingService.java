/*
 * Stand-in for the Android Market's in-app billing service (IMarketBillingService), for the tests
 * and the start; no copy of the Market. It answers every purchase request unpaid (the user did not
 * pay). Only a test's own call (reportPurchase, reportRefund) makes it report an order, as the
 * Market does: an IN_APP_NOTIFY broadcast, then, for the app's GET_PURCHASE_INFORMATION request,
 * a PURCHASE_STATE_CHANGED broadcast with the signed order data.
 */
package market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.billing.ipc.MarketBillingStub;
import com.telsator.billing.google.MarketBilling;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

public final class MarketBillingService extends MarketBillingStub {

	private final Application app = RuntimeEnvironment.getApplication();
	/** The key the orders are signed with. */
	private final KeyPair key;
	/** The orders, by notification id. */
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	/** Notification ids that the app has not confirmed. */
	private final List<String> unconfirmed = new ArrayList<String>();

	private MarketBillingService() throws GeneralSecurityException {
		key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	/**
	 * Makes a new stand-in the service that binding the Market's billing intent reaches.
	 */
	public static MarketBillingService install() throws GeneralSecurityException {
		MarketBillingService service = new MarketBillingService();
		Intent bind = new Intent(MarketBilling.BIND_ACTION).setPackage(MarketBilling.MARKET_PACKAGE);
		shadowOf(service.app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(MarketBilling.MARKET_PACKAGE, "MarketBillingService"), service);
		return service;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public Bundle sendRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		int code = MarketBilling.RESULT_OK;
		if ("REQUEST_PURCHASE".equals(method)) {
			// Every purchase request ends as canceled here, with no PURCHASE_INTENT or REQUEST_ID
			// in the answer, unlike the Market, which returns RESULT_OK and a pending intent for
			// its checkout.
			code = MarketBilling.RESULT_USER_CANCELED;
		} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
			List<JSONObject> asked = new ArrayList<JSONObject>();
			for (String id : request.getStringArray("NOTIFY_IDS")) {
				if (unconfirmed.contains(id)) {
					asked.add(orders.get(id));
				}
			}
			sendOrders(request.getLong("NONCE"), asked);
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
			for (JSONObject order : orders.values()) {
				owned.put(order.optString("productId"), order);
			}
			owned.values().removeIf(order -> order.optInt("purchaseState") != 0);
			if (!owned.isEmpty()) {
				sendOrders(request.getLong("NONCE"), new ArrayList<JSONObject>(owned.values()));
			}
		} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
			unconfirmed.removeAll(java.util.Arrays.asList(request.getStringArray("NOTIFY_IDS")));
		} else if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
			code = MarketBilling.RESULT_ERROR;
		}
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", code);
		return response;
	}

	/** Reports that the user bought the product. */
	public void reportPurchase(String productId) throws JSONException {
		report(productId, 0);
	}

	/** Reports that the purchase of the product was refunded. */
	public void reportRefund(String productId) throws JSONException {
		report(productId, 2);
	}

	private void report(String productId, int purchaseState) throws JSONException {
		String id = String.valueOf(orders.size() + 1);
		JSONObject order = new JSONObject().put("notificationId", id).put("orderId", "order-" + id)
				.put("packageName", app.getPackageName()).put("productId", productId)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", purchaseState);
		orders.put(id, order);
		unconfirmed.add(id);
		app.sendBroadcast(new Intent(MarketBilling.IN_APP_NOTIFY).putExtra("notification_id", id));
	}

	/** Broadcasts the orders as signed purchase information. */
	private void sendOrders(long nonce, List<JSONObject> asked) {
		try {
			String data = new JSONObject().put("nonce", nonce).put("orders", new JSONArray(asked)).toString();
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key.getPrivate());
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			app.sendBroadcast(new Intent(MarketBilling.PURCHASE_STATE_CHANGED).putExtra("inapp_signed_data", data)
					.putExtra("inapp_signature", Base64.getEncoder().encodeToString(signature.sign())));
		} catch (JSONException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
