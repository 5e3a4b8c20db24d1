package com.telsator.digimagkiosk.communication.rpc;

import com.telsator.billing.Market;
import com.telsator.digimagkiosk.util.Encoder;

import org.codehaus.jackson.node.ObjectNode;

/**
 * Implementation of CDS createTransaction.
 */
public class CreateTransactionRPC extends DMRPC {
	
	/**
	 * Constructor of createTransaction.
	 * 
	 * @param url the server to send the request to.
	 */
	public CreateTransactionRPC(String url, Market market, String productId, 
								String externalId, long purchaseTime, 
								String signedData, String signature) {
		// The base class also fills in the common parameters such as the version and display data.
		super (url, "createTransaction");
		
		// Encode the signed data (base 64).
		ObjectNode receiptRoot = DMRPC.mapper.createObjectNode();
		// The signed data is base 64 encoded before being placed in the receipt, so the receipt is
		// encoded twice over.
		receiptRoot.put("signedData", Encoder.encode(signedData.getBytes()));
		receiptRoot.put("signature", signature);
		
		// The receipt is the base 64 encoded JSON object containing:
		// - the signed purchase from the market (base 64 encoded)
		// - the signature for the signed data object
		String receipt = Encoder.encode(receiptRoot.toString().getBytes());
		
		// Fill in the params.
	    ObjectNode transaction = DMRPC.mapper.createObjectNode();
	    transaction.put("externalId", externalId);
	    // Sent as the raw purchase time value supplied by the caller, with no conversion.
	    transaction.put("date", purchaseTime);
	    transaction.put("receipt", receipt);
	    transaction.put("productId", productId);
	    transaction.put("store", market.store);
	    
		// Added to the params that send() attaches to the request.
		params.put("transaction", transaction);
	}
	
	/**
	 * Executes the remote procedure call.
	 * 
	 * @return CreateTransactionResponse object received from CDS. 
	 */
	public final CreateTransactionResponse execute() throws RPCException {
		return (CreateTransactionResponse) super.send(CreateTransactionResponse.class);	
	}
}
