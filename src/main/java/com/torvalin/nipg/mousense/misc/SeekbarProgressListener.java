/*
 * Updates the dialog label while the seek bar moves. It formats min + step × progress with the
 * preference's formatter, the same mapping the positive button stores, so with min 100 and step
 * 50, progress 3 shows 250. Touch start and stop need no action.
 */
package com.torvalin.nipg.mousense.misc;

import android.widget.SeekBar;
import android.widget.TextView;

final class SeekbarProgressListener implements SeekBar.OnSeekBarChangeListener {
    private SeekbarPreference preference;
    private TextView textView;

    SeekbarProgressListener(SeekbarPreference preference, TextView textView) {
        this.preference = preference;
        this.textView = textView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        textView.setText(preference.formatter.onFormatValue(preference, preference.minValue + (preference.step * progress)));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
