package com.torvalin.nipg.mousense.android.accessibility;

/**
 * A task that only has package access. Used to stop the mouse
 * cursor layer when the screen is turned off.
 */
final class ScreenOffTask implements Runnable {

    private ScreenStateReceiver screenStateReceiver;

    ScreenOffTask(final ScreenStateReceiver screenStateReceiver) {
        this.screenStateReceiver = screenStateReceiver;
    }

    @Override
    public void run() {
        // Runs on every screen off event, whatever the current state.
        screenStateReceiver.service.stopMouSense();
    }
}
