package com.telsator.digimagkiosk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.telsator.account.LoginCredentials;
import com.telsator.billing.Market;
import com.telsator.billing.MarketType;
import com.telsator.billing.google.MarketBilling;
import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.DownloadManager;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagkiosk.kioskfacade.LoadingDialog;
import com.telsator.digimagsolution.R;
import com.telsator.interfaces.DisplayAwareActivity;
import com.telsator.mainframe.MainFrame;
import com.telsator.reader.PageViewer;
import com.telsator.reader.ReaderUtils;
import com.telsator.settings.AppSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * The store tab: the HTML store page in a WebView. The page calls the app through ww:// URLs
 * (StoreWebViewClient) and gets each answer through its JavaScript function
 * storeCallback(callbackId, result), where result is the answer's JSON object or null for an
 * empty answer. Issue changes are pushed the same way under the callback id "issueUpdated", and
 * the settings under "settingsChanged" when the display rotates.
 */
public final class DMHTMLStore extends Activity implements DisplayAwareActivity, Observer {

    KioskFacade kioskFacade;
    LoginCredentials accountStore;
    MainFrame mainFrame;
    boolean marketConnected;
    /** Shown while the Android Market connects; dismissed once it is usable and the user is logged in. */
    ProgressDialog dialog;
    WebView webView;
    /** The store page, the setting "Store.Store URL". */
    String homeUrl;
    /** The Android Market's in-app billing. */
    MarketBilling billing;
    /** Whether the page shows the offline state. */
    private boolean offline;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.htmlstore);

        kioskFacade = KioskFacade.getInstance();
        mainFrame = MainFrame.getInstance();
        accountStore = mainFrame.getUserSettings();
        homeUrl = AppSettings.getString("Store.Store URL");
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));

        webView = (WebView) findViewById(R.id.store_content);
        // JavaScript is needed because every answer reaches the page as a javascript: URL that
        // calls storeCallback.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new StoreWebViewClient(this));
        kioskFacade.getDownloadManager().addObserver(this);
        // The KioskFacade's client verifies the purchases. MarketPurchaseListener hears whether
        // the Market is usable.
        billing = new MarketBilling(getApplicationContext(), kioskFacade.getClient(), new MarketPurchaseListener(this));
        billing.bind();
        // When checkConnection returns true it has already loaded a page, so the home page is
        // loaded only otherwise.
        if (!checkConnection()) {
            webView.loadUrl(homeUrl);
        }
    }

    @Override
    protected final void onDestroy() {
        // Without these calls the DownloadManager would keep notifying a destroyed activity, and
        // the billing receiver would stay registered.
        kioskFacade.getDownloadManager().deleteObserver(this);
        billing.unbind();
        super.onDestroy();
    }

    static void fetchConfiguration(DMHTMLStore store, String callbackId) {
        // The fetcher runs off the UI thread, and WebView calls may only be made on the UI thread,
        // so sendResult must not be called from the fetcher's thread.
        new Thread(new ConfigurationFetcher(store, callbackId)).start();
    }

    static void fetchSubscriptionIssues(DMHTMLStore store, String callbackId) {
        LoadingDialog.getInstance().showDialog(R.string.loading_subsc_info);
        store.kioskFacade.loadIssues(true, true, new SubscriptionIssuesCallback(store, callbackId));
    }

    static void sendLoggedOnState(DMHTMLStore store, String callbackId) {
        store.sendResult(callbackId, String.valueOf(PageViewer.buildLoggedOnJson(store, store.accountStore)));
    }

    static void sendConnectionType(DMHTMLStore store, String type, String callbackId) {
        store.sendResult(callbackId, String.valueOf(PageViewer.buildConnectionJson(type)));
    }

    /**
     * Completes a single issue: an installed one is opened, a purchased one downloaded. Whether
     * the user may have one not purchased here is asked of the content server (IssueEntitlementTask).
     */
    static void completeIssuePurchase(DMHTMLStore store, Issue issue) {
        // Every state other than installed and notPurchased goes through completeBundlePurchase,
        // with the issue itself as the only issue in the list.
        if (issue.getIssueState().equals("installed")) {
            store.mainFrame.openIssueById(issue.getId());
        } else if (issue.getIssueState().equals("notPurchased")) {
            new IssueEntitlementTask(store, issue).execute();
        } else {
            completeBundlePurchase(store, issue, Collections.singletonList(issue));
        }
    }

    /**
     * Marks the issue and its child issues purchased. An issue without children is downloaded
     * (the DownloadManager runs one download at a time: a bundle's issues wait in the library).
     */
    static void completeBundlePurchase(DMHTMLStore store, Issue issue, Collection allIssues) {
        // The list is copied so the issue can be added; it then holds the children plus the issue.
        final List issues = new ArrayList(KioskFacade.getChildIssues(issue, allIssues));
        // This is taken before the issue is added, so it is true only when the issue has no
        // children in allIssues.
        final boolean single = issues.isEmpty();
        issues.add(issue);
        final List bought = new ArrayList();
        for (Object o : issues) {
            // Only issues still not purchased are passed to purchaseIssues; an empty list is
            // passed too.
            if (((Issue) o).getIssueState().equals("notPurchased")) {
                bought.add(o);
            }
        }
        store.kioskFacade.purchaseIssues(bought);
        final DownloadManager downloadManager = store.kioskFacade.getDownloadManager();
        final String state = issue.getIssueState();
        // && binds tighter than ||. A childless issue downloads when it is purchased, or when it
        // is marked downloading but the DownloadManager isn't downloading it.
        if (single && (state.equals("purchased") || state.equals("downloading") && !downloadManager.isDownloading(issue))) {
            downloadManager.download(issue);
        }
        // The page hears the new state even when no download starts.
        store.updateIssue(issue);
    }

    /**
     * Whether issues of this market can be sold here: the Android Market, when connected.
     */
    static boolean isMarketSupported(DMHTMLStore store, MarketType marketType) {
        // False while the Market is not connected, and false for a market type this app does not
        // know.
        return store.marketConnected && marketType.getMarket() == Market.GOOGLE_MARKET;
    }

    /**
     * Hands the JSON answer (or "" for none) to the page's callback.
     */
    void sendResult(String callbackId, String json) {
        // The callbackId becomes a quoted JavaScript string, and the json is inserted as is, so it
        // must be a valid JSON value. For example ("issueUpdated", "") loads
        // javascript:storeCallback("issueUpdated", null).
        webView.loadUrl("javascript:storeCallback(" + JSONObject.quote(callbackId) + ", "
                + (json.length() == 0 ? "null" : json) + ")");
    }

    void sendSettings(String callbackId) {
        sendResult(callbackId, String.valueOf(PageViewer.buildSettingsJson(this, mainFrame.hasIssueOpen())));
    }

    /**
     * Shows the offline state when there is no connection, and reloads the store page when the
     * connection is back.
     * 
     * @return true if the page was changed (offline state shown or page reloaded)
     */
    boolean checkConnection() {
        // The offline page is loaded once per loss of connection; later calls while offline return
        // true without reloading it.
        if (!ReaderUtils.isNetworkAvailable()) {
            if (!offline) {
                offline = true;
                webView.loadDataWithBaseURL(null, "<html><body><h3>"
                        + TextUtils.htmlEncode(getString(R.string.error_no_internet_connection))
                        + "</h3></body></html>", "text/html", "utf-8", null);
            }
            return true;
        }
        // Coming back online reloads the home page, so a caller must not load it again when true
        // is returned.
        if (offline) {
            offline = false;
            webView.loadUrl(homeUrl);
            return true;
        }
        return false;
    }

    /**
     * Pushes the issue's state to the page; for a child issue also the state of its parent.
     */
    void updateIssue(Issue issue) {
        Issue shown = issue;
        // A clone is changed so that the issue itself keeps the state installing for the rest of
        // the app.
        if (issue.getIssueState().equals("installing")) {
            // the page knows installing issues as downloading
            shown = issue.clone();
            shown.setIssueState("downloading");
        }
        sendResult("issueUpdated", String.valueOf(PageViewer.buildIssueJson(shown)));
        // The parent's state is pushed once the reloaded list arrives in ChildIssueStateCallback.
        if (issue.isChild()) {
            kioskFacade.loadIssues(false, true, new ChildIssueStateCallback(this, issue));
        }
    }

    public void onIssueRemoved(Issue issue) {
        updateIssue(issue);
    }

    public void onLoggedOut() {
        refresh();
    }

    /**
     * Reloads the store page.
     */
    public void refresh() {
        if (!checkConnection()) {
            webView.loadUrl(homeUrl);
        }
    }

    /**
     * The DownloadManager reports the state of the issue it downloads.
     */
    @Override
    public final void update(Observable observable, Object item) {
        // WebView calls must run on the UI thread. The item is cast to Issue, so the
        // DownloadManager must notify with an Issue.
        runOnUiThread(new StoreIssueUpdater(this, (Issue) item));
    }

    @Override
    public final void onRotationChanged(int orientation) {
        sendSettings("settingsChanged");
    }

    @Override
    public final void onNetworkChanged(NetworkInfo network) {
        checkConnection();
    }
}
