package com.torvalin.nipg.mousense.android.accessibility;

/**
 * Maps {@link InstallStatus} constants to switch case indices.
 */
final class ServiceStatusSwitchMap {

    /**
     * Indexed by InstallStatus ordinal, with values 1 to 4; any status not listed keeps 0.
     */
    static final int[] CASE_NUMBERS =
            new int[InstallStatus.values().length];

    static {
        // Each entry has its own try block, so a NoSuchFieldError leaves only that slot at 0 and
        // the others are still filled.
        try {
            CASE_NUMBERS[InstallStatus.NOT_INSTALLED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_NUMBERS[InstallStatus.INSTALLED_NOT_ENABLED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_NUMBERS[InstallStatus.INSTALLED_NOT_DEFAULT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_NUMBERS[InstallStatus.OK.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
