/*
 * Builds a table once, when the class loads, that maps each listed PlaySessionType ordinal to a
 * case number from 1 to 10; any ordinal not listed keeps the default 0.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.controller.PlaySessionType;

/**
 * Switch table for {@link PlaySessionType} constants.
 */
class SessionSwitchMap {
    /**
     * The table is sized from values().length, so every ordinal of the enum as loaded at runtime
     * has a slot; for example, the slot at PLAYFI_DMR_SESSION's ordinal holds 8 and the slot at
     * PLAYFI_GOOGLE_CAST_SESSION's holds 10.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$controller$PlaySessionType = new int[PlaySessionType.values().length];

    static {
        // Each assignment sits in its own try block, so a constant missing from the loaded enum
        // throws NoSuchFieldError for that entry only; the rest of the table still fills and that
        // one slot stays 0 rather than failing class loading.
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$PlaySessionType[PlaySessionType.PLAYFI_SPOTIFY_SESSION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$PlaySessionType[PlaySessionType.PLAYFI_DIRECT_STREAM_SESSION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$PlaySessionType[PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$PlaySessionType[PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$PlaySessionType[PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$PlaySessionType[PlaySessionType.PLAYFI_EXTERNAL_SOURCE_SESSION.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$PlaySessionType[PlaySessionType.PLAYFI_QPLAY_DMR_SESSION.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$PlaySessionType[PlaySessionType.PLAYFI_DMR_SESSION.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$PlaySessionType[PlaySessionType.PLAYFI_AIRPLAY2_SESSION.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$controller$PlaySessionType[PlaySessionType.PLAYFI_GOOGLE_CAST_SESSION.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
    }
}
