package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Recognises the stream URLs of a music service before the player checks them itself.
 */
public interface UrlChecker {

  /**
   * @return the format of the stream at the URL, or {@link CheckResult#UNKNOWN} when the player
   * must check it.
   */
  CheckResult checkUrl(String url, Zone zone);
}
