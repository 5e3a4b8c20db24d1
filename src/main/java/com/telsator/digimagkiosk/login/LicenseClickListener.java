/*
 * Opens the license page in a web popup from the login dialog. If the configuration is already
 * present, its license URL is shown at once. If not, a progress dialog appears and
 * ConfigLoadThread is started with the "license" key, which fetches the configuration in the
 * background and opens the page when it succeeds.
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

final class LicenseClickListener implements OnClickListener
{
	LicenseClickListener(LoginDialog loginDialog)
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
			// With the key fixed to license, the chain below resolves to getLicense.
			String whichPage = "license";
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
    			// Errors are only printed, so the click then has no visible effect.
    			rpce.printStackTrace();
			}
            catch (Exception e)
            {
				e.printStackTrace();
			}
		}
		else
		{
			// Stored on loginDialog so LoginHandler can dismiss it when the background fetch
			// reports back.
			loginDialog.progressDialog = ProgressDialog.show(loginDialog.activity, loginDialog.activity.getString(R.string.loading), loginDialog.activity.getString(R.string.loading));
			(new ConfigLoadThread(loginDialog, "license")).start();
		}
	}
}
