/*
 * Implements the account auto-login hook by asking the kiosk facade for an unforced issue load
 * from the server, with no callback.
 */
package com.telsator.digimagkiosk.kioskfacade;

import com.telsator.account.AutoLoginHandler;

public class AutoLogin
    implements AutoLoginHandler
{

    public AutoLogin()
    {
    }

    @Override
    public final void autoLogin()
    {
        KioskFacade.getInstance().loadIssues(false, true, null);
    }
}
