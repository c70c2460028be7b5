/*
 * Carries a PlayFiDevice2 across Parcel boundaries, such as Bundle arguments, by writing it with
 * Java serialization; PlayFiDeviceWrapperCreator rebuilds the wrapper on the receiving side.
 */
package com.solrovia.playfi.linein;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * A simple wrapper which adds {@link Parcelable} support to the {@link PlayFiDevice2} class.
 */
public class PlayFiDeviceWrapper implements Parcelable {
    private final PlayFiDevice2 device;

    public PlayFiDeviceWrapper(PlayFiDevice2 device) {
        this.device = device;
    }

    public PlayFiDevice2 getDevice() {
        return device;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the whole device as one value; createFromParcel must read it back with
        // readSerializable to match.
        dest.writeSerializable(device);
    }

    public static final Parcelable.Creator<PlayFiDeviceWrapper> CREATOR = new PlayFiDeviceWrapperCreator();
}
