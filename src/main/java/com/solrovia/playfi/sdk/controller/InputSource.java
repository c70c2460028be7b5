package com.solrovia.playfi.sdk.controller;

/**
 * Enum constants are process-wide single instances, so label and active changes are seen by every
 * user.
 */
@Deprecated
public enum InputSource
{
    SPOTIFY("Spotify"),
    BLUETOOTH("Bluetooth"),
    LINE_IN_ACTIVE("Line In Active"),
    LINE_IN_PAIRED("Line In Paired"),
    /**
     * Starts with an empty label; setLabel can replace it later.
     */
    EXTERNAL_SOURCE(""),
    IDLE("Idle"),
    PAIRED("Paired"),
    LINKED("Linked"),
    IN_UPDATE("InUpdate"),
    REAR_CHANNEL_ACTIVE("RearChannelActive"),
    REAR_CHANNEL_PAIRED("RearChannelPaired"),
    TV_MULTIROOM_ACTIVE("TvMultiroomActive");

    private String label;
    private boolean active;

    InputSource(String label)
    {
        this.label = label;
    }

    void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * Label for this InputSource. The label may be changed while this InputSource is in use.
     *
     * @return label associated with this InputSource
     *
     */
    public String getLabel()
    {
        return this.label;
    }

    /**
     * @return true if this input source is marked as active
     */
    public boolean isActive()
    {
        return this.active;
    }

    void setActive(boolean active)
    {
        this.active = active;
    }
}
