/*
 * Recomputes a parent issue's state after one of its children changed. It finds the parent of the
 * given child and gathers every loaded issue carrying that parent id. It folds their states into
 * one value, sets it on the parent and passes the parent to store.updateIssue.
 */
package com.telsator.digimagkiosk;

import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.IssuesCallback;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.sharedlibrary.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class ChildIssueStateCallback implements IssuesCallback {

    private DMHTMLStore store;
    private Issue childIssue;

    ChildIssueStateCallback(DMHTMLStore store, Issue childIssue) {
        this.store = store;
        this.childIssue = childIssue;
    }

    @Override
    public final void onIssuesLoaded(Collection allIssues, RPCException error) {
        // If the parent is not in the loaded collection, nothing is updated.
        Issue parentIssue = KioskFacade.findIssueById(childIssue.getParentId(), allIssues);

        if (parentIssue != null) {
            // find children of parent issue
            List childIssues = new ArrayList();
            // Every loaded issue is scanned, so the gathered list also holds the loaded copy of
            // the changed child.
            Iterator i = allIssues.iterator();
            while (i.hasNext()) {
                final Issue child = (Issue) i.next();
                if (child.getParentId() == parentIssue.getId()) {
                    childIssues.add(child);
                }
            }

            // now calculate updated parent state based on children
            String parentState = childIssue.getIssueState();

            i = childIssues.iterator();
            while (i.hasNext()) {
                final Issue child = (Issue) i.next();
                final String state = child.getIssueState();
                // Precedence is downloading (which absorbs installing) over installed over
                // purchased, and once downloading is reached it stays. Example: start purchased
                // with children installed, notPurchased; the first child gives installed and the
                // second keeps installed. A child in installing would force downloading. A pair
                // matching no branch, such as notPurchased on both sides, leaves parentState as it
                // was.
                if (state.equals("downloading") || state.equals("installing")
                        || parentState.equals("downloading") || parentState.equals("installing")) {
                    // if any of the children are downloading, then issue has state downloading
                    parentState = "downloading";
                } else if (parentState.equals("installed") || state.equals("installed")) {
                    // parent is installed even if one of the children is installed
                    parentState = "installed";
                } else if (parentState.equals("purchased") || state.equals("purchased")) {
                    // parent is purchased even if one of the children is purchased
                    parentState = "purchased";
                }
            }

            Log.log("DMHTMLStore", "Setting parent(" + parentIssue.getId() + ") state to " + parentState + " child(" + childIssue.getId() + ")");

            parentIssue.setIssueState(parentState);

            // The state is set on the parent object first, so the store receives the parent
            // already carrying the new state.
            store.updateIssue(parentIssue);
        }
    }
}
