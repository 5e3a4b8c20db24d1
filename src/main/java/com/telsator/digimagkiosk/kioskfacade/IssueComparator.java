/*
 * Orders issues for KioskFacade.sortIssues: children of the same parent by child order, and all
 * other pairs by descending publish date.
 */
package com.telsator.digimagkiosk.kioskfacade;

import com.telsator.digimagkiosk.communication.rpc.jsonobjects.Issue;

import java.util.Comparator;

final class IssueComparator
    implements Comparator
{

    IssueComparator()
    {
    }

    @Override
    public final int compare(Object first, Object second)
    {
        Issue a = (Issue)first;
        // b minus a puts the later date first; for example, dates 200 and 100 give -100, so the
        // 200 issue sorts first.
        Issue b = (Issue)second;
        // Siblings keep their child order, everything else is sorted newest first
        if(a.isChild() && b.isChild() && a.getParentId() == b.getParentId())
            return a.getChildOrder() - b.getChildOrder();
        else
            return b.getPublishDate() - a.getPublishDate();
    }
}
