package com.solrovia.playfi.widget;

/**
 * Message Listener interface.
 *
 */
public interface MessageListener {
  /**
   * Has a single method, so a lambda can implement it.
   */
  void onMessage(String message);
}
