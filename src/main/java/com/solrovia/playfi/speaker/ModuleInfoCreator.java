/*
 * Rebuilds ModuleFragment.ModuleInfo objects from a Parcel by reading a string, an int and a
 * Bundle, in that order. That order must match the order in which ModuleInfo writes its fields, or
 * each value is read from the wrong slot.
 */
package com.solrovia.playfi.speaker;

import android.os.Parcel;
import android.os.Parcelable;

final class ModuleInfoCreator implements Parcelable.Creator<ModuleFragment.ModuleInfo> {

    ModuleInfoCreator() {
    }

    @Override // android.os.Parcelable.Creator
    public ModuleFragment.ModuleInfo createFromParcel(Parcel parcel) {
        return new ModuleFragment.ModuleInfo(parcel.readString(), Integer.valueOf(parcel.readInt()), parcel.readBundle());
    }

    @Override // android.os.Parcelable.Creator
    public ModuleFragment.ModuleInfo[] newArray(int i) {
        // Returns an array of the requested length filled with nulls, as the Parcelable.Creator
        // contract expects.
        return new ModuleFragment.ModuleInfo[i];
    }
}
