/*
 * Removes a listener's registration from its owning ListenerRegistry when the listener's remote
 * process dies, passing the stored listener so unregister can match its binder.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.os.IBinder;

final class BinderDeathHandler implements IBinder.DeathRecipient {

    private Registration registration;

    /**
     * Recipient class constructor
     * 
     * @param registration
     *            the registration
     */
    BinderDeathHandler(Registration registration) {
        this.registration = registration;
    }

    @Override
    public final void binderDied() {
        this.registration.owner
                .unregister(registration.first.first);

    }
}
