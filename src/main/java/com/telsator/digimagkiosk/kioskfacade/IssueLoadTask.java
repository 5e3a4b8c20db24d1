/*
 * Background load behind IssueCollector.loadIssues. doInBackground builds one collection from the
 * server, when asked, and from the issue database. It carries stored state onto server issues,
 * computes progress from partial download files and adds issues only the database knows. It then
 * installs or merges that collection into the collector's cache and calls its listeners from the
 * worker thread. onPostExecute, on the UI thread, drains the pending callbacks and clears the
 * loading flag under the owner's lock; IssueCollector passes itself as both collector and owner.
 */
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

final class IssueLoadTask extends AsyncTask
{

    private IssueCollector collector;
    private boolean downloadFromServer;
    private IssueCollector owner;
    
    IssueLoadTask(IssueCollector collector, boolean downloadFromServer, IssueCollector owner)
    {
        this.collector = collector;
        this.downloadFromServer = downloadFromServer;
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        Collection collection;
        Issue stored;
        Issue issue;
        Collection loadedIds;
        Integer id;
        Iterator iterator;
        Collection storedIds;
        if(downloadFromServer)
            collection = collector.downloadIssues();
        else
            collection = new ArrayList();
        // Subscriptions are fetched only after a successful server download and when the user
        // settings hold credentials.
        if(collector.lastError == null && downloadFromServer && MainFrame.getInstance().getUserSettings().hasCredentials())
            collection = collector.fetchSubscriptionIssues(collection);
        // Take over the locally stored state of issues that are already in the database
        for(iterator = collection.iterator(); iterator.hasNext();)
        {
            issue = (Issue)iterator.next();
            stored = KioskFacade.getInstance().getIssue(issue.getId());
            if(stored != null)
            {
                issue.setIat(stored.getIat());
                issue.setName(stored.getName());
                issue.setMagazineUrl(stored.getMagazineUrl());
                issue.setIssueState(stored.getIssueState());
                issue.setProgress(stored.getProgress());
                issue.setTotalSize(stored.getTotalSize());
                issue.setInDb(true);
                // A stored "downloading" state that DownloadManager does not report as its active
                // download is reset to purchased.
                if(issue.getIssueState().equals("downloading") && !KioskFacade.getInstance().getDownloadManager().isDownloading(issue))
                    collector.markPurchased(issue);
            }
        }

        loadedIds = new ArrayList();
        storedIds = collector.issueStore.getIssueIds();
        for(Iterator loadedIterator = collection.iterator(); loadedIterator.hasNext();)
        {
            Issue loaded = (Issue)loadedIterator.next();
            // Progress is the size of the partial file in the issue directory's tmp folder as a
            // percentage of totalSize; for example, 25,000,000 of 100,000,000 bytes gives 25. A
            // missing file has length 0 and gives 0, and issues with totalSize 0 keep their
            // progress.
            if(loaded.getTotalSize() > 0)
            {
                String path = (new StringBuilder()).append(CdsConnector.getIssueDirectory(loaded.getId())).append("tmp/").append(loaded.getDownloadFileName()).toString();
                long downloaded = (new File(path)).length();
                loaded.setProgress(((float)downloaded * 100F) / (float)loaded.getTotalSize());
            }
            loadedIds.add(Integer.valueOf(loaded.getId()));
        }

        // Add issues that are only known to the database
        for(Iterator idIterator = storedIds.iterator(); idIterator.hasNext();)
        {
            id = (Integer)idIterator.next();
            // Ids are compared as Integer objects, so contains matches by value.
            if(!loadedIds.contains(id))
            {
                stored = KioskFacade.getInstance().getIssue(id.intValue());
                stored.setInDb(true);
                collection.add(stored);
                if(stored.getIssueState().equals("downloading") && !KioskFacade.getInstance().getDownloadManager().isDownloading(stored))
                    collector.markPurchased(stored);
            }
        }

        // The first load installs the collection as the cache; later loads merge in place, keeping
        // the cached Issue objects and updating only their type.
        if(collector.issues == null)
        {
            collector.issues = collection;
        } else
        {
            for(Iterator loadedIterator = collection.iterator(); loadedIterator.hasNext();)
            {
                Issue loaded = (Issue)loadedIterator.next();
                Issue cached = KioskFacade.findIssueById(loaded.getId(), collector.issues);
                if(cached == null)
                    collector.issues.add(loaded);
                else
                    cached.setType(loaded.getType());
            }

            // Cached issues absent from the new collection are removed afterwards, so a load
            // without a server download leaves only database issues cached.
            List removed = new LinkedList();
            for(Iterator cachedIterator = collector.issues.iterator(); cachedIterator.hasNext();)
            {
                issue = (Issue)cachedIterator.next();
                if(KioskFacade.findIssueById(issue.getId(), collection) == null)
                    removed.add(issue);
            }

            collector.issues.removeAll(removed);
        }
        Log.debug("KIOSKFACADE", (new StringBuilder("issues from CDS and db: ")).append(owner.issues.size()).toString());
        // Listeners run here on the worker thread, before the callbacks.
        collector.notifyListeners();
        return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // Holding the owner's monitor makes the drain and the flag reset atomic with respect to
        // loadIssues: a call arriving meanwhile either sees loading still set and queues its
        // callback for this drain, or starts a new task.
        synchronized(owner)
        {
            collector.notifyCallbacks();
            collector.loading = false;
        }
    }
}
