package com.telsator.billing;

/**
 * Receives the events of the market's billing service and of the purchase verification.
 */
public interface BillingListener {

	/** The verification of a purchase failed. */
	void onVerificationFailed();

	/** The market can't be reached. */
	void onMarketUnavailable();

	/** Restoring the transactions failed. */
	void onRestoreError();

	/** The item is not sold in the market. */
	void onItemUnavailable(String itemId);

	/** The purchase was handed to the market. */
	void onPurchaseSubmitted(String itemId);

	/** The transactions are being restored. */
	void onRestoringTransactions();

	/** The market does not offer in-app billing. */
	void onStoreUnavailable();

	/** The user canceled the purchase. */
	void onUserCanceled(String itemId);

	/** The purchase failed. */
	void onPurchaseError(String itemId);

	/** The server canceled the purchase. */
	void onPurchaseCanceledByServer(String itemId);

	/** The market became usable, or no longer is. */
	void onMarketStatusChanged(boolean usable);

	/** The item was purchased (and verified). */
	void onPurchased(String productId);

	/** The purchase of the item was refunded. */
	void onRefunded(String productId);
}
