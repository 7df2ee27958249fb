/*
 * Client-side Binder stub that forwards a click-state float to a remote IClickStateChangedListener
 * as one synchronous transaction and returns the remote boolean answer.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ClickStateChangedListenerProxy implements
        IClickStateChangedListener
{

    ClickStateChangedListenerProxy(IBinder iBinder)
    {
        binder = iBinder;
    }

    public final IBinder asBinder()
    {
        return binder;
    }

    @Override
    public final boolean onClickStateChanged(float clickState) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("com.torvalin.nipg.mousense.android.accessibility.IClickStateChangedListener");
            data.writeFloat(clickState);
            // Flags 0 make the call wait for the reply parcel.
            binder.transact(IClickStateChangedListener.Stub.TR_ON_CLICK_STATE_CHANGED, data, reply, 0);
            // readException rethrows a failure that the remote side reported; otherwise any
            // nonzero int means true.
            reply.readException();
            return reply.readInt() != 0;
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    private IBinder binder;
}
