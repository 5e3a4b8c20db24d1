package com.telsator.reader.issue;

public interface ArticlePageListener {
    /**
     * Reports the current article and the article left, or -1 when none.
     */
    public void setArticlePage(int articleIndex, int previousArticleIndex);
}
