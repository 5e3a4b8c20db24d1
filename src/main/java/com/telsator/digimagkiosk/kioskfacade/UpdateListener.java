/*
 * Listener called by IssueCollector whenever the cached issue list changes.
 */
package com.telsator.digimagkiosk.kioskfacade;

public interface UpdateListener {

    void onUpdate();
}
