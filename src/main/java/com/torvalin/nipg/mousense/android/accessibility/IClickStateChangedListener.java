/*
 * Binder plumbing for a one-method remote callback that carries a float click state. The Stub
 * turns incoming transactions into onClickStateChanged calls, and asInterface gives callers either
 * the local object or a proxy over the Binder.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IClickStateChangedListener extends IInterface {
	
	public boolean onClickStateChanged(float clickState) throws RemoteException;

	public static abstract class Stub extends Binder implements IClickStateChangedListener {
	
	    private static final String DESCRIPTOR = "com.torvalin.nipg.mousense.android.accessibility.IClickStateChangedListener";
    
	    static final int TR_ON_CLICK_STATE_CHANGED = IBinder.FIRST_CALL_TRANSACTION + 0;

	    public Stub() {
	        attachInterface(this, DESCRIPTOR);
	    }
    
	    /**
	     * In the same process, queryLocalInterface finds the Stub attached under DESCRIPTOR and
	     * returns it directly. Otherwise calls go through ClickStateChangedListenerProxy.
	     */
	    public static IClickStateChangedListener asInterface(IBinder obj) {
	        if (obj == null) 
	        	return null;

	        IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
	        if (iface != null && iface instanceof IClickStateChangedListener) 
	        	return (IClickStateChangedListener) iface;

	        return new ClickStateChangedListenerProxy(obj);
	    }

	    @Override
	    public IBinder asBinder() {
	        return this;
	    }
    
	    @Override
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	            throws RemoteException {
	        switch (code) {
	        	case TR_ON_CLICK_STATE_CHANGED: {
	        		// Rejects a parcel whose interface token differs from DESCRIPTOR, then reads
	        		// one float. The reply holds the no-exception header followed by 1 or 0 for
	        		// the returned boolean.
	        		data.enforceInterface(DESCRIPTOR);
	        		float clickState = data.readFloat();
	        		boolean handled = onClickStateChanged(clickState);
	        		reply.writeNoException();
	        		reply.writeInt(handled ? 1 : 0);
	        		return true;
	        	}
	        	case IBinder.INTERFACE_TRANSACTION: {
	        		reply.writeString(DESCRIPTOR);
	        		return true;
	        	}
		        default: {
		            return super.onTransact(code, data, reply, flags);
		        }
	        }
		}
	}
}
