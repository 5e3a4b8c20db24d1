/*
 * A click only calls the facade's logout; nothing else is refreshed here.
 */
package com.telsator.digimagkiosk;

import android.view.View;
import android.view.View.OnClickListener;

import com.telsator.digimagkiosk.kioskfacade.KioskFacade;

final class RefreshClickListener implements OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		KioskFacade.getInstance().logout();
	}
}
