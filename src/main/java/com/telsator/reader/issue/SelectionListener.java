package com.telsator.reader.issue;

public interface SelectionListener {

    /**
     * pageOffset is the page shown before the change.
     */
    public void onSelectionChanged(int articleIndex, int pageIndex, int pageOffset);

    public void onSelectionCleared();

}
