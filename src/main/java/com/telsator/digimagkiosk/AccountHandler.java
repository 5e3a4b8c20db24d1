/*
 * Handles messages on the thread that created it: any showing account dialog is closed first, then
 * what 1 calls onConfigFetched and what 0 shows error 1007, while other codes only close the
 * dialog.
 */
package com.telsator.digimagkiosk;

import android.os.Handler;
import android.os.Message;

import com.telsator.sharedlibrary.ErrorDialog;

final class AccountHandler extends Handler
{
	private DMMyAccount account;
	
	AccountHandler(DMMyAccount account)
	{
		super();
		this.account = account;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if(account.dialog != null && account.dialog.isShowing())
			account.dialog.dismiss();
		switch (msg.what)
		{
		case 1:
			account.onConfigFetched();
			break;
		case 0:
			new ErrorDialog(account).showError(1007);
			break;
		default:
			break;
		}
	}
}
