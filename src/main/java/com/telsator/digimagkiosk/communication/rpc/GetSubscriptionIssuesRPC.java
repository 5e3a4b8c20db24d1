package com.telsator.digimagkiosk.communication.rpc;

import org.codehaus.jackson.node.ObjectNode;

/**
 * JSON-RPC request for getSubscriptionIssues.
 */
public class GetSubscriptionIssuesRPC extends DMRPC {
	
	/**
	 * Initializes a getSubscriptionIssues request, ready to be sent to CDS.
	 * 
	 * @param url     the server to send the request to.
	 */
	public GetSubscriptionIssuesRPC(String url) {
		super (url, "getSubscriptionIssues");
		
		ObjectNode authenticationObject = authentication();
		
		// Always present, even as an empty object when no user name is stored.
		params.put("authentication", authenticationObject);
	}
	
	/**
	 * Executes the remote procedure call.
	 * 
	 * @return GetSubscriptionIssuesResponse object received from CDS.
	 */
	public final GetSubscriptionIssuesResponse execute() throws RPCException {
		return (GetSubscriptionIssuesResponse) super.send(GetSubscriptionIssuesResponse.class);	
	}
}
