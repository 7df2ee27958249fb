package com.torvalin.nipg.mousense.android.accessibility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * A {@link android.content.BroadcastReceiver} implementation responsible for managing
 * the state of the scrolling overlay panel.
 * <p/>
 * Listens to messages notifying about Dasher's status, and takes appropriate
 * action when they're received: the panel is shown when Dasher is destroyed,
 * and hidden when it is created.
 */
final class DasherStateReceiver extends BroadcastReceiver {

    private HeadmouseAccessibilityService service;

    DasherStateReceiver(final HeadmouseAccessibilityService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context c,
                          final Intent intent) {

        final String action = intent.getAction();

        // The action strings must match those sent by Dasher exactly; any other action is ignored.
        if ("dasher.android.DESTROYED".equals(action)) {

            // The panel is shown and the regions are refreshed whatever the current state.
            service.panelView.setVisibility(View.VISIBLE);
            service.refreshScrollRegions();

        } else if ("dasher.android.CREATED".equals(action)) {

            // The panel is hidden and the regions are cleared only while scroll regions exist.
            if (service.scrollRegions != null) {
                service.panelView.setVisibility(View.GONE);
                service.clearScrollRegions();
            }
        }
    }
}
