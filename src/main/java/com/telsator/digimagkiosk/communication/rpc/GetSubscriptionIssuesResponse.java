package com.telsator.digimagkiosk.communication.rpc;

import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The object received by CdsConnector when getSubscriptionIssues is requested, filled by the Jackson mapper.
 */
public class GetSubscriptionIssuesResponse  {
	
	/**
	 * Default constructor, used by Jackson map.
	 */
	protected GetSubscriptionIssuesResponse() { }
	
	/**
	 * Converts the given Exception thrown when getting subscription issues to the JSON format returned by CDS
	 * 
	 * @param response RPCException to convert to JSON.
	 * 
	 * @return the JSON text response representing the GetSubscriptionIssues response.
	 */
	@JsonIgnore
	public static String toErrorJson(RPCException response) {
		ObjectNode root = DMRPC.mapper.createObjectNode();
		
		root.put("jsonrpc", "2.0");
		// The error field takes the exception's own JSON form.
		root.put("error", response.toJson());
		root.putNull("result");
		root.put("id", 1);
		
		return root.toString();
	}
	
	/**
	 * Converts the given issues to the JSON format returned by CDS for getSubscriptionIssues.
	 * Type 2 issues go to the subscription issues, type 3 to the subscription only issues, the rest to the issues.
	 * 
	 * @param  subscriptionIssues list of issues used to create the GetSubscriptionIssuesResponse.
	 * 
	 * @return the JSON text response representing the GetSubscriptionIssues response.
	 */
	@JsonIgnore
	public static String toJson(List<Issue> subscriptionIssues) {
		GetSubscriptionIssuesResponse response = new GetSubscriptionIssuesResponse();
		
		// Types 2 and 3 are split out and every other type goes to the plain issues list, so the
		// input order is kept only within each list.
		for (Issue issue : subscriptionIssues) {
			if (issue.getType() == 2) {
				response.subscriptionIssues.add(issue);
			} else if (issue.getType() == 3) {
				response.subscriptionOnlyIssues.add(issue);
			} else {
				response.issues.add(issue);
			}
		}
		
		ObjectNode root = DMRPC.mapper.createObjectNode();
		
		root.put("jsonrpc", "2.0");
		root.putNull("error");
		root.put("id", 1);
		// Serialized through the public getters, so each of the three lists is in the output.
		root.put("result", DMRPC.mapper.valueToTree(response));
		
		return root.toString();
	}

	
	/**
	 * Map of authentication data. Holds the session token.
	 */
	private Map<String, String> authentication = new HashMap<String, String>();
	
	/**
	 * List of issues.
	 */
	private List<Issue> issues = new ArrayList<Issue>();
	
	/**
	 * List of subscription issues.
	 */
	private List<Issue> subscriptionIssues = new ArrayList<Issue>();
	
	/**
	 * List of subscription only issues.
	 */
	private List<Issue> subscriptionOnlyIssues = new ArrayList<Issue>();

	/**
	 * @return list of issues.
	 */
	public List<Issue> getIssues() {
		return this.issues;
	}

	/**
	 * @return list of subscription issues.
	 */
	public List<Issue> getSubscriptionIssues() {
		return this.subscriptionIssues;
	}
	
	/**
	 * @return list of subscription only issues.
	 */
	public List<Issue> getSubscriptionOnlyIssues() {
		return this.subscriptionOnlyIssues;
	}

	/**
	 * @return the token received by CDS, or an empty string.
	 */
	public String getToken() {
		// Missing token yields the empty string, never null, unless the map holds an explicit
		// null.
		return authentication.containsKey("token") ? authentication.get("token") : "";
	}

	/**
	 * Map containing the authentication data, including the "token" entry.
	 * 
	 * @param  authentication authentication data.
	 */
	@JsonDeserialize(as = HashMap.class, contentAs = String.class, keyAs = String.class)
	public void setAuthentication(Map<String, String> authentication) {
		this.authentication = authentication;
	}

	/**
	 * List containing the issue data objects.
	 * 
	 * @param  issues issue objects.
	 */
	@JsonDeserialize(as = ArrayList.class, contentAs = Issue.class)
	public void setIssues(List<Issue> issues) {
		this.issues = issues;
	}
	
	/**
	 * List containing the subscription issue data objects.
	 * 
	 * @param  subscriptionIssues issue objects.
	 */
	@JsonDeserialize(as = ArrayList.class, contentAs = Issue.class)
	public void setSubscriptionIssues(List<Issue> subscriptionIssues) {
		this.subscriptionIssues = subscriptionIssues;
	}

	
	/**
	 * List containing the subscription only issue data objects.
	 * 
	 * @param  subscriptionOnlyIssues issue objects.
	 */
	@JsonDeserialize(as = ArrayList.class, contentAs = Issue.class)
	public void setSubscriptionOnlyIssues(List<Issue> subscriptionOnlyIssues) {
		this.subscriptionOnlyIssues = subscriptionOnlyIssues;
	}

}
