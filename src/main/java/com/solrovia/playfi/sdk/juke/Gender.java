package com.solrovia.playfi.sdk.juke;

/**
 * The gender of the user.
 */
public enum Gender {
    /**
     * Corresponds to a Female gender.
     */
    FEMALE,

    /**
     * Corresponds to a male gender.
     */
    MALE
}
