/*
 * Finishes a login once the issue load started by SubmitClickListener reports back. Success closes
 * the login window, refreshes the store tab's activity when one is registered and enables the
 * account. Failure shows an error dialog for the error code. The loading dialog is dismissed in
 * both cases.
 */
package com.telsator.digimagkiosk.login;

import com.telsator.digimagkiosk.DMHTMLStore;
import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.kioskfacade.IssuesCallback;
import com.telsator.digimagkiosk.kioskfacade.LoadingDialog;
import com.telsator.mainframe.MainFrame;
import com.telsator.sharedlibrary.ErrorDialog;

import java.util.Collection;

/**
 * Completes the login once the issue load returns.
 */
final class LoginCallback implements IssuesCallback
{
	private SubmitClickListener submitListener;
	
	LoginCallback(SubmitClickListener submitListener)
	{
		this.submitListener = submitListener;
	}
	
	@Override
	public final void onIssuesLoaded(Collection issues, RPCException error)
	{
		if(error == null)
		{
			LoginDialog loginDialog = submitListener.loginDialog;

			if (loginDialog.dialog.isShowing())
				loginDialog.dialog.dismiss();
	
			// The store activity is looked up by the string form of TAB_STORE; when none is
			// registered, no refresh happens.
			if(MainFrame.getInstance().getActivityManager().getActivity(Integer.toString(MainFrame.TAB_STORE)) != null)
			{
				((DMHTMLStore) MainFrame.getInstance().getActivityManager().getActivity(Integer.toString(MainFrame.TAB_STORE))).refresh();
			}
			
			MainFrame.getInstance().setAccountEnabled(true);
		}
		else
		{
			// Only code 4011 wipes the saved and typed-in username and password; other codes keep
			// them for a retry.
			if(error.getCode() == 4011)
			{
				submitListener.loginDialog.accountStore.clear(submitListener.loginDialog.mainFrame);
				submitListener.loginDialog.accountStore.setUsername("");
				submitListener.loginDialog.accountStore.setPassword("");
			}
			new ErrorDialog(submitListener.loginDialog.activity).showError(error.getCode());
		}
		LoadingDialog.getInstance().dismissDialog();
	}
	
}
