package com.telsator.digimagkiosk.login;

import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.sharedlibrary.Log;

/**
 * Loads the configuration off the UI thread, then shows the requested page or the error on the UI
 * thread.
 */
final class ConfigLoadThread extends Thread
{
	final LoginDialog loginDialog;
	/**
	 * Holds the page key ("forgotpass", "privacy" or "license").
	 */
	final String      page;

	ConfigLoadThread(LoginDialog loginDialog, String page)
	{
		super();
		this.loginDialog = loginDialog;
		this.page = page;
	}

	@Override
	public final void run()
	{
		try
		{
			//we only need to fetch the config file here. We can show the page after the config file has loaded, we
			//use it to display the correct url.
			KioskFacade.getInstance().getClient().getConfiguration();
			// Message 1 only closes the progress dialog; the page is then opened on the UI thread.
			loginDialog.handler.sendEmptyMessage(1);
			loginDialog.activity.runOnUiThread(new ShowPageRunnable(this));
		}
		catch (RPCException rpce)
		{
			Log.log("Error: ", "" + rpce.getCode());
			// An RPC error also sends 1 so the generic error is not shown; its own message is
			// shown instead.
			loginDialog.handler.sendEmptyMessage(1);
			loginDialog.activity.runOnUiThread(new ShowErrorRunnable(this, rpce));
		}
		catch (Exception e)
		{
			Log.log("Login", "Could not get config");
			// Other exceptions send 0, which shows the generic error 1007.
			loginDialog.handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

}
