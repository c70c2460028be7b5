/*
 * Adapts popup-menu callbacks from speaker list items to the owning BaseModule. Each call is
 * forwarded with its popup, list item and position unchanged, so the module holds all the menu
 * logic.
 */
package com.solrovia.playfi.speaker;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.solrovia.playfi.speaker.controls.PopupActionListener;
import com.solrovia.playfi.speaker.controls.SpeakerListItem;

class ActionModeCallbackAdapter implements PopupActionListener {
    /**
     * Module that receives every forwarded call; the adapter keeps no other state.
     */
    final BaseModule owner;

    ActionModeCallbackAdapter(BaseModule baseModule) {
        owner = baseModule;
    }

    @Override
    public boolean onMenuItemSelected(PopupMenu popup, MenuItem item, SpeakerListItem listItem, int position) {
        // The module's boolean is returned as is, telling the popup whether the click was handled.
        return owner.onPopupMenuItemClick(popup, item, listItem, position);
    }

    @Override
    public void onItemDismissed(PopupMenu popup, SpeakerListItem item, int position) {
        owner.onPreparePopupMenu(popup, item, position);
    }

      @Override
    public void onSelectionChanged(PopupMenu popup, SpeakerListItem item, int position) {
        owner.onPopupMenuDismissed(popup, item, position);
    }
}
