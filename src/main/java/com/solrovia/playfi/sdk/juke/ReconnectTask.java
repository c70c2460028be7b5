package com.solrovia.playfi.sdk.juke;

import com.solrovia.playfi.sdk.controller.Zone;

/**
* Advances playback of the JukeSingleton2 for a zone, finishing it when that fails
*
*/
class ReconnectTask implements Runnable {
final JukeSingleton2 service;
final Zone mediaType;

ReconnectTask(JukeSingleton2 instance, Zone type) {
  service = instance;
  this.mediaType = type;
}

@Override
public void run() {
  // Any Exception, including one from resetPlaybackState, is printed and dropped instead of leaving
  // run().
  try {
      if (!service.gotoNext(service.playbackSource, false, mediaType)) {
          service.resetPlaybackState(mediaType);
      }
  } catch (Exception e) {
      e.printStackTrace();
  }
}
}
