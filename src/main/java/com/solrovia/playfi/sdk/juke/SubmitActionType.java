/*
 * What a playback report tells: a preview (sample) or a full play under the subscription.
 */
package com.solrovia.playfi.sdk.juke;

public enum SubmitActionType {
    SAMPLE,
    SUBSCRIPTION
}
