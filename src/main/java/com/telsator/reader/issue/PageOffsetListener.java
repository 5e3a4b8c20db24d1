/*
 * Callback through which a pager reports the page it has reached.
 */
package com.telsator.reader.issue;

public interface PageOffsetListener {
    public void setPageOffset(int pageOffset);
}
