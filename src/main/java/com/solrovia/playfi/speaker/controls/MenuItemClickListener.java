package com.solrovia.playfi.speaker.controls;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final SpeakerAdapter mAdapter;
    final SpeakerListItem mSpeaker;
    final int mPosition;

    MenuItemClickListener(SpeakerAdapter adapter, SpeakerListItem speaker, int position) {
        mAdapter = adapter;
        mSpeaker = speaker;
        mPosition = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // With no active popup the click is reported as unhandled and the action listener is
        // skipped.
        if (mAdapter.activePopup != null) {
            return mAdapter.popupActionListener.onMenuItemSelected(mAdapter.activePopup, menuItem, mSpeaker, mPosition);
        }
        return false;
    }
}
