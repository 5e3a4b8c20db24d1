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
    public final int compare(Object obj, Object obj1)
    {
        Issue issue = (Issue)obj;
        Issue issue1 = (Issue)obj1;
        // Siblings keep their child order, everything else is sorted newest first
        if(issue.isChild() && issue1.isChild() && issue.getParentId() == issue1.getParentId())
            return issue.getChildOrder() - issue1.getChildOrder();
        else
            return issue1.getPublishDate() - issue.getPublishDate();
    }
}
