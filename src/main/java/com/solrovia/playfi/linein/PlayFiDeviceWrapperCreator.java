/*
 * Rebuilds PlayFiDeviceWrapper objects from parcels written by PlayFiDeviceWrapper.writeToParcel
 * and allocates typed arrays for them.
 */
package com.solrovia.playfi.linein;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * A {@link Parcelable.Creator} implementation for the {@link PlayFiDeviceWrapper} class.
 */
final class PlayFiDeviceWrapperCreator implements Parcelable.Creator<PlayFiDeviceWrapper> {
    @Override
    public PlayFiDeviceWrapper createFromParcel(Parcel source) {
        // Reads the single serializable value the wrapper wrote and casts it back to
        // PlayFiDevice2.
        PlayFiDevice2 device = (PlayFiDevice2) source.readSerializable();
        return new PlayFiDeviceWrapper(device);
    }

    @Override
    public PlayFiDeviceWrapper[] newArray(int size) {
        return new PlayFiDeviceWrapper[size];
    }
}
