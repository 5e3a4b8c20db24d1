/*
 * Dismisses the login window on click; it reads loginDialog.dialog at click time, which
 * LoginDialog.show() sets.
 */
package com.telsator.digimagkiosk.login;

import android.view.View;
import android.view.View.OnClickListener;

final class CloseClickListener implements OnClickListener
{
	CloseClickListener(LoginDialog loginDialog)
	{
		super();
		this.loginDialog = loginDialog;
	}

	private LoginDialog loginDialog;

	@Override
	public final void onClick(View v)
	{
		loginDialog.dialog.dismiss();
	}
}
