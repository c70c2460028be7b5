package com.solrovia.playfi.linein.ui.model;

/**
 * What the line-in progress screen shows: its background, the source speaker's icon and name,
 * and the line saying what is being set up.
 */
public class ProgressViewModel {

    private final int backgroundResId;
    private final int iconResId;
    private final String deviceName;
    private final String label;

    public ProgressViewModel(int backgroundResId, int iconResId, String deviceName, String label) {
        this.backgroundResId = backgroundResId;
        this.iconResId = iconResId;
        this.deviceName = deviceName;
        this.label = label;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getLabel() {
        return label;
    }
}
