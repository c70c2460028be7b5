package com.solrovia.playfi.sdk.player;

/**
 * Keeps the player notification of a speaker session that another app or device started in the
 * foreground.
 */
public class RemoteSessionStreamingService extends AbsStreamingService {

  @Override
  protected String getUpdateAction() {
    return "com.solrovia.playfi.intent.action.PLAYFI_REMOTE_NOTIFICATION_UPDATE";
  }
}
