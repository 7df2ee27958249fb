package com.torvalin.nipg.mousense.android.accessibility;

import android.graphics.PointF;
import android.os.DeadObjectException;
import android.os.RemoteException;

/**
 * {@link android.os.IInterface} listener interface dispatcher
 * implementation.
 * <p/>
 * Implemented as a {@link ListenerRegistry} of
 * {@link ICursorPositionChangedListener} instances. Dispatches
 * cursor position updates to the registered listeners.
 */
public final class CursorPositionDispatcher extends ListenerRegistry {

    /**
     * Delivery stops at the first listener that returns true. Listeners with a dead process are
     * removed, and other remote failures are skipped.
     */
    public void dispatchCursorPosition(final PointF position) {

        // The concurrent set allows removal during this iteration.
        for (final Registration registration : listeners) {

            try {
                boolean handled = ((ICursorPositionChangedListener) registration.first.first)
                        .onCursorPositionChanged(position.x, position.y);

                if (handled) {
                    break;
                }

            } catch (RemoteException e) {
                final boolean deadObject = e instanceof DeadObjectException;

                if (deadObject) {
                    listeners.remove(registration);
                }
            }
        }
    }
}
