package com.telsator.digimagkiosk.communication.rpc;

import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * The object received by CdsConnector when registering issue downloads, filled by the Jackson mapper.
 */
public class RegisterIssueDownloadsResponse {

	/**
	 * Default constructor, used by Jackson map.
	 */
	protected RegisterIssueDownloadsResponse() { }

	/**
	 * The issues whose downloads CDS registered.
	 */
	private List<Issue> issues = new ArrayList<Issue>();

	/**
	 * @return list of registered issues.
	 */
	public List<Issue> getIssues() {
		// The stored list itself, not a copy.
		return issues;
	}

	/**
	 * List containing the registered issue data objects.
	 * 
	 * @param  issues issue objects.
	 */
	@JsonDeserialize(as = ArrayList.class, contentAs = Issue.class)
	public void setIssues(List<Issue> issues) {
		// The annotation makes Jackson build an ArrayList of Issue objects. A response without
		// "issues" keeps the empty list.
		this.issues = issues;
	}
}
