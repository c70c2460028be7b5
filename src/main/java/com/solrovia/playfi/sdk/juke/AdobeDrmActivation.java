package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Class representing an Adobe DRM activation
 */
public class AdobeDrmActivation implements Serializable {
    /**
     * Fixed serialization version; keep it unchanged so activations serialized earlier still
     * deserialize.
     */
    private static final long serialVersionUID = 3154853324808178720L;

    /**
     * Created
     */
    private String mCreated;

    /**
     * Device ID
     */
    private String mDeviceID;

    /**
     * Device name
     */
    private String mDeviceName;

    /**
     * Last used
     */
    private String mLastUsed;

    /**
     * Login data
     */
    private AdobeDrmLogin mLogin;

    /**
     * Removed
     */
    private String mRemoved;

    /**
     * Gets created
     *
     * @return Created
     */
    public String getCreated() {
        // Returned as the raw string; this class does no date parsing or validation of it.
        return mCreated;
    }

    /**
     * Gets device ID
     *
     * @return Device ID
     */
    public String getDeviceID() {
        return mDeviceID;
    }

    /**
     * Gets device name
     *
     * @return Device name
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * Gets last used
     *
     * @return Last used
     */
    public String getLastUsed() {
        return mLastUsed;
    }

    /**
     * Gets login data
     *
     * @return Login data
     */
    public AdobeDrmLogin getLogin() {
        // Returns the stored login object itself, so changes made through it also show up in this
        // activation.
        return mLogin;
    }

    /**
     * Gets removed
     *
     * @return Removed
     */
    public String getRemoved() {
        return mRemoved;
    }

    /**
     * Sets created
     *
     * @param created Created to set
     */
    public void setCreated(String created) {
        this.mCreated = created;
    }

    /**
     * Sets device ID
     *
     * @param deviceID Device ID to set
     */
    public void setDeviceID(String deviceID) {
        this.mDeviceID = deviceID;
    }

    /**
     * Sets device name
     *
     * @param deviceName Device name to set
     */
    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    /**
     * Sets last used
     *
     * @param lastUsed Last used to set
     */
    public void setLastUsed(String lastUsed) {
        this.mLastUsed = lastUsed;
    }

    /**
     * Sets login data
     *
     * @param login Login data to set
     */
    public void setLogin(AdobeDrmLogin login) {
        this.mLogin = login;
    }

    /**
     * Sets removed
     *
     * @param removed Removed to set
     */
    public void setRemoved(String removed) {
        this.mRemoved = removed;
    }

    @Override
    public String toString() {
        // The nested login prints through its own toString, and unset fields print as "null".
        return "AdobeDrmActivation{" +
                "mCreated='" + mCreated + '\'' +
                ", mDeviceID='" + mDeviceID + '\'' +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mLastUsed='" + mLastUsed + '\'' +
                ", mLogin=" + mLogin +
                ", mRemoved='" + mRemoved + '\'' +
                '}';
    }
}
