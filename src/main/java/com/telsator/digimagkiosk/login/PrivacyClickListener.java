/*
 * Opens the privacy page in a web popup from the login dialog. When the configuration is already
 * loaded, the privacy URL is read and shown directly. When it is not, a progress dialog is shown
 * and ConfigLoadThread is started with the "privacy" key, and that thread opens the page once the
 * fetch succeeds.
 */
package com.telsator.digimagkiosk.login;

import android.view.View;
import android.view.View.OnClickListener;

import com.telsator.digimagkiosk.communication.rpc.GetConfigurationResponse;
import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagsolution.R;
import com.telsator.sharedlibrary.WebviewPopup;

import android.app.ProgressDialog;

final class PrivacyClickListener implements OnClickListener
{
	private LoginDialog loginDialog;

	PrivacyClickListener(LoginDialog loginDialog)
	{
		super();
		this.loginDialog = loginDialog;
	}

	@Override
	public final void onClick(View v)
	{
		if(KioskFacade.getInstance().getClient().hasConfiguration())
		{
			// A fixed key, so the chain below ends at getPrivacy.
			String whichPage = "privacy";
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
				WebviewPopup.show(loginDialog.activity, url, true);
    		}
    		catch (RPCException rpce)
    		{
    			// Exceptions are printed only; the user sees nothing.
    			rpce.printStackTrace();
			}
            catch (Exception e)
            {
				e.printStackTrace();
			}
		}
		else
		{
			// Kept on loginDialog because LoginHandler closes it after the thread's message
			// arrives.
			loginDialog.progressDialog = ProgressDialog.show(loginDialog.activity, loginDialog.activity.getString(R.string.loading), loginDialog.activity.getString(R.string.loading));
			(new ConfigLoadThread(loginDialog, "privacy")).start();
		}
	}

}
