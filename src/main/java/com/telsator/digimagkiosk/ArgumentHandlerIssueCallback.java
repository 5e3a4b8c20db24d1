/*
 * Starts the download of one requested issue once issues have loaded. When the load is acceptable,
 * it unregisters the handler's update listener, finds the handler's issue id in the loaded
 * collection and posts the download to the UI thread.
 */
package com.telsator.digimagkiosk;

import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.IssuesCallback;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.mainframe.MainFrame;

import java.util.Collection;

final class ArgumentHandlerIssueCallback implements IssuesCallback {

    private DMArgumentHandler handler;

    ArgumentHandlerIssueCallback(DMArgumentHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onIssuesLoaded(Collection issues, RPCException rpcException) {
        // It continues when the handler does not demand success or the load had no error.
        // Otherwise nothing happens, and the update listener stays registered.
        if (!handler.requireSuccess || rpcException == null) {
            KioskFacade.getInstance().removeListener(handler.updateListener);
            final Issue issue = KioskFacade.findIssueById(handler.issueId, issues);
            if (issue != null) {
                // this is not the UI thread, so the download is posted to it
                MainFrame.getInstance().runOnUiThread(new DownloadIssueRunnable(issue));
            }
        }
    }
}
