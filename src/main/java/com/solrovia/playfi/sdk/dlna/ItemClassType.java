package com.solrovia.playfi.sdk.dlna;

/**
 * The UPnP class of a container of a DLNA media server.
 */
public enum ItemClassType {
    FOLDER,
    ALBUM,
    ARTIST,
    GENRE,
    PLAYLIST;

    /**
     * @param upnpClass A UPnP class such as "object.container.album.musicAlbum".
     * @return the matching type; FOLDER for any other container.
     */
    public static ItemClassType fromUpnpClass(String upnpClass) {
        final String text = upnpClass == null ? "" : upnpClass.toLowerCase();
        if (text.contains("album")) {
            return ALBUM;
        } else if (text.contains("person") || text.contains("artist")) {
            return ARTIST;
        } else if (text.contains("genre")) {
            return GENRE;
        } else if (text.contains("playlist")) {
            return PLAYLIST;
        }
        return FOLDER;
    }
}
