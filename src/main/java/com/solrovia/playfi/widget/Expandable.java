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
}
