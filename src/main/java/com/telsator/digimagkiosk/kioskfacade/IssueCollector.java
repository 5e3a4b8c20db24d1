/*
 * Keeps the kiosk's in-memory issue list, loads it from the server and the issue database, and
 * reports results to two kinds of clients. loadIssues queues one-shot IssuesCallback objects and,
 * when the cache is missing, expired or a reload is forced, starts an IssueLoadTask. That task
 * calls downloadIssues and fetchSubscriptionIssues, merges the result into issues, notifies the
 * persistent UpdateListener objects, and then drains the callbacks on the UI thread. The instance
 * monitor guards loading, the callback drain and the edits in cleanupSubscriptions and
 * removeIssue. lastError carries the outcome of the latest server call to the callbacks.
 */
package com.telsator.digimagkiosk.kioskfacade;

import android.content.Context;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.telsator.digimagkiosk.communication.CdsConnector;
import com.telsator.digimagkiosk.communication.rpc.GetSubscriptionIssuesResponse;
import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.sharedlibrary.CacheTimer;
import com.telsator.digimagkiosk.sharedlibrary.IssueDatabase;
import com.telsator.mainframe.MainFrame;
import com.telsator.sharedlibrary.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class IssueCollector {

    /**
     * One-shot callbacks waiting for the next result; notifyCallbacks removes each one as it calls
     * it, and loadIssues skips a callback that is already waiting.
     */
    private List pendingCallbacks;
    /**
     * The cached issue list, null until the first IssueLoadTask finishes; that task either
     * installs its collection here or merges into the existing one.
     */
    Collection issues;
    /**
     * Error of the latest server call, reset to null after a successful download or subscription
     * fetch and handed to each drained callback.
     */
    RPCException lastError;
    /**
     * True while an IssueLoadTask runs; it is set in loadIssues and cleared in the task's
     * onPostExecute, both under this object's monitor, so a second task cannot start while it is
     * true.
     */
    boolean loading;
    /**
     * Long-lived UpdateListener objects, added through KioskFacade.addListener and called by
     * notifyListeners when the list changes.
     */
    List listeners;
    private CdsConnector client;
    IssueDatabase issueStore;

    public IssueCollector() {
    }

    /**
     * Gives each child issue its parent's publish date, so that in IssueComparator a child and its
     * parent compare equal by date. The parent must be in the same collection; otherwise the
     * lookup yields null and a NullPointerException follows.
     */
    private static void assignChildPublishDates(Collection collection) {
        for (Iterator<Issue> iterator = collection.iterator(); iterator.hasNext(); ) {
            Issue issue = iterator.next();
            if (issue.isChild()) {
                Issue parent = KioskFacade.findIssueById(issue.getParentId(), collection);
                issue.setPublishDate(parent.getPublishDate());
            }
        }

    }

    /**
     * Marks issues of the given collection that the server lists as subscription issues with type
     * 2, appends the subscription-only issues with type 3, and returns the same collection object.
     * On failure it returns the collection as far as it was changed and leaves the error in
     * lastError, wrapping non-RPC exceptions in an RPCException with code 1007.
     */
    @SuppressWarnings("unchecked")
    Collection fetchSubscriptionIssues(Collection collection) {
        try {
            // The response's token replaces the stored session token before anything else, so it
            // is kept even if a later step throws.
            GetSubscriptionIssuesResponse response = client.getSubscriptionIssues();
            MainFrame.getInstance().getUserSettings().setSessionToken(response.getToken());
            assignChildPublishDates(collection);
            lastError = null;
            CacheTimer.refreshTime();
            // Nested scan: each issue is checked against every subscription entry by id, so the
            // cost grows with the product of both sizes.
            for (Iterator iterator = collection.iterator(); iterator.hasNext(); ) {
                Issue issue = (Issue) iterator.next();
                for (Iterator subscriptionIterator = response.getSubscriptionIssues().iterator(); subscriptionIterator.hasNext(); ) {
                    Issue subscribed = (Issue) subscriptionIterator.next();
                    if (issue.getId() == subscribed.getId())
                        issue.setType(2);
                }

            }

            // These are appended after assignChildPublishDates has run, so children among them
            // keep their own publish dates.
            for (Iterator iterator = response.getSubscriptionOnlyIssues().iterator(); iterator.hasNext(); ) {
                Issue issue = (Issue) iterator.next();
                issue.setType(3);
                collection.add(issue);
            }

        } catch (RPCException rpcexception) {
            lastError = rpcexception;
            rpcexception.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
            lastError = new RPCException(1007, exception.getMessage());
        }
        return collection;
    }

    /**
     * Both lists are synchronized wrappers because the background IssueLoadTask reads them while
     * other threads add or remove entries.
     */
    protected IssueCollector(IssueDatabase issueStore, CdsConnector client) {
        new CacheTimer();
        pendingCallbacks = Collections.synchronizedList(new LinkedList());
        issues = null;
        lastError = null;
        loading = false;
        listeners = Collections.synchronizedList(new ArrayList());
        this.client = client;
        this.issueStore = issueStore;
    }

    /**
     * Reads a property list from the app's assets. It returns null when the asset cannot be opened
     * or when parsing throws IllegalStateException or IOException, and the finally block closes
     * the stream even after the successful return.
     */
    public static PList loadPlist(Context context, String fileName) {
        InputStream inputstream = null;
        try {
            inputstream = context.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inputstream != null) {
            PListXMLParser parser = new PListXMLParser();
            parser.setHandler(new PListXMLHandler());
            try {
                parser.parse(inputstream);
                PListXMLHandler handler = (PListXMLHandler) parser.getHandler();
                return handler.getPlist();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    final synchronized void notifyCallbacks() {
        // Drains the queue front first; each callback is removed before it is called, so callbacks
        // added meanwhile are also delivered in this pass.
        for (; !pendingCallbacks.isEmpty(); ((IssuesCallback) pendingCallbacks.remove(0)).onIssuesLoaded(issues, lastError)) ;
    }

    /**
     * Used by IssueLoadTask to turn a stored "downloading" issue that is not the active download
     * into a purchased one, saving it so the database agrees.
     */
    void markPurchased(Issue issue) {
        issue.setIssueState("purchased");
        issueStore.saveIssue(issue);
    }

    @SuppressWarnings("unchecked")
    final Collection downloadIssues() {
        List list = new ArrayList();
        try {
            list = client.getIssues(issueStore).getIssues();
            assignChildPublishDates(list);
            CacheTimer.markUpdated();
            lastError = null;
        } catch (RPCException rpcexception) {
            Log.debug("IssueCollector", "downloadIssues()#RPCException");
            lastError = rpcexception;
            rpcexception.printStackTrace();
        } catch (Exception exception) {
            Log.debug("IssueCollector", "downloadIssues()#Exception");
            exception.printStackTrace();
            lastError = new RPCException(1007, exception.getMessage());
        }
        return list;
    }

    protected final void cleanupSubscriptions() {
        boolean changed = false;
        synchronized (this) {
            if (issues != null) {
                // Iterates over a copy, so removing from issues does not invalidate the iterator.
                ArrayList copy = new ArrayList(issues);
                Iterator iterator = copy.iterator();
                while (iterator.hasNext()) {
                    Issue issue = (Issue) iterator.next();
                    // Type 3 entries, added by fetchSubscriptionIssues, are dropped, and type 2
                    // entries go back to type 0.
                    if (issue.getType() == 3) {
                        issues.remove(issue);
                        changed = true;
                        continue;
                    }
                    if (issue.getType() == 2) {
                        issue.setType(0);
                        changed = true;
                    }
                }
                // Listeners hear about it only when something changed, and they are called while
                // this monitor is held.
                if (changed)
                    notifyListeners();
            }
        }
    }

    /**
     * Resets the issue to notPurchased with zero progress, deletes its files on a new thread, and
     * removes database rows; nothing at all happens while issues is still null.
     */
    protected final void removeIssue(Issue issue) {
        synchronized (this) {
            if (issues != null) {
                issue.setProgress(0.0F);
                issue.setIssueState("notPurchased");
                String directory = CdsConnector.getIssueDirectory(issue.getId());
                (new Thread(new IssueFileCleaner(directory, issue))).start();
                if (issue.isChild()) {
                    // The parent must be in issues; otherwise getChildIssues is called with null
                    // and fails.
                    Issue parent = KioskFacade.findIssueById(issue.getParentId(), issues);
                    Collection siblings = KioskFacade.getChildIssues(parent, issues);
                    // Child issues are only removed from the database once none of the siblings has any downloaded content
                    boolean noneDownloaded = true;
                    for (Iterator iterator = siblings.iterator(); iterator.hasNext(); ) {
                        Issue sibling = (Issue) iterator.next();
                        // An issue counts as downloaded if its state is anything other than
                        // notPurchased or purchased, or if its progress is not zero.
                        if ((!sibling.getIssueState().equals("notPurchased") && !sibling.getIssueState().equals("purchased")) || !(sibling.getProgress() == 0.0F))
                            noneDownloaded = false;
                    }

                    // Siblings include the issue itself, which was just reset and so never blocks
                    // deletion. For example, with children A and B where B is installed, removing
                    // A keeps both rows; removing B later finds A notPurchased at 0 and B just
                    // reset, so both rows are deleted.
                    if (noneDownloaded) {
                        for (Iterator iterator = siblings.iterator(); iterator.hasNext(); ) {
                            Issue sibling = (Issue) iterator.next();
                            issueStore.deleteIssue(sibling);
                        }

                    }
                } else {
                    issueStore.deleteIssue(issue);
                }
            }
        }
    }

    protected final void removeListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * The callback is queued (once while it is pending) before the cache check, so it fires either
     * after the load or right away from the cache.
     */
    protected final void loadIssues(boolean force, boolean downloadFromServer, IssuesCallback callback) {
        if (callback != null && !pendingCallbacks.contains(callback))
            pendingCallbacks.add(callback);
        // A forced reload, an expired CacheTimer or a missing cache starts a task; if one is
        // already running, the call only leaves its callback queued for that task's onPostExecute.
        if (force || CacheTimer.isExpired() || issues == null) {
            synchronized (this) {
                if (!loading) {
                    loading = true;
                    (new IssueLoadTask(this, downloadFromServer, this)).execute(new Void[0]);
                }
            }
            return;
        } else {
            // The cache is fresh: queued callbacks are served at once unless a load is in flight,
            // in which case they wait for it.
            synchronized (this) {
                if (!loading) {
                    Log.debug("KIOSKFACADE", "issues from cache: " + issues.size());
                    notifyCallbacks();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    final void notifyListeners() {
        // Calls listeners over a snapshot, so a listener may add or remove listeners during
        // onUpdate; onUpdate runs on the calling thread, which is the worker thread when
        // IssueLoadTask calls this.
        Collection collection = Collections.synchronizedList(new ArrayList());
        collection.addAll(listeners);
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            UpdateListener listener = (UpdateListener) iterator.next();
            try {
                listener.onUpdate();
            } catch (Exception exception) {
                removeListener(listener);
            }
        }
    }
}
