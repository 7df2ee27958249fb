package com.torvalin.nipg.mousense.android.accessibility;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICursorPositionChangedListener extends IInterface {
	
	public boolean onCursorPositionChanged(float x, float y) throws RemoteException;

}
