/*
 * States of a background request for a fresh access token (see AmazonMusicManager.waitForFreshToken).
 */
package com.solrovia.playfi.sdk.amazon;

public enum ImageSizes {
    RETRY_FOR_FRESH_TOKEN_ENUM,
    RECEIVED_FRESH_TOKEN_SUCCESSFULLY,
    FAILED_TO_RECEIVE_FRESH_TOKEN
}
