/*
 * No-argument callback that a pager invokes to announce a refresh.
 */
package com.telsator.reader.issue;

public interface RefreshListener {
    public void onRefresh();
}
