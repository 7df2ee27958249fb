/*
 * Sends a Bitmap to a remote IMirrorImageChangedListener over Binder and reports the remote
 * boolean reply.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class MirrorImageChangedListenerProxy implements
        IMirrorImageChangedListener
{

    MirrorImageChangedListenerProxy(IBinder iBinder)
    {
        binder = iBinder;
    }

    public final IBinder asBinder()
    {
        return binder;
    }

    @Override
    public final boolean onMirrorImageChanged(Bitmap mirrorImage) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("com.torvalin.nipg.mousense.android.accessibility.IMirrorImageChangedListener");
            // A marker of 1 or 0 comes before the bitmap so that the receiver can tell a present
            // image from a null one, and after a 0 no bitmap data follows.
            if(mirrorImage != null)
            {
                data.writeInt(1);
                mirrorImage.writeToParcel(data, 0);
            } else
            {
                data.writeInt(0);
            }
            binder.transact(IMirrorImageChangedListener.Stub.TRANSACTION_onMirrorImageChanged, data, reply, 0);
            reply.readException();
            // A reply int of 0 means false, and any other value, such as 1 or -1, means true.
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
