/*
 * Keeps the browse sort order, sort type and provider as plain strings and converts them back to
 * enums on read. Null enum setters are ignored, so the last value set is kept.
 */
package com.solrovia.playfi.rhapsody.ui;

import com.solrovia.playfi.rhapsody.loader.ContainerTrackLoader.ContainerType;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyEnums.PlaybackType;

public class RhapsodyBrowseState {

    private String sortOrder;
    private String providerName;
    private String sortType;
    private boolean enabled;

    /**
     * Stores the value of the given sort order; null is ignored.
     */
    public void setSortOrder(PlaybackType sortOrder) {
        if (sortOrder != null) {
            this.sortOrder = sortOrder.getValue();
        }
    }

    /**
     * @return The provider for the stored provider name.
     */
    public ContentType getProvider() {
        // Converts on every call; with no provider name stored, the result of fromValue(null) is
        // returned.
        return ContentType.fromValue(providerName);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Stores the value of the given sort type; null is ignored.
     */
    public void setSortType(ContainerType sortType) {
        if (sortType != null) {
            this.sortType = sortType.getValue();
        }
    }

    /**
     * @return The sort type for the stored value.
     */
    public ContainerType getSortType() {
        return ContainerType.fromValue(sortType);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Unlike the enum setters, this one stores null as given.
     */
    public void setProviderName(String trackProviderName) {
        this.providerName = trackProviderName;
    }
}
