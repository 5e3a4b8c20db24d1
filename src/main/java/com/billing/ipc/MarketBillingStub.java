/*
 * Implements the receiving side of a binder service under the billing interface descriptor.
 * Subclasses supply sendRequest, and onTransact reads a request Bundle from the first call
 * transaction, passes it to sendRequest and writes the result back into the reply. asInterface
 * gives callers either this stub directly, when it lives in the same process, or a
 * MarketBillingProxy wrapping a remote binder.
 */
package com.billing.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class MarketBillingStub extends Binder implements MarketBillingInterface
{

    public MarketBillingStub()
    {
        // Registers this object under the descriptor so that queryLocalInterface in asInterface
        // returns it for in-process callers.
        this.attachInterface( this, "com.android.vending.billing.IMarketBillingService" );
    }
    
    /**
     * Cast an IBinder object into an IMarketBillingService interface,
     * wrapping a remote binder in a proxy.
     */
    public static MarketBillingInterface asInterface( IBinder obj )
    {
        if ( obj == null )
        {
            return null;
        }
        IInterface iin = obj.queryLocalInterface( "com.android.vending.billing.IMarketBillingService" );
        // A local match is returned as is, with no parceling; otherwise calls go through the
        // proxy.
        if ( ( iin != null ) && ( iin instanceof MarketBillingInterface ) )
        {
            return (MarketBillingInterface) iin;
        }
        return ( new MarketBillingProxy( obj ) );
    }
    
    
    /**
     * Reads the request bundle from the parcel, passes it on and writes the result bundle back.
     */
    @Override
    public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException
    {
        switch ( code )
        {
            
            case INTERFACE_TRANSACTION:
                reply.writeString( "com.android.vending.billing.IMarketBillingService" );
                return true;
                
            case FIRST_CALL_TRANSACTION:
                data.enforceInterface( "com.android.vending.billing.IMarketBillingService" );
                Bundle _arg0;
                // A leading int tells whether a Bundle follows; zero means the caller sent null.
                if ( 0 != data.readInt() )
                {
                    _arg0 = Bundle.CREATOR.createFromParcel( data ); 
                }
                else
                {
                    _arg0 = null;
                }
                Bundle _result = this.sendRequest( _arg0 );
                reply.writeNoException();
                // The same nonzero/zero flag tells the caller whether a result Bundle follows.
                if (_result != null) 
                {
                    reply.writeInt( 1 );
                    _result.writeToParcel( reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
                }
                else
                {
                    reply.writeInt( 0 );
                }
                return true;
                
        }
        
        // Any other code falls through to Binder's default handling.
        return super.onTransact( code, data, reply, flags );
    }
    
}
