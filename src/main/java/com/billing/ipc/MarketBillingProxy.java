/*
 * Wraps a remote IBinder as a MarketBillingInterface, so that each sendRequest call becomes one
 * binder transaction; asBinder hands back that same binder.
 */
package com.billing.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy of the billing service: parcels the request bundle, calls the remote binder and
 * reads the result bundle, in the order MarketBillingStub.onTransact uses.
 */
final class MarketBillingProxy implements MarketBillingInterface
{
    private final IBinder remote;

    MarketBillingProxy( IBinder remote )
    {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder()
    {
        return remote;
    }

    @Override
    public Bundle sendRequest( Bundle bundle ) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken( "com.android.vending.billing.IMarketBillingService" );
            // A leading 1 or 0 tells the reading side whether a bundle follows, so a null request
            // can also be sent.
            if ( bundle != null )
            {
                data.writeInt( 1 );
                bundle.writeToParcel( data, 0 );
            }
            else
            {
                data.writeInt( 0 );
            }
            remote.transact( IBinder.FIRST_CALL_TRANSACTION, data, reply, 0 );
            // A remote exception is rethrown here, before any result is read from the reply.
            reply.readException();
            // The reply uses the same flag: 0 gives a null bundle.
            return ( 0 != reply.readInt() ) ? Bundle.CREATOR.createFromParcel( reply ) : null;
        }
        finally
        {
            // Both parcels are recycled in the finally block, so they go back to the pool even
            // when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }
}
