package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.speaker.model.SpeakerInfo;

/**
 * Pure pass-through from the metadata controller to the owning module. Each answer is read live
 * from the module, so no state is duplicated here.
 */
class BaseModuleListenerAdapter implements AbsModuleMetaDataController.ControllerCallbacks {

    final BaseModule owner;

    BaseModuleListenerAdapter(BaseModule owner) {
        this.owner = owner;
    }

    @Override
    public void onMetadataClicked(View view) {
        owner.onMetadataClicked(view);
    }

    @Override
    public boolean isPlaying() {
        return owner.isPlaying();
    }

    /**
     * The module tracks expansion per speaker, and this adapter keeps no copy.
     */
    @Override
    public void setSpeakerExpanded(SpeakerInfo speakerInfo, boolean expanded) {
        owner.setSpeakerExpanded(speakerInfo, expanded);
    }

    @Override
    public boolean isSpeakerExpanded(SpeakerInfo speakerInfo) {
        return owner.isSpeakerExpanded(speakerInfo);
    }

    @Override
    public void onExpandToggled() {
        owner.onExpandToggled();
    }

    @Override
    public void onMoreClicked(View view) {
        owner.onMoreClicked(view);
    }

    @Override
    public boolean canSkipTracks() {
        return owner.canSkipTracks();
    }

    @Override
    public void onSourceIconClicked(View view) {
        owner.onSourceIconClicked(view);
    }

    @Override
    public boolean isExpanded() {
        return owner.isExpanded();
    }

    @Override
    public boolean isMetadataAvailable() {
        return owner.isMetadataAvailable();
    }

}
