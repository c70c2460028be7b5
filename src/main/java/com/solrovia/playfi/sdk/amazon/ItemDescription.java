/*
 * One item of a browse node: a playable, or a summary of a node below.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Nothing here requires playable or navigationNodeSummary to be set, or forbids both; each stays
 * null until it is set. All field types shown here are serializable, so a whole item can travel in
 * an intent.
 */
public class ItemDescription implements Serializable {

    /**
     * Changing the fields in a way that breaks compatibility needs a new serialVersionUID, or
     * reading earlier serialized copies fails with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private Playable playable;
    private NavigationNodeSummary navigationNodeSummary;
    private String itemLabel;
    private String subTitle;
    private String artistName;
    private ImageInfo imageInfo;
    /**
     * imageUrl is kept apart from imageInfo, and nothing here keeps the two in agreement.
     */
    private String imageUrl;
    /**
     * Defaults to false when the service never sets it.
     */
    private boolean deEmphasize;

    public Playable getPlayable() {
        return playable;
    }

    public void setPlayable(final Playable playable) {
        this.playable = playable;
    }

    public NavigationNodeSummary getNavigationNodeSummary() {
        return navigationNodeSummary;
    }

    public void setNavigationNodeSummary(final NavigationNodeSummary navigationNodeSummary) {
        this.navigationNodeSummary = navigationNodeSummary;
    }

    public String getItemLabel() {
        return itemLabel;
    }

    public void setItemLabel(final String itemLabel) {
        this.itemLabel = itemLabel;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(final String subTitle) {
        this.subTitle = subTitle;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(final String artistName) {
        this.artistName = artistName;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(final ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isDeEmphasize() {
        return deEmphasize;
    }

    public void setDeEmphasize(final boolean deEmphasize) {
        this.deEmphasize = deEmphasize;
    }
}
