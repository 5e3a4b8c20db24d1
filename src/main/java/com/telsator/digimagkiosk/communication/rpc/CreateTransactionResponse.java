package com.telsator.digimagkiosk.communication.rpc;

import com.telsator.billing.Market;

/**
 * The object received by CDSConnector when calling createTransaction, filled by the Jackson mapper.
 */
public class CreateTransactionResponse {
	
	/**
	 * Market (store) of the transaction received from the CDS.
	 */
	private Market market;
		
	/**
	 * Id of the transaction received from the CDS.
	 */
	private int id; 
	
	/**
	 * External id of the transaction received from the CDS.
	 */
	private String externalId;
	
	/**
	 * State of the transaction received from the CDS.
	 */
	private String state;
	
	/**
	 * Error text received for the transaction received from the CDS.
	 */
	private String error;
	
	/**
	 * Product Id of the transaction received from the CDS.
	 */
	private String productId;
	
	/**
	 * Receipt of the transaction received from the CDS.
	 */
	private String receipt;
	
	/**
	 * Date of the transaction received from the CDS.
	 */
	private long date;

	/**
	 * Gets the date of the transaction.
	 */
	public long getDate() {
		// The value is whatever the server sent; it is 0 when the field is missing.
		return date;
	}

	/**
	 * Gets the error of the transaction
	 */
	public String getError() {
		return error;
	}

	/**
	 * Gets the external ID
	 */
	public String getExternalId() {
		return externalId;
	}
	
	/**
	 * Gets the transaction ID
	 */
	public int getId() {
		return id;
	}

	/**
	 * Gets the market used for the purchase.
	 */
	public Market getMarket() {
		// Null until setStore has been called during deserialization.
		return market;
	}

	/**
	 * Gets the product id
	 */
	public String getProductId() {
		return productId;
	}
	
	/**
	 * Gets the transaction receipt.
	 */
	public String getReceipt() {
		return receipt;
	}

	/**
	 * Gets the transaction state
	 */
	public String getState() {
		// Free-form state text taken from the server.
		return state;
	}
	
	/**
	 * Sets the transaction date
	 */
	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * Sets the error of the transaction
	 */
	public void setError(String error) {
		this.error = error;
	}

	/**
	 * Sets the transaction external ID
	 */
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
	
	/**
	 * Sets the transaction ID
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Sets the product id
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	/**
	 * Sets the transaction receipt.
	 */
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	/**
	 * Sets the transaction state
	 */
	public void setState(String state) {
		this.state = state;
	}
	
	/**
	 * Sets the transaction store
	 */
	public void setStore(String store) {
		// The JSON "store" field is mapped to a Market through fromStore, so there is no plain
		// setter for market.
		this.market = Market.fromStore(store);
	}
}
