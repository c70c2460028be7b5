/*
 * Rebuilds SessionModule.PlayFiDeviceWrapper from a Parcel that carries the wrapped device as one
 * Serializable value. Because the device is read back through Java serialization, PlayFiDevice2
 * must remain serializable and compatible with the form that was written.
 */
package com.solrovia.playfi.speaker;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

final class PlayFiDeviceWrapperCreator implements Parcelable.Creator<SessionModule.PlayFiDeviceWrapper> {

    PlayFiDeviceWrapperCreator() {
    }

    @Override // android.os.Parcelable.Creator
    public SessionModule.PlayFiDeviceWrapper createFromParcel(Parcel parcel) {
        // The cast throws ClassCastException if the parcel holds a serializable value of another
        // type.
        return new SessionModule.PlayFiDeviceWrapper((PlayFiDevice2) parcel.readSerializable());
    }

    @Override // android.os.Parcelable.Creator
    public SessionModule.PlayFiDeviceWrapper[] newArray(int i) {
        return new SessionModule.PlayFiDeviceWrapper[i];
    }
}
