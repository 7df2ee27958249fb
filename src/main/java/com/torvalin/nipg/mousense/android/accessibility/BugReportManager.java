package com.torvalin.nipg.mousense.android.accessibility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanberio.trace.BugReport;

/**
 * Helper class to handle {@link BugReport} states based on the
 * "bug_report" user setting.
 * <p/>
 * Wraps the BugReport class in a convenient way, starting and stopping
 * it whenever the setting changes.
 */
public final class BugReportManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The single instance also keeps this preference listener reachable, since SharedPreferences
     * holds its change listeners only weakly.
     */
    private static BugReportManager instance;

    private static final Object lock = new Object();

    /**
     * Retrieves the singleton instance of the bug report manager.
     * <p/>
     * This method is thread-safe.
     *
     * @param context Any Context, an internal reference is held to
     *                the Application instance.
     * @param url     The value handed to the bug reporter when reporting
     *                is enabled.
     * @return The singleton BugReportManager instance.
     */
    public static BugReportManager getInstance(final Context context,
                                               final String url) {

        // Only the first call builds the instance; the context and url of later calls are ignored.
        synchronized (lock) {
            if (instance == null) {
                instance = new BugReportManager(
                        context.getApplicationContext(), url);
            }
        }

        return instance;
    }

    private final Context context;

    private final String reportId;

    private final SharedPreferences preferences;

    private volatile boolean bugReportEnabled;

    /**
     * reportId is the url given to the first getInstance call and is passed unchanged to every
     * BugReport.start.
     */
    private BugReportManager(final Context context,
                             final String reportId) {

        this.context = context;
        this.reportId = reportId;

        this.preferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        // Registered before the initial read, so a change made right after the read still reaches
        // onSharedPreferenceChanged.
        this.preferences.registerOnSharedPreferenceChangeListener(this);

        this.bugReportEnabled = preferences.getBoolean("bug_report", false);

        /* on startup, initialize the bug reporting state based on the
         * value stored in shared preferences */
        if (this.bugReportEnabled) {
            BugReport.start(this.context, this.reportId);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        // Start and stop happen only on a real transition, so writing the same value again neither
        // starts twice nor stops an inactive reporter.
        if (key.equals("bug_report")) {

            if (sharedPreferences.getBoolean(key, false)
                    && !bugReportEnabled) {

                BugReport.start(context, reportId);
                this.bugReportEnabled = true;

            } else if (!sharedPreferences.getBoolean(key, false)
                    && bugReportEnabled) {

                BugReport.stop();
                this.bugReportEnabled = false;
            }
        }
    }
}
