package com.telsator.digimagkiosk.communication.rpc;

import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The object received by CdsConnector when getting issues, filled by the Jackson mapper.
 */
public class GetIssuesResponse  {

	/**
	 * Default constructor, used by Jackson map.
	 */
	protected GetIssuesResponse() { }
	
	/**
	 * Converts the given issues to the JSON format returned by CDS for getIssues.
	 * 
	 * @param  issues the list of issues to create JSON for.
	 * 
	 * @return the JSON text response representing the GetIssues response.
	 */
	@JsonIgnore
	public static String toJson(List<Issue> issues) {
		GetIssuesResponse issuesResponse = new GetIssuesResponse();
		
		// Serialized through getIssues, so the output has a single "issues" field.
		issuesResponse.setIssues(issues);
		
		ObjectNode root = DMRPC.mapper.createObjectNode();
		
		root.put("jsonrpc", "2.0");
		root.putNull("error");
		root.put("id", 1);
		// Built as a success envelope with a null error, in the same shape send() parses.
		root.put("result", DMRPC.mapper.valueToTree(issuesResponse));
		
		return root.toString();
	}

	/**
	 * List of issues.
	 */
	private List<Issue> issues = new ArrayList<Issue>();

	public List<Issue> getIssues() {
		// Empty rather than null when the server sent no issues, unless the server sent an
		// explicit null.
		return issues;
	}

	/**
	 * Stores the given list of issues into this object.
	 * 
	 * @param  issues issue objects.
	 */
	@JsonDeserialize(as = ArrayList.class, contentAs = Issue.class)
	public void setIssues(List<Issue> issues) {
		this.issues = issues;
	}
}
