/*
 * Keeps an integer setting that is edited through a dialog seek bar. Each bar position maps to min
 * + position × step, and min, max, step and a formatter class are read from XML attributes. When
 * the dialog is bound it gets the seek bar, a SeekbarProgressListener that updates the label while
 * dragging, and an AccessibilityClickDelegate. Only the positive button turns the position back
 * into a value, asks the change listener, persists it and refreshes the row. Saved instance state
 * carries the value only when the preference is not persistent.
 */
package com.torvalin.nipg.mousense.misc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import hu.elte.nipg.mousense.accessibility.R;

public class SeekbarPreference extends DialogPreference {
    /**
     * minValue, step and formatter are package-private so SeekbarProgressListener can map and
     * format positions itself.
     */
    final int minValue;
    private final int maxValue;
    final int step;
    final ValueFormatter formatter;

    private int value;

    public SeekbarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The styleable indices name min, max, step and the formatter class.
        TypedArray typedArray = getContext().getResources().obtainAttributes(attrs, R.styleable.SeekbarPreference);

        try {
            // Min, max and step are mandatory, and a missing one fails construction with
            // IllegalArgumentException.
            if (!typedArray.hasValue(R.styleable.SeekbarPreference_minValue)) {
                throw new IllegalArgumentException("no min value");
            }

            minValue = typedArray.getInteger(R.styleable.SeekbarPreference_minValue, 0);

            if (!typedArray.hasValue(R.styleable.SeekbarPreference_maxValue)) {
                throw new IllegalArgumentException("no max value");
            }
            maxValue = typedArray.getInteger(R.styleable.SeekbarPreference_maxValue, 0);

            if (!typedArray.hasValue(R.styleable.SeekbarPreference_step)) {
                throw new IllegalArgumentException("no step value");
            }
            step = typedArray.getInteger(R.styleable.SeekbarPreference_step, 0);

            try {
                // The formatter attribute holds a class name that is loaded and created through
                // its no-argument constructor; any failure there is rethrown as a
                // RuntimeException.
                Class<?> formatterClass = getClass().getClassLoader().loadClass(typedArray.getString(R.styleable.SeekbarPreference_formatter));
                formatter = (ValueFormatter) formatterClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } finally {
            // Recycled in finally so the array is released even when an attribute check throws.
            typedArray.recycle();
        }

        setWidgetLayoutResource(R.layout.floating_point_seekbar_preference);
        setDialogLayoutResource(R.layout.floating_point_seekbar_preference_dlg);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        // Positions count steps from min: min 100, max 2000 and step 100 give a max of 19, and a
        // value of 550 starts at position 4 because the division truncates.
        seekBar.setMax((maxValue - minValue) / step);
        seekBar.setProgress((value - minValue) / step);

        TextView text1 = (TextView)view.findViewById(android.R.id.text1);
        text1.setText(formatter.onFormatValue(this, value));
        seekBar.setOnSeekBarChangeListener(new SeekbarProgressListener(this, text1));
        seekBar.setAccessibilityDelegate(new AccessibilityClickDelegate(this));
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView text1 = (TextView)view.findViewById(android.R.id.text1);
        text1.setText(formatter.onFormatValue(this, value));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);

        // The negative and neutral buttons leave the value untouched.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }

        SeekBar seekBar = (SeekBar) getDialog().findViewById(R.id.seekbar);
        int newValue = minValue + (seekBar.getProgress() * step);
        // A listener that returns false vetoes the change, so nothing is stored.
        if (!callChangeListener(newValue)) {
            return;
        }
        value = newValue;

        // Persist the value
        persistInt(value);

        // Rebinds the preference row so onBindView shows the new formatted value.
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Default values from XML are read as an int, falling back to 0.
        return a.getInt(index, 0);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SeekbarSavedState myState = new SeekbarSavedState(superState);
        myState.value = value;
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a non-persistent preference saved its own state; any other goes to the superclass.
        if (!(state instanceof SeekbarSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final SeekbarSavedState myState = (SeekbarSavedState) state;
        // Set first, so a dialog that the superclass shows again opens at the saved value.
        value = myState.value;
        super.onRestoreInstanceState(myState.getSuperState());
        notifyChanged();
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // Restore persisted state
            value = getPersistedInt(value);
        } else {
            // Set state to default
            value = (Integer)defaultValue;
            // The default is written to storage at once so later reads find it.
            persistInt(value);
        }
    }
}
