/*
 * Summary of a browse node: its title, image, description, browse path and what it plays.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * Every field stays null until it is set, and no field is derived from another.
 */
public class NavigationNodeSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String subtitle;
    private String description;
    /**
     * browsePath and nodePath are two separate strings, and neither is computed from the other.
     */
    private String browsePath;
    private String nodePath;
    private ImageInfo image;
    /**
     * The playable of the node itself, apart from the playables of its items.
     */
    private Playable playable;
    /**
     * Together with that description's selfSummary this can form a cycle, which Java serialization
     * writes once and restores as the same shared objects.
     */
    private NavigationNodeDescription navigationNodeDescription;

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getBrowsePath() {
        return browsePath;
    }

    public void setBrowsePath(final String browsePath) {
        this.browsePath = browsePath;
    }

    public String getNodePath() {
        return nodePath;
    }

    public void setNodePath(final String nodePath) {
        this.nodePath = nodePath;
    }

    public ImageInfo getImage() {
        return image;
    }

    public void setImage(final ImageInfo image) {
        this.image = image;
    }

    public Playable getPlayable() {
        return playable;
    }

    public void setPlayable(final Playable playable) {
        this.playable = playable;
    }

    public NavigationNodeDescription getNavigationNodeDescription() {
        return navigationNodeDescription;
    }

    public void setNavigationNodeDescription(final NavigationNodeDescription navigationNodeDescription) {
        this.navigationNodeDescription = navigationNodeDescription;
    }
}
