/*
 * Receives the collector's issue list and lastError, which is null when the latest server call
 * succeeded.
 */
package com.telsator.digimagkiosk.kioskfacade;

import com.telsator.digimagkiosk.communication.rpc.RPCException;

import java.util.Collection;

public interface IssuesCallback {

    void onIssuesLoaded(Collection issues, RPCException error);
}
