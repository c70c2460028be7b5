/*
 * A Runnable that asks a KKBoxSingleton2 service to play its next track from service.playSource on
 * the given zone. When that call returns false, it passes the service and zone to
 * KKBoxSingleton2.handleResumeFailure. Any exception is printed and swallowed, so the thread
 * running the task never sees it.
 */
package com.solrovia.playfi.sdk.kkbox;

import com.solrovia.playfi.sdk.controller.Zone;

class ResumePlaybackTask implements Runnable {
  /**
   * The service this object is holding the reference to
   */
  final KKBoxSingleton2 service;

  /**
   * The zone this object holds the reference to
   */
  final Zone callback;

  /**
   * Construct the Task object using its receiver (the service) and the zone to play the tracks on
   *
   * @param service  the {@link KKBoxSingleton2} instance
   * @param callback the {@link Zone} to play the tracks on
   */
  ResumePlaybackTask(final KKBoxSingleton2 service, final Zone callback) {
    this.service = service;
    this.callback = callback;
  }

  @Override
  public void run() {
    try {
      // playSource is read when run executes, not when the task is constructed.
      final boolean didPlaySongSuccessfully = service.playNext(service.playSource, false, callback);

      // Hand over to the service when the next track could not be played.
      if (!didPlaySongSuccessfully) {
        KKBoxSingleton2.handleResumeFailure(service, callback);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
