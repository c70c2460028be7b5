/*
 * Orders devices by whether DeviceResolver finds a partner app for them, putting devices with none
 * first.
 */
package com.solrovia.playfi.alexa.ui;

import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

import java.util.Comparator;

class DeviceComparator implements Comparator<PlayFiDevice2> {

    final AlexaActivity activity;

    DeviceComparator(AlexaActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(PlayFiDevice2 device1, PlayFiDevice2 device2) {
        AlexaPartner topApp1 = DeviceResolver.resolveDevice(device1);
        AlexaPartner topApp2 = DeviceResolver.resolveDevice(device2);

        // Only the null or non-null result matters: null versus non-null gives -1, non-null versus
        // null gives 1, and two nulls or two partners compare equal, so a stable sort keeps their
        // existing order.
        int returnVal = 0;
        if (topApp1 == null && topApp2 != null) {
            returnVal = -1;
        } else if (topApp1 != null && topApp2 == null) {
            returnVal = 1;
        }

        return returnVal;
    }
}
