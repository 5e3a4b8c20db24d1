/*
 * Dismisses the given dialog on click; IssueClickListener puts it on a preview's close button.
 */
package com.telsator.digimagkiosk;

import android.app.Dialog;
import android.view.View;

final class PreviewCloseClickListener implements View.OnClickListener {

    private Dialog dialog;

    PreviewCloseClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
