/*
 * Handles the library-track-removed local broadcast for a TracksFragment. When the fragment's menu
 * is visible, it clears the cached tracks and reloads the list at once. Otherwise it only sets the
 * fragment's pending flag, which setMenuVisibility checks later to reload.
 */
package com.solrovia.playfi.rhapsody.ui.userlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;

class TrackRemovedReceiver2 extends BroadcastReceiver {
  final TracksFragment fragment;

  TrackRemovedReceiver2(TracksFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action.equals("com.solrovia.playfi.rhapsody.library_track_removed")) {
      if (!fragment.menuVisible) {
        // Not shown now: the list reloads when setMenuVisibility shows it again.
        fragment.trackRemovedHandledWhileFragmentNotVisible = Boolean.TRUE;
        return;
      }
      AppLog.debug(fragment.logTag, "onLibraryTrackRemoved about to call reloadListView()");
      fragment.setResultSet((RhapsodyTrackResultSet) null);
      fragment.reloadListView();
    }
  }
}
