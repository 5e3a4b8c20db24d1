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

/**
 * Holds the cached issue list, the last load error, pending one-shot callbacks and persistent
 * listeners.
 */
public final class IssueCollector {

    private List pendingCallbacks;
    Collection issues;
    RPCException lastError;
    boolean loading;
    List listeners;
    private CdsConnector client;
    IssueDatabase issueStore;

    public IssueCollector() {
    }

    /**
     * Children take their parent's publish date, so sorting keeps them next to the parent; a child
     * whose parent is missing causes a NullPointerException.
     */
    private static void assignChildPublishDates(Collection collection) {
        for (Iterator<Issue> iterator = collection.iterator(); iterator.hasNext(); ) {
            Issue issue = iterator.next();
            if (issue.isChild()) {
                Issue issue1 = KioskFacade.findIssueById(issue.getParentId(), collection);
                issue.setPublishDate(issue1.getPublishDate());
            }
        }

    }

    @SuppressWarnings("unchecked")
    Collection fetchSubscriptionIssues(Collection collection) {
        try {
            // If this call fails, the input collection is returned unchanged and lastError is set.
            GetSubscriptionIssuesResponse response = client.getSubscriptionIssues();
            MainFrame.getInstance().getUserSettings().setSessionToken(response.getToken());
            assignChildPublishDates(collection);
            lastError = null;
            CacheTimer.refreshTime();
            for (Iterator iterator = collection.iterator(); iterator.hasNext(); ) {
                Issue issue1 = (Issue) iterator.next();
                for (Iterator iterator1 = response.getSubscriptionIssues().iterator(); iterator1.hasNext(); ) {
                    Issue issue2 = (Issue) iterator1.next();
                    if (issue1.getId() == issue2.getId())
                        issue1.setType(2);
                }

            }

            for (Iterator iterator2 = response.getSubscriptionOnlyIssues().iterator(); iterator2.hasNext(); ) {
                Issue issue = (Issue) iterator2.next();
                // Type 3 marks issues that are only available through a subscription; these are
                // appended.
                issue.setType(3);
                collection.add(issue);
            }

        } catch (RPCException rpcexception) {
            lastError = rpcexception;
            rpcexception.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
            // Non-RPC failures are wrapped under code 1007, so callbacks only ever receive an
            // RPCException.
            lastError = new RPCException(1007, exception.getMessage());
        }
        return collection;
    }

    protected IssueCollector(IssueDatabase issuedatabase, CdsConnector cdsconnector) {
        new CacheTimer();
        pendingCallbacks = Collections.synchronizedList(new LinkedList());
        issues = null;
        lastError = null;
        loading = false;
        listeners = Collections.synchronizedList(new ArrayList());
        client = cdsconnector;
        issueStore = issuedatabase;
    }

