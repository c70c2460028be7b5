/*
 * Base Android Service that keeps streaming playback in the foreground with the player's
 * notification. onCreate obtains localBroadcaster and registers an UpdateNotificationReceiver for
 * the subclass's update action. onStartCommand calls showNotification, which moves the service to
 * the foreground with PlayFiPlayer's notification and may stop it again when shouldStopForeground
 * says so. onDestroy releases PlayerManager, unregisters the receiver and leaves the foreground.
 * Binding is refused.
 */
package com.solrovia.playfi.sdk.player;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.sdk.controller.StatusLogger;

/**
 * An abstract {@link Service} that is the basis for streaming services. It runs in the
 * foreground with the player notification.
 */
public abstract class AbsStreamingService extends Service {

  /**
   * Fetched once, when the service object is built. It may be null, which is why every log call
   * checks it first.
   */
  private final StatusLogger logger = PlayFiPlayer.getInstance().getSessionManager();

  //region Service Variables
  /**
   * Local broadcast manager used for the update notification receiver.
   */
  protected LocalBroadcastManager localBroadcaster;

  /**
   * A broadcast receiver for receiving updated notification.
   */
  private BroadcastReceiver updateNotificationReceiver;

  /**
   * Flag that specifies if this service has been started in the foreground.
   */
  private boolean foregroundStarted;
  //endregion

  //region Service Internal Private Logic

  /**
   * Registers the update notification receiver with the local broadcast manager.
   */
  private void registerUpdateNotificationReceiver() {
    // Create an IntentFilter for updating the notification.
    final IntentFilter update = new IntentFilter(getUpdateAction());

    // The reference is kept so the same receiver object can be unregistered in onDestroy.
    updateNotificationReceiver = new UpdateNotificationReceiver(this);

    if (logger != null) {
      logger.logMessage("AbsStreamingService registerUpdateNotificationBroadcastReceiver");
    }
    localBroadcaster.registerReceiver(updateNotificationReceiver, update);
  }

  /**
   * Unregisters the update notification receiver from the local broadcast manager.
   */
  private void unregisterUpdateNotificationReceiver() {
    if (updateNotificationReceiver != null) {
      if (logger != null) {
        logger.logMessage("AbsStreamingService unregisterUpdateNotificationBroadcastReceiver");
      }
      localBroadcaster.unregisterReceiver(updateNotificationReceiver);
    }
  }

  //endregion

  /**
   * @return The action that the update notification receiver listens to.
   */
  abstract protected String getUpdateAction();

  /**
   * True once startForeground has succeeded; nothing in this class sets it back to false.
   */
  protected final boolean isForeground() {
    return foregroundStarted;
  }

  /**
   * Shows the player notification and moves the service to the foreground.
   */
  protected void showNotification() {
    if (logger != null) {
      logger.logMessage("AbsStreamingService.showNotification");
    }

    final PlayFiPlayer appState = PlayFiPlayer.getInstance();
    final Notification notification = appState.getNotification();
    // Without a notification from PlayFiPlayer, the service is not moved to the foreground and
    // foregroundStarted stays as it was.
    if (notification == null) {
      return;
    }

    if (logger != null) {
      logger.logMessage("AbsStreamingService.showNotification Notification [" + notification + "]");
    }

    try {
      // Keeps the service in the foreground.
      startForeground(109901, notification);
      // Set only after startForeground returns, so a failed call leaves the flag unchanged.
      foregroundStarted = true;

    } catch (final RuntimeException e) {
      // On failure, heap figures from Runtime are logged, and then the same exception is rethrown
      // to the caller.
      if (logger != null) {
        Runtime runtime = Runtime.getRuntime();
        logger.logMessage("Memory : Max [" + runtime.maxMemory()
            + "] Free [" + runtime.freeMemory()
            + "] Total [" + runtime.totalMemory() + "]");
      }
      throw e;
    }

    // Subclasses can override shouldStopForeground to drop the notification and stop the service
    // right after showing it. The default never does.
    if (shouldStopForeground(appState)) {
      stopForeground(true);
      this.stopSelf();
    }
  }

  /**
   * A condition to stop the foreground notification.
   * @return  If this notification should be removed in the showNotification function.
   */
  protected boolean shouldStopForeground(final PlayFiPlayer appState) {
      return false;
  }

  //region Unsupported Binding Methods

  @Override
  public IBinder onBind(Intent intent) {
    // Started-only service: any bind attempt fails with UnsupportedOperationException.
    throw new UnsupportedOperationException("Bind not supported");
  }

  //endregion

  //region Android Service lifecycle methods

  @Override
  public void onCreate() {
    super.onCreate();

    // Must be assigned before registerUpdateNotificationReceiver, which uses it. That also means
    // getUpdateAction is called during onCreate and must already return the action by then.
    localBroadcaster = LocalBroadcastManager.getInstance(getApplicationContext());
    updateNotificationReceiver = null;
    registerUpdateNotificationReceiver();

    if (logger != null) {
      logger.logMessage("AbsStreamingService.onCreate");
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // release the PlayerManager
    PlayerManager.getInstance().release();

    // Destroy the broadcast receiver for the update notification.
    unregisterUpdateNotificationReceiver();

    // Removes the notification and ends foreground state on destruction, even when
    // shouldStopForeground never triggered.
    stopForeground(true);

    if (logger != null) {
      logger.logMessage("AbsStreamingService.onDestroy");
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    if (logger != null) {
      logger.logMessage("AbsStreamingService.onStartCommand");
    }
    showNotification();

    // START_NOT_STICKY tells Android not to recreate the service after its process is killed,
    // unless new start intents are pending.
    return START_NOT_STICKY;
  }


  //endregion
}
