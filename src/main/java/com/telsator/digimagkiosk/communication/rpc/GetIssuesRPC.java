package com.telsator.digimagkiosk.communication.rpc;

/**
 * JSON-RPC request for getting all available issues.
 */
public class GetIssuesRPC extends DMRPC {

	/**
	 * Initializes a getIssues request, ready to be sent to CDS.
	 * 
	 * @param   url the server to send the request to.
	 */
	public GetIssuesRPC(String url) {
		// Sends only the common parameters; no authentication is included.
		super(url, "getIssues");
	}

	/**
	 * Executes the remote procedure call.
	 * 
	 * @return GetIssuesResponse object received from CDS.
	 */
	public final GetIssuesResponse execute() throws RPCException {
		return (GetIssuesResponse) super.send(GetIssuesResponse.class);	
	}
}
