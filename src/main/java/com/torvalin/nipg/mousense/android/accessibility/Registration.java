/*
 * Sorted-set entry for one listener: the listener with its binder, plus a priority. The
 * constructor links a BinderDeathHandler, throwing RemoteException if the binder is already dead.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Pair;

public final class Registration extends
		Pair<Pair<IInterface, IBinder>, Integer> implements Comparable {
	private final IBinder.DeathRecipient deathRecipient;
	final ListenerRegistry owner;

	public Registration(ListenerRegistry registry, IInterface listener,
			int priority) throws RemoteException {
		super(new Pair<IInterface, IBinder>(listener, listener.asBinder()),
				priority);
		this.deathRecipient = new BinderDeathHandler(this);
		this.owner = registry;
		this.first.second.linkToDeath(this.deathRecipient, 0);
	}

	@Override
	public final int compareTo(final Object other) {
		final Registration compared = (Registration) other;
		// Orders by priority, so 3 comes before 5; equal priorities on different binders give 1,
		// so both entries stay in the set.
		return this.first.second != compared.first.second && this.second
				- compared.second == 0 ? 1 : this.second - compared.second;
	}

}
