/*
 * Reports a popup menu's dismissal for one list item and position to the adapter's menu callback,
 * then clears the adapter's popup reference, after which MenuItemClickListener returns false.
 */
package com.solrovia.playfi.speaker.controls;

import androidx.appcompat.widget.PopupMenu;

class DismissListener implements PopupMenu.OnDismissListener {

    final ModularListAdapter mAdapter;
    final SpeakerListItem mListItem;
    final int mPosition;

    DismissListener(ModularListAdapter adapter, SpeakerListItem listItem, int position) {
        mAdapter = adapter;
        mListItem = listItem;
        mPosition = position;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        mAdapter.menuCallback.onSelectionChanged(menu, mListItem, mPosition);
        mAdapter.popupMenu = null;
    }
}
