package com.torvalin.nipg.mousense.misc;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

/**
 * Instance state of a SeekbarPreference that is not persistent: its value.
 */
final class SeekbarSavedState extends Preference.BaseSavedState {
    int value;

    SeekbarSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(value);
    }
}
