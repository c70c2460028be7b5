/*
 * Fills two tables when the class loads. The AssetType constants CHANNEL, SHOW and EPISODE map to
 * case numbers 1 to 3. Five PlaybackEvent constants, from PLAY_STARTED to END_OF_TRACK, map to 1
 * to 5. Every other ordinal stays 0.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.player.PlayerEvent;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;

/**
 * Switch tables for {@link AssetType} and {@link PlaybackEvent} constants.
 */
class AssetTypeSwitchMap {
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$siriusxm$models$AssetType = new int[AssetType.values().length];
    /**
     * Declared without an initializer and assigned inside the static block after the AssetType
     * entries, so it holds its table only once class initialization has finished.
     */
    static final int[] $SwitchMap$com$solrovia$playfi$sdk$player$PlaybackEvent;

    static {
        // Each entry has its own try block, so a constant missing from the loaded enum leaves only
        // its own slot at 0 instead of failing the whole class load.
        try {
            $SwitchMap$com$solrovia$playfi$sdk$siriusxm$models$AssetType[AssetType.CHANNEL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$siriusxm$models$AssetType[AssetType.SHOW.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$siriusxm$models$AssetType[AssetType.EPISODE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // The second array is sized from PlaybackEvent.values() and is created before its first
        // assignment runs.
        $SwitchMap$com$solrovia$playfi$sdk$player$PlaybackEvent = new int[PlayerEvent.values().length];
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlaybackEvent[PlayerEvent.PLAY_STARTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlaybackEvent[PlayerEvent.RESUMED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlaybackEvent[PlayerEvent.PAUSED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlaybackEvent[PlayerEvent.EXTERNAL_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$solrovia$playfi$sdk$player$PlaybackEvent[PlayerEvent.END_OF_TRACK.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
