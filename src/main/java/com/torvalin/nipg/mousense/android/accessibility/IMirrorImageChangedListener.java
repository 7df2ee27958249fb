/*
 * Binder callback interface through which a listener receives a Bitmap and answers with a boolean.
 * The nested Stub is the receiving side, turning each transaction back into an
 * onMirrorImageChanged call, and asInterface wraps a remote binder in
 * MirrorImageChangedListenerProxy.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMirrorImageChangedListener extends IInterface {
    boolean onMirrorImageChanged(Bitmap img) throws RemoteException;

    public static abstract class Stub extends Binder implements
            IMirrorImageChangedListener {

        static final int TRANSACTION_onMirrorImageChanged = 1;

        public Stub() {
            attachInterface(this,
                    "com.torvalin.nipg.mousense.android.accessibility.IMirrorImageChangedListener");
        }

        public static IMirrorImageChangedListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj
                    .queryLocalInterface("com.torvalin.nipg.mousense.android.accessibility.IMirrorImageChangedListener");
            if ((iin != null) && (iin instanceof IMirrorImageChangedListener)) {
                return (IMirrorImageChangedListener) iin;
            }
            return new MirrorImageChangedListenerProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.torvalin.nipg.mousense.android.accessibility.IMirrorImageChangedListener");
                return true;
            }

            case TRANSACTION_onMirrorImageChanged: {
                data.enforceInterface("com.torvalin.nipg.mousense.android.accessibility.IMirrorImageChangedListener");
                Bitmap _arg0;
                // The sender writes a presence flag before the bitmap: 0 means null and nothing
                // follows, any other value means a parcelled Bitmap follows and is rebuilt with
                // Bitmap.CREATOR.
                if ((0 != data.readInt())) {
                    _arg0 = Bitmap.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                boolean _result = this.onMirrorImageChanged(_arg0);
                reply.writeNoException();
                // The result goes back as an int, 1 for true and 0 for false, after the success
                // marker, so the caller must read the exception status before the value.
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

    }
}
