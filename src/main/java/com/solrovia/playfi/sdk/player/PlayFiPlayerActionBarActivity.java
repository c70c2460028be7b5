package com.solrovia.playfi.sdk.player;

import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.app.NavUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.controller.PlayFiActionBarActivity;

/**
 * Base of a player screen with an action bar that leaves when the player notification's close
 * button is pressed: up to its parent when it has one, else it closes.
 */
public class PlayFiPlayerActionBarActivity extends PlayFiActionBarActivity {

  private ActionBarCloseReceiver closeReceiver;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    closeReceiver = new ActionBarCloseReceiver(this);
    LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
        new IntentFilter(getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON"));
  }

  @Override
  public void onDestroy() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    super.onDestroy();
  }

  /** @return true if the screen has a parent to go up to. */
  protected boolean canNavigateUp() {
    return NavUtils.getParentActivityName(this) != null;
  }

  protected void navigateUp() {
    NavUtils.navigateUpFromSameTask(this);
  }

  protected void closeActivity() {
    finish();
  }
}
