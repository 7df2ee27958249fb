package com.torvalin.nipg.mousense.android.accessibility;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.concurrent.ConcurrentSkipListSet;

/**
 * An abstract implementation for handling listener registrations
 */
public abstract class ListenerRegistry {
    /**
     * Registered listeners
     */
    protected final ConcurrentSkipListSet<Registration> listeners;

    /**
     * Initializes the object
     */
    public ListenerRegistry() {
        // A concurrent set lets dispatch iterate while binder threads add or remove registrations.
        // Its iterators never throw ConcurrentModificationException. Order comes from
        // Registration.compareTo, with lower priority values first.
        this.listeners = new ConcurrentSkipListSet<Registration>();
    }

    /**
     * Returns the number of listeners
     * 
     * @return the number of listeners
     */
    public final int getCount() {
        return this.listeners.size();
    }

    /**
     * Registers a listener
     * 
     * @param listener
     *            the listener
     * @param priority
     *            the registration's priority
     * @throws RemoteException
     *             if the listener's binder is already dead
     */
    public final void register(IInterface listener, int priority)
            throws RemoteException {
        // The Registration constructor links to death, so a dead binder throws RemoteException
        // before anything is added.
        this.listeners.add(new Registration(this, listener, priority));
    }

    /**
     * Unregisters a listener
     * 
     * @param listener
     *            the listener
     * @return true if there are no more listeners, or false otherwise
     */
    public final boolean unregister(IInterface listener) {
        // Compares binders by reference, not listener objects. Every matching registration is
        // removed.
        for (Registration r : this.listeners) {
            if (r.first.second == listener.asBinder())
                this.listeners.remove(r);
        }

        // Also true when the listener was never registered and the set was already empty.
        return this.listeners.size() == 0;
    }
}
