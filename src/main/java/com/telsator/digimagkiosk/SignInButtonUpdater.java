/*
 * Resets the library's sign-in button, showing sign out with the sign-out listener when there was
 * no error and stored credentials exist, and sign in with the sign-in listener otherwise, then
 * enabling it only while a network is available.
 */
package com.telsator.digimagkiosk;

import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;
import com.telsator.reader.ReaderUtils;

final class SignInButtonUpdater implements Runnable
{
	private DMLibrary	library;
	private RPCException error;
	
	SignInButtonUpdater(DMLibrary library, RPCException error)
	{
		this.library = library;
		this.error = error;
	}
	
	@Override
	public final void run()
	{
		library.signInButton.setEnabled(true);
		// An error always falls back to sign in, even when credentials are stored.
		if(error == null && MainFrame.getInstance().getUserSettings().hasCredentials())
		{
			library.signInButton.setText(R.string.sign_out);
			library.signInButton.setOnClickListener(library.signOutClickListener);
		}
		else
		{
			library.signInButton.setText(R.string.sign_in);
			library.signInButton.setOnClickListener(library.signInClickListener);
		}
		if(ReaderUtils.isNetworkAvailable())
			library.signInButton.setEnabled(true);
		else
			library.signInButton.setEnabled(false);
	}
}
