package com.telsator.billing;

/**
 * Receives the result of a purchase verification.
 */
public interface PurchaseCallback {

	/**
	 * Called on the main thread when the verification of a purchase is done.
	 * 
	 * @param externalId the external identifier of the purchase.
	 * @param verified   true if the purchase was accepted, false otherwise.
	 */
	void onPurchaseVerified(String externalId, boolean verified);
}
