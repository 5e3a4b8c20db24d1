package com.telsator.digimagkiosk.kioskfacade;

import android.os.AsyncTask;

import com.telsator.digimagkiosk.communication.CdsConnector;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.mainframe.MainFrame;
import com.telsator.sharedlibrary.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Merges server issues, subscription issues and database-only issues into the collector's list,
 * then notifies listeners and callbacks.
 */
final class IssueLoadTask extends AsyncTask
{

    private IssueCollector collector;
    private boolean downloadFromServer;
    private IssueCollector owner;
    
    IssueLoadTask(IssueCollector collector, boolean flag, IssueCollector collector2)
    {
        this.collector = collector;
        downloadFromServer = flag;
        owner = collector2;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        Collection collection;
        Issue issue;
        Issue issue2;
        Collection collection2;
        Integer integer;
        Iterator iterator;
        Collection list;
        // With downloadFromServer false, only issues stored in the database end up in the result.
        if(downloadFromServer)
            collection = collector.downloadIssues();
        else
            collection = new ArrayList();
        // Subscription issues are fetched only when the issue download raised no error and the
        // user has credentials.
        if(collector.lastError == null && downloadFromServer && MainFrame.getInstance().getUserSettings().hasCredentials())
            collection = collector.fetchSubscriptionIssues(collection);
        // Take over the locally stored state of issues that are already in the database
        for(iterator = collection.iterator(); iterator.hasNext();)
        {
            issue2 = (Issue)iterator.next();
            issue = KioskFacade.getInstance().getIssue(issue2.getId());
            if(issue != null)
            {
                issue2.setIat(issue.getIat());
                issue2.setName(issue.getName());
                issue2.setMagazineUrl(issue.getMagazineUrl());
                issue2.setIssueState(issue.getIssueState());
                issue2.setProgress(issue.getProgress());
                issue2.setTotalSize(issue.getTotalSize());
                issue2.setInDb(true);
                // A "downloading" state with no active download is left over from an interrupted
                // download, so the issue falls back to "purchased".
                if(issue2.getIssueState().equals("downloading") && !KioskFacade.getInstance().getDownloadManager().isDownloading(issue2))
                    collector.markPurchased(issue2);
            }
        }

        collection2 = new ArrayList();
        list = collector.issueStore.getIssueIds();
        for(Iterator iterator1 = collection.iterator(); iterator1.hasNext();)
        {
            Issue issue1 = (Issue)iterator1.next();
            // Progress comes from the partial file size, for example 25 MB of a 100 MB total gives
            // 25.0; issues with a size of zero are skipped, which avoids dividing by zero.
            if(issue1.getTotalSize() > 0)
            {
                String s = (new StringBuilder()).append(CdsConnector.getIssueDirectory(issue1.getId())).append("tmp/").append(issue1.getDownloadFileName()).toString();
                long l = (new File(s)).length();
                issue1.setProgress(((float)l * 100F) / (float)issue1.getTotalSize());
            }
            collection2.add(Integer.valueOf(issue1.getId()));
        }

        // Add issues that are only known to the database
        for(Iterator iterator2 = list.iterator(); iterator2.hasNext();)
        {
            integer = (Integer)iterator2.next();
            if(!collection2.contains(integer))
            {
                // Each id comes from the database, so getIssue is expected to find the issue; a
                // null result would throw here.
                issue = KioskFacade.getInstance().getIssue(integer.intValue());
                issue.setInDb(true);
                collection.add(issue);
                if(issue.getIssueState().equals("downloading") && !KioskFacade.getInstance().getDownloadManager().isDownloading(issue))
                    collector.markPurchased(issue);
            }
        }

        // After the first load, the existing collection is updated in place, so holders of the
        // reference see additions and removals.
        if(collector.issues == null)
        {
            collector.issues = collection;
        } else
        {
            for(Iterator iterator3 = collection.iterator(); iterator3.hasNext();)
            {
                Issue issue3 = (Issue)iterator3.next();
                Issue cached = KioskFacade.findIssueById(issue3.getId(), collector.issues);
                if(cached == null)
                    collector.issues.add(issue3);
                else
                    cached.setType(issue3.getType());
            }

            List list1 = new LinkedList();
            for(Iterator iterator4 = collector.issues.iterator(); iterator4.hasNext();)
            {
                issue2 = (Issue)iterator4.next();
                if(KioskFacade.findIssueById(issue2.getId(), collection) == null)
                    list1.add(issue2);
            }

            // Issues that are no longer in the merged result are removed, after the new ones have
            // been added.
            collector.issues.removeAll(list1);
        }
        Log.debug("KIOSKFACADE", (new StringBuilder("issues from CDS and db: ")).append(owner.issues.size()).toString());
        collector.notifyListeners();
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // The loading flag is cleared under the collector's lock, so loadIssues cannot start a
        // second task partway through this.
        synchronized(owner)
        {
            collector.notifyCallbacks();
            collector.loading = false;
        }
    }
}
