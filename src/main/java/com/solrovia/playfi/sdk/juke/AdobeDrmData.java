package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Class representing Adobe DRM data
 */
public class AdobeDrmData implements Serializable {
    /**
     * Fixed serialization version; changing it breaks reading instances serialized earlier.
     */
    private static final long serialVersionUID = 9164924437063385994L;

    /**
     * User's Adobe ID
     */
    private String mAdobeId;

    /**
     * User's Adobe password
     */
    private String mPassword;

    /**
     * Whether vendor ID is enabled
     */
    private boolean mbVendorIdEnabled;

    /**
     * Gets the user's Adobe ID
     *
     * @return Adobe ID
     */
    public String getAdobeId() {
        return mAdobeId;
    }

    /**
     * Gets the user's Adobe password
     *
     * @return Adobe password
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * Checks whether vendor ID is enabled
     *
     * @return Whether vendor ID is enabled
     */
    public boolean isVendorIdEnabled() {
        // False until setVendorIdEnabled is called, since Java boolean fields default to false.
        return mbVendorIdEnabled;
    }

    /**
     * Sets the user's Adobe ID
     *
     * @param adobeId Adobe ID to set
     */
    public void setAdobeId(String adobeId) {
        this.mAdobeId = adobeId;
    }

    /**
     * Sets the user's Adobe password
     *
     * @param password Adobe password to set
     */
    public void setPassword(String password) {
        this.mPassword = password;
    }

    /**
     * Sets vendor ID to enabled
     *
     * @param vendorIdEnabled Whether vendor ID is enabled
     */
    public void setVendorIdEnabled(boolean vendorIdEnabled) {
        // This is the only place the flag changes; nothing else in this class reads or derives it.
        this.mbVendorIdEnabled = vendorIdEnabled;
    }

    @Override
    public String toString() {
        return "AdobeDrmData{" +
                "mAdobeId='" + mAdobeId + '\'' +
                ", mPassword='" + mPassword + '\'' +
                ", mbVendorIdEnabled=" + mbVendorIdEnabled +
                '}';
    }
}
