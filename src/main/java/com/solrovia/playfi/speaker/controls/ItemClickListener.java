/*
 * Opens the adapter's context menu anchored on the clicked view, passing along the list item and
 * position captured when the listener was created.
 */
package com.solrovia.playfi.speaker.controls;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final ModularListAdapter mAdapter;
    final SpeakerListItem mListItem;
    final int mPosition;

    ItemClickListener(ModularListAdapter adapter, SpeakerListItem listItem, int position) {
        mAdapter = adapter;
        mListItem = listItem;
        mPosition = position;
    }

    @Override
    public void onClick(View view) {
        mAdapter.showContextMenu(view, mListItem, mPosition);
    }

}
