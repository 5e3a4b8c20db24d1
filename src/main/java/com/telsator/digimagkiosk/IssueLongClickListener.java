/*
 * Opens a one-item dialog offering to delete the long-pressed Issue, which IssueOpenClickListener
 * handles; a not-purchased issue gets no dialog.
 */
package com.telsator.digimagkiosk;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagsolution.R;

/**
 * A long press on a library issue that is on this device offers to delete it.
 */
final class IssueLongClickListener implements AdapterView.OnItemLongClickListener {

    private DMLibrary library;

    IssueLongClickListener(DMLibrary library) {
        this.library = library;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        final Issue issue = (Issue) view.getTag();
        if (issue.getIssueState().equals("notPurchased")) {
            // Returning false leaves the long press unconsumed, so no dialog appears.
            return false;
        }
        new AlertDialog.Builder(library)
                .setTitle(R.string.issue_options)
                .setItems(new CharSequence[] { library.getString(R.string.delete_issue) }, new IssueOpenClickListener(library, issue))
                .show();
        // True marks the long press as consumed.
        return true;
    }
}
