/*
 * Forwards a tracking flag to a remote ITrackingChangedListener as a blocking Binder transaction
 * and returns the remote boolean result.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class TrackingChangedListenerProxy implements
        ITrackingChangedListener
{

    TrackingChangedListenerProxy(IBinder iBinder)
    {
        binder = iBinder;
    }

    public final boolean onTrackingChanged(boolean isTracking) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("com.torvalin.nipg.mousense.android.accessibility.ITrackingChangedListener");
            // The boolean travels as an int, 1 for true and 0 for false.
            data.writeInt(isTracking ? 1 : 0);
            binder.transact(ITrackingChangedListener.Stub.TRANSACTION_onTrackingChanged, data, reply, 0);
            // A remote exception written into the reply is rethrown here, before the result is
            // read.
            reply.readException();
            return reply.readInt() != 0;
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    public final IBinder asBinder()
    {
        return binder;
    }

    private IBinder binder;
}
