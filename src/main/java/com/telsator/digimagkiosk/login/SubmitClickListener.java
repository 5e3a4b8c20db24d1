/*
 * Handles the login submit button. It copies the typed username and password into the credentials
 * store. If hasCredentials accepts them, it saves or clears them according to the remember box,
 * starts an issue load with LoginCallback and shows a loading dialog; otherwise it shows a fill-in
 * error under the form.
 */
package com.telsator.digimagkiosk.login;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagkiosk.kioskfacade.LoadingDialog;
import com.telsator.digimagsolution.R;

final class SubmitClickListener implements OnClickListener
{
	SubmitClickListener(LoginDialog loginDialog, View view)
	{
		this.loginDialog = loginDialog;		
		this.view = view;
	}

	/**
	 * Package-private so LoginCallback can reach the dialog and its credentials store.
	 */
	final LoginDialog loginDialog;
	private View view;

	@Override
	public final void onClick(View v)
	{
		loginDialog.accountStore.setUsername(loginDialog.usernameField.getText().toString());
		loginDialog.accountStore.setPassword(loginDialog.passwordField.getText().toString());
		//do the filled-in credentials look ok? only validate them against the server if they do
		if(loginDialog.accountStore.hasCredentials()) 
		{
			if(loginDialog.rememberBox.isChecked())
				loginDialog.accountStore.save(loginDialog.activity);
			else
				loginDialog.accountStore.clear(loginDialog.activity);
			// The load starts before the loading dialog is shown; LoginCallback dismisses that
			// dialog when the result arrives.
			KioskFacade.getInstance().loadIssues(true, true, new LoginCallback(this));
			LoadingDialog.getInstance().showDialog(R.string.loading_subsc_info);
			TextView errorMessageView = (TextView) view.findViewById(R.id.login_error_msg);
			errorMessageView.setText("");
		}
		else
		{
			TextView errorMessageView = (TextView) view.findViewById(R.id.login_error_msg);
			errorMessageView.setText(R.string.login_fill_in_error);
		}
	}
}
