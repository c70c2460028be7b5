package com.solrovia.playfi.widget;

/**
 * Interface for objects to listen for changes to a toggle state
 */
public interface ToggleListener {

    /**
     * Called on object being toggled.
     *
     * @param isOn Whether it has been turned on or off
     */
    void onToggled(boolean isOn);
}
