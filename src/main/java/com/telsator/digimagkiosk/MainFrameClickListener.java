/*
 * Click listener that returns the user to the reader through the main frame singleton, whatever
 * view was clicked.
 */
package com.telsator.digimagkiosk;

import android.view.View;

import com.telsator.mainframe.MainFrame;

final class MainFrameClickListener implements View.OnClickListener {

    /**
     * @see View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View view) {
        MainFrame.getInstance().returnToReader();
    }
    
}
