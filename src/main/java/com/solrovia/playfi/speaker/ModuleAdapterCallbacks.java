/*
 * Answers the list adapter's enable queries from the module: an item is enabled when the module
 * reports it selected at that index, and the whole list is enabled only while the module is
 * playing.
 */
package com.solrovia.playfi.speaker;

import com.solrovia.playfi.speaker.controls.SpeakerListItem;
import com.solrovia.playfi.speaker.controls.ListItemEnabledChecker;

/**
 * <p>
 * Handle callbacks for list items in the {@link com.solrovia.playfi.speaker.controls.ModularListAdapter}.
 */
class ModuleAdapterCallbacks implements ListItemEnabledChecker {
    final BaseModule module;

    ModuleAdapterCallbacks(BaseModule baseModule) {
        this.module = baseModule;
    }

    @Override
    public boolean isItemEnabled(SpeakerListItem item, int index) {
        return module.isItemSelected(item, index);
    }

    @Override
    public boolean isEnabled() {
        return module.isPlaying();
    }

}
