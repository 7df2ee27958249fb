/*
 * Shows a stored integer divided by 1000 with one decimal place, so 1500 reads as 1.5.
 */
package com.torvalin.nipg.mousense.misc;

import java.text.DecimalFormat;

public class ClickSpeedFormatter implements ValueFormatter {
    private DecimalFormat format = new DecimalFormat("0.0");

    @Override
    public String onFormatValue(SeekbarPreference preference, int value) {
        return format.format(value / 1000.0);
    }
}
