/*
 * Fetches the kiosk configuration off the UI thread and stores it in the account's config field.
 * It reports through the account's handler: message 1 on success, message 0 after logging any
 * failure.
 */
package com.telsator.digimagkiosk;

import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.sharedlibrary.Log;

final class ConfigFetchThread extends Thread
{
	private DMMyAccount account; 

	ConfigFetchThread(DMMyAccount account)
	{
		super();
		this.account = account;
	}

	@Override
	public final void run()
	{
		try
		{
			// The config field is written before message 1 is sent, so whatever handles that
			// message can already read it.
			account.config = KioskFacade.getInstance().getClient().getConfiguration();
			account.handler.sendEmptyMessage(1);
		}
		catch (RPCException rpce)
		{
			Log.log("Login", "Could not get config: " + rpce.getMessage());
			account.handler.sendEmptyMessage(0);
			rpce.printStackTrace();
		}
		catch (Exception e)
		{
			Log.log("Login", "Could not get config, IOException");
			account.handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}
}
