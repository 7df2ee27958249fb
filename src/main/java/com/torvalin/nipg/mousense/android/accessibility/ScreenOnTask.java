package com.torvalin.nipg.mousense.android.accessibility;

import java.io.IOException;

/**
 * A task that only has package access. Used to start the mouse
 * cursor layer when the screen is turned on.
 */
final class ScreenOnTask implements Runnable {

    private ScreenStateReceiver receiver;

    ScreenOnTask(final ScreenStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {

        try {

            // This check prevents a second start when the screen turns on while MouSense is
            // already running.
            if (receiver.service.mouSense == null || !receiver.service.mouSense.isStarted()) {
                HeadMouseService.startMouSense(receiver.service);
            }

        } catch (IOException ex) {

            // A failed start is stopped first so no half-started state remains, and the error is
            // then rethrown unchecked.
            receiver.service.stopMouSense();

            throw new RuntimeException(ex);
        }
    }
}
