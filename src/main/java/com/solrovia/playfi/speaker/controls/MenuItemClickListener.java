/*
 * Forwards a chosen popup menu item, with the speaker item and position captured at construction,
 * to the adapter's menu callback and returns whether that callback handled it.
 */
package com.solrovia.playfi.speaker.controls;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final ModularListAdapter mAdapter;
    final SpeakerListItem mSpeaker;
    final int mPosition;

    MenuItemClickListener(ModularListAdapter adapter, SpeakerListItem speaker, int position) {
        mAdapter = adapter;
        mSpeaker = speaker;
        mPosition = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // With no open popup, which DismissListener clears on dismiss, the click is reported as
        // unhandled.
        if (mAdapter.popupMenu != null) {
            return mAdapter.menuCallback.onMenuItemSelected(mAdapter.popupMenu, menuItem, mSpeaker, mPosition);
        }
        return false;
    }
}
