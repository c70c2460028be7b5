/*
 * Holds one channel's announced attributes, parsed once at construction from strings. The type
 * code becomes a ChannelType, the flags string becomes a long, and the full id is the group id
 * with the type code appended. Afterwards only the surround distance and level change, through
 * setSettings, and both start as "0". A second set of getters returns the same fields under other
 * names.
 */
package com.solrovia.playfi.sdk.controller;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Data object describing a single audio channel.
 *
 */
@SuppressWarnings("unused")
@Deprecated
public class ChannelInfo implements Serializable
{
    private final ChannelType channelType;
    private final String name;
    private final String groupId;
    private final String label;
    private final String serial;
    private final String address;
    private final String channelName;
    private final long flags;
    private final String uuid;
    private final String model;
    private final String channelMap;
    private final String modelName;
    private final String version;
    private final String fullId;
    private String distance = "0";
    private String level = "0";

    ChannelInfo(String channelTypeString,
                String groupId,
                String label,
                String serial,
                String address,
                String name,
                String flags,
                String uuid,
                String model,
                String channelName,
                String channelMap,
                String modelName,
                String version)
    {
        // Codes are matched exactly. An unmatched code yields null here, and the fullId step below
        // then throws NullPointerException, so the constructor completes only for the four known
        // codes.
        this.channelType = ChannelType.fromCode(channelTypeString);
        this.name = name;
        this.address = address;
        this.groupId = groupId;
        this.label = label;
        this.serial = serial;
        // Long.parseLong throws NumberFormatException for a null, empty or non-numeric flags
        // string, so callers must pass a decimal number.
        this.flags = Long.parseLong(flags);
        this.uuid = uuid;
        this.model = model;
        this.channelName = channelName;
        this.channelMap = channelMap;
        this.modelName = modelName;
        this.version = version;
        // This is plain concatenation: group id "g7" with REAR_CHANNEL gives "g7rs".
        this.fullId = this.groupId + this.channelType.getCode();
    }

    /**
     * @return The name of this channel.
     */
    public String getChannelName()
    {
        return this.channelName;
    }

    public ChannelType getChannelType()
    {
        return this.channelType;
    }

    public String getName()
    {
        return this.name;
    }

    public String getModelName()
    {
        return this.modelName;
    }

    public String getGroupId()
    {
        return this.groupId;
    }

    public String getAddress()
    {
        return this.address;
    }

    public String getChannelMap()
    {
        return this.channelMap;
    }

    public int[] getChannelMapValues()
    {
        // The stored map string is parsed again on every call, and nothing is cached.
        return ChannelUtil.parseChannelMap(this.channelMap);
    }

    public String getLabel()
    {
        return this.label;
    }

    /** Takes the speaker's surround settings as it announced them. */
    void setSettings(String distance, String level)
    {
        // The values are stored unparsed, so any string, null included, is returned as is by the
        // getters below and is compared by equals.
        this.distance = distance;
        this.level = level;
    }

    /**
     * @return The speaker's distance from the listener, as the surround setup gave it.
     */
    public String getDistance()
    {
        return this.distance;
    }

    /**
     * @return The speaker's relative level in the surround set.
     */
    public String getLevel()
    {
        return this.level;
    }

    public String getModel()
    {
        return this.model;
    }

    public String getUuid()
    {
        return this.uuid;
    }

    public String getFullId()
    {
        return this.fullId;
    }

    // The names that the about screen reads the channel by.

    public ChannelType getChannel()
    {
        return this.channelType;
    }

    public String getCapabilities()
    {
        // getCapabilities returns channelName, getMcuVersionCode the parsed channel map, getId the
        // uuid, getProduct the model and getPartner the model name. Both version getters return
        // the same version string.
        return this.channelName;
    }

    public int[] getMcuVersionCode()
    {
        return getChannelMapValues();
    }

    public String getId()
    {
        return this.uuid;
    }

    public String getProduct()
    {
        return this.model;
    }

    public String getPartner()
    {
        return this.modelName;
    }

    public String getMcuVersion()
    {
        return this.version;
    }

    public String getHardwareVersion()
    {
        return this.version;
    }

    public boolean isGrouped()
    {
        // The result is true unless both bits of 20 are set. Flags 20 or 52 give false; flags 0, 4
        // or 16 give true.
        return (this.flags & 20L) != 20L;
    }

    @Override public boolean equals(Object obj)
    {
        if (this == obj) return true;
        // The classes must match exactly, so a subclass instance never equals a ChannelInfo.
        if (obj == null || ChannelInfo.class != obj.getClass()) return false;

        ChannelInfo that = (ChannelInfo) obj;

        // name, address and channelMap are not compared. fullId follows from groupId and
        // channelType, which are compared. A new distance or level is a change of the channel.
        return (TextUtils.equals(channelName, that.channelName) && TextUtils.equals(model, that.model) && TextUtils.equals(uuid, that.uuid) && TextUtils.equals(modelName, that.modelName) && TextUtils.equals(version, that.version) && (flags == that.flags) && TextUtils.equals(serial, that.serial) && TextUtils.equals(
                label, that.label) && TextUtils.equals(groupId, that.groupId) && (channelType == that.channelType)
                && TextUtils.equals(distance, that.distance) && TextUtils.equals(level, that.level));
    }

    /**
     * Each constant carries the short code that fromCode matches and that fullId ends with.
     */
    public enum ChannelType
    {
        MASTER_CHANNEL("s"),
        LEFT_CHANNEL("rl"),
        RIGHT_CHANNEL("rr"),
        REAR_CHANNEL("rs");

        private final String code;

        ChannelType(String code)
        {
            this.code = code;
        }

        public String getCode()
        {
            return this.code;
        }

        @SuppressWarnings("SameParameterValue")
        static ChannelType fromCode(String code)
        {
            // This is a linear scan over the four constants. Because equals is called on the
            // constant's code, a null argument matches nothing and returns null.
            for (ChannelType type : ChannelType.values())
            {
                if (type.getCode().equals(code))
                {
                    return type;
                }
            }

            return null;
        }
    }
}
