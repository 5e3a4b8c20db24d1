/*
 * Hands the result of an issue load, both the issues and the error, to DMLibrary.applyLoadedIssues
 * for the library it was built with. All handling, errors included, happens there.
 */
package com.telsator.digimagkiosk;

import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.kioskfacade.IssuesCallback;

import java.util.Collection;

final class LibraryIssuesCallback implements IssuesCallback {

    private DMLibrary library;

    LibraryIssuesCallback(DMLibrary library) {
        this.library = library;
    }

    @Override
    public final void onIssuesLoaded(Collection issues, RPCException e) {
        DMLibrary.applyLoadedIssues(library, issues, e);
    }

}
