package com.telsator.billing;

/**
 * A market (store) that sells issues; its store name is what CDS records with a transaction.
 */
public enum Market {

	/**
	 * The store name must match what CDS sends exactly, or fromStore answers null.
	 */
	GOOGLE_MARKET("google");

	/**
	 * The name of this market as sent to and received from CDS.
	 */
	public final String store;

	private Market(String store) {
		this.store = store;
	}

	/**
	 * Gets the market with the given store name.
	 * 
	 * @param  store the store name received from CDS.
	 * 
	 * @return the market, or null when no market has that store name.
	 */
	public static Market fromStore(String store) {
		for (Market market : values()) {
			// The comparison is case-sensitive, and a null store matches no market.
			if (market.store.equals(store)) {
				return market;
			}
		}
		return null;
	}
}
