/*
 * Client-side proxy for the head-mouse service. Each method packs the interface token and a
 * listener binder into a parcel, sends it synchronously through the held IBinder, and rethrows any
 * exception the service writes into the reply. Register calls also send a priority int after the
 * binder, while unregister calls send only the binder. Each of the four listener kinds has its own
 * pair of register and unregister transaction codes. Parcels are obtained for each call and
 * recycled in finally, so none outlives a call.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class HeadMouseServiceProxy implements
        IHeadMouseService
{

    /**
     * The binder is stored as given; every call goes through it, and asBinder returns it.
     */
    HeadMouseServiceProxy(IBinder iBinder)
    {
        binder = iBinder;
    }

    public final IBinder asBinder()
    {
        return binder;
    }

    /**
     * Registers through code 2. The listener's binder goes first and priority second, which is the
     * order the service must read.
     */
    public final void registerClickStateChangedListener(IClickStateChangedListener clickStateChangedListener, int priority) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            // The service side checks this token before reading the arguments, so it must stay the
            // same string in every method here.
            data.writeInterfaceToken("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");
            // A null listener is written as a null binder instead of failing locally.
            data.writeStrongBinder(clickStateChangedListener != null ? clickStateChangedListener.asBinder() : null);
            data.writeInt(priority);
            binder.transact(IHeadMouseService.Stub.TRANSACTION_registerClickStateChangedListener, data, reply, 0);
            // No return value is read; readException only surfaces a failure that the service
            // reported.
            reply.readException();
        }
        finally
        {
            // The reply is recycled before data, and both are recycled even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Registers through code 1. The binder is written before priority.
     */
    public final void registerCursorPositionChangedListener(ICursorPositionChangedListener cursorPositionChangedListener, int priority) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");
            data.writeStrongBinder(cursorPositionChangedListener != null ? cursorPositionChangedListener.asBinder() : null);
            data.writeInt(priority);
            // Only the transaction code tells the service which listener kind this binder belongs
            // to.
            binder.transact(IHeadMouseService.Stub.TRANSACTION_registerCursorPositionChangedListener, data, reply, 0);
            // Registration returns nothing to the caller, so success shows only as the absence of
            // an exception.
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Registers through code 3. The binder is written before priority.
     */
    @Override
    public final void registerMirrorImageChangedListener(IMirrorImageChangedListener mirrorImageChangedListener, int priority) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");
            data.writeStrongBinder(mirrorImageChangedListener != null ? mirrorImageChangedListener.asBinder() : null);
            data.writeInt(priority);
            // Flags 0 make this a blocking call that waits for the service to reply.
            binder.transact(IHeadMouseService.Stub.TRANSACTION_registerMirrorImageChangedListener, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Registers through code 4. The binder is written before priority.
     */
    public final void registerTrackingChangedListener(ITrackingChangedListener trackingChangedListener, int priority) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");
            data.writeStrongBinder(trackingChangedListener != null ? trackingChangedListener.asBinder() : null);
            data.writeInt(priority);
            // A RemoteException from transact, such as a dead service, propagates to the caller
            // after the parcels are recycled.
            binder.transact(IHeadMouseService.Stub.TRANSACTION_registerTrackingChangedListener, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends just the listener binder and no priority, under the click-state unregister code.
     */
    public final void unregisterClickStateChangedListener(IClickStateChangedListener clickStateChangedListener) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");
            data.writeStrongBinder(clickStateChangedListener != null ? clickStateChangedListener.asBinder() : null);
            binder.transact(IHeadMouseService.Stub.TRANSACTION_unregisterClickStateChangedListener, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Matches the click-state unregister call but uses the cursor-position code.
     */
    public final void unregisterCursorPositionChangedListener(ICursorPositionChangedListener cursorPositionChangedListener) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");
            data.writeStrongBinder(cursorPositionChangedListener != null ? cursorPositionChangedListener.asBinder() : null);
            binder.transact(IHeadMouseService.Stub.TRANSACTION_unregisterCursorPositionChangedListener, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void unregisterMirrorImageChangedListener(IMirrorImageChangedListener mirrorImageChangedListener) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");
            data.writeStrongBinder(mirrorImageChangedListener != null ? mirrorImageChangedListener.asBinder() : null);
            binder.transact(IHeadMouseService.Stub.TRANSACTION_unregisterMirrorImageChangedListener, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Last of the four unregister calls; like the others, it reads nothing from the reply except a
     * possible exception.
     */
    public final void unregisterTrackingChangedListener(ITrackingChangedListener trackingChangedListener) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");
            data.writeStrongBinder(trackingChangedListener != null ? trackingChangedListener.asBinder() : null);
            binder.transact(IHeadMouseService.Stub.TRANSACTION_unregisterTrackingChangedListener, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Set once in the constructor and never replaced, so every call targets the same remote
     * object.
     */
    private IBinder binder;
}
