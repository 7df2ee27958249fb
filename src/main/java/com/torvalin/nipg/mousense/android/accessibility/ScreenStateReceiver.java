package com.torvalin.nipg.mousense.android.accessibility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} implementation.
 * <p/>
 * Reacts to screen on and screen off events. Upon screen off, the
 * running MouSense instance is stopped. Upon screen on, it is started
 * again unless it is already running.
 * <p/>
 * Has package access only, visibility of internals is by reference.
 */
final class ScreenStateReceiver extends BroadcastReceiver {

	final HeadMouseService service;

	ScreenStateReceiver(final HeadMouseService service) {
		this.service = service;
	}

	@Override
	public void onReceive(final Context ctx,
						  final Intent intent) {

		// onReceive returns at once; start and stop run on service.executor. Actions other than
		// screen on and screen off are ignored.
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			service.executor.submit(new ScreenOnTask(this));
		}

		else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			service.executor.submit(new ScreenOffTask(this));
		}
	}
}
