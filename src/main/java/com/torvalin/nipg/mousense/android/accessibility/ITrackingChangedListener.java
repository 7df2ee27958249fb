/*
 * Binder callback interface that carries one boolean, whether tracking is active, to a listener
 * that returns a boolean; the Stub decodes transactions on the listener's side, and asInterface
 * wraps remote binders in TrackingChangedListenerProxy.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITrackingChangedListener extends IInterface {
	boolean onTrackingChanged(boolean isTracking) throws RemoteException;

	public static abstract class Stub extends Binder implements
	    ITrackingChangedListener {
	static final int TRANSACTION_onTrackingChanged = 1;

	public Stub() {
	  this.attachInterface(this, "com.torvalin.nipg.mousense.android.accessibility.ITrackingChangedListener");
	}

	public static ITrackingChangedListener asInterface(IBinder obj) {
	  if(obj == null)
	    return null;
	  final IInterface iin = obj.queryLocalInterface("com.torvalin.nipg.mousense.android.accessibility.ITrackingChangedListener");
	  if(iin == null || !(iin instanceof ITrackingChangedListener))
	    return new TrackingChangedListenerProxy(obj);
	  else return (ITrackingChangedListener)iin;
	}

	@Override
	public IBinder asBinder() {
	  return this;
	}

	@Override
	public boolean onTransact(final int code, final Parcel data, final Parcel reply,
	    final int flags) throws RemoteException {
	  switch(code) {
	    case INTERFACE_TRANSACTION: {
	      reply.writeString("com.torvalin.nipg.mousense.android.accessibility.ITrackingChangedListener");
	      return true;
	    }
	    case TRANSACTION_onTrackingChanged: {
	      data.enforceInterface("com.torvalin.nipg.mousense.android.accessibility.ITrackingChangedListener");
	      // Booleans travel as ints, and any nonzero value reads as true.
	      boolean arg0 = data.readInt() != 0;
	      final boolean result = onTrackingChanged(arg0);
	      reply.writeNoException();
	      // TrackingChangedBroadcaster stops at the first listener that returns true, so this
	      // reply decides whether listeners later in the set still receive the event.
	      reply.writeInt(result ? 1 : 0);
	      return true;
	    }
	    default:
	      break;
	  }
 
	  return super.onTransact(code, data, reply, flags);
	 }
	}
}
