package com.solrovia.playfi.sdk.update;

/**
 * What the app keeps about an update that a session started.
 */
public class UpdateInfo {
}
