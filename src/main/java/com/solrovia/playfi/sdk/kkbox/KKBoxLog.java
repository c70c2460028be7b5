/*
 * Routes KKBox log output through the shared PlayFiController's dispatchRaw, and each method
 * passes its own fixed integer along with the payload.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.controller.PlayFiController;

class KKBoxLog {

  /**
   * The controller is looked up once, when the class is loaded, and is reused for every log call.
   */
  private static final PlayFiController logger = PlayFiController.getInstance();

  static void logMessage(String tag, String message) {
    logger.dispatchRaw(0, 3917392, tag, message);
  }

  static void logException(Throwable t) {
    logger.dispatchRaw(0, new Object[]{3917397, t});
  }

  static void logText(String text) {
    logger.dispatchRaw(0, new Object[]{3917398, text});
  }
}
