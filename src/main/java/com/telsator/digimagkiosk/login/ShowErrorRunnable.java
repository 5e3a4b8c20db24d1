/*
 * Posted to the UI thread by ConfigLoadThread when fetching configuration throws an RPCException,
 * and shows that exception's message in an error dialog.
 */
package com.telsator.digimagkiosk.login;

import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.sharedlibrary.ErrorDialog;

final class ShowErrorRunnable implements Runnable
{
	private ConfigLoadThread configThread;
	private RPCException error;

	ShowErrorRunnable(ConfigLoadThread configThread, RPCException error)
	{
		this.configThread = configThread;
		this.error = error;
	}

	@Override
	public final void run()
	{
		new ErrorDialog(configThread.loginDialog.activity).showMessage(error.getMessage());
	}
}
