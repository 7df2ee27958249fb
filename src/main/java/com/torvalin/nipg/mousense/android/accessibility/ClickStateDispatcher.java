package com.torvalin.nipg.mousense.android.accessibility;

import android.os.DeadObjectException;
import android.os.RemoteException;

/**
 * {@link android.os.IInterface} listener interface dispatcher
 * implementation.
 * <p/>
 * Implemented as a {@link ListenerRegistry} of
 * {@link IClickStateChangedListener} instances. Dispatches
 * click state events to the registered listeners.
 * <p/>
 * A listener returning {@code true} marks the event as handled,
 * and the remaining listeners don't receive it. Listeners whose
 * process has died are removed.
 */
public final class ClickStateDispatcher extends ListenerRegistry {

    /**
     * The first listener that returns true ends delivery. A listener whose process died is
     * dropped; any other RemoteException is ignored and that listener stays registered.
     */
    public void dispatchClickState(final Float state) {

        // Iterating the concurrent set does not throw when entries are removed during the loop.
        for (final Registration registration : listeners) {
            try {
                boolean handled = ((IClickStateChangedListener) registration.first.first)
                        .onClickStateChanged(state);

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
