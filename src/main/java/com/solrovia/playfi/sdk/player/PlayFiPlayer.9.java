package com.solrovia.playfi.sdk.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.ResultCallback;
import com.solrovia.playfi.sdk.controller.StatusLogger;
import com.solrovia.playfi.sdk.controller.Zone;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PlayFiPlayer keeps the playback state of each zone and drives the
 * media sessions and the playback notification from it.
 */
class PlayFiPlayer {

    /*
     * Constants
     */
    private final String actionPrefix;

    /*
     * Item Status
     */
    private int activeZoneIndex;
    Zone currentSource;
    PlayFiSession currentItem;
    long lastUpdateTime;
    final Object lock2;

    /*
     * Status Internals
     */
    private Handler handler;
    private StatusLogger errorListener;
    boolean listening;
    private final String logTag;
    b.n.a.b_2 localBroadcaster;
    private int bufferedCount;

    /*
     * Utils
     */
    Context context;
    private List<AudioSource> audioSources;
    private Notification notification;
    private MediaSessionCompat mediaSession;
    private MediaSessionCompat alexaMediaSession;
    private ResultCallback player;
    private final PlayFiSessionListener commandQueue;
    private PowerManager.WakeLock wakeLock;
    private PowerManager.WakeLock screenWakeLock;

    private boolean active;
    private boolean initialized;
    private boolean stopRequested;
    private int retryLimit;
    private boolean deferredFlag;
    private int defaultColor;
    private int channelSetting;
    private int alternateColor;
    final List<PlayerCallback> listeners;
    ZoneState[] zoneStates;

