/*
 * Holds int lookup tables, filled once in the static initializer, that turn enum ordinals into
 * small case numbers so switches elsewhere can branch on PlaySessionType,
 * ModuleFragment.SessionCheck, ApplicationSingleton.ServiceType and ControllerEvent values. Each
 * array is sized by its enum's values().length, and any constant not listed keeps 0, which matches
 * no case number.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PlaySessionType;

// Ordinal lookup tables used by switch statements over these enums.
class SpeakerEnumSwitchMaps {
    /**
     * Case numbers 1 to 3 are set below; for example PLAYFI_TV_MULTIROOM_SESSION's ordinal slot
     * holds 2, while every other session type reads 0.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType = new int[PlaySessionType.values().length];
    /**
     * Declared without an initializer; the static block creates it, sized by
     * ModuleFragment.SessionCheck values, before filling its slots.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$speaker$ModuleFragment$VolumeType;
    static final int[] $SwitchMap$com$solrovia$playfi$ContentProviders$Provider;
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$controller$ConnectionEvent;

    static {
        // Each assignment has its own try so that a constant missing from the enum at run time
        // raises NoSuchFieldError for that slot alone, leaving it 0 while the remaining entries
        // still fill.
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType[PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType[PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$SessionType[PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$solrovia$playfi$speaker$ModuleFragment$VolumeType = new int[ModuleFragment.SessionCheck.values().length];
        try {
            $SwitchMap$com$solrovia$playfi$speaker$ModuleFragment$VolumeType[ModuleFragment.SessionCheck.LINE_IN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$speaker$ModuleFragment$VolumeType[ModuleFragment.SessionCheck.NOT_VOLUME_REMOTE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // SPOTIFY maps to 1 and VTUNER to 2.
        $SwitchMap$com$solrovia$playfi$ContentProviders$Provider = new int[ApplicationSingleton.ServiceType.values().length];
        try {
            $SwitchMap$com$solrovia$playfi$ContentProviders$Provider[ApplicationSingleton.ServiceType.SPOTIFY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$ContentProviders$Provider[ApplicationSingleton.ServiceType.VTUNER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // ControllerEvent slots get 1 through 6 in the order listed, from STATE_PAIRED to
        // NETWORK_HAS_CHANGED; every other event maps to 0.
        $SwitchMap$com$solrovia$playfi$sdk$controller$ConnectionEvent = new int[ControllerEvent.values().length];
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ConnectionEvent[ControllerEvent.STATE_PAIRED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ConnectionEvent[ControllerEvent.COMMUNICATION_LOST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ConnectionEvent[ControllerEvent.TAKEN_OVER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ConnectionEvent[ControllerEvent.POWER_OFF.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ConnectionEvent[ControllerEvent.FOUND_DEVICES.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$ConnectionEvent[ControllerEvent.NETWORK_HAS_CHANGED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
