package com.solrovia.playfi.widget;

/**
 * Interface for objects that have both an 'Expanded' and 'Selected' state
 */
public interface Selectable extends Expandable {

    /**
     * Checks if an object is selected
     * @return Whether the object is selected
     */
    boolean isSelected();

    /** @return whether the object's search is open and selected, so that back closes it first */
    default boolean isSearchExpanded() {
        return isExpanded() && isSelected();
    }
}
