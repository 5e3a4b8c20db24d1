/*
 * Holds one article's metadata and its two page lists: the regular pages, and the alternate pages
 * used in portrait. Which list getPage, getVisiblePages and getPageCount use is decided on every
 * call from ReaderActivity's display mode, so the answer can change between calls. In portrait
 * with no alternate pages, one lazily created EmptyPage stands in. Annotations are kept in a list
 * that is created on the first add.
 */
package com.telsator.reader.issue;

import android.content.res.Configuration;

import com.telsator.reader.ReaderActivity;

import java.util.ArrayList;
import java.util.List;

public final class Article {

    private String title;
    private String category;
    private String intent;
    private String shortTitle;
    private int number;
    /**
     * Used outside portrait; getFirstPage always reads from this list, whatever the orientation.
     */
    private List pages = new ArrayList();
    private List alternatePages = new ArrayList();
    /**
     * Created on first use and then reused, so every portrait request without alternate pages gets
     * the same instance.
     */
    private EmptyPage emptyPage;
    /**
     * Null until addAnnotation is first called.
     */
    private List annotations;

    private EmptyPage getOrCreatePlaceholder() {
        if (emptyPage==null) {
            emptyPage = new EmptyPage();
        }
        return emptyPage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Portrait orientation selects the alternate layout; with none, a shared placeholder page is
     * returned for any index.
     */
    public Page getPage(int index) {
        int orientation = ReaderActivity.getInstance().getDisplayMode();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (alternatePages.size() > 0) {
                return (Page)alternatePages.get(index);
            } else {
                // The placeholder is returned for any index, even one past the single visible
                // page.
                return getOrCreatePlaceholder();
            }
        } else {
            // An index outside the list throws IndexOutOfBoundsException.
            return (Page)pages.get(index);
        }
    }

    public List getPages() {
        return pages;
    }

    public List getVisiblePages() {
        int orientation = ReaderActivity.getInstance().getDisplayMode();
        List pages;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (alternatePages.size() > 0) {
                pages = alternatePages;
            } else {
                // A fresh one-element list is built on each call, so getPageCount gives 1 here.
                // The other branches return the live internal lists.
                pages = new ArrayList();
                pages.add(getOrCreatePlaceholder());
            }
        } else {
            pages = this.pages;
        }
        return pages;
    }

    public List getAlternatePages() {
        return alternatePages;
    }

    public String getTitle() {
        return title;
    }

    public int getNumber() {
        return number;
    }

    public int getPageCount() {
        // For example, portrait with 3 alternate pages gives 3, portrait with none gives 1, and
        // landscape gives the size of the regular list.
        return getVisiblePages().size();
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public void addAnnotation(Annotation annotation) {
        if (annotations == null) {
            annotations = new ArrayList();
        }
        annotations.add(annotation);
    }

    public Page getFirstPage() {
        // Throws if the article has no regular pages.
        return (Page)pages.get(0);
    }

}
