package com.solrovia.playfi.sdk.player;

/**
 * Keeps the app streaming to the speakers in the foreground while a zone plays.
 */
public class StreamingService extends AbsStreamingService {

  @Override
  protected String getUpdateAction() {
    return "com.solrovia.playfi.intent.action.PLAYFI_NOTIFICATION_UPDATE";
  }
}
