package com.solrovia.playfi.playback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.radiodotcom.models.Episode;
import com.solrovia.playfi.sdk.radiodotcom.models.Station;
import com.solrovia.playfi.playback.model.Playable;
import com.solrovia.playfi.speaker.session.SpeakerSessions;

import java.util.List;

/**
 * Starts a Radio.com station or episode off the main thread, on the current zone or, once, on the
 * speakers that the screen was opened for (remote takeover): the screen shows the Now Playing
 * loading page meanwhile, then the station's or episode's Now Playing, or the playback failure.
 */
public class PlaybackLauncher {

    private static final PlaybackLauncher INSTANCE = new PlaybackLauncher();

    private PlayFiDevice2 remoteTakeoverDevice;
    private List<PlayFiDevice2> remoteTakeoverDevices;

    public static PlaybackLauncher getInstance() {
        return INSTANCE;
    }

    /**
     * The speakers that the service screen was opened for (remote takeover); either may be null.
     */
    public synchronized void setRemoteTakeoverDevices(PlayFiDevice2 primaryDevice, List<PlayFiDevice2> devices) {
        remoteTakeoverDevice = primaryDevice;
        remoteTakeoverDevices = devices;
    }

    public void launch(final Object item, final Playable.PlayableType type, final LocalBroadcastManager broadcaster) {
        broadcaster.sendBroadcast(new Intent("com.solrovia.playfi.radiodotcom.ui.launch_now_playing_loading_intent_action"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                RadioDotComManager manager = RadioDotComManager.getInstance();
                Zone zone = takeOverZone();
                boolean station = type == Playable.PlayableType.STATION;
                PlayerError error = station
                        ? manager.playStation((Station) item, zone)
                        : manager.playEpisode((Episode) item, zone);
                Intent intent = new Intent(error != PlayerError.NO_ERROR ? "com.solrovia.playfi.radiodotcom.now_playing_failure"
                        : station ? "com.solrovia.playfi.radiodotcom.ui.launch_station_now_playing_intent_action"
                        : "com.solrovia.playfi.radiodotcom.ui.launch_episode_now_playing_intent_action");
                broadcaster.sendBroadcast(intent);
            }
        }, "RadioDotComPlay").start();
    }

    /**
     * The zone of the remote-takeover speakers (which are then forgotten), else the current zone.
     */
    private Zone takeOverZone() {
        PlayFiDevice2 device;
        List<PlayFiDevice2> devices;
        synchronized (this) {
            device = remoteTakeoverDevice;
            devices = remoteTakeoverDevices;
            remoteTakeoverDevice = null;
            remoteTakeoverDevices = null;
        }
        if (device != null) {
            Zone zone = SpeakerSessions.openSession(device);
            if (SpeakerSessions.checkoutSpeakers(zone, device, devices, null)) {
                return zone;
            }
        }
        return ApplicationSingleton.getInstance().getCurrentZone();
    }
}
