/*
 * Classifies how far the input method in package DASHER is set up on the device. It checks in turn
 * that the package exists, that it appears among the enabled input methods, and that its id is the
 * system's default input method. The first check that fails decides the result, and any runtime
 * failure along the way gives UNKNOWN.
 */
package com.lanberio.trace;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.torvalin.nipg.mousense.android.accessibility.InstallStatus;

/**
 * Tells how far the Dasher input method is set up.
 */
public final class AccessibilityStatusProbe
{
	private static final String DASHER = "hu.elte.nipg.mousense.dasher.android";

	public static InstallStatus getStatus(Context context)
	{
		try
		{
			try
			{
				// Flag 0 asks for no extra package details, because only the NameNotFoundException
				// matters here.
				context.getPackageManager().getPackageInfo(DASHER, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return InstallStatus.NOT_INSTALLED;
			}
			InputMethodInfo dasher = null;
			for (InputMethodInfo info : ((InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE)).getEnabledInputMethodList())
			{
				if (DASHER.equals(info.getPackageName())) {
					dasher = info;
					break;
				}
			}
			if (dasher == null) {
				return InstallStatus.INSTALLED_NOT_ENABLED;
			}
			// If the default input method setting is null, it never equals the id, so the result
			// is INSTALLED_NOT_DEFAULT.
			if (!dasher.getId().equals(Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.DEFAULT_INPUT_METHOD))) {
				return InstallStatus.INSTALLED_NOT_DEFAULT;
			}
			return InstallStatus.OK;
		} catch (RuntimeException e) {
			return InstallStatus.UNKNOWN;
		}
	}
}
