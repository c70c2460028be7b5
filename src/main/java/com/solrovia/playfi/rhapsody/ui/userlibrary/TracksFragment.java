package com.solrovia.playfi.rhapsody.ui.userlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.rhapsody.ui.RhapsodyFragment;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;

/**
 * Fetches and displays the tracks in the user's library.
 */

public class TracksFragment extends BaseTracksFragment implements RhapsodyFragment {
  private BroadcastReceiver trackRemovedReceiver;
  /** Whether the list is the one shown to the user (its menu is visible, as a Fragment starts). */
  boolean menuVisible = true;
  /**
   * Set by TrackRemovedReceiver2 when a library track was removed while the list was not shown;
   * the list reloads once it is shown again.
   */
  Boolean trackRemovedHandledWhileFragmentNotVisible;

  /**
   * Clears the cached tracks and reloads the list when a track was removed while the list was
   * not shown, or when forced.
   */
  void reloadIfNeeded(boolean force) {
    if (force || trackRemovedHandledWhileFragmentNotVisible != null) {
      trackRemovedHandledWhileFragmentNotVisible = null;
      setResultSet((RhapsodyTrackResultSet) null);
      reloadListView();
    }
  }

  @Override
  public void onDestroyView() {
    // Pairs with the registration in onCreateView. Without it, each recreated view would add
    // another receiver holding this fragment.
    getLocalBroadcastManager().unregisterReceiver(trackRemovedReceiver);
    super.onDestroyView();
  }

  @Override
  public void refresh() {
    // The set is cleared and reloaded only when the tracker reports this key as stale.
    if (RhapsodySingleton.getInstance().getFragmentNavigator().needsRefresh("MyMusicTracksFragment", null)) {
      setResultSet((RhapsodyTrackResultSet) null);
      reloadListView();
    }
  }

  @Override
  public void setMenuVisibility(boolean visible) {
    AppLog.debug(logTag, "setMenuVisibility this [" + this + "], visible: " + visible);
    super.setMenuVisibility(visible);

    menuVisible = visible;

    // Reload when the fragment becomes visible to the user.
    if (getAdapter() != null && trackRemovedHandledWhileFragmentNotVisible != null && menuVisible) {
      reloadIfNeeded(false);
    }
  }

  @Override
  protected CharSequence getToolbarTitle() {
    return getResources().getString(R.string.Tracks);
  }

  @Override
  protected View onCreateView(final Context context, ViewGroup container, final Bundle bundle) {
    final View v = super.onCreateView(context, container, bundle);

    // Register the receiver with the local broadcast manager to be notified if a library track is removed.
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.solrovia.playfi.rhapsody.library_track_removed");
    trackRemovedReceiver = new TrackRemovedReceiver2(this);
    getLocalBroadcastManager().registerReceiver(trackRemovedReceiver, filter);

    return v;
  }

  @Override
  protected View createEmptyView(LayoutInflater inflater) {
    View v;
    // The layout's root must be a TextView, or the cast below fails.
    v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
    TextView emptyTextView = (TextView) v;
    emptyTextView
            .setText(String.format(getString(R.string.Rhapsody_Empty_Text_Message), getString(R.string.Rhapsody_Tracks).toLowerCase()));

    return v;
  }

  @Override
  protected String getTitle() {
    // Fixed text, unlike the toolbar title, which comes from resources.
    return "Library Tracks";
  }

  @Override
  protected String getScreenName() {
    return "LibraryTracks";
  }

  @Override
  protected int getThemeResId() {
    return R.style.Theme_Rhapsody;
  }

  @Override
  protected int getItemMenuResId() {
    return R.menu.rhapsody_library_track_list_item_menu;
  }

  @Override
  protected int getMenuResId() {
    return R.menu.generic_search_menu;
  }

  @Override
  protected boolean hasSearch() {
    return true;
  }

  @Override
  protected String getFailureAction() {
    return "com.solrovia.playfi.rhapsody.user_library_tracks_fail";
  }

  @Override
  protected String getSuccessAction() {
    return "com.solrovia.playfi.rhapsody.user_library_tracks_success";
  }

  @Override
  protected String getFragmentTag() {
    return "RhapsodyUserLibraryTracksFragment";
  }
}
