/*
 * A Juke radio: a stream of tracks picked around a theme.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Holds a radio's id, name and image URLs, each null until its setter runs.
 */
public class Radio extends Entity implements Serializable {
    /**
     * The fixed version id keeps serialized forms readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
    private String mId;
    private String mName;
    private ImageUrls mImageUrls;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public ImageUrls getImageUrls() {
        return mImageUrls;
    }

    public void setImageUrls(ImageUrls imageUrls) {
        this.mImageUrls = imageUrls;
    }

    /**
     * With no ImageUrls set this returns an empty string instead of dereferencing null; otherwise
     * ImageUrls gives the URL for the requested size.
     */
    public String getImageUrl(JukeConstants.ImageSize imageSize) {
        return mImageUrls == null ? "" : mImageUrls.getImageUrl(imageSize);
    }
}
