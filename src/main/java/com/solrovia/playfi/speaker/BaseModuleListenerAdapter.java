/*
 * Adapts the owner module to the metadata controller's callback interface by forwarding each query
 * and click to a method on the owner. Play state, skip and speaker checks read the owner's current
 * values on every call, so this class holds no state of its own.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.speaker.model.SpeakerInfo;

class BaseModuleListenerAdapter implements AbsModuleMetaDataController.ControllerCallbacks {

    final BaseModule owner;

    BaseModuleListenerAdapter(BaseModule owner) {
        this.owner = owner;
    }

    @Override
    public boolean isSpeakerActive(SpeakerInfo speakerInfo) {
        return owner.enableMusicServiceButton(speakerInfo);
    }

    @Override
    public void onSpeakerClicked(SpeakerInfo speakerInfo, boolean active) {
        owner.handleSpeakerClick(speakerInfo, active);
    }

    @Override
    public void onForwardClicked(View v) {
        owner.onForwardClicked(v);
    }

    @Override
    public void onPreviousClicked(View v) {
        owner.onPreviousClicked(v);
    }

    @Override
    public void onPlayPauseClicked(View v) {
        owner.onPlayPauseClicked(v);
    }

    @Override
    public void onAlbumArtClicked(View v) {
        owner.onAlbumArtClicked();
    }

    /**
     * Back is routed to the same owner handler as an album-art click.
     */
    @Override
    public void onBackClicked() {
        owner.onAlbumArtClicked();
    }

    @Override
    public boolean canSkipTrack() {
        return owner.canSkipTrack();
    }

    @Override
    public boolean isPlaying() {
        return owner.isPlaying();
    }

    /**
     * Forward and previous both report the owner's canSkipTracks result, so they are always
     * enabled or disabled together.
     */
    @Override
    public boolean isForwardEnabled() {
        return owner.canSkipTracks();
    }

    @Override
    public boolean isPreviousEnabled() {
        return owner.canSkipTracks();
    }
}
