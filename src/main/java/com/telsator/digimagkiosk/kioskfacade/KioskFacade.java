/*
 * Process-wide entry point for the kiosk: a lazily created singleton that builds one CdsConnector
 * and one IssueDatabase, plus an IssueCollector and a DownloadManager that share both. Callers
 * load, purchase and remove issues, register listeners and log out through it, and static helpers
 * search and sort issue collections. Removing an issue stops its download before the collector
 * deletes its content, then tells the store tab. Logout clears local credentials, tells the store
 * tab and drops subscription entries, while the server log-off runs on its own thread.
 */
package com.telsator.digimagkiosk.kioskfacade;

import android.widget.Toast;

import com.telsator.account.LoginCredentials;
import com.telsator.digimagkiosk.DMHTMLStore;
import com.telsator.digimagkiosk.communication.CdsConnector;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.sharedlibrary.IssueDatabase;
import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;
import com.telsator.settings.DigiMagKioskSettings;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class KioskFacade
{

    /**
     * Created on the first getInstance call, which constructs the connector, database, collector
     * and download manager.
     */
    private static KioskFacade instance = null;
    private IssueDatabase issueStore;
    private IssueCollector collector;
    private DownloadManager downloadManager;
    CdsConnector client;

    private KioskFacade()
    {
        issueStore = null;
        collector = null;
        downloadManager = null;
        client = new CdsConnector(DigiMagKioskSettings.DigiMagKioskLibrary_URL);
        issueStore = new IssueDatabase(MainFrame.getInstance());
        collector = new IssueCollector(issueStore, client);
        downloadManager = new DownloadManager(issueStore, client);
    }

    /**
     * Linear search returning the first issue with the id, or null.
     */
    public static Issue findIssueById(int id, Collection collection)
    {
        for(Iterator iterator = collection.iterator(); iterator.hasNext();)
        {
            Issue issue = (Issue)iterator.next();
            if(issue.getId() == id)
                return issue;
        }

        return null;
    }

    /**
     * Linear search by product id; each issue scanned before a match must have a non-null product
     * id, since equals is called on it.
     */
    public static Issue findIssueByProductId(String productId, Collection collection)
    {
        for(Iterator iterator = collection.iterator(); iterator.hasNext();)
        {
            Issue issue = (Issue)iterator.next();
            if(issue.getProductId().equals(productId))
                return issue;
        }

        return null;
    }

    public static synchronized KioskFacade getInstance()
    {
        if(instance == null)
            instance = new KioskFacade();
        return instance;
    }

    /**
     * Returns the database's issue only if its id matches the requested one, otherwise null; the
     * database must return a non-null issue.
     */
    public final Issue getIssue(int id)
    {
        Issue issue = issueStore.getIssue(id);
        if(issue.getId() == id)
            return issue;
        else
            return null;
    }

    /**
     * Stops any active download of the issue and removes its content.
     */
    public final void removeIssue(Issue issue)
    {
        if(issue != null)
        {
            // The active download of this issue is stopped and the issue saved first; then the
            // collector resets it and deletes its content.
            if(downloadManager.isDownloading(issue))
                downloadManager.pauseDownload();
            collector.removeIssue(issue);
            // The store tab, if it has an activity, is told last, so it sees the reset issue.
            DMHTMLStore store = (DMHTMLStore)MainFrame.getInstance().getActivityManager().getActivity(Integer.toString(MainFrame.TAB_STORE));

            if(store != null)
                store.onIssueRemoved(issue);
        }
    }

    /**
     * Collects, in encounter order, the children whose parent id equals the parent's id; parent
     * must not be null.
     */
    public static Collection getChildIssues(Issue parent, Collection collection)
    {
        Collection children = new LinkedList();
        for(Iterator iterator = collection.iterator(); iterator.hasNext();)
        {
            Issue issue = (Issue)iterator.next();
            if(issue.isChild() && issue.getParentId() == parent.getId())
                children.add(issue);
        }

        return children;
    }

    public static void sortIssues(List list)
    {
        // Sorts the list in place; Collections.sort is stable, so issues that compare equal keep
        // their order.
        Collections.sort(list, new IssueComparator());
    }

    public final void addListener(UpdateListener listener)
    {
        collector.listeners.add(listener);
    }

    public final void purchaseIssues(Collection collection)
    {
        Issue issue;
        // The loop's update clause saves each issue after it has been marked purchased and flagged
        // as in the database.
        for(Iterator iterator = collection.iterator(); iterator.hasNext(); issueStore.saveIssue(issue))
        {
            issue = (Issue)iterator.next();
            issue.setIssueState("purchased");
            issue.setInDb(true);
        }

    }

    public final void loadIssues(boolean force, boolean downloadFromServer, IssuesCallback callback)
    {
        collector.loadIssues(force, downloadFromServer, callback);
    }

    public final void logout()
    {
        (new LogoutThread(this)).start();
        LoginCredentials usersettings = MainFrame.getInstance().getUserSettings();
        usersettings.setSessionToken("");
        usersettings.setPassword("");
        usersettings.clearPassword(MainFrame.getInstance());
        if(MainFrame.getInstance().getActivityManager().getActivity(Integer.toString(MainFrame.TAB_STORE)) != null)
            ((DMHTMLStore)MainFrame.getInstance().getActivityManager().getActivity(Integer.toString(MainFrame.TAB_STORE))).onLoggedOut();
        MainFrame.getInstance().setAccountEnabled(false);
        Toast.makeText(MainFrame.getInstance(), MainFrame.getInstance().getString(R.string.logged_out), 2).show();
        // Finally, subscription-only issues leave the cache and subscription issues lose their
        // subscription type.
        collector.cleanupSubscriptions();
    }

    public final void removeListener(UpdateListener listener)
    {
        collector.removeListener(listener);
    }

    public final DownloadManager getDownloadManager()
    {
        return downloadManager;
    }

    public final CdsConnector getClient()
    {
        return client;
    }

    public final boolean isLoggedIn()
    {
        // Logged-in state is read from whether the issue database reports itself created.
        return issueStore.isCreated();
    }

    public final IssueDatabase getIssueStore()
    {
        return issueStore;
    }
}
