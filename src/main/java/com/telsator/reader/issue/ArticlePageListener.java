package com.telsator.reader.issue;

public interface ArticlePageListener {
    /**
     * Reports article and page as separate indices.
     */
    public void setArticlePage(int articleIndex, int pageIndex);
}
