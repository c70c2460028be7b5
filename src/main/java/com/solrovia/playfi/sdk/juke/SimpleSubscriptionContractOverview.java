/*
 * The state of the user's subscription.
 */
package com.solrovia.playfi.sdk.juke;

import java.io.Serializable;

/**
 * Holds the subscription state.
 */
public class SimpleSubscriptionContractOverview implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Null until setStatus runs, so a reader can meet null as well as NONE, ACTIVE or TRIAL.
     */
    private SessionState mStatus;

    public SessionState getStatus() {
        return mStatus;
    }

    public void setStatus(SessionState status) {
        this.mStatus = status;
    }
}
