package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Song;

/**
 * A track that the player starts from a stream URL and the metadata that its service gave, with
 * the service's content type and extra data.
 */
class StreamSong extends Song {

    private final String contentType;
    private final String extra;

    StreamSong(String songURI, String containerName, String containerId, String userName, String songName,
            String artistName, String contentType, String albumName, String albumArtURI, String extra) {
        super(songURI, containerName, containerId, userName, songName, artistName, albumName, albumArtURI);
        this.contentType = contentType;
        this.extra = extra;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public String getExtra() {
        return extra;
    }
}
