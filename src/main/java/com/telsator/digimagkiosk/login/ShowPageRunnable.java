/*
 * Runs on the UI thread after ConfigLoadThread has fetched the configuration, and opens the page
 * named by the thread's key in a web popup.
 */
package com.telsator.digimagkiosk.login;

import com.telsator.digimagkiosk.communication.rpc.GetConfigurationResponse;
import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.sharedlibrary.WebviewPopup;

final class ShowPageRunnable implements Runnable
{
	private ConfigLoadThread configThread;

	ShowPageRunnable(ConfigLoadThread configThread)
	{
		this.configThread = configThread;
	}

	@Override
	public final void run()
	{
		// page is one of the keys the three link listeners pass: forgotpass, privacy or license.
		String whichPage = configThread.page;
		String url = "";
        try
        {
			GetConfigurationResponse config = KioskFacade.getInstance().getClient().getConfiguration();
			if(whichPage.equals("forgotpass"))
				url = config.getResetPassword();
			else if(whichPage.equals("privacy"))
				url = config.getPrivacy();
			else if(whichPage.equals("license"))
				url = config.getLicense();
			WebviewPopup.show(configThread.loginDialog.activity, url, true);
		}
		catch (RPCException rpce)
		{
		    // Errors are only printed; the progress dialog was already closed by the thread's
		    // message, so nothing else tells the user.
		    rpce.printStackTrace();
		}
        catch (Exception e)
        {
			e.printStackTrace();
		}
	}
}
