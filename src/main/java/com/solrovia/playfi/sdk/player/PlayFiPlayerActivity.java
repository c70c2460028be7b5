package com.solrovia.playfi.sdk.player;

import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.controller.PlayFiActivity;

/**
 * Base of a player screen that closes itself when the player notification's close button is
 * pressed.
 */
public class PlayFiPlayerActivity extends PlayFiActivity {

  private PlayerCloseReceiver closeReceiver;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    closeReceiver = new PlayerCloseReceiver(this);
    LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
        new IntentFilter(getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON"));
  }

  @Override
  protected void onDestroy() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    super.onDestroy();
  }

  /** Closes the player screen. */
  protected void closePlayer() {
    finish();
  }
}
