/*
 * Binds one speaker and one enabled flag to a view click. Both are fixed when the listener is
 * built, so a later change in either needs a new listener.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.solrovia.playfi.speaker.model.SpeakerInfo;

// Debounced click listener that passes the speaker info to the owner's callbacks
class SpeakerClickListener extends DebouncingOnClickListener {

    final AbsModuleMetaDataController owner;
    final SpeakerInfo speakerInfo;
    final boolean enabled;

    SpeakerClickListener(AbsModuleMetaDataController owner, SpeakerInfo speakerInfo, boolean enabled) {
        this.owner = owner;
        this.speakerInfo = speakerInfo;
        this.enabled = enabled;
    }

    /**
     * Butterknife's base class calls this only for clicks that get past its debouncing.
     */
    @Override
    public void doClick(View v) {
        owner.callbacks.onSpeakerClicked(speakerInfo, enabled);
    }
}
