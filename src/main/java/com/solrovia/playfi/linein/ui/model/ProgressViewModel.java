package com.solrovia.playfi.linein.ui.model;

import android.graphics.drawable.Drawable;

/**
 * What the line-in progress screen shows: its background, the source speaker's icon and name,
 * and the line saying what is being set up.
 */
public class ProgressViewModel {

    private final int backgroundResId;
    private final Drawable icon;
    private final String deviceName;
    private final String label;

    public ProgressViewModel(int backgroundResId, Drawable icon, String deviceName, String label) {
        this.backgroundResId = backgroundResId;
        this.icon = icon;
        this.deviceName = deviceName;
        this.label = label;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getLabel() {
        return label;
    }
}
