/*
 * Shows the stored integer unchanged as decimal text, such as 42.
 */
package com.torvalin.nipg.mousense.misc;

public class IntegerValueFormatter implements ValueFormatter {
    @Override
    public String onFormatValue(SeekbarPreference preference, int value) {
        return Integer.toString(value);
    }
}