    /**
     * Returns null when the asset can't be opened or parsed.
     */
    public static PList loadPlist(Context context, String s) {
        InputStream inputstream = null;
        try {
            inputstream = context.getAssets().open(s);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        if (inputstream != null) {
            PListXMLParser plistxmlparser = new PListXMLParser();
            plistxmlparser.setHandler(new PListXMLHandler());
            try {
                plistxmlparser.parse(inputstream);
                PListXMLHandler plistxmlhandler = (PListXMLHandler) plistxmlparser.getHandler();
                return plistxmlhandler.getPlist();
            } catch (IllegalStateException illegalstateexception) {
                illegalstateexception.printStackTrace();
            } catch (IOException ioexception1) {
                ioexception1.printStackTrace();
            } finally {
                try {
                    inputstream.close();
                } catch (IOException ioexception2) {
                    ioexception2.printStackTrace();
                }
            }
        }
        return null;
    }

    final synchronized void notifyCallbacks() {
        // Each callback is removed from the list before it is invoked, so each one fires once.
        for (; !pendingCallbacks.isEmpty(); ((IssuesCallback) pendingCallbacks.remove(0)).onIssuesLoaded(issues, lastError)) ;
    }

    void markPurchased(Issue issue) {
        issue.setIssueState("purchased");
        issueStore.saveIssue(issue);
    }

    /**
     * Returns an empty list on failure, with lastError set.
     */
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

    /**
     * On logout, subscription-only issues are dropped and subscribed issues revert to type 0. The
     * loop runs over a copy, so removing items from issues doesn't break iteration.
     */
    protected final void cleanupSubscriptions() {
        boolean flag = false;
        synchronized (this) {
            if (issues != null) {
                ArrayList arraylist = new ArrayList(issues);
                Iterator iterator = arraylist.iterator();
                while (iterator.hasNext()) {
                    Issue issue = (Issue) iterator.next();
                    if (issue.getType() == 3) {
                        issues.remove(issue);
                        flag = true;
                        continue;
                    }
                    if (issue.getType() == 2) {
                        issue.setType(0);
                        flag = true;
                    }
                }
                if (flag)
                    notifyListeners();
            }
        }
    }

    protected final void removeIssue(Issue issue) {
        synchronized (this) {
            if (issues != null) {
                issue.setProgress(0.0F);
                issue.setIssueState("notPurchased");
                String s = CdsConnector.getIssueDirectory(issue.getId());
                (new Thread(new IssueFileCleaner(s, issue))).start();
                if (issue.isChild()) {
                    // Assumes the parent is present in issues.
                    Issue issue1 = KioskFacade.findIssueById(issue.getParentId(), issues);
                    Collection collection = KioskFacade.getChildIssues(issue1, issues);
                    // Child issues are only removed from the database once none of the siblings has any downloaded content
                    boolean flag1 = true;
                    for (Iterator iterator = collection.iterator(); iterator.hasNext(); ) {
                        Issue issue2 = (Issue) iterator.next();
                        // One sibling that is downloading, installed or partly downloaded keeps
                        // the whole group in the database.
                        if ((!issue2.getIssueState().equals("notPurchased") && !issue2.getIssueState().equals("purchased")) || !(issue2.getProgress() == 0.0F))
                            flag1 = false;
                    }

                    if (flag1) {
                        for (Iterator iterator2 = collection.iterator(); iterator2.hasNext(); ) {
                            Issue issue3 = (Issue) iterator2.next();
                            issueStore.deleteIssue(issue3);
                        }

                    }
                } else {
                    issueStore.deleteIssue(issue);
                }
            }
        }
    }

    protected final void removeListener(UpdateListener updatelistener) {
        listeners.remove(updatelistener);
    }

    /**
     * The callback is queued (once while it is pending) before the cache check, so it fires either
     * after the load or right away from the cache.
     */
    protected final void loadIssues(boolean flag, boolean flag1, IssuesCallback issuescallback) {
        if (issuescallback != null && !pendingCallbacks.contains(issuescallback))
            pendingCallbacks.add(issuescallback);
        // A reload happens when forced, when the cache timer has expired, or when nothing has been
        // loaded yet.
        if (flag || CacheTimer.isExpired() || issues == null) {
            synchronized (this) {
                if (!loading) {
                    loading = true;
                    (new IssueLoadTask(this, flag1, this)).execute(new Void[0]);
                }
            }
            return;
        } else {
            synchronized (this) {
                // While a load is running, the queued callback is left for onPostExecute to
                // deliver.
                if (!loading) {
                    Log.debug("KIOSKFACADE", "issues from cache: " + issues.size());
                    notifyCallbacks();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    final void notifyListeners() {
        // Listeners are iterated over a copy, so removing one during the loop is safe.
        Collection collection = Collections.synchronizedList(new ArrayList());
        collection.addAll(listeners);
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            UpdateListener updatelistener = (UpdateListener) iterator.next();
            try {
                updatelistener.onUpdate();
            } catch (Exception exception) {
                // A listener that throws is unregistered.
                removeListener(updatelistener);
            }
        }
    }
}
