/*
 * Bridges DeviceRegistry network updates and setup-device checks to LiveData that activities
 * observe. startNetworkCheck registers this object as a network update listener, onNetworkChanged
 * posts each result, and onCleared removes the listener when the owning scope ends.
 */
package com.solrovia.playfi.setup.networkupdate;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.solrovia.playfi.sdk.controller.NetworkUpdateListener;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;

public class NetworkUpdateViewModel extends ViewModel implements NetworkUpdateListener {

    private DeviceRegistry setupManager = DeviceRegistry.getInstance();

    private final MutableLiveData<Boolean> networkChanged = new MutableLiveData<>();

    private final MutableLiveData<Boolean> capricaAvailability = new MutableLiveData<>();

    @Override
    public void onNetworkChanged(boolean connected) {
        // postValue lets this listener be called off the main thread; observers receive the value
        // on the main thread, and posts made before delivery collapse into the latest one.
        networkChanged.postValue((Boolean) connected);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        setupManager.removeNetworkUpdateListener(this);
    }

    /** @return whether a speaker waits for setup, as {@link #refreshCapricaDevices()} last found */
    public MutableLiveData<Boolean> getCapricaAvailability() {
        return capricaAvailability;
    }

    /** Looks again whether a speaker offers its setup hotspot, and posts the answer. */
    public void refreshCapricaDevices() {
        setupManager.setSearching(true);
        capricaAvailability.postValue(!setupManager.getSetupDevices().isEmpty());
    }

    public MutableLiveData<Boolean> getNetworkChanged() {
        return networkChanged;
    }

    public void startNetworkCheck() {
        setupManager.addNetworkUpdateListener(this, false);
    }
}
