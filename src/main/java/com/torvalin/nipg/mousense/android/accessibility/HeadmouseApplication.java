/*
 * Keeps the notifications about the accessibility status in step with that status. At startup it
 * shows the notification matching the probed status. It also routes preference changes and
 * activity lifecycle events to helper objects that hold this application.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanberio.trace.AccessibilityStatusProbe;

import hu.elte.nipg.mousense.accessibility.R;

import java.lang.reflect.Proxy;

public class HeadmouseApplication extends Application {

	/* Last known accessibility status */
	InstallStatus status = InstallStatus.UNKNOWN;
    
	/**
	 * Cancels every notification first, so at most one of the three status notifications remains
	 * afterwards. OK, UNKNOWN and any other status leave none.
	 */
	final void applyStatus(InstallStatus newStatus) {
		final DasherNotifier notifier = DasherNotifier.getInstance(this);
		notifier.cancelAllNotifications();
		switch (newStatus) {
		case NOT_INSTALLED:
			notifier.showInstallNotification();			
			break;
		case INSTALLED_NOT_ENABLED:
			notifier.showEnableNotification();
			break;
		case INSTALLED_NOT_DEFAULT:
			notifier.showPrimarizeNotification();
			break;
		default:
			break;
		}		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		BugReportManager.getInstance(this, 
				"YOUR_API_KEY");
		// lifecycleCallbacks and prefsListener are field initializers, so they exist before
		// onCreate uses them.
		registerActivityLifecycleCallbacks(lifecycleCallbacks);
		// With readAgain set to false, the defaults are written only if they have not been applied
		// before, so values the user has set stay intact.
		PreferenceManager.setDefaultValues(this, R.xml.mouse_settings_preferences, false);
		PreferenceManager.getDefaultSharedPreferences(this).
				registerOnSharedPreferenceChangeListener(prefsListener);
		applyStatus(AccessibilityStatusProbe.getStatus(this));
	}
	
	@Override
	public void onTerminate() {
		unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		PreferenceManager.getDefaultSharedPreferences(this).
				unregisterOnSharedPreferenceChangeListener(prefsListener);
		super.onTerminate();
	}
	
	/** Listens to shared preference changes */
	private final SharedPreferences.OnSharedPreferenceChangeListener 
		prefsListener = new NotificationPrefListener(this);
	
	/** Activity life-cycle callbacks forwarded to an invocation handler
	 *  through a proxy */
	@SuppressWarnings("unchecked")
	private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
		(Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
			HeadmouseApplication.class.getClassLoader(), 
				new Class[] { ActivityLifecycleCallbacks.class }, 
					new AccessibilityInvocationHandler(this));

}
