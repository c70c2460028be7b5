/*
 * Callbacks the list adapter uses to report popup menu events, each tagged with the speaker list
 * item and its list position.
 */
package com.solrovia.playfi.speaker.controls;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public interface PopupActionListener {

    void onSelectionChanged(PopupMenu menu, SpeakerListItem item, int position);

    boolean onMenuItemSelected(PopupMenu menu, MenuItem item, SpeakerListItem listItem, int position);

    void onItemDismissed(PopupMenu menu, SpeakerListItem item, int position);
}
