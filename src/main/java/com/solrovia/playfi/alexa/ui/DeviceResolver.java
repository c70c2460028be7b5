package com.solrovia.playfi.alexa.ui;

import com.solrovia.playfi.AppBrand;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * Returns the partner of a device when it is known and differs from the application's own partner
 * (DTS is treated as SOLROVIA); otherwise null.
 */
class DeviceResolver {

    static AlexaPartner resolveDevice(final PlayFiDevice2 device) {
        AlexaPartner servicePartner = ApplicationSingleton.getPartnerOf(device);
        // DTS counts as SOLROVIA, so under a DTS app brand a SOLROVIA device is not reported as a
        // different partner.
        AlexaPartner applicationPartner = (AppBrand.partner == AlexaPartner.DTS) ? AlexaPartner.SOLROVIA : AppBrand.partner;
        if (servicePartner == AlexaPartner.UNKNOWN || servicePartner == applicationPartner) {
            return null;
        }
        return servicePartner;
    }

    /**
     * Same rule as resolveDevice, but for one member of a stereo pair. Returns null for other
     * device types or when index is not below the paired count, e.g. index 2 with two paired
     * devices.
     */
    static AlexaPartner resolveDeviceAt(final PlayFiDevice2 device, final int index) {
        if ((PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES == device.getDeviceType()) && (device.getPairedDevices().size() > index)) {
                AlexaPartner servicePartner = ApplicationSingleton.getDeviceBrandAt(device, index);
                AlexaPartner applicationPartner = (AppBrand.partner == AlexaPartner.DTS) ? AlexaPartner.SOLROVIA : AppBrand.partner;
                if (servicePartner == AlexaPartner.UNKNOWN || servicePartner == applicationPartner) {
                    return null;
                }
                return servicePartner;
        }
        return null;
    }

}
