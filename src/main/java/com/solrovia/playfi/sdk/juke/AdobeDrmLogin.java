package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Class representing Adobe DRM login data
 */
public class AdobeDrmLogin implements Serializable {
    /**
     * Fixed serialization version; keep it so logins serialized earlier still deserialize.
     */
    private static final long serialVersionUID = 3448176620826780620L;

    /**
     * Adobe DRM login type
     */
    private AdobeDrmLoginType mType;

    /**
     * UUID
     */
    private String mUuid;

    /**
     * Value
     */
    private String mValue;

    /**
     * Gets the Adobe DRM login type
     *
     * @return Adobe DRM login type
     */
    public AdobeDrmLoginType getType() {
        return mType;
    }

    /**
     * Gets the UUID
     *
     * @return UUID
     */
    public String getUuid() {
        return mUuid;
    }

    /**
     * Gets the value
     *
     * @return Value
     */
    public String getValue() {
        return mValue;
    }

    /**
     * Sets the Adobe DRM login type
     *
     * @param type Adobe DRM login type to set
     */
    public void setType(AdobeDrmLoginType type) {
        this.mType = type;
    }

    /**
     * Sets the UUID
     *
     * @param uuid UUID to set
     */
    public void setUuid(String uuid) {
        this.mUuid = uuid;
    }

    /**
     * Sets the value
     *
     * @param value Value to set
     */
    public void setValue(String value) {
        this.mValue = value;
    }

    @Override
    public String toString() {
        return "AdobeDrmLogin{" +
                "mType=" + mType +
                ", mUuid='" + mUuid + '\'' +
                ", mValue='" + mValue + '\'' +
                '}';
    }

    /**
     * Sets the Adobe DRM login type
     *
     * @param type Adobe DRM login type ordinal to set
     */
    public void setType(int type) {
        // Maps an ordinal onto the enum. Any negative value clears the type to null. A value at or
        // past the number of constants throws ArrayIndexOutOfBoundsException. For example, 0 gives
        // the first declared constant, so reordering AdobeDrmLoginType changes what each number
        // means.
        mType = type >= 0 ? AdobeDrmLoginType.values()[type] : null;
    }
}
