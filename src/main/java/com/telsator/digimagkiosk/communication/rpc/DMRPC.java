package com.telsator.digimagkiosk.communication.rpc;

import com.telsator.digimagkiosk.util.RequestSigner;
import com.telsator.mainframe.MainFrame;
import com.telsator.settings.DigiMagKioskSettings;
import com.telsator.settings.DigiMagSettings;
import com.telsator.sharedlibrary.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Base class of all RPC calls made by the DM kiosk (to CDS). It's responsible
 * for creating a JsonRequest and invoke the CDS.
 */
public class DMRPC {

	/**
	 * Static object mapper, used by all RPC's to construct or read complex JSON objects.
	 */
	protected static final ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * The JSON object to be send as parameters.
	 */
	protected final ObjectNode params;
	
	/**
	 * The method to perform.
	 */
	private final String method;
	
	/**
	 * The destination server to send the request to.
	 */
	private final String url;
	
	/**
	 * The JSON request object to send.
	 */
	private ObjectNode request;

	/**
	 * Initializes a new DMRPC object.
	 * 
	 * @param url    the remote endpoint to send the request to.
	 * @param method the method to perform with the request. 
	 */
	public DMRPC(String url, String method) {
		// Each instance gets its own request and params nodes; only the mapper is shared.
		this.request = mapper.createObjectNode();
		this.params = mapper.createObjectNode();
		this.method = method;
		this.url = url;

		// Reconfigures the shared mapper on every construction so unknown response fields are
		// ignored instead of failing deserialization.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		
		request.put("jsonrpc", "2.0");
		request.put("method", this.method);
		// The ID is always 1, so responses can only be matched to requests through the call that
		// made them.
		request.put("id", 1);
		params.put("dmVersion", "1.10");
		
		
		// Gather screen resolution.
		ObjectNode displayObject = mapper.createObjectNode();
			
		int statusBarHeight = MainFrame.getInstance().getStatusBarHeight();
			
		Map<String, Integer> displayDimensions = MainFrame.getInstance().getDisplayMetrics();
			
		// Unboxing throws when the display metrics map lacks one of these keys.
		int width = displayDimensions.get("width");
		int height = displayDimensions.get("height");
		int pixelDensity = displayDimensions.get("dpi");

		// Make the width the longest side.
		if (width < height) {
			int temp = width;
			width = height;
			height = temp;
		}

		// The status bar only takes space from the height.
		int portraitHeight = width - statusBarHeight;
		int landscapeHeight = height - statusBarHeight;
			
		// Set display information.
		displayObject.put("dimension_portrait_width", height);
		displayObject.put("dimension_portrait_height", portraitHeight);
		displayObject.put("dimension_landscape_width", width);
		displayObject.put("dimension_landscape_height", landscapeHeight);
		displayObject.put("pixel_density", pixelDensity);
		
		params.put("display", displayObject);		
	}

	/**
	 * Gets the authentication object, filled with the cached credentials when a user name is stored.
	 * 
	 * @return the authentication object, empty when no user name is stored.
	 */
	protected static ObjectNode authentication() {
		ObjectNode authenticationObject = mapper.createObjectNode();
		
		if (MainFrame.getInstance().getUserSettings().getUsername() != null &&
			!MainFrame.getInstance().getUserSettings().getUsername().equals("")) {
			// Fill in the cached credentials.
			authenticationObject.put("customerId", MainFrame.getInstance().getUserSettings().getUsername());
			// Sent only together with the user name; the password may still be null.
			authenticationObject.put("password", MainFrame.getInstance().getUserSettings().getPassword());
		}
		
		return authenticationObject;
	}
	
	/**
	 * Invokes the remote procedure call associated with this Request.
	 * 
	 * @param  resultClass the class to deserialize the result into.
	 * 
	 * @return the deserialized result, or null when the response has no result.
	 */
	public final Object send(Class resultClass) throws RPCException {
		// Returns null when the response object has neither an error nor a "result" field.
		try {
			// Params are attached only at send time, so changes made after construction are still
			// included.
			request.put("params", params);
					
			HttpClient httpClient = new DefaultHttpClient();
			// Only the connect timeout is set; reading the response has no timeout here.
			HttpConnectionParams.setConnectionTimeout(
					httpClient.getParams(),
					DigiMagKioskSettings.DigiMag_DefaultNetworkTimeout * 1000);
			HttpPost httpRequest = new HttpPost(url);
			StringEntity requestEntity = new StringEntity(request.toString());
			httpRequest.setEntity(requestEntity);
			
			httpRequest.setHeader("Content-type", "application/json");
			// The signed cookie is built again for each request.
			httpRequest.setHeader("Cookie", "AAT=" + RequestSigner.buildSignedParams());		
			
			// The request body may contain credentials, so only the method is logged.
			Log.log("RPC", "CALL: " + method);
					
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			HttpEntity responseEntity = httpResponse.getEntity();
			
			InputStream inputStream = responseEntity.getContent();
					
			// The response bytes are kept as they came: logged as UTF-8 text, then parsed from a
			// copy of the same bytes.
			if (DigiMagSettings.DEBUG) {
				ByteArrayOutputStream responseBuilder = new ByteArrayOutputStream();
		    	int tmpInt = inputStream.read();
		    	
		    	while (tmpInt >= 0) {
	    			responseBuilder.write(tmpInt);
	    			tmpInt = inputStream.read();
		    	}
	    		
		    	String responseText = responseBuilder.toString("UTF-8");
		    	Log.log("RPC", "RESPONSE: " + method + ": " + responseText);
		    	
		    	// Create a new InputStream with the same content, since the original stream stopped when it reached the end.
		    	inputStream = new ByteArrayInputStream(responseBuilder.toByteArray());
			}
			
			// Figure out what to do with the response.
			BufferedInputStream responseBuffer = new BufferedInputStream(inputStream);
			JsonNode resultNode = mapper.readTree(responseBuffer);
			
			if (resultNode.isObject()) {
				ObjectNode responseObject = ObjectNode.class.cast(resultNode);
				
				// The server reported an error.
				if (responseObject.has("error") && !("null".equals(responseObject.get("error").toString()))) {
					ObjectNode errorObject = ObjectNode.class.cast(responseObject.get("error"));
					// Throws a NullPointerException if the error object has no code or no message.
					int errorCode = errorObject.get("code").getIntValue();
					String errorMessage = errorObject.get("message").getValueAsText();
					throw new RPCException(errorCode, errorMessage);			
				}
				
				// The call succeeded, return an object for the client to interpret.
				if (responseObject.has("result")) {
					JsonNode result = responseObject.get("result"); 
					
					return mapper.readValue(result, resultClass);
				}
			} else {
				// A non-object body, such as an array, is rejected.
				throw new Exception("Invalid JSON-RPC response");
			}
		} catch (Throwable t) {
			// Rethrow the original exception unchanged, also when it is a checked one.
			throw sneakyThrow(t);
		} 
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
