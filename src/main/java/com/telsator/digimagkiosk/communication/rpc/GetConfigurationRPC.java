package com.telsator.digimagkiosk.communication.rpc;

/**
 * JSON-RPC request for getConfiguration.
 */
public class GetConfigurationRPC extends DMRPC {

	/**
	 * Initializes a getConfiguration request, ready to be sent to CDS.
	 * 
	 * @param   url      the server to send the request to.
	 * @param   deviceId the device ID to get the configuration with.  
	 */
	public GetConfigurationRPC(String url, String deviceId) {
		super(url, "getConfiguration");
		
		// The server uses the device ID to select the configuration for this device.
		params.put("deviceId", deviceId);
	}
	
	/**
	 * Executes the remote procedure call.
	 * 
	 * @return GetConfigurationResponse object received from CDS.
	 */
	public final GetConfigurationResponse execute() throws RPCException {
		// The result is cached by the caller; see CdsConnector.getConfiguration.
		return (GetConfigurationResponse) super.send(GetConfigurationResponse.class);	
	}
}
