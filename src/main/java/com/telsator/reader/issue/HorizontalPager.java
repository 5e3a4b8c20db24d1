package com.telsator.reader.issue;

import android.view.View;
import android.view.ViewGroup;

import com.telsator.reader.gui.PageAdapter;

import java.util.List;

/**
 * Pages a list of pages: every visible page of the issue in one row (horizontal navigation), or
 * the pages of one article in the nested holder of a {@link VerticalPager}. Each holder event is
 * handed on to the Page it concerns.
 */
public final class HorizontalPager extends PageAdapter {
    /**
     * A list of Page; any other element fails the cast in getPage.
     */
    private List pages;
    private RefreshListener refreshListener;
    private PageOffsetListener pageOffsetListener;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    /** The page that onActivate resumed and that was not detached since, or -1. */
    private int activePosition = -1;

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPageOffsetListener(PageOffsetListener pageOffsetListener) {
        this.pageOffsetListener = pageOffsetListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Replaces the pages; null means none. The holder recycles its views while the old pages are
     * still in place. The refresh listener is told when pages that were shown are replaced by new
     * ones (a rotation, say); a first fill or a clear is no refresh.
     */
    public void setPages(List pages) {
        // Worked out before the list is replaced, since getCount still reads the old one. For
        // example, 4 pages replaced by a list of 4 is a refresh, 0 pages replaced by 4 is a first
        // fill, and 4 replaced by null is a clear.
        boolean refreshed = getCount() > 0 && pages != null;
        // The holder recycles while the old pages are in place, so onRecycle finds the Page that
        // built each view.
        notifyDataSetInvalidated();
        this.pages = pages;
        // Cleared so the first onActivate on the new pages resumes its page.
        activePosition = -1;
        notifyDataSetChanged();
        if (refreshed && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private Page getPage(int position) {
        return (Page)pages.get(position);
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        Page page = getPage(position);
        // createView must return a ViewGroup; every callback casts the view to one.
        ViewGroup view = (ViewGroup)page.createView(parent.getContext());
        page.setClickListener(view, clickListener);
        page.setLongClickListener(view, longClickListener);
        return view;
    }

    @Override
    public void onRecycle(int position, View view) {
        // A recycled active page must be resumed again on its next activate.
        if (position == activePosition) {
            activePosition = -1;
        }
        getPage(position).onRelease((ViewGroup)view);
    }

    @Override
    public void onShow(int position, View view) {
        getPage(position).onAttach((ViewGroup)view);
    }

    @Override
    public void onUpdate(int position, View view) {
        getPage(position).onOutOfView((ViewGroup)view);
    }

    @Override
    public void onLeave(int position, View view) {
        getPage(position).onLeave((ViewGroup)view);
    }

    @Override
    public void onReset(int position, View view) {
        getPage(position).onLeaveCancelled((ViewGroup)view);
    }

    /**
     * Resumes the new page unless it is resumed already (a nested holder can be activated both by
     * the article pager and by its own scroll), detaches the page left and reports the position.
     */
    @Override
    public void onActivate(int position, View view, int leavingPosition, View leavingView) {
        // When the position is already active, the page is not resumed twice, but a page left is
        // still detached.
        if (position != activePosition) {
            getPage(position).onResume((ViewGroup)view);
            activePosition = position;
        }
        // -1 means no page was left.
        if (leavingPosition != -1) {
            detach(leavingPosition, leavingView);
        }
        if (pageOffsetListener != null) {
            pageOffsetListener.setPageOffset(position);
        }
    }

    /** Detaches a page that was the selected one. */
    void detach(int position, View view) {
        // Any page can be detached; activePosition is cleared only when it was the active one.
        getPage(position).onDetach((ViewGroup)view);
        if (position == activePosition) {
            activePosition = -1;
        }
    }
}
