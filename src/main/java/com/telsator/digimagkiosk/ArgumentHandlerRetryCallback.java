/*
 * Update listener for a DMArgumentHandler. Each update starts a fresh issue load whose result goes
 * to the handler's issues callback, so the issue lookup runs again after every update.
 */
package com.telsator.digimagkiosk;

import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagkiosk.kioskfacade.UpdateListener;

final class ArgumentHandlerRetryCallback implements UpdateListener {

    private DMArgumentHandler handler;

    ArgumentHandlerRetryCallback(DMArgumentHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onUpdate() {
        KioskFacade.getInstance().loadIssues(false, true, handler.issuesCallback);
    }
}
