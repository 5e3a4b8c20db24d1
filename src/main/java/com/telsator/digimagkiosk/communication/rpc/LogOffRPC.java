package com.telsator.digimagkiosk.communication.rpc;

/**
 * JSON-RPC request for logOff.
 */
public class LogOffRPC extends DMRPC {

	/**
	 * Initializes a logOff request, ready to be sent to CDS.
	 * 
	 * @param url the server to send the request to.
	 */
	public LogOffRPC(String url) {
		// "logOff" is the JSON-RPC method name.
		super(url, "logOff");
		
		// Empty when no user name is stored, and sent that way.
		params.put("authentication", authentication());
	}

	/**
	 * Executes the remote procedure call; its result carries nothing.
	 */
	public final void execute() throws RPCException {
		// Object.class accepts any result, and the result is dropped.
		super.send(Object.class);
	}
}
