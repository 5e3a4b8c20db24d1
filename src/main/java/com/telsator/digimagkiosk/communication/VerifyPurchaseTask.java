package com.telsator.digimagkiosk.communication;

import android.os.AsyncTask;

import com.telsator.billing.PurchaseCallback;
import com.telsator.digimagkiosk.communication.rpc.CreateTransactionRPC;
import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.sharedlibrary.Log;

/**
 * Asynchronous task for calling createTransaction.
 */
final class VerifyPurchaseTask extends AsyncTask<CreateTransactionRPC, String, Boolean> {

	/**
	 * The external identifier of the purchase.
	 */
	private String externalId;

	/**
	 * The listener that receives the result of the verification.
	 */
	private PurchaseCallback listener;
	
	/**
	 * Creates a new VerifyPurchaseTask object. The listener will receive a callback with the results.
	 * 
	 * @param   externalId the external identifier for the transaction
	 * @param   listener   the listener to notify when the verification is done
	 */
	public VerifyPurchaseTask(String externalId, PurchaseCallback listener) {
		this.externalId = externalId;
		this.listener = listener;
	}
	
	/**
	 * Verifies a purchase by calling createTransaction.
	 * 
	 * @throws  UnsupportedOperationException in case multiple purchases are tried to verify.
	 * 
	 * @return  true if the transaction was accepted, false otherwise.
	 */
	private static Boolean verify(CreateTransactionRPC... createTransactionRPCs) {
		
		// Only the first RPC is used; an empty array is not guarded and fails with an index
		// exception before the try block.
		if (createTransactionRPCs.length > 1) {
			throw new UnsupportedOperationException("CreateTransactionTask does not support verifying multiple purchases.");
		} else {
			// Any failure is turned into false, so the listener cannot tell a server rejection
			// from a network or parsing error.
			try {
				createTransactionRPCs[0].execute();
			} catch (RPCException re) {
				Log.log("CDSConnector", "CDS Returned an error in response to createTransaction call: " + re);
				return false;
			} catch (Exception e) {
				Log.log("CDSConnector", "Error occurred while verifying purchase: " + e);
				e.printStackTrace();
				return false;
			}
			
			// Acceptance means only that execute() returned without throwing; the response content
			// is not inspected.
			return true;
		}
	}

	@Override
	protected final Boolean doInBackground(CreateTransactionRPC... rpcs) {
		return verify(rpcs);
	}
    
	@Override
	protected final void onPostExecute(Boolean result) {
		// Runs on the main thread after doInBackground, so the listener may update the UI; result
		// is never null here.
		listener.onPurchaseVerified(externalId, result);
	}
    
}
