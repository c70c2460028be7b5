package com.solrovia.playfi.sdk.player;

import android.provider.MediaStore;

/**
 * The player's states and codecs.
 */
final class PlaybackEnums {

    private PlaybackEnums() {
    }

    /** The state of a zone as the player shows it. */
    enum State {
        SEARCHING_FOR_PLAYFI_DEVICES_STATE,
        PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE,
        ATTEMPTING_TO_PAIR_STATE,
        ZONE_NOT_PAIRED,
        PAIRED_NOT_STREAMING_STATE,
        PAIRED_CURRENTLY_STREAMING_STATE,
        PAIRED_STREAMING_PAUSED_STATE
    }

    /** The codec that a zone's stream is sent in. */
    enum Codec {
        MP3,
        AAC,
        M4A,
        FLAC,
        OPUS
    }

    /** The columns read of an album of this device's music; the album art is the fifth. */
    static final String[] albumProjection = {
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ARTIST,
            MediaStore.Audio.Albums.NUMBER_OF_SONGS,
            MediaStore.Audio.Albums.ALBUM_ART
    };
}
