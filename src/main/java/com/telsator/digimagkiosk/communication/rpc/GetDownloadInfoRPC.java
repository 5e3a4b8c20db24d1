package com.telsator.digimagkiosk.communication.rpc;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * JSON-RPC request for getIssueDownloadInfo.
 */
public class GetDownloadInfoRPC extends DMRPC {
	
	/**
	 * Initializes a getIssueDownloadInfo request, ready to be sent to CDS.
	 * 
	 * @param url     the server to send the request to.
	 * @param issueId the issue to download.
	 */
	public GetDownloadInfoRPC(String url, int issueId) {
		super (url, "getIssueDownloadInfo");
		
		// Empty when no user name is stored, and sent that way.
		ObjectNode authenticationObject = authentication();
		
		params.put("authentication", authenticationObject);
		
		// Always requests the non-progressive download information.
		params.put("nonProgressive", true);
		
		ObjectNode i = mapper.createObjectNode();
		ArrayNode ids = mapper.createArrayNode();
		// Sent as a one-element array of objects, [{"id": issueId}].
		i.put("id", issueId);
		ids.add(i);

		params.put("issues", ids);
	}
	
	/**
	 * Executes the remote procedure call.
	 * 
	 * @return GetDownloadInfoResponse object received from CDS.
	 */
	public final GetDownloadInfoResponse execute() throws RPCException {
		return (GetDownloadInfoResponse) super.send(GetDownloadInfoResponse.class);	
	}
}
