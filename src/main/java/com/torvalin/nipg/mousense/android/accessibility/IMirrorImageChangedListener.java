package com.torvalin.nipg.mousense.android.accessibility;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMirrorImageChangedListener extends IInterface {
    /**
     * The boolean result is sent back to the caller. img may arrive as null.
     */
    boolean onMirrorImageChanged(Bitmap img) throws RemoteException;
}