    /**
     * Synchronized because zone states, notification and media sessions are shared. The index from
     * getZoneIndex is used directly on zoneStates, so it must be within that array.
     */
    private synchronized void setSystemState(PlaybackEnums.State state, boolean notifyMobile, Zone zoneTag) {

        //  get state based off of zone tag
        int zoneId = PlayFiController.getInstance().getZoneIndex(zoneTag);
        PlaybackEnums.State previousState = this.zoneStates[zoneId].state;

        // Nothing happens when the state is unchanged, so repeated reports send no zone command
        // and do not rebuild the notification.
        if(previousState != state) {

            //  send zone state command to controller
            if(notifyMobile) {
                sendZoneState(state, zoneTag);
            }

            //  clear data in zone
            if(PlaybackEnums.State.ATTEMPTING_TO_PAIR_STATE == state ||
                    PlaybackEnums.State.SEARCHING_FOR_PLAYFI_DEVICES_STATE == state ||
                    PlaybackEnums.State.PAIRED_NOT_STREAMING_STATE == state ||
                    PlaybackEnums.State.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE == state ||
                    PlaybackEnums.State.ZONE_NOT_PAIRED == state) {

                this.zoneStates[zoneId].itemReference = null;
                this.zoneStates[zoneId].outputOverride = false;
                this.zoneStates[zoneId].inputFormat = InputFormat.INPUT_FORMAT_UNKNOWN;
                this.zoneStates[zoneId].activeIndex = 0;
                this.zoneStates[zoneId].lastServiceIndex = 0;
                this.zoneStates[zoneId].streamRecoveryTimer = 0;
            }

            //  set state for zone in use
            this.zoneStates[zoneId].state = state;

            this.updateHoldingOfLocks(state);

            //  zone is streaming or paused
            if( PlaybackEnums.State.PAIRED_CURRENTLY_STREAMING_STATE == state || PlaybackEnums.State.PAIRED_STREAMING_PAUSED_STATE == state ) {

                //  get the controller's current zone
                Zone currentZone = PlayFiController.getInstance().getCurrentZone();

                //  is this device connected to a zone and is it streaming or audio paused?
                if(currentZone != zoneTag && this.isSupportedZone(currentZone) && (this.isPairedStreaming(currentZone) || this.isPairedPaused(currentZone))) {

                    //  is this a needed update or should we start a new notification
                    if( PlaybackEnums.State.PAIRED_CURRENTLY_STREAMING_STATE == state && PlaybackEnums.State.PAIRED_STREAMING_PAUSED_STATE == previousState ||
                            PlaybackEnums.State.PAIRED_STREAMING_PAUSED_STATE == state && PlaybackEnums.State.PAIRED_CURRENTLY_STREAMING_STATE == previousState ) {

                        Logger.debug("MediaSession", "setSystemState - updateNotification( currentZoneEnum ): " + currentZone);
                        this.refreshNotification( currentZone );

                    }

                    //  start notification for connected zone
                    else {

                        Logger.debug("MediaSession", "setSystemState - startNotification( currentZoneEnum ): " + currentZone);
                        this.startPlayback( currentZone );

                    }

                }

                //  this device is not connected to the zone or the zone is not streaming audio
                else if(this.isSupportedZone(zoneTag)) {

                    //  is this a needed update or should we start a new notification?
                    if( PlaybackEnums.State.PAIRED_CURRENTLY_STREAMING_STATE == state && PlaybackEnums.State.PAIRED_STREAMING_PAUSED_STATE == previousState ||
                            PlaybackEnums.State.PAIRED_STREAMING_PAUSED_STATE == state && PlaybackEnums.State.PAIRED_CURRENTLY_STREAMING_STATE == previousState ) {

                        Logger.debug("MediaSession", "setSystemState - updateNotification( zoneEnum ): " + zoneTag);
                        this.refreshNotification( zoneTag );

                    }

                    //  start notification for connected zone
                    else {

                        Logger.debug("MediaSession", "setSystemState - startNotification( zoneEnum ): " + zoneTag);
                        this.startPlayback( zoneTag );

                    }

                }

            }

            //  zone is not streaming or paused
            else {

                //  is this zone supported and the current source?
                if(this.isSupportedZone(zoneTag) && zoneTag == this.currentSource) {

                    Logger.debug("MediaSession", "setSystemState - stopNotification() - state: " + state + ", zoneEnum: " + zoneTag);
                    // A stop request skips the scan below and always passes false. Otherwise the
                    // scan clears the flag if any of the eight zone indexes is still paired and
                    // paused or streaming. The new state was stored before this point, so this
                    // zone does not count itself.
                    boolean foundActiveZone = !this.stopRequested;

                    //  keep notification for those with paused/streaming
                    if(foundActiveZone) {

                        // Indexes 0 to 7 inclusive, eight zones.
                        for(int i = 0; i <= 7; ++i) {

                            Zone currentZoneTag = PlayFiController.getInstance().getZone(i);

                            if(this.isSupportedZone(currentZoneTag) && (this.isPairedPaused(currentZoneTag) || this.isPairedStreaming(currentZoneTag))) {

                                //  continue streaming notification if this device is playing paused/streaming in another zone
                                foundActiveZone = false;
                                break;

                            }

                        }

                    }

                    //  stop notification if playback stopped in all zones
                    this.stopPlayback( foundActiveZone );

                }

            }

        }

    }

    /**
     * Under either Alexa session type, live radio, custom talk and TuneIn podcasts fall back to
     * defaultColor. Radio.com and vTuner podcasts return alternateColor for every session type.
     */
    private int getNextIconColor(PlaybackSource source, PlaySessionType serviceTag) {
        switch(source) {
            case IHEARTRADIO_LIVE_RADIO:
            {
                if(PlaySessionType.PLAYFI_ALEXA_AVS_SESSION != serviceTag && PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION != serviceTag) {
                    return channelSetting;

                }

                return defaultColor;


            }
            case IHEARTRADIO_CUSTOM_TALK:
            case TUNEIN_PODCAST:
            {
                if(PlaySessionType.PLAYFI_ALEXA_AVS_SESSION != serviceTag && PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION != serviceTag) {
                    return alternateColor;

                }

                return defaultColor;


            }
            case RADIODOTCOM_PODCAST:
            case VTUNER_PODCAST:
                return alternateColor;
        }

        return defaultColor;

    }

    /*
     * MediaSession Management
     */

    void setPlaybackProgress(boolean listening, long lastUpdateTime) {
        this.listening = listening;
        this.lastUpdateTime = lastUpdateTime;
    }

