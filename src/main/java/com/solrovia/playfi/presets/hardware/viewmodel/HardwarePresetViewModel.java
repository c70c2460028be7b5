/*
 * The view model of the hardware preset screen: reads a speaker's hardware preset buttons back
 * (through HardwarePresetInfoLoader) for the speaker with the given id, which may be one half of a
 * stereo pair.
 */
package com.solrovia.playfi.presets.hardware.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.solrovia.playfi.m.presetinfo.loader.HardwarePresetInfoLoader;
import com.solrovia.playfi.presets.hardware.data.HardwarePresetData;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

import java.util.List;

public class HardwarePresetViewModel extends AndroidViewModel {

    public HardwarePresetViewModel(@NonNull final Application application) {
        super(application);
    }

    /**
     * Returns an empty LiveData at once and fills it from a worker thread. The thread takes the
     * first device whose id is deviceId (index -1), or a stereo pair whose getPairedDeviceNames
     * holds deviceId (index is its position there), and posts that loader's result. When the
     * device list is null or nothing matches, no value is ever posted.
     */
    public LiveData<List<HardwarePresetData>> getPresets(final String deviceId) {
        final MutableLiveData<List<HardwarePresetData>> presets = new MutableLiveData<>();
        // The loader runs on this thread, which is why postValue is used and not setValue.
        new Thread(() -> {
            final List<PlayFiDevice2> devices = PlayFiController.getInstance().getAllDevices();
            if (devices == null) {
                return;
            }
            for (final PlayFiDevice2 device : devices) {
                // -2 marks no match, since -1 already means the device itself.
                int index = -2;
                if (deviceId.equals(device.getDeviceId())) {
                    index = -1;
                } else if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                    index = device.getPairedDeviceNames().indexOf(deviceId);
                    // indexOf gives -1 on a miss, which would read as the device itself, so it
                    // becomes -2; for names [X, deviceId] the index is 1.
                    index = index < 0 ? -2 : index;
                }
                if (index != -2) {
                    presets.postValue(new HardwarePresetInfoLoader(getApplication(), device, index).loadInBackground());
                    // The search stops at the first match, so later devices are never checked.
                    return;
                }
            }
        }, "HardwarePresetRead").start();
        return presets;
    }
}
