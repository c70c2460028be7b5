package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Class representing age verification data
 */
public class AgeVerificationData implements Serializable {
    /**
     * Fixed serialization version; changing it breaks reading instances serialized earlier.
     */
    private static final long serialVersionUID = 8567978561946945639L;

    /**
     * Number of age 18 verification attempts
     */
    private int mAge18VerificationAttempts;

    /**
     * Whether age 16 claimed
     */
    private boolean mbAge16claimed;

    /**
     * Age verification status
     */
    private PermissionStatus mAge18VerificationStatus;

    /**
     * Age verification PIN
     */
    private String mPin;

    /**
     * Gets the number of age 18 verification attempts
     *
     * @return Number of age 18 verification attempts
     */
    public int getAge18VerificationAttempts() {
        return mAge18VerificationAttempts;
    }

    /**
     * Gets the age 18 verification status
     *
     * @return Age 18 verification status
     */
    public PermissionStatus getAge18VerificationStatus() {
        // Null when never set, or when set from a negative ordinal.
        return mAge18VerificationStatus;
    }

    /**
     * Gets the age verification PIN
     *
     * @return Age verification PIN
     */
    public String getPin() {
        return mPin;
    }

    /**
     * Checks whether age 16 claimed
     *
     * @return Whether age 16 claimed
     */
    public boolean isAge16claimed() {
        // False until setAge16claimed is called, since Java boolean fields default to false.
        return mbAge16claimed;
    }

    /**
     * Sets age 16 claimed
     *
     * @param age16claimed Whether age 16 is claimed
     */
    public void setAge16claimed(boolean age16claimed) {
        this.mbAge16claimed = age16claimed;
    }

    /**
     * Sets the number of age 18 verification attempts
     *
     * @param age18VerificationAttempts Number of age 18 verification attempts to set
     */
    public void setAge18VerificationAttempts(int age18VerificationAttempts) {
        // No range check, so zero or negative counts are stored as given.
        this.mAge18VerificationAttempts = age18VerificationAttempts;
    }

    /**
     * Sets age 18 verification status
     *
     * @param age18VerificationStatus Age 18 verification status to set
     */
    public void setAge18VerificationStatus(PermissionStatus age18VerificationStatus) {
        this.mAge18VerificationStatus = age18VerificationStatus;
    }

    /**
     * Sets age verification PIN
     *
     * @param pin Age verification PIN to set
     */
    public void setPin(String pin) {
        this.mPin = pin;
    }

    @Override
    public String toString() {
        return "AgeVerificationData{" +
                "mAge18VerificationAttempts=" + mAge18VerificationAttempts +
                ", mbAge16claimed=" + mbAge16claimed +
                ", mAge18VerificationStatus=" + mAge18VerificationStatus +
                ", mPin='" + mPin + '\'' +
                '}';
    }

    /**
     * Sets age 18 verification status
     *
     * @param age18VerificationStatus Age 18 verification status ordinal to set
     */
    public void setAge18VerificationStatus(int age18VerificationStatus) {
        // Same ordinal rule as the login type. A negative value gives null, and a value at or past
        // the number of PermissionStatus constants throws ArrayIndexOutOfBoundsException.
        // Reordering the enum changes which status each number selects.
        mAge18VerificationStatus = age18VerificationStatus >= 0 ? PermissionStatus.values()[age18VerificationStatus] : null;
    }
}
