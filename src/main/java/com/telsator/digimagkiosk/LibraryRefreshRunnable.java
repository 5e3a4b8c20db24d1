/*
 * Runnable that tells the library's adapter its data changed, so the list redraws when it runs.
 */
package com.telsator.digimagkiosk;

final class LibraryRefreshRunnable implements Runnable {

    private DMLibrary library;

    LibraryRefreshRunnable(DMLibrary library) {
        this.library = library;
    }

    @Override
    public final void run() {
        library.adapter.notifyDataSetChanged();
    }

}
