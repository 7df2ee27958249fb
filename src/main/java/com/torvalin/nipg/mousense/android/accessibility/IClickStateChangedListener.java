package com.torvalin.nipg.mousense.android.accessibility;

import android.os.IInterface;
import android.os.RemoteException;

public interface IClickStateChangedListener extends IInterface {
	
	/**
	 * The result travels back to the caller as an int, 1 or 0.
	 */
	public boolean onClickStateChanged(float clickState) throws RemoteException;

}
