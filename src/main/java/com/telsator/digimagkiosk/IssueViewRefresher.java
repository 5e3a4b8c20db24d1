/*
 * Rebinds the library view that shows one issue. The issue object itself is used as the view tag
 * for the lookup in the container. A view not currently present is skipped, and item must be an
 * Issue or the cast fails.
 */
package com.telsator.digimagkiosk;

import android.view.View;

import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;

final class IssueViewRefresher implements Runnable {
    private DMLibrary library;
    private Object item;

    IssueViewRefresher(DMLibrary library, Object item) {
        this.library = library;
        this.item = item;
    }

    @Override
    public final void run() {
        final Issue issue = (Issue) item;
        final View view = library.container.findViewWithTag(issue);
        if (view != null) {
            library.adapter.bindView(view, issue);
        }
    }
}
