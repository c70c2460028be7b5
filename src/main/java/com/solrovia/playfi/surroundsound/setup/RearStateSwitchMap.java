/*
 * A separate ordinal table for controller events with its own case numbers. Here FOUND_DEVICES is
 * 1 and NETWORK_HAS_CHANGED is 2, unlike 11 and 10 in SwitchMaps, and every other event maps to 0.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.sdk.controller.ControllerEvent;

/**
 * Ordinal lookup table for switches over controller events
 */

class RearStateSwitchMap {

    static final int[] CONTROLLER_EVENT = new int[ControllerEvent.values().length];

    static {
        try {
            CONTROLLER_EVENT[ControllerEvent.FOUND_DEVICES.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CONTROLLER_EVENT[ControllerEvent.NETWORK_HAS_CHANGED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
