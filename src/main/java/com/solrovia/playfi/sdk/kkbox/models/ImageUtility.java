/*
 * Picks the image of a wanted size from the images of an item, which go from small to large.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import com.solrovia.playfi.sdk.kkbox.ImageSize;

public final class ImageUtility {

    private ImageUtility() {
    }

    public static String getImageUrl(String[] images, ImageSize size) {
        if (images == null || images.length == 0) {
            return null;
        }
        switch (size) {
            case SMALL:
                return images[0];
            case LARGE:
                return images[images.length - 1];
            default:
                return images[images.length / 2];
        }
    }
}
