package com.telsator.billing.google;

import com.telsator.billing.PurchaseCallback;

/**
 * Verifies a purchase made in the Google market.
 */
public interface PurchaseVerifier {

	/**
	 * Verifies a purchase; the callback receives the result.
	 * 
	 * @param signedData   the signed purchase data from the market.
	 * @param signature    the signature of the signed data.
	 * @param productId    the product that was purchased.
	 * @param externalId   the market's identifier of the purchase.
	 * @param purchaseTime the time of the purchase.
	 * @param callback     the callback to receive the result.
	 */
	void verifyPurchase(String signedData, String signature, String productId, String externalId, long purchaseTime, PurchaseCallback callback);
}
