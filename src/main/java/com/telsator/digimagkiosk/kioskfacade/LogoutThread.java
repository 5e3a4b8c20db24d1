/*
 * Background thread that asks the facade's client to log off, printing and otherwise ignoring any
 * exception, so local logout never depends on it.
 */
package com.telsator.digimagkiosk.kioskfacade;

final class LogoutThread extends Thread {

    private KioskFacade facade;

    LogoutThread(KioskFacade facade) {
        this.facade = facade;
    }

    @Override
    public final void run() {
        try {
            facade.client.logOff();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
