/*
 * Maps each InstallStatus ordinal to a case number from 1 to 3 for switch dispatch, and any other
 * constant keeps 0.
 */
package com.torvalin.nipg.mousense.android.accessibility;

final class InstallStatusSwitchMap
{
    static final int[] CASE_NUMBERS = new int[InstallStatus.values().length];

    static
    {
        // A constant that can't be resolved at run time raises NoSuchFieldError, which leaves its
        // slot at 0.
        try
        {
            CASE_NUMBERS[InstallStatus.NOT_INSTALLED.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            CASE_NUMBERS[InstallStatus.INSTALLED_NOT_ENABLED.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            CASE_NUMBERS[InstallStatus.INSTALLED_NOT_DEFAULT.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
