package com.telsator.digimagkiosk.communication;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Display;

import com.telsator.billing.Market;
import com.telsator.billing.PurchaseCallback;
import com.telsator.billing.google.PurchaseVerifier;
import com.telsator.digimagkiosk.communication.rpc.CreateTransactionRPC;
import com.telsator.digimagkiosk.communication.rpc.GetConfigurationRPC;
import com.telsator.digimagkiosk.communication.rpc.GetConfigurationResponse;
import com.telsator.digimagkiosk.communication.rpc.GetDownloadInfoRPC;
import com.telsator.digimagkiosk.communication.rpc.GetDownloadInfoResponse;
import com.telsator.digimagkiosk.communication.rpc.GetIssuesRPC;
import com.telsator.digimagkiosk.communication.rpc.GetIssuesResponse;
import com.telsator.digimagkiosk.communication.rpc.GetSubscriptionIssuesRPC;
import com.telsator.digimagkiosk.communication.rpc.GetSubscriptionIssuesResponse;
import com.telsator.digimagkiosk.communication.rpc.LogOffRPC;
import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.sharedlibrary.IssueDatabase;
import com.telsator.mainframe.MainFrame;
import com.telsator.sharedlibrary.DeviceInfo;
import com.telsator.sharedlibrary.Log;

import java.io.File;
import java.util.List;

/**
 * Connection with CDS. Methods for downloading and registering issue downloads.
 */
public final class CdsConnector implements PurchaseVerifier {
	
	/**
	 * The configuration has to be received from CDS at startup, in order to determine which internet 
	 * links should be used.
	 */
	private GetConfigurationResponse configuration;
	
	/**
	 * The URL of the CDS server to work with.
	 */
	private String serverUrl;

	/**
	 * Creates a new CdsConnector object.
	 */
	public CdsConnector() {
	}
	
	/**
	 * Creates a new CdsConnector object.
	 * 
	 * @param   serverUrl the server to use when communicating to CDS.
	 */
	public CdsConnector(String serverUrl) {
		// Null marks the configuration as not yet fetched; getConfiguration fills it on first use.
		configuration = null;
		this.serverUrl = serverUrl;
	}
	
	/**
	 * Gets the orientation of a certain Activity, falling back to its display size when undefined.
	 * 
	 * @param  activity the activity to get the orientation of
	 *  
	 * @return the orientation of the given activity, in integer form.  
	 */
	public static int getOrientation(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();

		int orientation = activity.getResources().getConfiguration().orientation;

		// Only an undefined configuration falls back to the raw display size, e.g. 800x1280 gives
		// portrait and 1280x1280 gives square.
		if (orientation == Configuration.ORIENTATION_UNDEFINED) {	
	        @SuppressWarnings("deprecation")
			int width  = display.getWidth();
	        @SuppressWarnings("deprecation")
			int height = display.getHeight();

	        if(width == height) {
	            orientation = Configuration.ORIENTATION_SQUARE;
	        } else if (width < height) {
	            orientation = Configuration.ORIENTATION_PORTRAIT;
	        } else {
	            orientation = Configuration.ORIENTATION_LANDSCAPE;
	        }
	    }
		
		return orientation;
	}
	
	/**
	 * Gets the local cover image file for a given issue ID.
	 * 
	 * @param issueId     the issue to get the cover image for.
	 * @param imageName   the name of the image, e.g. "cover_".
	 * 
	 * @return file object for the cover image of the given issue, pointing to the local cache directory.
	 */
	public static File getCoverFile(int issueId, String imageName) {

		String externalFolder = MainFrame.getStorageDirectory() + "covers/";
		
		File externalFolderFile = new File(externalFolder);
		// Creates the cache folder on every call so the returned file can be written directly; the
		// result of mkdirs is not checked.
		externalFolderFile.mkdirs();

		// The image name is prefixed to the issue ID with no separator, e.g. "cover_" and 42 give
		// "covers/cover_42.png".
		return new File(externalFolder + imageName + issueId + ".png");
	}
	
	/**
	 * Deletes a file or directory recursively.
	 * 
	 * @param filePath the path to delete.
	 */
	public static boolean deleteRecursive(String filePath) {
		File fileOrDirectory = new File(filePath);

	    // Children are deleted first because File.delete fails on a non-empty directory; the
	    // return value reflects only the top-level delete.
	    if (fileOrDirectory.isDirectory()) {
	        // listFiles returns null when the directory cannot be read, which would throw here.
	        for (File child : fileOrDirectory.listFiles()) {
	            deleteRecursive(child.getAbsolutePath());
	        }
	    }

	    return fileOrDirectory.delete();
	}
	
