/*
 * Builds the address of a Rhapsody image from the id of what it shows: albums, artists, genres,
 * playlists and tracks have images in a few sizes, under the service's image address.
 */
package com.solrovia.playfi.rhapsody.ui;

import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;

public final class ImageUrlHelper {

    public enum ImageType {
        TYPE_ALBUM("albums"),
        TYPE_ARTIST("artists"),
        TYPE_GENRE("genres"),
        TYPE_PLAYLIST("playlists"),
        TYPE_TRACK("tracks");

        private final String path;

        ImageType(String path) {
            this.path = path;
        }
    }

    public enum ImageSize {
        SIZE_SMALL("200x200"),
        SIZE_MEDIUM("500x500"),
        SIZE_LARGE("1000x1000");

        private final String dimensions;

        ImageSize(String dimensions) {
            this.dimensions = dimensions;
        }
    }

    private ImageUrlHelper() {
    }

    /** @return the address of the image, or null when there is no id. */
    public static String getImageUrl(String id, ImageType type, ImageSize size) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        return RhapsodyApi.getImagesUrl() + "/" + type.path + "/" + id + "/" + size.dimensions + ".png";
    }
}
