package com.solrovia.playfi.widget;

/**
 * Interface for objects that have an 'Expanded' state
 */
public interface Expandable {

    /**
     * Checks if an object is expanded
     * @return Whether the object is expanded
     */
    boolean isExpanded();

    /** @return whether back may leave the object: not while it is expanded (back collapses it then) */
    default boolean canNavigateBack() {
        return !isExpanded();
    }
}
