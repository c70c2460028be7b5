/*
 * Forwards SoundMachine log messages and throwables to the controller's raw dispatch, each kind
 * sent with its own fixed integer code.
 */
package com.solrovia.playfi.sdk.soundmachine;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class SoundMachineLog {

    private static final PlayFiController controller = PlayFiController.getInstance();

    static void log(String tag, String msg) {
        controller.dispatchRaw(0, Integer.valueOf(3917392), tag, msg);
    }

    static void log(Throwable throwable) {
        controller.dispatchRaw(0, new Object[]{Integer.valueOf(3917397), throwable});
    }
}
