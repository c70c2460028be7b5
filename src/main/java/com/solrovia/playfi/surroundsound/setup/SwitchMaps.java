/*
 * Lookup tables that turn an enum constant's ordinal into a small fixed case number, so a switch
 * can branch on, for example, CONTROLLER_EVENT[event.ordinal()]. Each array is sized to its enum's
 * values() length and every slot starts at 0, so any constant not listed here maps to 0 and falls
 * to a default case. Each assignment catches NoSuchFieldError on its own. If a listed constant is
 * absent from the enum at run time, only that entry stays 0 and the class still loads.
 */
package com.solrovia.playfi.surroundsound.setup;

import com.solrovia.playfi.sdk.controller.ChannelInfo;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.GroupEntry;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Ordinal lookup tables for switches over the setup type, channel type, zone type and controller events
 */

class SwitchMaps {

    /**
     * SETUP_TYPE is sized where it is declared. The other three tables are sized inside the static
     * block, just before they are filled.
     */
    static final int[] SETUP_TYPE = new int[GroupEntry.SetupType.values().length];
    static final int[] CHANNEL_TYPE;
    static final int[] ZONE_TYPE;
    static final int[] CONTROLLER_EVENT;

    static {
        try {
            // The stored value is a case label, not the ordinal. Whatever ordinal TWO_REAR_SETUP
            // has, its slot holds 1.
            SETUP_TYPE[GroupEntry.SetupType.TWO_REAR_SETUP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SETUP_TYPE[GroupEntry.SetupType.SINGLE_RECEIVER_TWO_REAR_SETUP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SETUP_TYPE[GroupEntry.SetupType.SINGLE_REAR_SETUP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CHANNEL_TYPE = new int[ChannelInfo.ChannelType.values().length];
        try {
            CHANNEL_TYPE[ChannelInfo.ChannelType.MASTER_CHANNEL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CHANNEL_TYPE[ChannelInfo.ChannelType.LEFT_CHANNEL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CHANNEL_TYPE[ChannelInfo.ChannelType.REAR_CHANNEL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CHANNEL_TYPE[ChannelInfo.ChannelType.RIGHT_CHANNEL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        ZONE_TYPE = new int[Zone.values().length];
        try {
            ZONE_TYPE[Zone.REAR_CHANNEL_ZONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // Event case numbers run from 1 to 11 in the order listed here, which need not match the
        // enum's declaration order.
        CONTROLLER_EVENT = new int[ControllerEvent.values().length];
        try {
            CONTROLLER_EVENT[ControllerEvent.COMMUNICATION_LOST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CONTROLLER_EVENT[ControllerEvent.STATE_UNPAIRED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CONTROLLER_EVENT[ControllerEvent.TAKEN_OVER_MCU.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CONTROLLER_EVENT[ControllerEvent.TAKEN_OVER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            CONTROLLER_EVENT[ControllerEvent.POWER_OFF.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            CONTROLLER_EVENT[ControllerEvent.STATE_PAIRED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            CONTROLLER_EVENT[ControllerEvent.STATE_REAR_CHANNEL_CONNECT_SUCCEED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            CONTROLLER_EVENT[ControllerEvent.STATE_REAR_CHANNEL_CONNECT_FAILED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            CONTROLLER_EVENT[ControllerEvent.STATE_REAR_CHANNEL_CONNECT_REAR_RESTORED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            CONTROLLER_EVENT[ControllerEvent.NETWORK_HAS_CHANGED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            CONTROLLER_EVENT[ControllerEvent.FOUND_DEVICES.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
    }
}
