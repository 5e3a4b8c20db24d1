package com.telsator.reader.issue;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.telsator.reader.gui.PageScrollView;

/**
 * Tag of the view of an ImagePage: its scroll view, the content layer the items put their views on,
 * and the page bitmap.
 */
final class PageTag {
    /**
     * The fields have no accessors; code in the issue package reads and writes them directly.
     */
    PageScrollView scrollView;
    FrameLayout content;
    Bitmap bitmap;
}
