/*
 * Reacts to a zone's audio source change by re-registering the zone module as player and metadata
 * listener. It then rebuilds the module's header with the new source's service color and notifies
 * the module. Changes for another zone, an unpaired zone, an unchanged source or the no-music
 * source are ignored, as is any change while preset playback is starting.
 */
package com.solrovia.playfi.speaker;

import androidx.core.content.ContextCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerCallback;
import com.solrovia.playfi.speaker.model.SpeakerInfo;

class AudioContentSourceListener implements PlayerCallback {
    final ZoneModule owner;

    AudioContentSourceListener(ZoneModule zoneModule) {
        owner = zoneModule;
    }

    @Override
    public void onAudioContentSourceChanged(Zone zone, PlaybackSource oldSource, PlaybackSource newSource) {
        // Identity comparison: only the exact Zone object held by the module matches.
        if (zone == owner.getZone()) {
            if (owner.isZonePaired() && oldSource != newSource && (newSource != PlaybackSource.NO_MUSIC_SOURCE)) {
                // Listeners are added before the preset check, so they stay registered even when
                // the header update below is skipped.
                owner.playerManager.addPlayerListener(owner, owner.zone);
                owner.playerManager.addMetadataListener(owner, owner.zone);

                if (owner.moduleStore.getAction(owner.getModuleTag()) == SpeakerViewState.PRESET_PLAYBACK_INITIALIZATION_IN_PROGRESS) {
                    AppLog.info(owner.getModuleTag(), "onAudioContentSourceChanged ignored because of PRESET");
                    return;
                }

                SpeakerInfo speaker = owner.appSingleton.getSpeakerInfo(ApplicationSingleton.getServiceForSource(newSource));
                int bgColor;

                // A color resource id of -1 means the speaker entry has no color of its own, so
                // the default header background color is used.
                if (speaker.getColorResId() != -1) {
                    bgColor = ContextCompat.getColor(owner.themedContext, speaker.getColorResId());
                } else {
                    bgColor = ContextCompat.getColor(owner.themedContext, R.color.modular_header_background_color);
                }

                owner.setHeaderMode(0, ZoneModule.SectionType.SPEAKERS, true, true, owner.context.getString(R.string.Speakers), bgColor);

                owner.buildHeader(speaker, newSource);

                owner.onZoneSourceChanged();
            }
        }
    }
}
