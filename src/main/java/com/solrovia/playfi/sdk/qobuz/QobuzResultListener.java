/*
 * A screen that shows Qobuz results.
 */
package com.solrovia.playfi.sdk.qobuz;

public interface QobuzResultListener {
}
