package com.solrovia.playfi.sdk.juke;

/**
 * A user relation
 */
public enum UserRelation {
    /**
     * Corresponds to a relationship with an anonymous user.
     */
    ANONYMOUS,

    /**
     * Corresponds to a relationship with a known user.
     */
    KNOWN,

    /**
     * Corresponds to a relationship with a partner.
     */
    PARTNER
}
