package com.telsator.digimagkiosk.communication.rpc;

import java.util.List;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * JSON-RPC request for registerIssueDownloads.
 */
public class RegisterIssueDownloadsRPC extends DMRPC {

	/**
	 * Initializes a registerIssueDownloads request, ready to be sent to CDS.
	 * 
	 * @param url      the server to send the request to.
	 * @param issueIds the downloaded issues, one entry per download.
	 */
	public RegisterIssueDownloadsRPC(String url, List<Integer> issueIds) {
		super(url, "registerIssueDownloads");
		
		// The stored user's credentials; registration is per user.
		params.put("authentication", authentication());
		
		// Sent as an array of objects, [{"id": issueId}, ...], as getIssueDownloadInfo does.
		ArrayNode ids = mapper.createArrayNode();
		// Each list entry becomes one object; duplicates are kept, and an empty list sends
		// "issues": []. A null element throws at intValue().
		for (Integer issueId : issueIds) {
			ObjectNode i = mapper.createObjectNode();
			i.put("id", issueId.intValue());
			ids.add(i);
		}
		params.put("issues", ids);
	}

	/**
	 * Executes the remote procedure call.
	 * 
	 * @return RegisterIssueDownloadsResponse object received from CDS.
	 */
	public final RegisterIssueDownloadsResponse execute() throws RPCException {
		return (RegisterIssueDownloadsResponse) super.send(RegisterIssueDownloadsResponse.class);
	}
}
