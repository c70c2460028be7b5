/*
 * What the setup success screen decides on before it goes home: an optional update found right
 * after setup is offered at home (not started), and whether a new Chromecast speaker still needs
 * its Chromecast setup.
 */
package com.solrovia.playfi.setup;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.update.UpdateManager;

final class SetupUtils {

    /** Whether an optional update was found during setup and left for the home screen to offer. */
    private static boolean optionalUpdateDeferred;

    private SetupUtils() {
    }

    /** Forgets the updates of an earlier session, so that the home screen offers the current one. */
    static void prepareOptionalUpdate() {
        UpdateManager.getInstance().reset();
    }

    /** Leaves the optional update to the home screen: nothing is updated now. */
    static void deferOptionalUpdate() {
        optionalUpdateDeferred = true;
    }

    static boolean isOptionalUpdateDeferred() {
        return optionalUpdateDeferred;
    }

    /**
     * @return whether the speaker's Chromecast side is set up: the speaker already stands linked
     * to the controller
     * @throws PlayFiDevice2.DeviceException when the speaker can't be asked
     */
    static boolean isChromecastConfigured(PlayFiDevice2 device) throws PlayFiDevice2.DeviceException {
        return PlayFiController.getInstance().isDeviceConnected(device);
    }
}
