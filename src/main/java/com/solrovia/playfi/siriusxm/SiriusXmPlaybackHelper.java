package com.solrovia.playfi.siriusxm;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMBufferType;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMPlaybackState;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.Channel;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;

/**
 * Starts SiriusXM playback of a channel or an On Demand episode on the current zone, and tells
 * the lists what plays now and whether a paused position survives a change.
 */
public class SiriusXmPlaybackHelper {

    private static final SiriusXmPlaybackHelper INSTANCE = new SiriusXmPlaybackHelper();

    public static SiriusXmPlaybackHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @return whether the channel or episode is what the SDK plays now (matched by id)
     */
    public boolean isCurrentMedia(Object media) {
        Object current = SiriusXmManager.getInstance().getCurrentMetadata();
        if (media instanceof Channel && current instanceof Channel) {
            return ((Channel) media).getChannelId() != null
                    && ((Channel) media).getChannelId().equals(((Channel) current).getChannelId());
        }
        if (media instanceof Episode && current instanceof Episode) {
            return ((Episode) media).getEpisodeGuid() != null
                    && ((Episode) media).getEpisodeGuid().equals(((Episode) current).getEpisodeGuid());
        }
        return false;
    }

    /**
     * An On Demand episode's paused position is lost when something else starts; the live stream
     * has none to lose.
     */
    public boolean canKeepPausePoint() {
        return SiriusXmManager.getInstance().getPlaybackMode() == SiriusXMPlaybackState.LIVE;
    }

    /**
     * Plays the channel (channel_metadata) or episode (episode) in params off the main thread, then
     * broadcasts on_live_playback_task_completed with whether it started.
     */
    public void startBuffering(final LocalBroadcastManager broadcaster, final Bundle params, final SiriusXMBufferType type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SiriusXmManager manager = SiriusXmManager.getInstance();
                PlayerError error;
                try {
                    error = type == SiriusXMBufferType.EPISODE
                            ? manager.playEpisode((Episode) params.getSerializable("com.solrovia.playfi.siriusxm.episode"),
                                    ApplicationSingleton.getInstance().getCurrentZone())
                            : manager.playChannel((Channel) params.getSerializable("com.solrovia.playfi.siriusxm.channel_metadata"),
                                    ApplicationSingleton.getInstance().getCurrentZone());
                } catch (SiriusXMException e) {
                    error = PlayerError.INVALID_METADATA;
                }
                Intent intent = new Intent("com.solrovia.playfi.siriusxm.on_live_playback_task_completed");
                intent.putExtra("com.solrovia.playfi.siriusxm.is_playback_successful", error == PlayerError.NO_ERROR);
                broadcaster.sendBroadcast(intent);
            }
        }, "SiriusXmPlay").start();
    }
}
