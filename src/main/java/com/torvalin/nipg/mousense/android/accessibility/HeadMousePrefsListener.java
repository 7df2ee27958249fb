package com.torvalin.nipg.mousense.android.accessibility;

import android.content.SharedPreferences;

/**
 * A {@link android.content.SharedPreferences} data change listener
 * implementation for the
 * {@link com.torvalin.nipg.mousense.android.accessibility.HeadMouseService}.
 * <p/>
 * Only has package access, and visibility of internals is by reference.
 */
final class HeadMousePrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final HeadMouseService service;

    HeadMousePrefsListener(final HeadMouseService service) {
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPrefs,
                                          final String key) {

        // Changes made while the mouse event thread is not running are not forwarded. The updates
        // run on service.executor, not on the preference callback thread.
        final boolean running = service.mouseEventThread != null;

        if (running) {
            if (key.equals(service.sensitivityKey)) {
                service.executor.submit(new SensitivityUpdater(this));
            } else if (key.equals(service.clickSpeedKey)) {
                service.executor.submit(new ClickSpeedUpdater(this));
            }
        }
    }
}
