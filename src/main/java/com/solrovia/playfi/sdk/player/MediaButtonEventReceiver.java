/*
 * Turns media-button broadcasts into player calls on the player's active zone. It reads the key
 * event from the intent, acts only on a key-down while a zone is active, and picks the call from
 * the key code. Play/pause and pause/resume calls take the zone's index from the controller, while
 * next and previous take the zone itself.
 */
package com.solrovia.playfi.sdk.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;

/**
 * Carries out the media buttons (headset, Bluetooth) on the active zone.
 */
public class MediaButtonEventReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Other broadcasts that reach this receiver are ignored.
    if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
      return;
    }
    final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
    final PlayFiPlayer player = PlayFiPlayer.getInstance();
    final Zone zone = player.activeZone;
    // Only the key-down of a press is acted on, so its key-up does not repeat the action. With no
    // active zone, every button does nothing.
    if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || zone == null) {
      return;
    }
    final int zoneIndex = PlayFiController.getInstance().zoneToIndex(zone);
    switch (event.getKeyCode()) {
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
      case KeyEvent.KEYCODE_HEADSETHOOK:
        // The toggle is chosen by the zone's state at the moment of the press: a playing zone is
        // paused, and any other zone is resumed.
        if (player.isPlaying(zone)) {
          player.pause(zoneIndex);
        } else {
          player.resume(zoneIndex);
        }
        break;
      case KeyEvent.KEYCODE_MEDIA_PLAY:
        player.resume(zoneIndex);
        break;
      case KeyEvent.KEYCODE_MEDIA_PAUSE:
        player.pause(zoneIndex);
        break;
      case KeyEvent.KEYCODE_MEDIA_NEXT:
        player.goToNextTrack(true, zone, true, false, false);
        break;
      case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
        player.skipToPrevious(zone, true);
        break;
      // Other keys are left alone.
      default:
        break;
    }
  }
}
