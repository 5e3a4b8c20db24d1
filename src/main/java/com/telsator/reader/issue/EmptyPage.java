package com.telsator.reader.issue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telsator.digimagsolution.R;

/**
 * Placeholder used when an article has no alternate pages; it shows a fixed text view and ignores
 * all lifecycle and scale calls.
 */
public final class EmptyPage implements Page {

    /** Method required to satisfy Page interface. */
    @Override
    public void loadSize() {
        // Intentional Dummy implementation
    }

    @Override
    public View createView(Context context) {
        return View.inflate(context, R.layout.dm_textview, null);
    }

    @Override
    public void onAttach(ViewGroup parent) {
        // Intentional Dummy implementation
    }

    @Override
    public void onRelease(ViewGroup parent) {
        // Intentional Dummy implementation
    }

    @Override
    public void onDetach(ViewGroup parent) {
        // Intentional Dummy implementation
    }

    @Override
    public void onResume(ViewGroup parent) {
        // Intentional Dummy implementation
    }

    @Override
    public void onOutOfView(ViewGroup parent) {
        // Intentional Dummy implementation
    }

    @Override
    public void onLeave(ViewGroup parent) {
        // Intentional Dummy implementation
    }

    @Override
    public void onLeaveCancelled(ViewGroup parent) {
        // Intentional Dummy implementation
    }

    @Override
    public void setLongClickListener(ViewGroup parent, View.OnLongClickListener listener) {
        // Intentional Dummy implementation
    }

    @Override
    public void setScale(float x, float y) {
        // Intentional Dummy implementation
    }

    @Override
    public void setClickListener(ViewGroup parent, View.OnClickListener listener) {
        // Intentional Dummy implementation
    }

    /**
     * A zero size here makes ImagePage-style size checks treat the page as unknown.
     */
    @Override
    public int getHeight() {
        // Intentional Dummy implementation
        return 0;
    }

    @Override
    public int getWidth() {
    	// Intentional Dummy implementation
        return 0;
    }

    @Override
    public String getName() {
        // Intentional Dummy implementation
        return null;
    }

}
