/*
 * Shows the user's favorite tracks by configuring BaseTracksFragment with its titles, menus,
 * theme, screen name, fragment tag and the success and failure broadcast actions of the load. A
 * receiver for the favorite-track-removed local broadcast is registered when the view is created
 * and unregistered when it is destroyed. refresh clears the cached result set and reloads only
 * when the navigator reports that this screen needs it.
 */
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
import com.solrovia.playfi.rhapsody.ui.ContentType;
import com.solrovia.playfi.rhapsody.ui.RhapsodyFragment;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;

/**
 * Fetches and displays the tracks in the user's favorites.
 */

public class FavoriteTracksFragment extends BaseTracksFragment implements RhapsodyFragment {
  /**
   * Holds the receiver registered in onCreateView, so that onDestroyView can unregister the same
   * instance.
   */
  private BroadcastReceiver unregisterReceiver;

  @Override
  public void onDestroyView() {
    // Pairs with the registration in onCreateView. Each created view registers a new receiver, so
    // without this one receiver would stay registered per view creation.
    getLocalBroadcastManager().unregisterReceiver(unregisterReceiver);
    super.onDestroyView();
  }

  @Override
  protected String getTitle() {
    return getString(R.string.Favorite_Tracks);
  }

  @Override
  public void refresh() {
    if (RhapsodySingleton.getInstance().getFragmentNavigator().needsRefresh("MyMusicFavoriteTrackSFragment", null)) {
      // The cast fixes which setResultSet overload receives the null. Clearing the set first makes
      // the reload start from an empty list.
      setResultSet((RhapsodyTrackResultSet) null);
      reloadListView();
    }
  }

  @Override
  protected ContentType getSourceType() {
    return ContentType.FAVORITE;
  }

  @Override
  protected CharSequence getToolbarTitle() {
    return getResources().getString(R.string.Favorite_Tracks);
  }

  @Override
  protected View onCreateView(final Context context, ViewGroup container, final Bundle bundle) {
    final View v = super.onCreateView(context, container, bundle);

    // Register the receiver with the local broadcast manager to be notified if a favorite track is removed.
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.solrovia.playfi.rhapsody.favorite_track_removed");
    unregisterReceiver = new TrackRemovedReceiver(this);
    getLocalBroadcastManager().registerReceiver(unregisterReceiver, filter);
    return v;
  }

  @Override
  protected View createEmptyView(LayoutInflater inflater) {
    View v;
    v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
    TextView emptyTextView = (TextView) v;
    // The empty-list message is a format whose argument is the lowercased tracks label.
    emptyTextView
            .setText(String.format(getString(R.string.Rhapsody_Empty_Text_Message), getString(R.string.Rhapsody_Tracks).toLowerCase()));

    return v;
  }

  @Override
  protected String getScreenName() {
    return "favoriteTracks";
  }

  @Override
  protected int getThemeResId() {
    return R.style.Theme_Rhapsody;
  }

  @Override
  protected int getItemMenuResId() {
    return R.menu.rhapsody_favorite_track_list_item_menu;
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
    return "com.solrovia.playfi.rhapsody.user_favorite_tracks_fail";
  }

  @Override
  protected String getSuccessAction() {
    return "com.solrovia.playfi.rhapsody.user_favorite_tracks_success";
  }

  @Override
  protected String getFragmentTag() {
    return "RhapsodyUserLibraryFavoriteTracksFragment";
  }
}
