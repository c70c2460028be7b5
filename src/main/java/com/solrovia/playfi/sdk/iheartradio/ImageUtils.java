package com.solrovia.playfi.sdk.iheartradio;

/**
 * Builds the image URLs of catalogue entries at the size a screen shows them.
 */
public class ImageUtils {

    public enum ImageType {
        TYPE_ARTIST, TYPE_TRACK, TYPE_LIVE_STATION, TYPE_FEATURED_STATION, TYPE_PODCASTS
    }

    public enum ImageSize {
        SIZE_SMALL(120), SIZE_MEDIUM(300), SIZE_LARGE(600);

        private final int pixels;

        ImageSize(int pixels) {
            this.pixels = pixels;
        }

        public int getPixels() {
            return pixels;
        }
    }

    private ImageUtils() {
    }

    /**
     * URL of the image of an entry, scaled to a square of the given size.
     */
    public static String getScaledImageUrl(String id, ImageType type, ImageSize size) {
        String kind = type.name().substring("TYPE_".length()).toLowerCase(java.util.Locale.US);
        return DataClient.getBaseUrl() + "/images/" + kind + "/" + id + "?size=" + size.getPixels();
    }
}
