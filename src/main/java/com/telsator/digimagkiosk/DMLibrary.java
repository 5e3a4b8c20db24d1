package com.telsator.digimagkiosk;

import android.app.Activity;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;

import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.IssuesCallback;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagkiosk.kioskfacade.LoadingDialog;
import com.telsator.digimagkiosk.kioskfacade.UpdateListener;
import com.telsator.digimagsolution.R;
import com.telsator.interfaces.NetworkAwareActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The library tab: the issues on this device and of this account, with their state. A tap opens
 * an installed issue, downloads a purchased one, pauses a download and previews an issue not
 * purchased; a long press offers to delete the issue.
 */
public final class DMLibrary extends Activity implements NetworkAwareActivity, Observer {

    GridView container;
    LibraryAdapter adapter;
    Button signInButton;
    View.OnClickListener signInClickListener = new PurchaseDialogClickListener();
    View.OnClickListener signOutClickListener = new RefreshClickListener();
    IssuesCallback issuesCallback = new LibraryIssuesCallback(this);
    Spinner libraryFilter;
    Spinner segmentFilter;
    /** The issue to scroll to once the list is shown again, 0 for none. */
    int selectedIssueId;
    private UpdateListener refreshListener = new LibraryRefreshListener(this);

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library);

        libraryFilter = (Spinner) findViewById(R.id.library_filter);
        segmentFilter = (Spinner) findViewById(R.id.segment_filter);
        adapter = new LibraryAdapter(this);
        container = (GridView) findViewById(R.id.grid);
        container.setAdapter(adapter);
        container.setOnItemClickListener(new IssueClickListener(this));
        container.setOnItemLongClickListener(new IssueLongClickListener(this));
        libraryFilter.setOnItemSelectedListener(new LibrarySpinnerListener(this));
        segmentFilter.setOnItemSelectedListener(new IssueSelectionListener(this));
        signInButton = (Button) findViewById(R.id.signInBtn);
        findViewById(R.id.backToIssueButton).setOnClickListener(new MainFrameClickListener());

        // Both registrations are undone in onDestroy, so the shared facade does not keep calling a
        // destroyed activity.
        KioskFacade.getInstance().addListener(refreshListener);
        KioskFacade.getInstance().getDownloadManager().addObserver(this);
        // The first load starts last, once the adapter and the views it fills exist.
        refresh();
    }

    @Override
    protected final void onDestroy() {
        KioskFacade.getInstance().removeListener(refreshListener);
        KioskFacade.getInstance().getDownloadManager().deleteObserver(this);
        super.onDestroy();
    }

    void setSelectedIssueId(int issueId) {
        selectedIssueId = issueId;
    }

    /**
     * Loads the issues again and shows them.
     */
    void refresh() {
        KioskFacade.getInstance().loadIssues(false, true, issuesCallback);
    }

    /**
     * Takes over the loaded issues (on any thread) and shows them on the UI thread, with the
     * sign-in button as the load's outcome allows.
     */
    static void applyLoadedIssues(DMLibrary library, Collection issues, RPCException e) {
        // The issues are copied so that sorting leaves the caller's collection as it was.
        final List loaded = new ArrayList(issues);
        KioskFacade.sortIssues(loaded);
        // The list is replaced before the refreshes are posted, so the posted refresh shows the
        // new issues.
        library.adapter.issues = loaded;
        // Both runnables are queued on the UI thread and run in this order: first the sign-in
        // button, then the list.
        library.runOnUiThread(new SignInButtonUpdater(library, e));
        library.runOnUiThread(new LibraryRefreshRunnable(library));
        // The loading dialog is dismissed at once, before the posted updates have run.
        LoadingDialog.getInstance().dismissDialog();
    }

    /**
     * The DownloadManager reports the state of the issue it downloads.
     */
    @Override
    public final void update(Observable observable, Object item) {
        // Views may only be touched on the UI thread, so the update is posted there.
        runOnUiThread(new IssueViewRefresher(this, item));
    }

    @Override
    public final void onNetworkChanged(NetworkInfo network) {
        // Every change of the network reloads the issue list.
        refresh();
    }
}
