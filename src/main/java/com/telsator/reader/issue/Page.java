package com.telsator.reader.issue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of an article. The pagers build its view with createView and hand each holder event on to
 * it, always with the view that createView returned.
 */
public interface Page {

    /** Reads the page size from its image when magazine.xml does not give it. */
    public void loadSize();

    /**
     * The view returned here is the parent passed to every callback of this page. The pagers
     * require it to be a ViewGroup.
     */
    public View createView(Context context);

    /** The page scrolled into view. */
    public void onAttach(ViewGroup parent);

    /** The view is recycled; everything it holds is released. */
    public void onRelease(ViewGroup parent);

    /** Another page became the selected one. */
    public void onDetach(ViewGroup parent);

    /** The page became the selected one. */
    public void onResume(ViewGroup parent);

    /** The page is completely out of view. */
    public void onOutOfView(ViewGroup parent);

    /** Leaving the page started. */
    public void onLeave(ViewGroup parent);

    /** The holder snapped back to the page it was leaving. */
    public void onLeaveCancelled(ViewGroup parent);

    /**
     * Called with a new view each time the page is built, so the listener has to be set on that
     * view.
     */
    public void setLongClickListener(ViewGroup parent, View.OnLongClickListener listener);

    public void setScale(float x, float y);

    public void setClickListener(ViewGroup parent, View.OnClickListener listener);

    public int getHeight();

    public int getWidth();

    /** The thumbnail image of the page. */
    public String getName();
}
