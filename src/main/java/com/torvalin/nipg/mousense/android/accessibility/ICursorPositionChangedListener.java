/*
 * Binder plumbing for a remote callback that carries cursor coordinates as two floats. The Stub
 * decodes transactions into onCursorPositionChanged calls, and asInterface gives callers the local
 * object or a proxy.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICursorPositionChangedListener extends IInterface {
	
	public boolean onCursorPositionChanged(float x, float y) throws RemoteException;

	public static abstract class Stub extends Binder implements ICursorPositionChangedListener {
	
	    private static final String DESCRIPTOR = "com.torvalin.nipg.mousense.android.accessibility.ICursorPositionChangedListener";
    
	    /**
	     * With only one method, the interface uses the first user transaction code. Any code other
	     * than this one and INTERFACE_TRANSACTION goes to Binder's default handling.
	     */
	    static final int TR_ON_CURSOR_POSITION_CHANGED = IBinder.FIRST_CALL_TRANSACTION + 0;

	    public Stub() {
	        attachInterface(this, DESCRIPTOR);
	    }
    
	    public static ICursorPositionChangedListener asInterface(IBinder obj) {
	        if (obj == null) 
	        	return null;

	        IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
	        if (iface != null && iface instanceof ICursorPositionChangedListener) 
	        	return (ICursorPositionChangedListener) iface;

	        return new CursorPositionChangedListenerProxy(obj);
	    }

	    @Override
	    public IBinder asBinder() {
	        return this;
	    }
    
	    @Override
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	            throws RemoteException {
	        switch (code) {
	        	case TR_ON_CURSOR_POSITION_CHANGED: {
	        		data.enforceInterface(DESCRIPTOR);
	        		// x is read before y, so the sender must write them in that order; a sender
	        		// that writes y first gets the coordinates swapped.
	        		float x = data.readFloat();
	        		float y = data.readFloat();
	        		boolean handled = onCursorPositionChanged(x, y);
	        		// The reply carries the no-exception header followed by 1 or 0 for the boolean
	        		// result.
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
