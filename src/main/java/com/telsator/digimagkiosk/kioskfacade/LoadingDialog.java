/*
 * Singleton that keeps at most one progress dialog on the main frame. Showing while a dialog is
 * open does nothing, and dismissing clears the reference so the next show creates a fresh dialog;
 * every method synchronizes on the instance.
 */
package com.telsator.digimagkiosk.kioskfacade;

import android.app.ProgressDialog;

import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;
import com.telsator.sharedlibrary.Log;

public final class LoadingDialog {

    private static LoadingDialog instance = null;
    private ProgressDialog dialog;

    private LoadingDialog() {
        dialog = null;
    }

    public static synchronized LoadingDialog getInstance() {
        if (instance == null)
            instance = new LoadingDialog();
        return instance;
    }

    private synchronized void showDialog(String message) {
        Log.debug("DIALOG", "showing ProgressDialog");
        if (dialog == null)
            dialog = ProgressDialog.show(MainFrame.getInstance(), MainFrame.getInstance().getString(R.string.loading), message);
    }

    /**
     * Resolves a string resource id to the message text and shows it under the loading title.
     */
    public final synchronized void showDialog(int messageId) {
        showDialog(MainFrame.getInstance().getString(messageId));
    }

    public final synchronized void dismissDialog() {
        Log.debug("DIALOG", "dismissing ProgressDialog");
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
