/*
 * Click listener that opens a new login dialog, passing the main frame singleton as both
 * constructor arguments, whatever view was clicked.
 */
package com.telsator.digimagkiosk;

import android.view.View;

import com.telsator.digimagkiosk.login.LoginDialog;
import com.telsator.mainframe.MainFrame;

final class PurchaseDialogClickListener implements View.OnClickListener {

    @Override
    public final void onClick(final View view) {
        // show the login dialog
        new LoginDialog(MainFrame.getInstance(), MainFrame.getInstance()).show();
    }

}
