package com.billing.ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The market's billing service (com.android.vending.billing.IMarketBillingService): one call that
 * takes a request bundle and answers with a response bundle.
 */
public interface MarketBillingInterface extends IInterface
{
    /**
     * Returns the response bundle, or null when the reply carries none.
     */
    Bundle sendRequest( Bundle bundle ) throws RemoteException;
}
