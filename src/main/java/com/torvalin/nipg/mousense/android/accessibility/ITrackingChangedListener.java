package com.torvalin.nipg.mousense.android.accessibility;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITrackingChangedListener extends IInterface {
	/**
	 * The boolean result is sent back to the caller. TrackingChangedBroadcaster stops dispatching
	 * when it is true.
	 */
	boolean onTrackingChanged(boolean isTracking) throws RemoteException;
}
