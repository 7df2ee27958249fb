/*
 * Shows the stored integer divided by a divider read from resources, with one decimal place; with
 * a divider of 10, 25 reads as 2.5.
 */
package com.torvalin.nipg.mousense.misc;

import hu.elte.nipg.mousense.accessibility.R;

import java.text.DecimalFormat;

public class MouseSensitivityFormatter implements ValueFormatter {
    private DecimalFormat format = new DecimalFormat("0.0");

    @Override
    public String onFormatValue(SeekbarPreference preference, int value) {
        int divider = preference.getContext().getResources().getInteger(R.integer.mouse_sensitivity_divider);
        return format.format((double)value / divider);
    }
}
