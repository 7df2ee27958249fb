/*
 * Forwards a cursor position to a remote ICursorPositionChangedListener through its IBinder,
 * blocks until the reply arrives and returns whether the remote side reported true.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class CursorPositionChangedListenerProxy implements
        ICursorPositionChangedListener
{

    CursorPositionChangedListenerProxy(IBinder iBinder)
    {
        binder = iBinder;
    }

    public final IBinder asBinder()
    {
        return binder;
    }

    @Override
    public final boolean onCursorPositionChanged(float cursorX, float cursorY) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("com.torvalin.nipg.mousense.android.accessibility.ICursorPositionChangedListener");
            // X is written before Y, and the receiving side must read them in the same order.
            data.writeFloat(cursorX);
            data.writeFloat(cursorY);
            binder.transact(ICursorPositionChangedListener.Stub.TR_ON_CURSOR_POSITION_CHANGED, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        }
        finally
        {
            // Both parcels go back to the pool even if transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    private IBinder binder;
}
