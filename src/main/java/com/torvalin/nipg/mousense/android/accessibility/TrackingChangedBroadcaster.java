package com.torvalin.nipg.mousense.android.accessibility;

import android.os.DeadObjectException;
import android.os.RemoteException;

public final class TrackingChangedBroadcaster extends ListenerRegistry{

	/**
	 * A method which dispatches an OnTrackingChanged event.
	 * @param isTracking whether tracking is active
	 */
	public final void  dispatchTrackingChanged(Boolean isTracking){
		
		// Walks listeners in set order, and a listener returning true stops the rest. Dead
		// listeners are dropped during the loop, while other RemoteExceptions leave them
		// registered and dispatch continues.
		for(Registration current: listeners){
			boolean ret = false;
			try {
				 ret = ((ITrackingChangedListener)current.first.first).onTrackingChanged(isTracking);
			} catch (RemoteException e) {
				if(e instanceof DeadObjectException)
					listeners.remove(current);
			}
			if(ret)
				break;
		}
	}
}
