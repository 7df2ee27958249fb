/*
 * Pushes a mirror bitmap to the registered listeners in iteration order and stops once one of them
 * returns true.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.graphics.Bitmap;
import android.os.DeadObjectException;
import android.os.RemoteException;

public final class MirrorImageBroadcaster extends
        ListenerRegistry
{

    public final void broadcastMirrorImage(Bitmap mirrorImage)
    {
        for(Registration registration : listeners)
        {
            try
            {
                // stop at the first listener that handles the image
                if(((IMirrorImageChangedListener)registration.first.first).onMirrorImageChanged(mirrorImage))
                    break;
            }
            catch(RemoteException remoteException)
            {
                // Only a dead remote has its registration removed; other RemoteExceptions are
                // ignored, and the next listener is tried.
                if(remoteException instanceof DeadObjectException)
                    listeners.remove(registration);
            }
        }

    }
}
