/*
 * Shows one image file as a page and drives its LayoutItem elements. createView loads the bitmap
 * at the current scale and builds root, scroll pane, viewport and content layer. It stores them in
 * a PageTag on the root. Every later callback reads that tag from the parent it is given, so it
 * must get the view that createView returned, before onRelease clears the tag. Each lifecycle
 * callback forwards to the matching hook of every element, passing the content layer. setScale
 * should come before createView, since it sets the factors used to load the bitmap and rescales
 * the stored size.
 */
package com.telsator.reader.issue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.telsator.reader.ReaderUtils;
import com.telsator.reader.dmobjects.LayoutItem;
import com.telsator.reader.gui.PageScrollView;
import com.telsator.sharedlibrary.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public final class ImagePage implements Page {
    private int height;
    private int width;
    private String name;
    private String imagePath;
    // The scale factor used by this page, as set in setScale().
    private float scaleX = 1, scaleY = 1;
    /**
     * Holds LayoutItem objects; filled from outside through getElements.
     */
    private ArrayList elements = new ArrayList();

    static {
        new DecimalFormat("0");
    }

    @Override
    public View createView(Context context) {
        Log.debug("Page", "paint()");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(lp);

        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                                RelativeLayout.TRUE);
        PageScrollView scrollPane = new PageScrollView(context);
        scrollPane.setLayoutParams(relLayoutParams);
        scrollPane.setVerticalFadingEdgeEnabled(false);
        rl.addView(scrollPane);

        // Scale the bitmap
        Bitmap scaledbm = ReaderUtils.loadScaledBitmap(imagePath, scaleX, scaleY);
        //If we don't know the original page dimensions, use scaled dimensions.
        if (width == 0 || height == 0) {
            // Only when a dimension is unknown; otherwise the stored size, already scaled by
            // setScale, is kept even if the bitmap differs.
            width = scaledbm.getWidth();
            height = scaledbm.getHeight();
        }

        // The viewport and content layer share the same size, e.g. 1000x1400 scaled by 0.5 gives
        // 500x700, which is what the scroll pane scrolls over.
        final FrameLayout.LayoutParams viewportparams =
                new FrameLayout.LayoutParams(width, // new width
                                             height); // new height
        final FrameLayout viewport =
                new FrameLayout(context);
        viewport.setLayoutParams(viewportparams);
        scrollPane.addView(viewport);

        final FrameLayout.LayoutParams lparams =
                new FrameLayout.LayoutParams(width, // new width
                                             height); // new height
        final FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(lparams);
        // The bitmap is the background, so element views added to this layer draw on top of it.
        layout.setBackgroundDrawable(new BitmapDrawable(scaledbm));
        viewport.addView(layout);

        // Stored in the tag of the RelativeLayout are the scrollview, the contentview
        // and the bitmap.
        PageTag tag = new PageTag();
        tag.scrollView = scrollPane;
        tag.content = layout;
        tag.bitmap = scaledbm;
        rl.setTag(tag);

        // Elements get onPageLoad only after the content layer is in the hierarchy.
        for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
            ((LayoutItem)iterator.next()).onPageLoad(layout);
        }
        return rl;
    }

    public static ViewGroup getContentLayer(ViewGroup parent) {
        // Requires a view built by createView and not yet released; after onRelease the tag is
        // null.
        return ((PageTag)parent.getTag()).content;
    }

    @Override
    public void onAttach(ViewGroup parent) {
        // onAttach maps to each element's onPageStart, while onResume below maps to onPageAttach.
        FrameLayout layout = ((PageTag)parent.getTag()).content;
        for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
            ((LayoutItem)iterator.next()).onPageStart(layout);
        }
    }

    @Override
    public void onResume(ViewGroup parent) {
        FrameLayout layout = ((PageTag)parent.getTag()).content;
        for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
            ((LayoutItem)iterator.next()).onPageAttach(layout);
        }
    }

    @Override
    public void onLeaveCancelled(ViewGroup parent) {
        FrameLayout layout = ((PageTag)parent.getTag()).content;
        for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
            ((LayoutItem)iterator.next()).onPageLeaveCancelled(layout);
        }
    }

    @Override
    public void onRelease(ViewGroup parent) {
        PageTag tag = (PageTag)parent.getTag();
        FrameLayout layout = tag.content;
        // Elements are notified while the content layer still exists.
        for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
            ((LayoutItem)iterator.next()).onPageRecycled(layout);
        }
        // The background is dropped before the bitmap is recycled, so the view no longer refers to
        // the freed pixels.
        layout.setBackgroundDrawable(null);
        tag.bitmap.recycle();
        tag.bitmap = null;
        tag.content = null;
        tag.scrollView = null;
        // Clearing the tag means any later callback on this parent cannot find the content.
        parent.setTag(null);
    }

    @Override
    public void onDetach(ViewGroup parent) {
        PageTag tag = (PageTag)parent.getTag();
        FrameLayout layout = tag.content;
        ScrollView scrollpane = tag.scrollView;
        for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
            ((LayoutItem)iterator.next()).onPageDetach(layout);
        }
        // Removes the element views from the content layer and returns the scroll pane to the top.
        // The bitmap background stays until onRelease.
        layout.removeAllViews();
        scrollpane.scrollTo(0, 0);
    }

    @Override
    public void onLeave(ViewGroup parent) {
        FrameLayout layout = ((PageTag)parent.getTag()).content;
        for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
            ((LayoutItem)iterator.next()).onPageLeave(layout);
        }
    }

    @Override
    public void onOutOfView(ViewGroup parent) {
        if (elements != null) {
            FrameLayout layout = ((PageTag)parent.getTag()).content;
            for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
                ((LayoutItem)iterator.next()).onPageBlur(layout);
            }
        }
    }

    @Override
    public void setClickListener(ViewGroup parent, View.OnClickListener listener) {
        FrameLayout layout = ((PageTag)parent.getTag()).content;
        // Listeners go on the content layer, not the root, so taps outside the image area are not
        // caught.
        layout.setOnClickListener(listener);
    }

    @Override
    public void setLongClickListener(ViewGroup parent, View.OnLongClickListener listener) {
        FrameLayout layout = ((PageTag)parent.getTag()).content;
        layout.setOnLongClickListener(listener);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void loadSize() {
        // Loads at scale 1 only to read the natural size. The bitmap is freed at once, and any
        // previously scaled size is overwritten.
        Bitmap bm = ReaderUtils.loadScaledBitmap(imagePath, 1f, 1f);
        width = bm.getWidth();
        height = bm.getHeight();
        bm.recycle();
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        // Multiplies the current size and truncates, so repeated calls compound. For example, 1000
        // becomes 500 at 0.5, then 250 at a second 0.5. A scale of 0.333 turns 1000 into 333.
        this.width = (int)(this.width * scaleX);
        this.height = (int)(this.height * scaleY);
        Iterator iterator = elements.iterator();
        while (iterator.hasNext()) {
            LayoutItem layoutItem = (LayoutItem)iterator.next();
            layoutItem.scale(scaleX, scaleY);
        }
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Returns the live list, so callers can add elements.
     */
    public ArrayList getElements() {
        return elements;
    }

}