	/**
	 * Gets the issue download directory for a given issueId.
	 * 
	 * @param issueId  the issue ID to get the download directory for.
	 * 
	 * @return absolute path of the directory containing the issue PDF and filesets.
	 */
	public static String getIssueDirectory(int issueId) {
		return MainFrame.getStorageDirectory() + "files/" + issueId + "/";
	}

	/**
	 * Verifies a Google Market purchase at CDS on a background thread.
	 */
	@Override
	public final void verifyPurchase(String signedData, String signature, String productId, String externalId, long purchaseTime, PurchaseCallback connectorCallback) {
		Log.log("CDSConnector", "verifyPurchase()");
		
		CreateTransactionRPC createTransactionRPC = new CreateTransactionRPC(serverUrl, Market.GOOGLE_MARKET, productId, externalId, purchaseTime, signedData, signature);
		
		// The RPC runs on a background thread; the callback receives the result on the main
		// thread.
		VerifyPurchaseTask task = new VerifyPurchaseTask(externalId, connectorCallback);
		task.execute(createTransactionRPC);
	}

	/**
	 * Registers the given issue downloads asynchronously; the callback gets the IDs the server
	 * confirmed.
	 */
	public final void registerIssueDownloads(List<Integer> issueIds, IssueRegistrationCallback issueRegistrationCallback) {
		Log.log("CDSConnector", "registerIssueDownloads()");
		RegisterIssueDownloadsTask task = new RegisterIssueDownloadsTask(issueRegistrationCallback, serverUrl, issueIds);
		// No arguments are passed; the task uses the IDs given to its constructor.
		task.execute();
	}

	/**
	 * Synchronous network call; must not run on the main thread.
	 */
	public final GetDownloadInfoResponse getDownloadInfo(int issueId) throws RPCException {
		Log.log("CDSConnector", "requestDownload()");
		
		GetDownloadInfoRPC requestDownloadRPC = new GetDownloadInfoRPC(serverUrl, issueId);
		return requestDownloadRPC.execute();
	}
	
	/**
	 * Synchronous; merges the locally stored state of each known issue into the server list before
	 * returning it.
	 */
	public final GetIssuesResponse getIssues(IssueDatabase database) throws RPCException {
		Log.log("CDSConnector", "getIssues()");
		
		GetIssuesRPC getIssuesRPC = new GetIssuesRPC(serverUrl);
		GetIssuesResponse response = getIssuesRPC.execute();
		for (Issue issue : response.getIssues()) {
			Issue clientIssue = database.getIssue(issue.getId());
			if (clientIssue != null && clientIssue.getId() == issue.getId()) {
				String newStatus = clientIssue.getIssueState();
				// An issue that was installing locally is presented as still downloading.
				if (newStatus.equals("installing")) {
					newStatus = "downloading";
				}
				issue.setIssueState(newStatus);
			}
		}
		return response;
	}
	
	/**
	 * Synchronous network call; sends the stored credentials when a user name is set.
	 */
	public final GetSubscriptionIssuesResponse getSubscriptionIssues() throws RPCException {
		Log.log("CDSConnector", "getSubscriptionIssues()");
		
		GetSubscriptionIssuesRPC getSubscriptionIssuesRPC = new GetSubscriptionIssuesRPC(serverUrl);
		return getSubscriptionIssuesRPC.execute();
	}
	
	/**
	 * Tells CDS to log off from the current session.
     */
	public final void logOff() throws RPCException {
		Log.log("CDSConnector", "logOff()");
		LogOffRPC logOffRPC = new LogOffRPC(serverUrl);
		logOffRPC.execute();
	}

	/**
	 * Synchronous call to receive the current configuration.
	 * 
	 * @return the cached or retrieved configuration, calling a remote procedure if needed.
	 */
	public final GetConfigurationResponse getConfiguration() throws RPCException {
		Log.log("CDSConnector", "getConfiguration()");
		// Fetched once and cached for the life of this connector; a failed call leaves it null so
		// the next call retries.
		if (configuration == null) {
			GetConfigurationRPC configRpc = new GetConfigurationRPC(serverUrl, DeviceInfo.getDeviceId(MainFrame.getInstance()));
			configuration = configRpc.execute();
		}
		Log.log("CDSConnector", "getConfiguration()");
		return configuration;
	}

	/**
	 * Tells the caller if we already received the server configuration.  
	 * 
	 * @return true if configuration was already retrieved, false otherwise.
	 */
	public final boolean hasConfiguration() {
		Log.log("CDSConnector", "isConfigurationReceived()");
		return configuration != null;
	}
	
}
