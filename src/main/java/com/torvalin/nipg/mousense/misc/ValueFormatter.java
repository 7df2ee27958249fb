/*
 * Turns a preference's stored integer into the text shown to users.
 */
package com.torvalin.nipg.mousense.misc;

public interface ValueFormatter {
    String onFormatValue(SeekbarPreference preference, int value);
}
