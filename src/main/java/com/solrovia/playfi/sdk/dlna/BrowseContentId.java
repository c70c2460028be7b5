/*
 * Describes one container found by a DLNA browse with an id, a title, a thumbnail address and an
 * item class, all fixed by the constructor since every field is final; the getters hand them back
 * unchanged, and toString returns the title so code that prints the object shows that title.
 */
package com.solrovia.playfi.sdk.dlna;

import java.io.Serializable;

/**
 * A container (folder, album, artist, ...) of a DLNA media server, as a browse returns it.
 */
public class BrowseContentId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String contentId;
    private final String titleName;
    private final String thumbnailUrl;
    private final ItemClassType classType;

    public BrowseContentId(String contentId, String titleName, String thumbnailUrl, ItemClassType classType) {
        this.contentId = contentId;
        this.titleName = titleName;
        this.thumbnailUrl = thumbnailUrl;
        this.classType = classType;
    }

    public String getContentId() {
        return contentId;
    }

    public String getTitleName() {
        return titleName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public ItemClassType getClassType() {
        return classType;
    }

    @Override
    public String toString() {
        // Returns null when the title was null.
        return titleName;
    }
}
