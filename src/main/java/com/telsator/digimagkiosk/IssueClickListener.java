/*
 * Handles a tap on a library grid item by the state of the Issue in the view's tag. An installed
 * issue opens through MainFrame, and an issue whose download is running is paused. A purchased
 * issue, or a "downloading" one whose download is not running, is downloaded. A not-purchased
 * issue gets a preview dialog with its name and images. Other states, such as "installing", are
 * ignored.
 */
package com.telsator.digimagkiosk;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;
import com.telsator.digimagkiosk.kioskfacade.DownloadManager;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.digimagkiosk.sharedlibrary.IssuePreviewHandler;
import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;

/**
 * A tap on a library issue: an installed one opens in the reader, a purchased (or paused) one is
 * downloaded, a running download is paused, and one not purchased is previewed.
 */
final class IssueClickListener implements AdapterView.OnItemClickListener {

    private DMLibrary library;

    IssueClickListener(DMLibrary library) {
        this.library = library;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // LibraryAdapter.bindView stores the Issue as the tag, so every grid item carries one.
        final Issue issue = (Issue) view.getTag();
        final String state = issue.getIssueState();
        final DownloadManager downloadManager = KioskFacade.getInstance().getDownloadManager();
        if (state.equals("installed")) {
            MainFrame.getInstance().openIssueById(issue.getId());
        } else if (state.equals("downloading") && downloadManager.isDownloading(issue)) {
            downloadManager.pauseDownload();
        } else if (state.equals("purchased") || state.equals("downloading")) {
            downloadManager.download(issue);
        } else if (state.equals("notPurchased")) {
            final View preview = View.inflate(library, R.layout.issuepreview, null);
            ((TextView) preview.findViewById(R.id.issue)).setText(issue.getName());
            final Dialog dialog = new Dialog(library, R.style.Theme2_CustomDialog);
            dialog.setContentView(preview);
            // The close button only dismisses this dialog; nothing else is kept for it.
            preview.findViewById(R.id.closeBtnPreview).setOnClickListener(new PreviewCloseClickListener(dialog));
            final IssuePreviewHandler handler = new IssuePreviewHandler(library, preview, issue);
            handler.showImage("cover_");
            handler.showImage("preview_content_");
            dialog.show();
        }
    }
}
