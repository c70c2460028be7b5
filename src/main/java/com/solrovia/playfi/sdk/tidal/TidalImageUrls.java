/*
 * Builds the address of a Tidal image from its id: the images of albums, artists, genres and
 * playlists come in a few sizes, served by the music-service stand-in under /tidal/images.
 */
package com.solrovia.playfi.sdk.tidal;

public final class TidalImageUrls {

    public enum ImageType {
        TYPE_ALBUM("albums"),
        TYPE_ARTIST("artists"),
        TYPE_GENRE("genres"),
        TYPE_PLAYLIST("playlists");

        private final String path;

        ImageType(String path) {
            this.path = path;
        }
    }

    public enum ImageSize {
        SIZE_SMALL(160),
        SIZE_MEDIUM(320),
        SIZE_LARGE(640);

        private final int pixels;

        ImageSize(int pixels) {
            this.pixels = pixels;
        }
    }

    private TidalImageUrls() {
    }

    /** @return the address of the image, or null when there is no image id. */
    public static String getImageUrl(String imageId, ImageType type, ImageSize size) {
        if (imageId == null || imageId.isEmpty() || "null".equals(imageId)) {
            return null;
        }
        if (imageId.startsWith("http")) {
            return imageId;
        }
        return TidalManager.baseUrl() + "/images/" + type.path + "/" + imageId + "/" + size.pixels + "x" + size.pixels + ".png";
    }
}
