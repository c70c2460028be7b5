/*
 * Told when a hardware preset's settings have been changed (volume override, repeat mode), so the
 * screen showing it can refresh. It travels in fragment arguments, hence Serializable.
 */
package com.solrovia.playfi.presets.hardware.data;

import java.io.Serializable;

public interface HardwarePresetCallback extends Serializable {

    /** Shows the preset's settings again. */
    void onRefresh();

    default void onHardwarePresetUpdated() {
        onRefresh();
    }

    default void onPresetChanged() {
        onRefresh();
    }
}
