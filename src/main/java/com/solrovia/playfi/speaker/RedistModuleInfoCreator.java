/*
 * Rebuilds ModuleFragment.RedistModuleInfo from a Parcel read in a fixed order: a string key, an
 * int position, a Bundle, and then a serialized ProgressState.
 */
package com.solrovia.playfi.speaker;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

final class RedistModuleInfoCreator implements Parcelable.Creator<ModuleFragment.RedistModuleInfo> {

    RedistModuleInfoCreator() {
    }

    @Override // android.os.Parcelable.Creator
    public ModuleFragment.RedistModuleInfo createFromParcel(Parcel parcel) {
        String key = parcel.readString();
        Integer position = Integer.valueOf(parcel.readInt());
        Bundle bundle = parcel.readBundle();
        SessionModule.ProgressState state = (SessionModule.ProgressState) parcel.readSerializable();
        // The constructor takes the state before the bundle, the reverse of the read order, so the
        // reads must follow the written order and not the order of the arguments.
        return new ModuleFragment.RedistModuleInfo(key, position, state, bundle);
    }

    @Override // android.os.Parcelable.Creator
    public ModuleFragment.RedistModuleInfo[] newArray(int i) {
        return new ModuleFragment.RedistModuleInfo[i];
    }
}
