package com.telsator.reader.issue;

import android.view.View;
import android.view.ViewGroup;

import com.telsator.settings.AppSettings;
import com.telsator.mainframe.MainFrame;
import com.telsator.reader.gui.PageAdapter;
import com.telsator.reader.gui.VerticalViewHolder;
import com.telsator.reader.gui.ViewHolder;
import com.telsator.sharedlibrary.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The IssueNavigator is responsible for managing navigation in the issue. It supports both
 * vertical and horizontal navigation.
 * All index and positions in this class are zero based.
 * The <em>pageOffset</em> is index relative to the article only, while <em>PagePosition</em> is
 * relative to the entire issue, in horizontal mode.
 *
 */
public final class IssueNavigator
        implements PageOffsetListener,
                   ArticlePageListener,
                   RefreshListener {

    private ViewHolder viewHolder;
    private int pageOffset = -1; //index of the page in the article only
    private int previousArticleIndex = -1; //previous article index, reported to the listener
    private int articleIndex = -1; //index of the current article when paging.
    private final boolean horizontalNavigation;
    private final PageAdapter pager;
    private final ArrayList articles = new ArrayList();
    private SelectionListener listener;
    private String engineVersion = "";
    private boolean smoothScroll;
    private String title;

    /**
     * False when the page dimensions were derived for long pages or from a single layout;
     * fit width is then always used for scaling.
     */
    private boolean proportional = true;

    /** Width of the horizontal pages. */
    private int firstWidth = -1;
    /** Height of the horizontal pages. */
    private int firstHeight = -1;
    /** Width of the vertical pages. */
    private int secondWidth = -1;
    /** Height of the vertical pages. */
    private int secondHeight = -1;

    /** Used to hold the differences during delta navigation. */
    private int navArticle = -1;
    /** Used to hold the differences during delta navigation. */
    private int navPage = -1;

    /**
     * Scrolling to a position can only be done once the views have been really set in the
     * {@link #viewHolder}. The pending position will be restored on the next
     * {@link #reloadPages()} call.
     */
    private int pendingArticle = -1;
    /** Destination page in the <i>article</i> to be scrolled to after loading.
     * Relative to the {@link #pendingArticle}.
     */
    private int pendingOffset = -1;

    /**
     * Reads the navigation mode once; the pager type is fixed for the life of this navigator, so
     * the casts to HorizontalPager or VerticalPager elsewhere rely on this flag.
     */
    public IssueNavigator() {
        horizontalNavigation = AppSettings.getBoolean("Navigation.Horizontal page navigation",
                                             false);
        if (horizontalNavigation) {
            HorizontalPager pager = new HorizontalPager();
            this.pager = pager;
            pager.setRefreshListener(this);
            pager.setPageOffsetListener(this);
        } else {
            VerticalPager pager = new VerticalPager();
            this.pager = pager;
            // Only the vertical pager reports article and page separately, so only it gets the
            // navigator and the article page listener.
            pager.setNavigator(this);
            pager.setArticlePageListener(this);
            pager.setRefreshListener(this);
            pager.setPageOffsetListener(this);
        }
    }

    /** Parses the value; the result is not used. */
    public static void checkInt(String str) {
        parseOrNegative(str);
    }

    /**
     * Parses a string into an integer. When it cannot be parsed, -1 is returned
     * @param xmlValue the value to parse
     * @return the parsed value, or -1 if invalid
     */
    private static int parseOrNegative(String xmlValue) {
        // Null or non-numeric input also yields -1, since Integer.parseInt throws
        // NumberFormatException for null.
        int result = -1;
        try {
            result = Integer.parseInt(xmlValue);
        } catch (NumberFormatException ex) {
            //we leave result at -1
        }
        return result;
    }

    public void attachViewHolder(ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        // Keeps one neighbouring item loaded on each side of the current one.
        viewHolder.setPreloadRange(1);
        viewHolder.setAdapter(pager);
    }

    /** Returns the page if the article has it, otherwise 0. */
    public int clampPage(int article, int page) {
        // Throws if article is out of range; an unknown page falls back to the first page of the
        // article rather than failing.
        Article myArticle = (Article)articles.get(article);
        List pages = myArticle.getVisiblePages();
        return page >= pages.size() ? 0 : page;
    }

    /**
     * Find an article that matches the given intent.
     *
     * @param intent The intent to look for
     * @return Index of the article with this intent
     */
    public int findIntentIndex(String intent) {
        int idx = 0;
        for (Iterator iterator = articles.iterator(); iterator.hasNext(); idx++) {
            Article article = (Article)iterator.next();
            Log.debug("Reader", "Intent: " + article.getIntent());
            // Matching ignores case; an article without an intent is no match.
            if (intent.equalsIgnoreCase(article.getIntent())) {
                return idx;
            }
        }

        return -1;
    }

    public int findArticleIndex(int number) {
        int size = articles.size();
        for (int i = 0; i < size; i++) {
            Article article = (Article)articles.get(i);
            if (article.getNumber() == number) {
                return i;
            }
        }
        return -1;
    }

    public void refresh() {
        reloadPages();
    }

    @Override
    public void onRefresh() {
        if (listener != null) {
            listener.onSelectionCleared();
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        if (horizontalNavigation) {
            ((HorizontalPager)pager).setClickListener(listener);
        } else {
            ((VerticalPager)pager).setClickListener(listener);
        }
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        if (horizontalNavigation) {
            ((HorizontalPager)pager).setLongClickListener(listener);
        } else {
            ((VerticalPager)pager).setLongClickListener(listener);
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void applyPendingScroll(VerticalViewHolder viewHolder) {
        // Set by scrollToPage when the vertical article view was not cached yet; cleared after use
        // so the offset is applied once.
        if (pendingOffset != -1) {
            viewHolder.setSelectedPosition(pendingOffset, smoothScroll);
            pendingOffset = -1;
        }
    }

    public View getCurrentView() {
        // In vertical mode the current item is itself a nested holder of pages, so the content
        // layer is one level deeper.
        return horizontalNavigation
                ? ImagePage.getContentLayer((ViewGroup)viewHolder.getCurrentView())
                : ImagePage.getContentLayer((ViewGroup)((ViewHolder)viewHolder.getCurrentView())
                        .getCurrentView());
    }

    public Article getArticle(int index) {
        return (Article)articles.get(index);
    }

    public Page getFirstPage() {
        Article firstArticle = (Article)articles.get(0);
        List pages = firstArticle.getVisiblePages();
        return (Page)pages.get(0);

    }

    public void goToPage(int articleIndex, int pageOffset) {
        scrollToPage(articleIndex, pageOffset, false);
    }

    /**
     * Updates the current article and page offset after the pager changed page.
     * In horizontal mode the given value is the page position in the entire issue.
     */
    @Override
    public void setPageOffset(int pageOffset) {
        // Kept so the listener can be told which page was shown before this change.
        int oldPage = this.pageOffset;
        // A pager callback ends any delta navigation, so the next nextPage or previousPage starts
        // again from the real position.
        navArticle = -1;
        navPage = -1;
        if (horizontalNavigation) {
            this.previousArticleIndex = this.articleIndex;
            int pagerPosition = 0;
            int i = 0;
            // Walks cumulative page counts to find the article holding the issue-wide position.
            // Example: counts 3, 2, 4 and position 4 give article 1, offset 4 - (5 - 2) = 1. A
            // position past the end leaves articleIndex and pageOffset unchanged.
            for (int len = articles.size(); i < len; i++) {
                pagerPosition += ((Article)articles.get(i)).getPageCount();
                if (pageOffset < pagerPosition) {
                    articleIndex = i;
                    this.pageOffset = pageOffset - (pagerPosition -
                            ((Article)articles.get(i))
                                    .getPageCount()); //Set index of page in article
                    break;
                }
            }
        } else {
            this.pageOffset = pageOffset;
            // previousArticleIndex is -1 unless setArticlePage ran before this call; then it holds what
            // setArticlePage set.
            if (this.previousArticleIndex == -1) {
                this.previousArticleIndex = this.articleIndex;
            }
        }
        if (listener != null) {
            listener.onSelectionChanged(articleIndex, previousArticleIndex, oldPage);
        }
        if (!horizontalNavigation) {
            // Reset after each report so the next change falls back to the article index unless
            // setArticlePage runs again.
            this.previousArticleIndex = -1;
        }
    }

    @Override
    public void setArticlePage(int articleIndex, int previousArticleIndex) {
        this.articleIndex = articleIndex;
        this.previousArticleIndex = previousArticleIndex;
    }

    /**
     * Scroll to the given page of the given article.
     *
     * @param articleIndex the article to scroll to
     * @param articlePageIndex the page to scroll to
     * @param smoothScrolling Use smooth scrolling or not
     */
    private void scrollToPage(int articleIndex, int articlePageIndex, boolean smoothScrolling) {
        // Before the pager has pages the target is stored and replayed by reloadPages.
        if (isReady()) {
            if (horizontalNavigation) {
                //Horizontal navigation->input ArticleIndices,ArticlePageIndices converted on fly
                //to pagePositions; The PageOffsetListener callback will populate correct fields
                int pagePosition = 0;
                // An invalid article index scrolls to position 0, and an invalid page index
                // scrolls to the first page of the article.
                if (articleIndex < articles.size()) {
                    for (int i = 0; i < articleIndex; i++) {
                        pagePosition += ((Article)articles.get(i)).getVisiblePages().size();
                    }
                    if (((Article)articles.get(articleIndex)).getVisiblePages().size() >
                            articlePageIndex) {
                        pagePosition += articlePageIndex;
                    }
                } else {
                    Log.debug("Issue", "Invalid articleIndex for this message, default to first article");
                }
                Log.debug("Issue", "getPagePosition(" + articleIndex + ", " + articlePageIndex + ") = " +
                        pagePosition);
                viewHolder.setSelectedPosition(pagePosition, smoothScrolling);
            } else {
                viewHolder.setSelectedPosition(articleIndex, smoothScrolling);
                //If current page is cached:
                VerticalViewHolder currentView =
                        (VerticalViewHolder)viewHolder.getCurrentView();
                // The nested article view may not exist yet; its page offset is then kept for
                // applyPendingScroll.
                if (currentView != null) {
                    currentView.setSelectedPosition(articlePageIndex, smoothScrolling);
                } else {
                    pendingOffset = articlePageIndex;
                    smoothScroll = smoothScrolling;
                }
            }
        } else {
            pendingArticle = articleIndex;
            pendingOffset = articlePageIndex;
            smoothScroll = smoothScrolling;
        }
    }

    public void setFirstWidth(String size) {
        firstWidth = parseOrNegative(size);
    }

    public void setFirstHeight(String size) {
        firstHeight = parseOrNegative(size);
    }

    public void setSecondWidth(String size) {
        secondWidth = parseOrNegative(size);
    }

    public void setSecondHeight(String size) {
        secondHeight = parseOrNegative(size);
    }

    public int getArticleIndex() {
        return articleIndex;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public Article getCurrentArticle() {
        return (Article)articles.get(articleIndex);
    }

    public int getArticleCount() {
        return articles.size();
    }

    public ArrayList getArticles() {
          return articles;
    }

    public ArrayList getIntentNames() {
        ArrayList result = new ArrayList();
        for (Iterator iterator = articles.iterator(); iterator.hasNext();) {
            Article article = (Article)iterator.next();
            // Empty titles are skipped and duplicates are kept once, in first-seen order.
            if (article.getTitle().length() > 0 &&
                !result.contains(article.getTitle()))
            {
                result.add(article.getTitle());
            }
        }

        return result;
    }

    /**
     * Hands the current pages to the pager and restores the pending and the saved
     * scroll position.
     */
    public void reloadPages() {
        // Saved before the pager reload because callbacks during setPages or setArticles may
        // change the current position.
        final int savedArticleIndex = this.articleIndex;
        final int savedPageOffset = this.pageOffset;

        if (horizontalNavigation) {
            ArrayList pages = new ArrayList();
            for (Iterator iterator = articles.iterator(); iterator.hasNext();) {
                Article article = (Article)iterator.next();
                pages.addAll(article.getVisiblePages());
            }
            ((HorizontalPager)pager).setPages(pages);
        } else {
            ((VerticalPager)pager).setArticles(articles);
        }

        // A pending scroll is the newer request, so the saved position is restored only when
        // there is none.
        if (pendingArticle != -1) {
            //If there's a pending scroll position, scroll to it. It is cleared first, as the
            //scroll keeps the page pending again while the article's view does not exist yet.
            final int article = pendingArticle;
            final int offset = pendingOffset;
            pendingArticle = -1;
            pendingOffset = -1;
            scrollToPage(article, offset, smoothScroll);
        } else if (savedArticleIndex != -1) {
            // Restore the saved position, falling back to the first page of the article
            // when the page no longer exists
            goToPage(savedArticleIndex, clampPage(savedArticleIndex, savedPageOffset));
        }
    }

    public boolean isReady() {
        return !pager.isEmpty();
    }

    /**
     * Computes the scale factors of all pages from the page dimensions (from magazine.xml or
     * derived from the first article) and the display size.
     * Modes: 0 is fit width, 1 is fit screen, 2 is disproportionate fit screen.
     */
      public void computeScale(int requestedMode) {
          // All four sizes must be valid; one missing or unparseable value makes the dimensions be
          // derived from the first article, which must exist.
          if (firstHeight != -1 && firstWidth != -1 &&
              secondWidth != -1 &&
              secondHeight != -1) {
              Log.debug("Issue", "Using dimensions from magazine.xml for scaling.");
          } else {
              Log.debug("Issue", "Using derive method for scaling for the dimensions are not in " +
                      "magazine.xml.");
              Page firstPage = null;
              Page firstAlternatePage = null;
              if (((Article)articles.get(0)).getPages().size() > 0) {
                  firstPage = (Page)((Article)articles.get(0)).getPages().get(0);
              }
              if (((Article)articles.get(0)).getAlternatePages().size() > 0) {
                  firstAlternatePage = (Page)((Article)articles.get(0)).getAlternatePages().get(0);
              }
              if (firstPage != null && firstAlternatePage != null) {
                  if (firstPage.getWidth() == 0 || firstPage.getHeight() == 0) {
                      firstPage.loadSize();
                  }
                  if (firstAlternatePage.getWidth() == 0 || firstAlternatePage.getHeight() == 0) {
                      firstAlternatePage.loadSize();
                  }

                  // A first page taller than the alternate page is wide counts as a long page:
                  // both layouts then take their sizes from the page widths, and fit width is
                  // forced.
                  if (firstPage.getHeight() > firstAlternatePage.getWidth()) {
                      Log.debug("Issue", "using long page..");
                      secondWidth = firstHeight = firstAlternatePage.getWidth();
                      secondHeight = firstWidth = firstPage.getWidth();
                      proportional = false;
                  } else {
                      Log.debug("Issue", "not a long page..");
                      secondWidth = firstAlternatePage.getWidth();
                      secondHeight = firstAlternatePage.getHeight();
                      firstWidth = firstPage.getWidth();
                      firstHeight = firstPage.getHeight();
                      proportional = true;
                  }
              } else if (firstPage != null) {
                  if (firstPage.getWidth() == 0 || firstPage.getHeight() == 0) {
                      firstPage.loadSize();
                  }
                  // With one layout only, the other is taken as the same page rotated, with width
                  // and height swapped.
                  secondWidth = firstHeight = firstPage.getHeight();
                  secondHeight = firstWidth = firstPage.getWidth();
                  proportional = false;
              } else if (firstAlternatePage != null) {
                  if (firstAlternatePage.getWidth() == 0 || firstAlternatePage.getHeight() == 0) {
                      firstAlternatePage.loadSize();
                  }
                  secondWidth = firstHeight = firstAlternatePage.getWidth();
                  secondHeight = firstWidth = firstAlternatePage.getHeight();
                  proportional = false;
              }
          }

          Log.debug("Issue", "requested scalingmode: " + (requestedMode == 1 ?
                  "FIT_SCREEN" : (requestedMode == 0 ?
                          "FIT_WIDTH" : "DISPROPORTIONATE_FIT_SCREEN")));
          //Non-proportional layouts always use fit width
          if (!proportional) {
              requestedMode = 0;
          }
          Log.debug("Issue", "actual scalingmode: " + (requestedMode == 1 ?
                  "FIT_SCREEN" : (requestedMode == 0 ?
                          "FIT_WIDTH" : "DISPROPORTIONATE_FIT_SCREEN")));

          ScaleFactors scalefactors = new ScaleFactors();
          Map displaysize = MainFrame.getInstance().getDisplayMetrics();
          int displayWidth = (Integer)displaysize.get("width");
          int displayHeight = (Integer)displaysize.get("height") ;
          int tmp = 0;
          //Use the longest side as width and the shortest side as height
          if (displayWidth < displayHeight) {
              Log.debug("Issue", "Portrait mode detected...");
              tmp = displayWidth;
              displayWidth = displayHeight;
              displayHeight = tmp;
          }


          int statusbarHeight = MainFrame.getInstance().getStatusBarHeight();

          //Adjust scale factors based on requested mode and device capabilities
          if (requestedMode == 0) {
              // Fit width only scales down; pages narrower than the display keep the default
              // factors of ScaleFactors.
              if (firstWidth > displayWidth) {
                  scalefactors.horizontalX = scalefactors.horizontalY =
                          ((float)displayWidth) / firstWidth;
              }
              if (secondWidth > displayHeight) {
                  scalefactors.verticalX = scalefactors.verticalY =
                  ((float)displayHeight) / secondWidth;
              }
          } else if (requestedMode == 1) {
              scalefactors.horizontalX =
                      Math.min(Math.min(((float)displayWidth) / firstWidth, 1f),
                      Math.min(((float)(displayHeight - statusbarHeight)) / firstHeight, 1f));
              scalefactors.horizontalY = scalefactors.horizontalX;

              //Fit to screen, only downscaling
              scalefactors.verticalX = scalefactors.verticalY =
                      Math.min(Math.min(((float)displayHeight) / secondWidth, 1f),
                      Math.min(((float)(displayWidth - statusbarHeight)) / secondHeight, 1f));

          } else if (requestedMode == 2) {
              //The scale factors may differ per axis
              scalefactors.horizontalX =
                      ((float)displayWidth) /
                      firstWidth;
              scalefactors.horizontalY =
                      ((float)displayHeight - statusbarHeight) /
                      firstHeight;
              scalefactors.verticalX =
                      ((float)displayHeight) /
                      secondWidth;
              scalefactors.verticalY =
                      ((float)displayWidth - statusbarHeight) /
                      secondHeight;
          }

          Log.debug("Issue",
                "calculated scale (horizontalX,Y:verticalX,Y): " + scalefactors.horizontalX + "," +
                scalefactors.horizontalY + ":" + scalefactors.verticalX + "," + scalefactors.verticalY);
          Log.debug("Issue",
                "Horizontal: " + firstWidth + "x" + firstHeight + "-->" +
                scalefactors.horizontalX * firstWidth + "x" + scalefactors.horizontalY * firstHeight);
          Log.debug("Issue",
                "Vertical: " + secondWidth + "x" + secondHeight + "-->" + scalefactors.verticalX * secondWidth + "x" +
                scalefactors.verticalY * secondHeight);

          Article article;
          Page page;
          for (Iterator iterator = articles.iterator(); iterator.hasNext();) {
              article = (Article)iterator.next();
              // setScale runs in the loop update, after each page is fetched. It multiplies the
              // stored size, so calling computeScale twice compounds the scale.
              for (Iterator pageit = article.getPages().iterator(); pageit.hasNext(); page.setScale(scalefactors.horizontalX, scalefactors.horizontalY)) {
                  page = (Page)pageit.next();
              }

              for (Iterator pageit = article.getAlternatePages().iterator(); pageit.hasNext();  page.setScale(scalefactors.verticalX, scalefactors.verticalY)) {
                  page = (Page)pageit.next();
              }

          }
      }

    /** Removes the pages from the pager and clears the articles, and the position in them. */
    public void clear() {
        clearPages();
        articles.clear();
        articleIndex = -1;
        pageOffset = -1;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void nextArticle() {
        int articleIndex = navArticle == -1 ? this.articleIndex + 1 : navArticle + 1;
        if (articleIndex < articles.size()) {
            navArticle = articleIndex;
            navPage = 0;
            scrollToPage(articleIndex, 0, true);
        }
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    /**
     * Removes the pages from the pager.
     */
    public void clearPages() {
        if (horizontalNavigation) {
            ((HorizontalPager)pager).setPages(null);
        } else {
            ((VerticalPager)pager).setArticles(null);
        }
    }

    public void previousArticle() {
        int articleIndex = navArticle == -1 ? this.articleIndex - 1 : navArticle - 1;
        if (articleIndex >= 0) {
            navArticle = articleIndex;
            navPage = 0;
            scrollToPage(articleIndex, 0, true);
        }
    }

    /**
     * Go to next page, the part of an article, or if there are no
     * more pages in the current article, the first page of the
     * next article.
     */
    public void nextPage() {
        int articleIndex = navArticle == -1 ? this.articleIndex : navArticle;
        int pageOffset = navPage == -1 ? this.pageOffset + 1 : navPage + 1;
        if (pageOffset >= ((Article)articles.get(articleIndex)).getPageCount()) {
            articleIndex++;
            if (articleIndex >= articles.size()) {
                return;
            }
            pageOffset = 0; //First page in next article
        }

        navArticle = articleIndex;
        navPage = pageOffset;
        scrollToPage(articleIndex, pageOffset, true);
    }

    /**
     * Go to the previous page, that is the previous part in
     * the current article, or if there is no previous part in
     * the current article, to the last part of the previous article.
     */
    public void previousPage() {
        int articleIndex = navArticle == -1 ? this.articleIndex : navArticle;
        int pageOffset = navPage == -1 ? this.pageOffset - 1 : navPage - 1;
        if (pageOffset < 0) {
            articleIndex--;
            if (articleIndex < 0) {
                return;
            }
            pageOffset = getArticle(articleIndex).getPageCount() - 1;
        }
        navArticle = articleIndex;
        navPage = pageOffset;
        scrollToPage(articleIndex, pageOffset, true);
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    public String getTitle() {
        return title;
    }

}
