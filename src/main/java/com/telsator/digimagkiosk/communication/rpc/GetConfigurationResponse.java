package com.telsator.digimagkiosk.communication.rpc;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The object received by CdsConnector when getting configuration, filled by the Jackson mapper.
 */
public class GetConfigurationResponse  {
	
	/**
	 * Default constructor, used by Jackson map.
	 */
	protected GetConfigurationResponse() { }
	
	/**
	 * Converts the given GetConfigurationResponse object to the JSON format returned by CDS
	 * 
	 * @param  response GetConfigurationResponse to convert to JSON
	 * 
	 * @return the JSON text response representing the GetConfiguration response.
	 */
	@JsonIgnore
	public static String toJson(GetConfigurationResponse response) {
		ObjectNode root = DMRPC.mapper.createObjectNode();
		
		root.put("jsonrpc", "2.0");
		root.putNull("error");
		root.put("id", 1);
		// The response is serialized through its public getters; those marked JsonIgnore are left
		// out.
		root.put("result", DMRPC.mapper.valueToTree(response));
		
		// Written into the result's config map, beside the server's configuration data.
		ObjectNode configuration = ((ObjectNode) root.get("result")).with("config");
		configuration.put("developmentDevice", "No");
		
		return root.toString();
	}

	/**
	 * Map of subscription related links.
	 */
	private Map<String, String> subscriptionUrls = new HashMap<String, String>();

	/**
	 * Map of miscellaneous configuration data.
	 */
	private Map<String, String> config = new HashMap<String, String>();

	/**
	 * @return link to a buy issue page, or an empty string.
	 */
	@JsonIgnore
	public String getBuyIssue() {
		// A key that is present with a null value still returns null, not the empty string.
		return subscriptionUrls.containsKey("buyIssue") ? subscriptionUrls.get("buyIssue") : "";
	}

	/**
	 * @return link to a buy subscription page, or an empty string.
	 */
	@JsonIgnore
	public String getBuySubscription() {
		return subscriptionUrls.containsKey("buySubscription") ? subscriptionUrls.get("buySubscription") : "";
	}

	/**
	 * @return map of configuration data, may be empty.
	 */
	public Map<String, String> getConfig() {
		// Replaced wholesale by setConfig; it can be null if the server sends null.
		return config;
	}
	
	/**
	 * @return link to the horizontal offer page, or an empty string.
	 */
	@JsonIgnore
	public String getHorizontalOffer() {
		return subscriptionUrls.containsKey("horizontalOffer") ? subscriptionUrls.get("horizontalOffer") : "";
	}

	/**
	 * @return link to the license information, or an empty string.
	 */
	@JsonIgnore
	public String getLicense() {
		return subscriptionUrls.containsKey("license") ? subscriptionUrls.get("license") : "";
	}

	/**
	 * @return link to the personal account information, or an empty string.
	 */
	@JsonIgnore
	public String getMyAccount() {
		return subscriptionUrls.containsKey("myAccount") ? subscriptionUrls.get("myAccount") : "";
	}

	/**
	 * @return link to the privacy information page, or an empty string.
	 */
	@JsonIgnore
	public String getPrivacy() {
		return subscriptionUrls.containsKey("privacy") ? subscriptionUrls.get("privacy") : "";
	}

	/**
	 * @return link to the reset password page, or an empty string.
	 */
	@JsonIgnore
	public String getResetPassword() {
		return subscriptionUrls.containsKey("resetPassword") ? subscriptionUrls.get("resetPassword") : "";
	}

	/**
	 * @return map of subscription URLs, the purchase section links.
	 */
	public Map<String, String> getSubscriptionUrls() {
		return subscriptionUrls;
	}

	/**
	 * @return link to an upgrade subscription page, or an empty string.
	 */
	@JsonIgnore
	public String getUpgradeSubscription() {
		return subscriptionUrls.containsKey("upgradeSubscription") ? subscriptionUrls.get("upgradeSubscription") : "";
	}

	/**
	 * @return link to the vertical offer page, or an empty string.
	 */
	@JsonIgnore
	public String getVerticalOffer() {
		return subscriptionUrls.containsKey("verticalOffer") ? subscriptionUrls.get("verticalOffer") : "";
	}

	/**
	 * Map containing optional CDS configuration. Key and value should be a String.
	 * 
	 * @param  config map containing the received configuration data.
	 */
	@JsonDeserialize(as = HashMap.class, contentAs = String.class, keyAs = String.class)
	public void setConfig(Map<String, String> config) {
		// Any previous map is replaced, not merged.
		this.config = config;
	}

	/**
	 * Map containing the subscription URL values. Key and value should be a String.
	 * 
	 * @param  subscriptionUrls the subscription related links
	 */
	@JsonDeserialize(as = HashMap.class, contentAs = String.class, keyAs = String.class)
	public void setSubscriptionUrls(Map<String, String> subscriptionUrls) {
		this.subscriptionUrls = subscriptionUrls;
	}
}
