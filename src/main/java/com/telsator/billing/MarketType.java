package com.telsator.billing;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One market an issue can be bought in, as listed in the "markets": {"store": name}.
 */
public final class MarketType {

	/**
	 * The store name of the market, as in Market.store.
	 */
	@JsonProperty
	private String store;

	/**
	 * @return the market this entry names, or null when this app knows no such market.
	 */
	@JsonIgnore
	public Market getMarket() {
		return Market.fromStore(store);
	}
}
