package com.torvalin.nipg.mousense.android.accessibility;

/**
 * Setup state of the Dasher input method. SettingsActivity picks its headers from it, and UNKNOWN
 * loads none.
 */
public enum InstallStatus {
	/** There was an uncaught error or the status is not yet determined. */
	UNKNOWN, 
	/** The Dasher for android input method is not installed.*/
	NOT_INSTALLED, 
	/** It's installed but not enabled yet. */
	INSTALLED_NOT_ENABLED, 
	/** It's installed, enabled but not default. */
	INSTALLED_NOT_DEFAULT, 
	/** It's all set with Dasher for android, it's default input method. */
	OK;

	/**
	 * Returns a copy of the "values" array.
	 * @return a copy of the values array
	 */
	public static InstallStatus[] copyValues(){
	    // Callers may modify the returned array without affecting any other caller.
	    return values().clone();
	}
}
