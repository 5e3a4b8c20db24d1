package com.telsator.digimagkiosk.communication.rpc;

import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * The object received by CdsConnector when getIssueDownloadInfo is requested, filled by the Jackson mapper.
 */
public class GetDownloadInfoResponse  {
	
	/**
	 * Default constructor, used by Jackson map.
	 */
	protected GetDownloadInfoResponse() { }

	/**
	 * The list of issues with their download information.
	 */
	private List<Issue> issues = new ArrayList<Issue>();
	
	/**
	 * Map of token data, holding the "token" entry.
	 */
	private Map<String, String> tokenData = new HashMap<String, String>();

	/**
	 * @return list of issues.
	 */
	public List<Issue> getIssues() {
		return issues;
	}
	

	/**
	 * @return the token, or an empty string when none was received.
	 */
	public String getToken() {
		// The getter takes no map but the setter expects one, so "token" is read from a JSON
		// object, not a string.
		return tokenData.containsKey("token") ? tokenData.get("token") : "";
	}

	/**
	 * List containing the issue data objects.
	 * 
	 * @param  issues issue objects to be downloaded.
	 */
	@JsonDeserialize(as = ArrayList.class, contentAs = Issue.class)
	public void setIssues(List<Issue> issues) {
		this.issues = issues;
	}
	
	/**
	 * Map containing information for this request. It contains the following:
	 * <ul>
	 * <li>"token", String representing the token for requested information</li>
	 * </ul>
	 * 
	 * @param  tokenData map containing data
	 */
	public void setToken(Map<String, String> tokenData) {
		// Jackson binds the JSON "token" object here; the whole map is replaced.
		this.tokenData = tokenData;
	}

}
