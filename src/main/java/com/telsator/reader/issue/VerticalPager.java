package com.telsator.reader.issue;

import android.view.View;
import android.view.ViewGroup;

import com.telsator.reader.gui.PageAdapter;
import com.telsator.reader.gui.VerticalViewHolder;
import com.telsator.reader.gui.ViewHolder;

import java.util.ArrayList;

/**
 * Pages the articles side by side (vertical navigation): the view of an article is a nested
 * {@link VerticalViewHolder} that pages its pages through a {@link HorizontalPager}. Only the
 * current article's holder is enabled; the events of the outer holder are handed on to the current
 * page of the nested one.
 */
public final class VerticalPager extends PageAdapter {
    /**
     * This is a raw list of Article; getView casts each element, so an element of any other type
     * fails there.
     */
    private ArrayList articles;
    private IssueNavigator navigator;
    private ArticlePageListener articlePageListener;
    private RefreshListener refreshListener;
    private PageOffsetListener pageOffsetListener;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public void setNavigator(IssueNavigator navigator) {
        this.navigator = navigator;
    }

    public void setArticlePageListener(ArticlePageListener articlePageListener) {
        this.articlePageListener = articlePageListener;
    }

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
     * Replaces the articles like {@link HorizontalPager#setPages(java.util.List)}.
     */
    public void setArticles(ArrayList articles) {
        // This is computed before the swap. Only replacing a non-empty list with a non-null one
        // counts as a refresh, so neither the first load nor clearing to null reaches the refresh
        // listener.
        boolean refreshed = getCount() > 0 && articles != null;
        // The invalidation goes out while the old list is still in place, and the change notice
        // goes out only once the new list is set.
        notifyDataSetInvalidated();
        this.articles = articles;
        notifyDataSetChanged();
        if (refreshed && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public int getCount() {
        return articles == null ? 0 : articles.size();
    }

    /**
     * Builds the holder of the article's visible pages. It starts disabled; onActivate enables it
     * when the article becomes the current one. A pending page of the current article is applied.
     */
    @Override
    public View getView(int position, ViewGroup parent) {
        // Each article gets its own pager, which carries the outer offset, click and long-click
        // listeners.
        HorizontalPager pages = new HorizontalPager();
        pages.setPageOffsetListener(pageOffsetListener);
        pages.setClickListener(clickListener);
        pages.setLongClickListener(longClickListener);
        pages.setPages(((Article)articles.get(position)).getVisiblePages());

        VerticalViewHolder holder = new VerticalViewHolder(parent.getContext(), null);
        // The holder stays disabled until onActivate, so only the current article's holder takes
        // input.
        holder.setEnabled(false);
        holder.setPreloadRange(1);
        holder.setAdapter(pages);
        // Only the article at the outer holder's current position takes the navigator's pending
        // scroll. The parent must be a ViewHolder or this cast fails.
        if (position == ((ViewHolder)parent).getCurrentPosition()) {
            navigator.applyPendingScroll(holder);
        }
        return holder;
    }

    /** Releases the article's pages and ends the nested holder's loader. */
    @Override
    public void onRecycle(int position, View view) {
        // The nested pager is emptied before its holder's loader is stopped.
        ViewHolder holder = (ViewHolder)view;
        ((HorizontalPager)holder.getAdapter()).setPages(null);
        holder.stopLoading();
    }

    @Override
    public void onShow(int position, View view) {
        ((ViewHolder)view).activateCurrentView();
    }

    @Override
    public void onUpdate(int position, View view) {
        ViewHolder holder = (ViewHolder)view;
        // The nested holder may have no current view yet, for example for an article without
        // visible pages; the notice is then skipped.
        if (holder.getCurrentView() != null) {
            holder.notifyCurrentViewUpdated();
        }
    }

    @Override
    public void onLeave(int position, View view) {
        ViewHolder holder = (ViewHolder)view;
        if (holder.getCurrentView() != null) {
            holder.notifyCurrentViewLeave();
        }
    }

    @Override
    public void onReset(int position, View view) {
        ViewHolder holder = (ViewHolder)view;
        if (holder.getCurrentView() != null) {
            holder.notifyCurrentViewReset();
        }
    }

    /**
     * Makes the article the current one: enables its holder, reports the article with the one
     * left, and activates its current page, which reports the page; then disables the holder left
     * and detaches its current page. A page still scrolled to is activated by its holder when the
     * scroll settles.
     */
    @Override
    public void onActivate(int position, View view, int leavingPosition, View leavingView) {
        ViewHolder holder = (ViewHolder)view;
        holder.setEnabled(true);
        // The article page listener must be set before any article is activated, because it is
        // called without a null check.
        articlePageListener.setArticlePage(position, leavingPosition);
        if (holder.getCurrentView() != null) {
            holder.refreshCurrentView();
        }
        // leavingView may be null; then nothing is disabled or detached.
        if (leavingView != null) {
            ViewHolder left = (ViewHolder)leavingView;
            // Only the left holder's current page is detached; its other pages are left as they
            // are.
            left.setEnabled(false);
            View page = left.getCurrentView();
            if (page != null) {
                ((HorizontalPager)left.getAdapter()).detach(left.getCurrentPosition(), page);
            }
        }
    }
}
