/*
 * Carries a seekbar preference's current value through an Android Parcel, together with the
 * superclass state, so the value can be restored along with the rest of the saved state.
 */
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

    SeekbarSavedState(Parcel source) {
        super(source);
        // Reads must follow the order of writeToParcel: the superclass state first, then the int.
        value = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(value);
    }

    /**
     * Android finds this static field by the name CREATOR and uses it to rebuild the state from a
     * Parcel.
     */
    public static final Parcelable.Creator<SeekbarSavedState> CREATOR = new Parcelable.Creator<SeekbarSavedState>() {
        @Override
        public SeekbarSavedState createFromParcel(Parcel source) {
            return new SeekbarSavedState(source);
        }

        @Override
        public SeekbarSavedState[] newArray(int size) {
            return new SeekbarSavedState[size];
        }
    };
}