    @SuppressLint("NewApi")
    private androidx.media.G createSessionCallback(PlayFiController controller, PlayFiSession session) {

        // read the current session volume; 255 means no value is known
        SessionVolumeProvider cb = null;
        String sessionId = session.getSessionId();
        int sessionVolume = controller.getSessionVolume(sessionId);
        // 255 means no volume is known and is shown as 0.
        if(sessionVolume == 255) {

            // default to zero
            sessionVolume = 0;

        }

        // create callback
        cb = new SessionVolumeProvider(this, 2, 100,
                sessionVolume, controller, sessionId);

        //  register to receive commands
        registerSessionCallback(controller, cb, session);

        return cb;

    }

    @SuppressLint("NewApi")
    private void registerSessionCallback( PlayFiController controller, androidx.media.G cb, PlayFiSession session ) {

        //  store local session info
        String sessionId = session.getSessionId();
        // The raw value is passed on here, so 255 is not mapped to zero as it is in
        // createSessionCallback.
        int sessionVolume = controller.getSessionVolume(sessionId);

        //  create map of device ids and their volumes
        Map<String, Integer> volumeMap = new HashMap<>();
        // Devices with the same id keep only the last volume read.
        for(PlayFiDevice2 device : session.getDevices()) {

            int deviceVolume = controller.getDeviceVolume(sessionId, device.getDeviceId());
            volumeMap.put( device.getDeviceId(), deviceVolume );

        }

        //  remove old callback
        if(this.currentItem != null && this.player != null) {

            controller.unregisterSessionListener(this.currentItem.getSessionId(), this.player);

        }

        //  create new callback
        this.player = new SessionCommandListener(this, controller, cb, session);

        //  register callback for session status and commands
        controller.registerSessionListener(sessionId, this.player, sessionVolume, volumeMap);

    }

    @SuppressLint("NewApi")
    private androidx.media.G createZoneCallback( PlayFiController controller ) {

        // read the current zone volume; 255 means no value is known
        int zoneVolume = controller.getZoneVolume(this.currentSource);
        // Same mapping as for sessions: 255 means unknown and becomes 0.
        if(zoneVolume == 255) {

            // default to zero
            zoneVolume = 0;

        }

        //  create callback
        ZoneVolumeProvider cb = new ZoneVolumeProvider(this, 2, 100,
                zoneVolume, controller);

        return cb;

    }

    /*
     * Services
     */

    private boolean isActiveZoneSession(Object sessionOrZoneObject) {
        // Any argument that is not a Zone is cast to PlayFiSession, so other types throw
        // ClassCastException.
        if(sessionOrZoneObject instanceof Zone) {
            return this.getZonePlaybackHandler((Zone)sessionOrZoneObject, true) instanceof ActivePlaybackAction;

        } else {
            return this.skipNext((PlayFiSession)sessionOrZoneObject);

        }

    }

    /*
     * Notifications
     */

    private void updateMediaSession(MediaSessionCompat mediaSession, String trackName, String albumName, String artistName, Bitmap artwork, final boolean hasPrevious,
                                    final boolean hasNext, boolean canControlPlayback, boolean playbackStopped) {

        // A null session makes this a no-op.
        if(mediaSession != null) {

            //  create metadata
            MediaMetadataCompat.Builder metadataBulder = new MediaMetadataCompat.Builder();

            // Null fields are left out of the metadata, not stored as empty values.
            if(artwork != null) {

                metadataBulder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork);

            }

            if(trackName != null) {

                metadataBulder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackName);

            }

