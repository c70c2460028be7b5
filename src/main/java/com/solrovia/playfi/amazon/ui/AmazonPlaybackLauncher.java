/*
 * Starts the Amazon play requests of the browse screens (a track, all tracks of a list, a
 * station) and holds the speaker chosen to play them on, if any, until a request takes it.
 */
package com.solrovia.playfi.amazon.ui;

import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.amazon.tasks.AmazonPlayTask;
import com.solrovia.playfi.amazon.tasks.AmazonRadioPlayTask;
import com.solrovia.playfi.sdk.amazon.ContainerInfo2;
import com.solrovia.playfi.sdk.amazon.PlaybackCommand;
import com.solrovia.playfi.sdk.amazon.Playable;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;

import java.util.ArrayList;
import java.util.List;

public class AmazonPlaybackLauncher {

    /** How a browse screen shows its node. */
    public enum BrowseType {
        NODE,
        PLAYLIST,
        SEARCH
    }

    /** How the service asks a node's items to be shown. */
    public enum DisplayTag {
        TAB,
        INLINE
    }

    private static final AmazonPlaybackLauncher INSTANCE = new AmazonPlaybackLauncher();

    private PlayFiDevice2 targetDevice;
    private List<PlayFiDevice2> targetDevices;

    public static AmazonPlaybackLauncher getInstance() {
        return INSTANCE;
    }

    public synchronized PlayFiDevice2 getTargetDevice() {
        return targetDevice;
    }

    public synchronized List<PlayFiDevice2> getTargetDevices() {
        return targetDevices;
    }

    /** Sets the speaker (and the speakers grouped with it) the next request plays on; null for the current zone. */
    public synchronized void setTarget(final PlayFiDevice2 device, final List<PlayFiDevice2> devices) {
        targetDevice = device;
        targetDevices = devices;
    }

    /**
     * Starts a play request: the bundle holds the playable ("...extra.playable"; for PLAYALL a
     * list of them) and the container ("...extra.container_info").
     */
    @SuppressWarnings("unchecked")
    public void launch(final PlaybackCommand.PlaybackType type, final Bundle bundle, final LocalBroadcastManager broadcaster) {
        final ContainerInfo2 container = (ContainerInfo2) bundle.getSerializable("com.solrovia.playfi.amazon.extra.container_info");
        switch (type) {
            case RADIO:
                new AmazonRadioPlayTask((Playable) bundle.getSerializable("com.solrovia.playfi.amazon.extra.playable"), broadcaster,
                        null, container).execute(0);
                break;
            case PLAYALL:
                final ArrayList<Playable> playables = new ArrayList<>();
                for (Object playable : (List<Object>) bundle.getSerializable("com.solrovia.playfi.amazon.extra.playable")) {
                    playables.add((Playable) playable);
                }
                new AmazonPlayTask(null, playables, type, broadcaster, null, false, container).execute();
                break;
            default:
                new AmazonPlayTask((Playable) bundle.getSerializable("com.solrovia.playfi.amazon.extra.playable"), null, type,
                        broadcaster, null, false, container).execute();
                break;
        }
    }
}
