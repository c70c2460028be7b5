package com.solrovia.playfi.sdk.player;

import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.app.NavUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

/**
 * Base of the app's player screens: it closes itself when the player notification's close button
 * is pressed, and gives the screens the hooks through which they react to the speakers.
 */
public class PlayFiPlayerAppCompatActivity extends PlayFiAppCompatActivity {

  private AppCompatCloseReceiver closeReceiver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    closeReceiver = new AppCompatCloseReceiver(this);
    LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
        new IntentFilter(getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON"));
  }

  @Override
  protected void onDestroy() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    super.onDestroy();
  }

  /** @return true if the screen went up to its parent. */
  protected boolean tryNavigateUp() {
    if (NavUtils.getParentActivityName(this) == null) {
      return false;
    }
    NavUtils.navigateUpFromSameTask(this);
    return true;
  }

  /** Closes the player screen. */
  protected void finishPlayer() {
    finish();
  }

  //region Hooks for the screens

  protected void onUiInitialized() {
  }

  protected void handleDevicesLost2() {
  }

  protected void handlePrimaryAuxiliaryPluggedIntoSpeaker2(PlayFiDevice2 newDevice) {
  }

  protected void handleLinkedAuxiliaryPluggedIntoSpeaker2(PlayFiDevice2 newDevice) {
  }

  protected void handleLinkedDeviceWasTakenOver2(String name) {
  }

  protected void handlePrimaryDeviceWasTakenOver2() {
  }

  protected void handlePrimarySourceSwitch2() {
  }

  protected void handlePowerTransitionOfPrimaryDevice2() {
  }

  public void resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog2() {
  }

  public void resetUIBackToMainMenuAndShowInternetConnectionLostDialog2() {
  }

  public void resetUIBackToMainMenuAndShowErrorDialog2() {
  }

  protected void onCloseApplication2() {
  }

  protected void onCloseApplicationFromBackground2() {
  }

  protected void showReconnectingDialog2() {
  }

  public void logCurrentState() {
  }

  //endregion
}
