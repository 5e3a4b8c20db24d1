/*
 * Opens the reset-password page in a web popup from the login dialog. With the configuration
 * already present it reads the URL and shows it directly. Otherwise it shows a progress dialog and
 * starts ConfigLoadThread with the "forgotpass" key, which fetches the configuration off the UI
 * thread and then opens the page.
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

final class ForgotPasswordClickListener implements OnClickListener
{
	ForgotPasswordClickListener(LoginDialog loginDialog)
	{
		super();
		this.loginDialog = loginDialog;
	}

	private LoginDialog loginDialog;

	@Override
	public final void onClick(View v)
	{
		if(KioskFacade.getInstance().getClient().hasConfiguration())
		{
			// The key chain below is the same one ShowPageRunnable uses; here the key is fixed, so
			// the reset-password URL is taken.
			String whichPage = "forgotpass";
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
    			// Failures are only printed; neither a popup nor an error dialog appears.
    			rpce.printStackTrace();
			}
            catch (Exception e)
            {
				e.printStackTrace();
			}
		}
		else
		{
			// The progress dialog is stored on loginDialog so LoginHandler can close it when
			// ConfigLoadThread sends its message.
			loginDialog.progressDialog = ProgressDialog.show(loginDialog.activity, loginDialog.activity.getString(R.string.loading), loginDialog.activity.getString(R.string.loading));
			(new ConfigLoadThread(loginDialog, "forgotpass")).start();
		}
	}
}
