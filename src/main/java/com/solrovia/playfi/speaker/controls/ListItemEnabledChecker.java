package com.solrovia.playfi.speaker.controls;

/**
 * Reports whether a list item is enabled.
 */
public interface ListItemEnabledChecker {

    /**
     * Simple value check.
     * @return if enabled
     */
    boolean isEnabled();

    /**
     * Evaluates a given item.
     * @param item the item
     * @param index the index in the list
     * @return if enabled
     */
    boolean isItemEnabled(SpeakerListItem item, int index);
}
