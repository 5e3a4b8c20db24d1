package com.telsator.digimagkiosk.communication;

import java.util.List;

/**
 * Simple interface containing one callback method to inform the caller if the issues are registered.
 */
public interface IssueRegistrationCallback {
	
	/**
	 * Method called to inform the caller that the issues are registered on the server.
	 * 
	 * @param issueIds issue IDs that are now registered.
	 */
	public void onIssuesRegistered(List<Integer> issueIds);

}
