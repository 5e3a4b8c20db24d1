/*
 * Redraws the library list whenever a spinner item is selected, by notifying the adapter. The
 * selected position and id are not passed on, and clearing the selection does nothing.
 */
package com.telsator.digimagkiosk;

import android.view.View;
import android.widget.AdapterView;

final class LibrarySpinnerListener implements AdapterView.OnItemSelectedListener {

    private DMLibrary library;

    LibrarySpinnerListener(DMLibrary library) {
        this.library = library;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        library.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {}

}
