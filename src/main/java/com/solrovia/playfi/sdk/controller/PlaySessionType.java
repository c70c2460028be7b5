/*
 * Kinds of play session, each fixed with four capability flags in the order volume, grouping,
 * transport, search. External-source sessions have all four off, redistribution sessions lack
 * volume and search, and Spotify sessions lack grouping. Search is exposed only combined with
 * transport, so a type counts as searchable only when it also supports transport.
 */
package com.solrovia.playfi.sdk.controller;

public enum PlaySessionType {
    PLAYFI_SPOTIFY_SESSION(true, false, true, true),
    PLAYFI_REMOTE_VOLUME_SESSION(true, true, true, true),
    PLAYFI_DIRECT_STREAM_SESSION(true, true, true, true),
    PLAYFI_REDISTRIBUTION_SESSION(false, true, true, false),
    PLAYFI_TV_MULTIROOM_SESSION(false, true, true, true),
    PLAYFI_EXTERNAL_SOURCE_SESSION(false, false, false, false),
    PLAYFI_ALEXA_AVS_SESSION(true, true, true, true),
    PLAYFI_ALEXA_3PDA_SESSION(true, true, true, true),
    PLAYFI_WINDOWS_VIDEO_SESSION(false, true, true, true),
    PLAYFI_QPLAY_DMR_SESSION(true, true, true, true),
    PLAYFI_DMR_SESSION(false, true, true, true),
    PLAYFI_AIRPLAY2_SESSION(false, true, true, true),
    PLAYFI_GOOGLE_CAST_SESSION(false, true, true, true);

    private final boolean supportsVolume;
    private final boolean supportsGrouping;
    private final boolean supportsTransport;
    private final boolean supportsSearch;

    PlaySessionType(boolean supportsVolume, boolean supportsGrouping, boolean supportsTransport, boolean supportsSearch) {
        this.supportsVolume = supportsVolume;
        this.supportsGrouping = supportsGrouping;
        this.supportsTransport = supportsTransport;
        this.supportsSearch = supportsSearch;
    }

    @Deprecated
    public boolean isTransportSupported() {
        return supportsTransport;
    }

    @Deprecated
    public boolean isVolumeSupported() {
        return supportsVolume;
    }

    /**
     * Package-private; PlayFiSession uses it to decide whether to rebuild its display title from
     * the primary device.
     */
    @Deprecated
    boolean isGroupingSupported() {
        return supportsGrouping;
    }

    @Deprecated
    public boolean isTransportAndSearchSupported() {
        return isTransportSupported() && supportsSearch;
    }
}
