package com.telsator.digimagkiosk.communication;

import android.os.AsyncTask;

import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.communication.rpc.RegisterIssueDownloadsRPC;
import com.telsator.digimagkiosk.communication.rpc.RegisterIssueDownloadsResponse;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.sharedlibrary.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Asynchronous task for registering issue downloads
 */
final class RegisterIssueDownloadsTask extends AsyncTask<Void, String, List<Integer>> {
	
	/**
	 * The callback to call when done registering.
	 */
	private IssueRegistrationCallback callback;

	/**
	 * Just stores the server URL, for making RPC calls.
	 */
	private String serverUrl;

	/**
	 * The issues being registered.
	 */
	private List<Integer> issueIds;
	
	/**
	 * Initializes a new task for registering issues.
	 * 
	 * @param   callback  callback object to get a notification when the task is done.
	 * @param   serverUrl serverUrl to send the RPC requests to.
	 * @param   issueIds list of issue IDs to be registered.
	 */
	public RegisterIssueDownloadsTask(IssueRegistrationCallback callback, String serverUrl, List<Integer> issueIds) {
		this.callback = callback;
		this.serverUrl = serverUrl;
		this.issueIds = issueIds;
	}
	
	/**
	 * Registers the Issue downloads
	 * 
	 * @return a list of IDs of the registered issues.
	 */
	private List<Integer> registerIssues() {
		// Starts empty so that a failed call still hands the callback an empty list, never null.
		List<Integer> registeredIssueIds = new ArrayList<Integer>();
		try {
			RegisterIssueDownloadsRPC registerIssueDownloadsRPC = new RegisterIssueDownloadsRPC(serverUrl, issueIds);
			RegisterIssueDownloadsResponse response = registerIssueDownloadsRPC.execute();
			
			// Only IDs echoed back by the server are reported, so the result can be a subset of
			// the requested IDs.
			for (Issue registeredIssue : response.getIssues()) {
				registeredIssueIds.add(registeredIssue.getId());
			}
			
		} catch (RPCException re) {
			Log.log("CDSConnector", "Execution of RegisterIssueDownloadsRPC failed");
			re.printStackTrace();
		} catch (Exception e) {
			Log.log("CDSConnector", "Execution of RegisterIssueDownloadsRPC failed");
			e.printStackTrace();
		}
		
		return registeredIssueIds;
	}

	/**
	 * Foundation method to run the registering of issue downloads on a different thread.
	 */
	@Override
	protected final List<Integer> doInBackground(Void... params) {
		// The varargs argument is unused; the IDs given to the constructor are sent instead.
		return registerIssues();
	}
    
	/**
	 * Calls back the callback object on the main thread with the IDs of the registered issues.
	 */
	@Override
	protected final void onPostExecute(List<Integer> issueIds) {
		// Called on the main thread with the list from registerIssues, which may be empty.
		callback.onIssuesRegistered(issueIds);
	}

}
