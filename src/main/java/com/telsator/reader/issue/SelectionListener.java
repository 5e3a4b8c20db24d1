package com.telsator.reader.issue;

public interface SelectionListener {

    /**
     * previousArticleIndex and previousPageOffset give the page shown before the change.
     */
    public void onSelectionChanged(int articleIndex, int previousArticleIndex, int previousPageOffset);

    public void onSelectionCleared();

}
