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

/**
 * Lazily created singleton that owns the issue database, collector and download manager.
 */
public final class KioskFacade
{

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

    public static Issue findIssueById(int i, Collection collection)
    {
        for(Iterator iterator = collection.iterator(); iterator.hasNext();)
        {
            Issue issue = (Issue)iterator.next();
            if(issue.getId() == i)
                return issue;
        }

        return null;
    }

    public static Issue findIssueByProductId(String s, Collection collection)
    {
        for(Iterator iterator = collection.iterator(); iterator.hasNext();)
        {
            Issue issue = (Issue)iterator.next();
            if(issue.getProductId().equals(s))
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
     * Returns null when the stored issue's id differs from the one requested; this assumes
     * issueStore never returns null.
     */
    public final Issue getIssue(int i)
    {
        Issue issue = issueStore.getIssue(i);
        if(issue.getId() == i)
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
            if(downloadManager.isDownloading(issue))
                downloadManager.pauseDownload();
            collector.removeIssue(issue);
            // The store activity is looked up under the key "3"; it may be absent.
            DMHTMLStore dmhtmlstore = (DMHTMLStore)MainFrame.getInstance().getActivityManager().getActivity(Integer.toString(MainFrame.TAB_STORE));

            if(dmhtmlstore != null)
                dmhtmlstore.onIssueRemoved(issue);
        }
    }

    /**
     * Parent and child are matched by id; the parent passed in must not be null.
     */
    public static Collection getChildIssues(Issue issue, Collection collection)
    {
        Collection collection1 = new LinkedList();
        for(Iterator iterator = collection.iterator(); iterator.hasNext();)
        {
            Issue issue1 = (Issue)iterator.next();
            if(issue1.isChild() && issue1.getParentId() == issue.getId())
                collection1.add(issue1);
        }

        return collection1;
    }

    public static void sortIssues(List list)
    {
        Collections.sort(list, new IssueComparator());
    }

    public final void addListener(UpdateListener updatelistener)
    {
        collector.listeners.add(updatelistener);
    }

    /**
     * Each issue is marked purchased and saved on its own.
     */
    public final void purchaseIssues(Collection collection)
    {
        Issue issue;
        for(Iterator iterator = collection.iterator(); iterator.hasNext(); issueStore.saveIssue(issue))
        {
            issue = (Issue)iterator.next();
            issue.setIssueState("purchased");
            issue.setInDb(true);
        }

    }

    public final void loadIssues(boolean flag, boolean flag1, IssuesCallback issuescallback)
    {
        collector.loadIssues(flag, flag1, issuescallback);
    }

    /**
     * The server logoff runs on its own thread, while the local session is cleared right away.
     */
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
        // A duration of 2 is not one of Toast's named constants.
        Toast.makeText(MainFrame.getInstance(), MainFrame.getInstance().getString(R.string.logged_out), 2).show();
        collector.cleanupSubscriptions();
    }

    public final void removeListener(UpdateListener updatelistener)
    {
        collector.removeListener(updatelistener);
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
        // Being logged in is taken to mean that the issue database exists.
        return issueStore.isCreated();
    }

    public final IssueDatabase getIssueStore()
    {
        return issueStore;
    }
}
