package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Class that represents information about Juke's address format
 */
public class AddressFormat implements Serializable {
    /**
     * Fixed serialization version; changing it makes instances serialized earlier fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 4156998245805959033L;

    /**
     * Address format
     */
    private String mFmt;

    /**
     * Required address fields
     */
    private String[] mRequiredAddressFields;

    /**
     * Gets the address format
     *
     * @return Address format
     */
    public String getFmt() {
        return mFmt;
    }

    /**
     * Gets the required address fields
     *
     * @return Required address fields
     */
    public String[] getRequiredAddressFields() {
        // Returns the stored array itself, so a caller who changes its elements changes this
        // object too.
        return mRequiredAddressFields;
    }

    /**
     * Sets the address format
     *
     * @param fmt Address format to set
     */
    public void setFmt(String fmt) {
        this.mFmt = fmt;
    }

    /**
     * Sets the required address fields
     *
     * @param requiredAddressFields Required address fields to set
     */
    public void setRequiredAddressFields(String[] requiredAddressFields) {
        this.mRequiredAddressFields = requiredAddressFields;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for an unset array instead of throwing.
        return "AddressFormat{" +
                "mFmt='" + mFmt + '\'' +
                ", mRequiredAddressFields=" + Arrays.toString(mRequiredAddressFields) +
                '}';
    }
}