            if(albumName != null) {

                metadataBulder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, albumName);

            }

            if(artistName != null) {

                metadataBulder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artistName);

            }

            //  set metadata for session
            mediaSession.setMetadata(metadataBulder.build());

            //  create playback
            long commandTypes = 0;
            PlaybackStateCompat.Builder mediaSessionStateBuilder = new PlaybackStateCompat.Builder();

            // Play and pause actions are offered only when playback can be controlled. The skip
            // actions are added independently of that.
            if(canControlPlayback) {

                commandTypes = PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PAUSE;

            }

            if(hasPrevious) {

                commandTypes |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

            }

            if(hasNext) {

                commandTypes |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;

            }

            mediaSessionStateBuilder.setActions( commandTypes );

            //  set playback state for session
            if(playbackStopped) {

                // Position is always reported as 0. Speed is 0 when stopped and 1.0 when playing.
                mediaSessionStateBuilder.setState( PlaybackStateCompat.STATE_PAUSED, 0, 0 );

            }

            else {

                mediaSessionStateBuilder.setState( PlaybackStateCompat.STATE_PLAYING, 0, 1.0f );

            }

            //  set playback state for session
            mediaSession.setPlaybackState( mediaSessionStateBuilder.build() );

        }

    }

    private void buildNotification(PlaybackSource serviceID, PlaySessionType serviceTag, Bitmap artwork, boolean supportsSkipBackward, boolean supportsSkipForward, boolean supportsVolumeChanges, boolean canControlPlayback, boolean hasPrevious, boolean hasNext, boolean playbackStopped, boolean shouldPlay, String titleText, String artistText, String auxText) {

        // Nothing is built while active is set or before initialization. An earlier notification
        // stays as it was.
        if(!this.active && this.initialized) {

            boolean alexaNotification = false;
            // Any non-null session type counts as an Alexa notification. It selects
            // alexaMediaSession and is passed to the click activity as an extra.
            if(serviceTag != null) {

                alexaNotification = true;

            }

            Intent notificationClickIntent = new Intent(this.context, DummyNotificationActivity.class);
            notificationClickIntent.putExtra( "solrovia.intent.action.PLAYFI_NOTIFICATION_SESSION_TYPE_EXTRA", alexaNotification );
            notificationClickIntent.setFlags(905969664);
            // FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with request code 0, so the
            // click delivers the current extra.
            PendingIntent clickPendingIntent = PendingIntent.getActivity(this.context, 0, notificationClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            Intent closeIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");
            // All broadcast PendingIntents share request code 0. Only their distinct action
            // strings keep them apart, so two buttons with the same action share one
            // PendingIntent.
            PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, 0,
                    closeIntent, 0);

            // With all three texts null, the method returns before anything is posted, and the
            // previous notification stays visible.
            if(titleText == null && artistText == null && auxText == null) {

                Logger.error("sdk.singleton", "Error in buildNotification - MetaData was NULL!!!");
                return;

            }

            androidx.media.a.a_2 notificationStyle = new androidx.media.a.a_2();
            int smallIcon = this.getFallbackArtwork(serviceID);
            androidx.core.app.l.e_2 builder = new androidx.core.app.l.e_2(this.context, "playback");

            builder.e(this.getStateCode());
            builder.a(clickPendingIntent);
            builder.c(titleText);
            builder.b(auxText);
            builder.d(artistText);
            builder.b(closePendingIntent);
            builder.f(1);
            builder.e(false);
            builder.c(true);

            //  adjust bitmap based on source type
            if(artwork != null) {

                //  adjust art work for setting based sources
                int artColor = this.getArtworkBackgroundColor(serviceID);
                // Station artwork is centred on a square the size of its longer side. For example,
                // 300x200 becomes 300x300, drawn at offset (0, 50).
                if( serviceID == PlaybackSource.VTUNER_RADIO || serviceID == PlaybackSource.TUNEIN_STATION || serviceID == PlaybackSource.RADIODOTCOM_STATION ) {

                    //  we want a background colour at this stage so calc largest dimension between a width or height of artwork
                    int backgroundBitmapSize = Math.max(artwork.getWidth(), artwork.getHeight());

                    //  create bitmap with background bmp and a background colour
                    Bitmap backgroundBitmap = Bitmap.createBitmap(backgroundBitmapSize, backgroundBitmapSize, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(backgroundBitmap); // bmOverlay canvas
                    canvas.drawColor(androidx.core.content.a_2.a(this.context, artColor));
                    canvas.drawBitmap(artwork, (backgroundBitmapSize - artwork.getWidth()) / 2, (backgroundBitmapSize - artwork.getHeight()) / 2, null);

                    //  set new resized bitmap to builder
                    builder.a(backgroundBitmap);

                }

                //  if the source has a background color (-666 means none)
                else if(artColor != -666 && Build.VERSION.SDK_INT <= 23) {

                    //  create bitmap
                    int background = androidx.core.content.a_2.a(this.context, artColor);
                    int bitmapDimensions = Math.max(artwork.getWidth(), artwork.getHeight());
                    Bitmap backgroundBitmap = Bitmap.createBitmap(bitmapDimensions, bitmapDimensions, Bitmap.Config.ARGB_8888);
                    backgroundBitmap.eraseColor(background);
                    Canvas canvas = new Canvas(backgroundBitmap);
                    canvas.drawBitmap(artwork, 0, 0, null);

                    //  set artwork to builder
                    builder.a(backgroundBitmap);

                }

                //  no extra cases, so send artwork to builder
                else {

                    //  set artwork to builder
                    builder.a(artwork);

                }

            } else {

                // build notification using a fallback bitmap
                builder.a(BitmapFactory.decodeResource(context.getResources(), smallIcon));

            }

            List<Integer> activeNotificationIndexes = new ArrayList<>(3);
            int index = 0;

            // Previous button
            if (supportsSkipBackward) {

                if (hasPrevious) {

                    Intent previousIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_PREVIOUS_BUTTON");
                    PendingIntent previousPendingIntent = PendingIntent.getBroadcast(context, 0,
                            previousIntent, 0);
                    int icon = this.getPreviousIcon(serviceID, serviceTag);
                    builder.a( (new androidx.core.app.l.a_2.a_3(icon, "action_previous", previousPendingIntent)).a() );

                } else {

                    Intent previousIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_EMPTY_BUTTON");
                    PendingIntent previousPendingIntent = PendingIntent.getBroadcast(context, 0,
                            previousIntent, 0);
                    int icon = this.getPrimaryIndex(serviceID, serviceTag);
                    builder.a( (new androidx.core.app.l.a_2.a_3(icon, "action_previous_disabled", previousPendingIntent)).a() );

                }

                // Disabled variants still advance the index, so later compact positions match the
                // order in which the actions were added to the builder.
                index++;

            }

            // Play / Pause button
            if (supportsVolumeChanges) {

                if (activeNotificationIndexes.size() < 2) {

                    activeNotificationIndexes.add(index);

                }

                index++;

                // When playing is not wanted, the buttons use the EMPTY_BUTTON action and the
                // disabled icons.
                if (shouldPlay) {

                    if (canControlPlayback) {

                        Intent pauseIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_PLAYPAUSE_BUTTON");
                        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(context, 0,
                                pauseIntent, 0);
                        int icon = this.getVolumeForService(serviceID, serviceTag);
                        builder.a( (new androidx.core.app.l.a_2.a_3(icon, "action_pause", pausePendingIntent)).a() );

                    } else {

                        Intent playIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_PLAYPAUSE_BUTTON");
                        PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 0,
                                playIntent, 0);
                        int icon = this.getDefaultSourceFlag(serviceID);
                        builder.a( (new androidx.core.app.l.a_2.a_3(icon, "action_play", playPendingIntent)).a() );

                    }

                } else {

                    if (canControlPlayback) {

                        Intent pauseIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_EMPTY_BUTTON");
                        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(context, 0,
                                pauseIntent, 0);
                        int icon = this.getStreamStartOffset(serviceID, serviceTag);
                        builder.a( (new androidx.core.app.l.a_2.a_3(icon, "action_pause_disabled", pausePendingIntent)).a() );

                    } else {

                        Intent playIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_EMPTY_BUTTON");
                        PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 0,
                                playIntent, 0);
                        int icon = this.getLiveRadioIndex(serviceID);
                        builder.a( (new androidx.core.app.l.a_2.a_3(icon, "action_play_disabled", playPendingIntent)).a() );

                    }

                }

            }

            // Next button
            if (supportsSkipForward) {

                // The previous button is never placed in the compact view. Play/pause and next can
                // take at most two compact slots, and close is always added, so the list holds one
                // to three entries and every case of the switch below is reachable.
                if (activeNotificationIndexes.size() < 2) {

                    activeNotificationIndexes.add(index);

                }

                index++;

                if (hasNext) {

                    Intent nextIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_NEXT_BUTTON");
                    PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0,
                            nextIntent, 0);
                    int icon = this.getNextIconColor(serviceID, serviceTag);
                    builder.a( (new androidx.core.app.l.a_2.a_3(icon, "action_next", nextPendingIntent)).a() );

                } else {

                    Intent nextIntent = new Intent(this.context.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_EMPTY_BUTTON");
                    PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0,
                            nextIntent, 0);
                    int icon = this.getSourceQueueOffset(serviceID, serviceTag);
                    builder.a( (new androidx.core.app.l.a_2.a_3(icon, "action_next_disabled", nextPendingIntent)).a() );

                }

            }

            //  the close button is always shown in compact view
            activeNotificationIndexes.add(index);

            //      Close button
            builder.a( (new androidx.core.app.l.a_2.a_3(this.getRetryDelay(), "action_close", closePendingIntent)).a() );

            /* Set the style */
            switch (activeNotificationIndexes.size()) {
                case 1:
                    notificationStyle.a(activeNotificationIndexes.get(0));
                    break;
                case 2:
                    notificationStyle.a(activeNotificationIndexes.get(0), activeNotificationIndexes.get(1));
                    break;
                case 3:
                    notificationStyle.a(activeNotificationIndexes.get(0), activeNotificationIndexes.get(1), activeNotificationIndexes.get(2));
                    break;

            }

            builder.a(notificationStyle);

            this.notification = builder.a();

            //  get media session
            MediaSessionCompat mediaSession = alexaNotification ? this.alexaMediaSession : this.mediaSession;

            //  update media session
            this.updateMediaSession(mediaSession, titleText, artistText, auxText, artwork, supportsSkipBackward, supportsSkipForward, supportsVolumeChanges, playbackStopped);

            //  create notification manager
            NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

            try {

                //  display notification
                notificationManager.notify( 109901, this.notification );

                // The local broadcast goes out only after notify returned without throwing.
                if(this.isVolumeAdjustable() ) {

                    //  broadcast a notification update
                    Intent intent = new Intent("com.solrovia.playfi.sdk.player.notification_update_action");
                    this.localBroadcaster.a(intent);

                }

            }

            catch(NullPointerException e) {

                Logger.exception("sdk.singleton", "Caught exception", e);

            }

            catch(RuntimeException e) {

                // Memory figures are logged only when an error listener is set. They are logged
                // for every runtime failure, not just the artwork case.
                boolean sendLogUpdate = this.errorListener != null;
                if(sendLogUpdate) {

                    Runtime rt = Runtime.getRuntime();
                    long maxMem= rt.maxMemory();
                    long freeMem = rt.freeMemory();
                    long totalMem = rt.totalMemory();
                    this.errorListener.log("Memory : Max [" + maxMem + "] " + "Free [" + freeMem + "] " + "Total [" + totalMem + "]");


                }

                //  "bad array lengths" with artwork: retry once without the artwork
                String message = e.getMessage();

                if(message != null && message.contains("bad array lengths") && artwork != null) {

                    if (sendLogUpdate) {

                        this.errorListener.logException(e);

                    }

                    // The retry passes null artwork, so the condition above is false on a second
                    // failure and that exception is rethrown; the recursion therefore runs at most
                    // once.
                    this.buildNotification(serviceID, serviceTag, null, supportsSkipBackward, supportsSkipForward, supportsVolumeChanges, canControlPlayback, hasPrevious, hasNext, playbackStopped, shouldPlay, titleText, artistText, auxText);

                }

                else {

                    throw e;

                }

            }

        }

    }

    /*
     * Multi-Zone support
     */

    PlaybackAction getZonePlaybackHandler(Zone zone, boolean searchEnabled) {

        //  locate zone in use
        int deviceId = PlayFiController.getInstance().getZoneIndex( zone );

        //  find current source of zone
        PlaybackSource source = this.getSourceType(zone);

        //  get results of playback
        PairingResult result = this.getSourceHandler(deviceId, source);

        if(result != null) {

            return result.getAction(source, searchEnabled, zone);

        }

        //  return default playback policy
        return PlaybackPolicy.DEFAULT;

    }

    /**
    * Returns the handler that the zone holds for the given source
    *
    * @param zoneID Zone to get the handler from
    * @param service Source whose handler is wanted
     */
    private PairingResult getSourceHandler(int zoneID, PlaybackSource service) {

        PairingResult x = null;

        //  get policy result based off of the zone info and perform specific action based off of the current service
        switch(service) {

            case PANDORA_MEDIA:

                x = zoneStates[zoneID].pandoraHandler;

            break;
            case LOCAL_MEDIA:

                x = zoneStates[zoneID].localMediaHandler;

            break;
            case DLNA_MEDIA:

                x = zoneStates[zoneID].dlnaHandler;

            break;
            case QQMUSIC_MEDIA:

                x = zoneStates[zoneID].qqMusicHandler;

            break;
            case VTUNER_RADIO:
            case VTUNER_PODCAST:

                x = zoneStates[zoneID].vTunerHandler;

            break;
            case KKBOX_RADIO:
            case KKBOX_TRACK:

                x = zoneStates[zoneID].kkboxHandler;

            break;
            case DEEZER_ARTIST:
            case DEEZER_RADIO:
            case DEEZER_TRACK:

                x = zoneStates[zoneID].deezerHandler;

            break;
            case SIRIUSXM_EPISODE:
            case SIRIUSXM_RADIO:

                x = zoneStates[zoneID].siriusXmHandler;

            break;
            case GOOGLE_PLAY_MEDIA:

                x = zoneStates[zoneID].googlePlayHandler;

            break;
            case DROPBOX_MEDIA:

                x = zoneStates[zoneID].dropboxHandler;

            break;
            case RHAPSODY_RADIO:
            case RHAPSODY_TRACK:

                x = zoneStates[zoneID].rhapsodyHandler;

            break;
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_PLAYLIST:

                x = zoneStates[zoneID].iHeartRadioHandler;

            break;
            case TIDAL_MEDIA:

                x = zoneStates[zoneID].tidalHandler;

            break;
            case AMAZON_RADIO:
            case AMAZON_TRACK :

                x = zoneStates[zoneID].amazonHandler;

            break;
            case JUKE_RADIO :
            case JUKE_TRACK :

                x = zoneStates[zoneID].jukeHandler;

            break;
            case QOBUZ_TRACK :

                x = zoneStates[zoneID].qobuzHandler;

            break;
            case TUNEIN_PODCAST :
            case TUNEIN_STATION:

                x = zoneStates[zoneID].tuneInHandler;

            break;
            case SOUNDMACHINE_MEDIA:

                x = zoneStates[zoneID].soundMachineHandler;

            break;
            case RADIODOTCOM_PODCAST:
            case RADIODOTCOM_STATION:

                x = zoneStates[zoneID].radioDotComHandler;

            break;
            case EXTERNAL_STREAMING_MEDIA:

                x = zoneStates[zoneID].externalStreamingHandler;

            break;
            default:
            break;

        }

        return x;

    }

    /**
     * States not listed below, such as searching or not paired, are sent as 0. The others map to 1
     * through 5.
     */
    private void sendZoneState( PlaybackEnums.State PLAYFI_SYSTEM_STATE, Zone zoneTag ) {

        int currentState = 0;

        switch(PLAYFI_SYSTEM_STATE) {
            case PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE:
                currentState = 1;
                break;
            case ATTEMPTING_TO_PAIR_STATE:
                currentState = 2;
                break;
            case PAIRED_NOT_STREAMING_STATE:
                currentState = 3;
                break;
            case PAIRED_CURRENTLY_STREAMING_STATE:
                currentState = 4;
                break;
            case PAIRED_STREAMING_PAUSED_STATE:
                currentState = 5;
                break;
            default:
                break;
        }

        //  2500927 is the zone state command
        PlayFiController.getInstance().sendZoneCommand( PlayFiController.getInstance().getZoneIndex( zoneTag ), new Object[]{ 2500927, currentState } );

    }

}
