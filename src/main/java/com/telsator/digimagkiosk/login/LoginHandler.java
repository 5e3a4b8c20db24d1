/*
 * Runs on the login dialog's thread: any showing progress dialog is closed first, then message 0
 * shows error 1007, while 1 and other codes only close it.
 */
package com.telsator.digimagkiosk.login;

import android.os.Handler;
import android.os.Message;

import com.telsator.sharedlibrary.ErrorDialog;

final class LoginHandler extends Handler
{
	private LoginDialog loginDialog;

	LoginHandler(LoginDialog loginDialog)
	{
		super();
		this.loginDialog = loginDialog;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (loginDialog.progressDialog != null && loginDialog.progressDialog.isShowing())
			loginDialog.progressDialog.dismiss();
		switch (msg.what)
		{
		case 0:
			new ErrorDialog(loginDialog.activity).showError(1007);
			break;
		default:
			break;
		}
	}
}
