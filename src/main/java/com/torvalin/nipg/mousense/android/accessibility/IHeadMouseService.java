/*
 * Declares the binder interface a head-mouse service exposes to other processes: paired register
 * and unregister calls for cursor-position, click-state, mirror-image and tracking listeners, each
 * register taking a priority. The nested Stub is the service side: a service subclasses it and
 * implements the eight methods, and each incoming transaction reaches onTransact, which checks the
 * interface token, rebuilds the listener from the sent binder, calls the matching method and
 * writes an empty success reply. asInterface lets a client turn a received IBinder into this
 * interface, either the local object itself or a proxy.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHeadMouseService extends IInterface {
    /**
     * Registers a listener for receiving cursor position changes.
     * 
     * @param listener
     *            The listener
     * @param priority
     *            The listener's priority
     * @throws RemoteException
     *             On binder failure
     */
    void registerCursorPositionChangedListener(
            ICursorPositionChangedListener listener, int priority)
            throws RemoteException;

    /**
     * Registers a listener for receiving click state changes (clicked/not
     * clicked).
     * 
     * @param listener
     *            The listener
     * @param priority
     *            The listener's priority
     * @throws RemoteException
     *             On binder failure
     */
    void registerClickStateChangedListener(
            IClickStateChangedListener listener, int priority)
            throws RemoteException;

    /**
     * Registers a listener that receives bitmaps through IMirrorImageChangedListener; the priority
     * is read and passed on exactly as for the other register calls.
     */
    void registerMirrorImageChangedListener(
            IMirrorImageChangedListener listener, int priority)
            throws RemoteException;

    /**
     * Unregister transactions carry only the listener binder and no priority, so the
     * implementation has to find the registration by listener alone.
     */
    void unregisterCursorPositionChangedListener(
            ICursorPositionChangedListener listener) throws RemoteException;

    void unregisterClickStateChangedListener(
            IClickStateChangedListener listener) throws RemoteException;

    void unregisterMirrorImageChangedListener(
            IMirrorImageChangedListener listener) throws RemoteException;

    void registerTrackingChangedListener(ITrackingChangedListener listener,
    		int priority) throws RemoteException;

    void unregisterTrackingChangedListener(ITrackingChangedListener listener)
    		throws RemoteException;

    public static abstract class Stub extends Binder implements
            IHeadMouseService {

        /**
         * Codes 1 to 4 are the registers and 5 to 8 the unregisters; a client proxy must send
         * exactly these numbers, so renumbering breaks every client using the old values.
         */
        static final int TRANSACTION_registerCursorPositionChangedListener = 1;
        static final int TRANSACTION_registerClickStateChangedListener = 2;
        static final int TRANSACTION_registerMirrorImageChangedListener = 3;
        static final int TRANSACTION_registerTrackingChangedListener = 4;
        static final int TRANSACTION_unregisterCursorPositionChangedListener = 5;
        static final int TRANSACTION_unregisterClickStateChangedListener = 6;
        static final int TRANSACTION_unregisterMirrorImageChangedListener = 7;
        static final int TRANSACTION_unregisterTrackingChangedListener = 8;

        /**
         * Attaching the descriptor lets queryLocalInterface find this object when the caller is in
         * the same process.
         */
        public Stub() {
            attachInterface(this, "com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");
        }

        /**
         * A null binder gives null; a binder from this process yields the Stub itself, so calls
         * are plain Java calls; any other binder is wrapped in HeadMouseServiceProxy, which turns
         * calls into transactions.
         */
        public static IHeadMouseService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj
                    .queryLocalInterface("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");
            if (((iin != null) && (iin instanceof IHeadMouseService))) {
                return (IHeadMouseService) iin;
            }
            return new HeadMouseServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder object that clients receive.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each case expects the parcel in this order: interface token, listener binder, then,
            // for registers only, the priority int.
            switch (code) {

            case TRANSACTION_registerCursorPositionChangedListener:
                // enforceInterface throws SecurityException when the parcel's token is not this
                // descriptor, before any argument is read.
                data.enforceInterface("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");

                // A null binder in the parcel becomes a null listener, which is handed to the
                // implementation as null.
                this.registerCursorPositionChangedListener(
                        ICursorPositionChangedListener.Stub.asInterface(data
                                .readStrongBinder()), data.readInt());

                // The empty success marker lets the caller's exception check pass; the methods
                // return void, so nothing else is written.
                reply.writeNoException();
                return true;
            case TRANSACTION_registerClickStateChangedListener:
                data.enforceInterface("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");
                this.registerClickStateChangedListener(
                        IClickStateChangedListener.Stub.asInterface(data
                                .readStrongBinder()), data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_registerMirrorImageChangedListener:
                data.enforceInterface("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");
                this.registerMirrorImageChangedListener(
                        IMirrorImageChangedListener.Stub.asInterface(data
                                .readStrongBinder()), data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_registerTrackingChangedListener:
                data.enforceInterface("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");
                this.registerTrackingChangedListener(ITrackingChangedListener.Stub
                        .asInterface(data.readStrongBinder()), data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_unregisterCursorPositionChangedListener:
                data.enforceInterface("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");

                // For a remote caller asInterface builds a new proxy on every transaction, so this
                // listener is not the object passed at registration; matching has to go by its
                // binder, as ListenerRegistry.unregister does.
                this.unregisterCursorPositionChangedListener(ICursorPositionChangedListener.Stub
                        .asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_unregisterClickStateChangedListener:
                data.enforceInterface("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");

                this.unregisterClickStateChangedListener(IClickStateChangedListener.Stub
                        .asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_unregisterMirrorImageChangedListener:
                data.enforceInterface("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");

                this.unregisterMirrorImageChangedListener(IMirrorImageChangedListener.Stub
                        .asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_unregisterTrackingChangedListener:
                data.enforceInterface("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");

                this.unregisterTrackingChangedListener(ITrackingChangedListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            // Answers descriptor queries such as IBinder.getInterfaceDescriptor with the
            // descriptor string, without reading the data parcel.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.torvalin.nipg.mousense.android.accessibility.IHeadMouseService");
                return true;
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
