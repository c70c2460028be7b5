/*
 * Lists the stations in the user's library in pages of 20, keeping the accumulated
 * RhapsodyStationResultSet on an ArtistListState view model. StationLoadTask fetches a page off
 * the main thread and broadcasts it under the success or failure action. processResultSet appends
 * the stations carried by a response intent to the stored set, and buildListItems turns that set
 * into rows tagged with a StationItem. Tapping a row starts the station, or asks for the
 * now-playing screen if that station is already playing. onAttach sets the API and library manager
 * fields before the view exists.
 */
package com.solrovia.playfi.rhapsody.ui.userlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.rhapsody.viewmodel.ArtistListState;
import com.solrovia.playfi.rhapsody.ui.LibraryManager;
import com.solrovia.playfi.rhapsody.ui.RhapsodyFragment;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.search.ListFragmentBase;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyEnums;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStationResultSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches and displays the stations in the user's library.
 */

public class StationsFragment extends ListFragmentBase implements RhapsodyFragment {

  /**
   * Set in onAttach. StationLoadTask uses it for fetching, and onStationSelected uses it to read
   * the current station.
   */
  protected RhapsodyApi rhapsodyApi;
  /**
   * Set in onAttach from the singleton for the attaching context. The popup menu handlers use it.
   */
  private LibraryManager libraryManager;
  /**
   * Holds the StationRemovedReceiver registered in onCreateView, so that onDestroyView can
   * unregister that same instance.
   */
  private BroadcastReceiver trackRemovedReceiver;

  // Tag data of a station list item
  private static class StationItem {
    /**
     * Compared against the playing station's id to decide whether a row is the one playing.
     */
    private final String stationId;
    private final String stationName;

    public StationItem(String stationId, String stationName) {
      this.stationId = stationId;
      this.stationName = stationName;
    }
  }

  /**
   * Asks, through the local broadcast manager, for the radio now-playing screen. The same-track
   * extra is set to true and the station name is passed along.
   */
  private void sendNowPlayingBroadcast(String stationText) {
    Intent nowPlayingBroadcastIntent = new Intent();
    nowPlayingBroadcastIntent.setAction("com.solrovia.playfi.rhapsody.radio_now_playing_fragment");
    nowPlayingBroadcastIntent.putExtra("com.solrovia.playfi.rhapsody.extra.same_track", true);
    nowPlayingBroadcastIntent.putExtra("com.solrovia.playfi.rhapsody.extra.station_name", stationText);
    getLocalBroadcastManager().sendBroadcast(nowPlayingBroadcastIntent);
  }

  @Override
  public void onDestroyView() {
    getLocalBroadcastManager().unregisterReceiver(trackRemovedReceiver);
    super.onDestroyView();
  }

  @Override
  protected Class<? extends androidx.lifecycle.ViewModel> getViewModelClass() {
    return ArtistListState.class;
  }

  @Override
  protected Object getResultSet() {
    // The stored set lives on the view model rather than on the fragment. getStationResultSet
    // reads the same field with the station type for processResultSet.
    return ((ArtistListState) viewModel).stationResults;
  }

  protected RhapsodyStationResultSet getStationResultSet() {
    return ((ArtistListState) viewModel).stationResults;
  }

  @Override
  public void refresh() {
    // Clears the stored stations before reloading, so processResultSet starts a new set instead of
    // appending to the old one.
    if (RhapsodySingleton.getInstance().getFragmentNavigator().needsRefresh("MyMusicStationsFragment", null)) {
      setResultSet(null);
      reloadListView();
    }
  }

  @Override
  protected boolean isCurrentlyPlaying(ListItem track, int position) {
    // A row counts as playing only when all of these hold: the selected zone is playing or paused,
    // its source is Rhapsody radio, the API has a current track and a current station, and that
    // station's id equals the row's id exactly, with case counting.
    if ((PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getSelectedZone())
            || PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getSelectedZone()))
            && PlayerManager.getInstance().getPlaybackSource(ApplicationSingleton.getInstance().getSelectedZone()) == PlaybackSource.RHAPSODY_RADIO) {
      if (RhapsodyApi.getInstance().getCurrentTrack() != null) {
        if (track.getData() instanceof StationItem) {
          StationItem stationItem = (StationItem) track.getData();
          RhapsodyStation station = RhapsodyApi.getInstance().getCurrentStation();
          if (station != null) {
            return stationItem.stationId.equals(station.getId());
          }
        }
      }
    }
    return false;
  }

  @Override
  protected CharSequence getToolbarTitle() {
    return getResources().getString(R.string.Stations);
  }

  @Override
  protected View onCreateView(final Context context, ViewGroup container, final Bundle bundle) {
    final View v = super.onCreateView(context, container, bundle);

    // Register the receiver with the local broadcast manager to be notified if a library station is removed.
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.solrovia.playfi.rhapsody.library_station_removed");
    trackRemovedReceiver = new StationRemovedReceiver(this);
    getLocalBroadcastManager().registerReceiver(trackRemovedReceiver, filter);

    return v;
  }

  /**
   * Nothing is kept in the Bundle, because the loaded stations stay on the view model.
   */
  @Override
  protected void restoreInstanceState(Bundle savedInstanceState, String unique) {
  }

  @Override
  protected void saveInstanceState(Bundle outState, String unique) {
  }

  @Override
  protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int max) {
    // The offset and max from the base class become the offset and limit that StationLoadTask
    // passes to the API.
    return new StationLoadTask(offset, max);
  }

  @Override
  protected int getPageSize() {
    // Matches the literal 20 that StationLoadTask compares against when it sets NoMoreData.
    return 20;
  }

  @Override
  protected int getMaxResults() {
    return -1;
  }

  @Override
  public void onAttach(Context context) {
    AppLog.debug(logTag, "onAttach this [" + this + "]");
    super.onAttach(context);
    // These fields are set after super.onAttach and before the view is created, so the load task
    // and the menu handlers can rely on them.
    rhapsodyApi = RhapsodyApi.getInstance();
    libraryManager = RhapsodySingleton.getInstance().getLibraryManager(context);
  }

  @Override
  protected void broadcastLoadFailure(Intent intent) {
    // Replaces whatever action the given intent had, then sends it again, extras included, as the
    // generic load-failure broadcast.
    intent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
    getLocalBroadcastManager().sendBroadcast(intent);
  }

  @Override
  protected int processResultSet(Intent bgResponse) {
    int currentResultSize = 0;

    // Check if received intent has station results
    if (bgResponse.getSerializableExtra("ResultSet") instanceof RhapsodyStationResultSet) {
      RhapsodyStationResultSet stationResultSet = (
              RhapsodyStationResultSet) bgResponse.getSerializableExtra("ResultSet");

      // If result set exists, add the new results to it
      if (getStationResultSet() != null) {
        // Builds a new set with the page's offset and with the stored stations followed by the new
        // ones. For example, 20 stored plus a page of 7 gives 27 rows. ArrayUtils.addAll copies
        // the non-null array when the other one is null.
        RhapsodyStationResultSet newResultSet = new RhapsodyStationResultSet();
        newResultSet.setOffset(stationResultSet.getOffset());
        RhapsodyStation[] tempStations = org.apache.commons.lang3.ArrayUtils
                .addAll(getStationResultSet().getStations(), stationResultSet.getStations());
        newResultSet.setStations(tempStations);
        setResultSet(newResultSet);
      } else {
        setResultSet(stationResultSet);
      }

      // Count the stations of the received page
      if (stationResultSet.getStations() != null) {
        // Returns the size of this page only, not the running total, so 20 stored plus 7 received
        // returns 7.
        currentResultSize += stationResultSet.getStations().length;
      }
    }

    return currentResultSize;
  }

  @Override
  protected View createEmptyView(LayoutInflater inflater) {
    View v;
    v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
    TextView emptyTextView = (TextView) v;
    emptyTextView
            .setText(String.format(getString(R.string.Rhapsody_Empty_Text_Message), getString(R.string.Rhapsody_Stations)
                    .toLowerCase()));

    return v;
  }

  @Override
  protected String getFailureAction() {
    return "com.solrovia.playfi.rhapsody.user_library_stations_fail";
  }

  @Override
  protected String getSuccessAction() {
    return "com.solrovia.playfi.rhapsody.user_library_station_success";
  }

  /**
   * Delegates so that overriding getItemMenuResId changes the popup menu set on every station row
   * in buildListItems.
   */
  protected int getStationMenuResId() {
    return getItemMenuResId();
  }

  /** The name that the genre's stations give {@link #getStationMenuResId()}. */
  protected int getItemMenuResId() {
    return R.menu.rhapsody_library_station_list_item_menu;
  }

  @Override
  protected int getThemeResId() {
    return R.style.Theme_Rhapsody_Station;
  }

  @Override
  protected boolean hasSearch() {
    return true;
  }

  @Override
  protected boolean onMenuItemSelected(final PopupMenu menu, MenuItem item, ListItem listItem, int position) {
    // Only the add-to-library item on a station row is handled: it passes that menu item to the
    // library manager's toggle and returns true. Any other item, or a row without a StationItem,
    // returns false.
    if (listItem.getData() instanceof StationItem) {

      final StationItem station = (StationItem) listItem.getData();

      MenuItem addToLibraryMenuItem = menu.getMenu().findItem(R.id.addToLibrary);

      if (item.getItemId() == R.id.addToLibrary) {
        libraryManager.toggleLibraryStation(getLocalBroadcastManager(), station.stationId, station.stationName, addToLibraryMenuItem);
        return true;
      }
    }

    return false;
  }

  @Override
  protected void onMenuPrepared(PopupMenu menu, ListItem listItem, int position) {
    if (listItem.getData() instanceof StationItem) {
      StationItem station = (StationItem) listItem.getData();
      // Before the popup shows, asks the library manager to check this station's id.
      libraryManager.checkStationInLibrary(station.stationId);
    }
  }

  @Override
  protected List<ListItem> buildListItems(Object dataSet) {
    // A data set of any other type throws. A null stations array gives an empty list, and null
    // entries are skipped.
    if (!(dataSet instanceof RhapsodyStationResultSet)) {
      throw new IllegalStateException("getListDataSet invoked with a type other than RhapsodyStationResultSet");
    } else {
      List<ListItem> listItemList = new ArrayList<>();
      RhapsodyStationResultSet resultSet = (RhapsodyStationResultSet) dataSet;
      RhapsodyStation stations[] = resultSet.getStations();

      if (stations != null) {
        for (RhapsodyStation currentStation : stations) {
          if (currentStation != null) {
            String stationName = currentStation.getName();
            String stationId = currentStation.getId();
            String stationArtists = currentStation.getArtists();
            String stationType = currentStation.getType();
            String imageUrlMedium = currentStation.getImages().getMedium();

            ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
            listItem.setTitle((CharSequence) stationName);
            listItem.setSubtitle(stationArtists);
            listItem.setSecondSubtitle(stationType);
            listItem.setMenuResId(getStationMenuResId());
            listItem.setImageUrl(imageUrlMedium);
            // The StationItem tag carries the id and name that the click handler, the menu
            // handlers and the playing check read back.
            listItem.setData(new StationItem(stationId, stationName));

            listItemList.add(listItem);
          }
        }
      }

      return listItemList;
    }
  }

  @Override
  protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
    // Null rows are ignored.
    if (listItem != null) {
      onStationSelected(listItem);
    }
  }

  private void onStationSelected(ListItem listItem) {
    if (listItem.getData() instanceof StationItem) {
      StationItem stationItem = (StationItem) listItem.getData();

      boolean selectingAlreadyPlayingTrack = false;
      // The same-station check applies only while the selected zone is playing or paused with
      // Rhapsody radio as its source. In any other state a tap always starts playback.
      boolean playerManagerActive = PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getSelectedZone())
              || PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getSelectedZone());
      // Check if current source is Rhapsody radio
      if (playerManagerActive
              && PlayerManager.getInstance().getPlaybackSource(ApplicationSingleton.getInstance().getSelectedZone()) == PlaybackSource.RHAPSODY_RADIO) {
        RhapsodyStation station = rhapsodyApi.getCurrentStation();
        if (station != null) {
          String lastPlayedId = station.getId();
          // Checks if the current station is the selected station (by comparing the station IDs)
          selectingAlreadyPlayingTrack = lastPlayedId.equalsIgnoreCase(stationItem.stationId);
        }
      }

      AppLog.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);

      // Tapping the playing station again opens now playing instead of restarting it.
      if (!selectingAlreadyPlayingTrack) {
        playStation(stationItem);
      } else {
        // Start Now Playing screen, because we are already on this station.
        sendNowPlayingBroadcast(stationItem.stationName);
      }
    }
  }

  private void playStation(StationItem stationItem) {
    // Only the id and name are filled in. The station is started on the singleton's target zone as
    // radio playback.
    RhapsodyStation currentStation = new RhapsodyStation();
    currentStation.setId(stationItem.stationId);
    currentStation.setName(stationItem.stationName);

    RhapsodySingleton.getInstance().playStation(getLocalBroadcastManager(), currentStation,
            RhapsodySingleton.getInstance().getTargetZone(), RhapsodyEnums.PlaybackType.RADIO);
  }

  /**
   * Sets the current result set to the given station result set.
   */
  protected void setResultSet(RhapsodyStationResultSet stationResultSet) {
    ((ArtistListState) viewModel).stationResults = stationResultSet;
  }

  /**
   * Fetches one page of library stations in doInBackground. In onPostExecute it sends either a
   * success broadcast with the result set and a NoMoreData flag, or a failure broadcast with the
   * error code.
   */
  private class StationLoadTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {

    /**
     * Written on the background thread and read in onPostExecute. It stays null when the fetch
     * throws.
     */
    private RhapsodyStationResultSet resultSet;
    private final int offset;
    private final int limit;

    StationLoadTask(int offset, int limit) {
      this.offset = offset;
      this.limit = limit;
    }

    @Override
    protected RhapsodyErrorCode doInBackground(Void... params) {
      // Starts as SUCCESS and is replaced by the exception's error enum, so a RhapsodyException
      // becomes a failure result instead of propagating.
      RhapsodyErrorCode rhapsodyError = RhapsodyErrorCode.SUCCESS;

      try {
        resultSet = rhapsodyApi.getLibraryStations(offset, limit);
      } catch (RhapsodyException e) {
        rhapsodyError = e.getErrorEnum();
      }

      return rhapsodyError;
    }

    @Override
    protected void onPostExecute(RhapsodyErrorCode error) {
      if (error == RhapsodyErrorCode.SUCCESS) {
        Intent intent = new Intent();
        intent.setAction(getSuccessAction());
        intent.putExtra("ResultSet", resultSet);
        int resultLength;
        RhapsodyStation[] stations = resultSet.getStations();
        resultLength = stations != null ? stations.length : 0;
        // NoMoreData is true whenever the page is not exactly 20 long. A page of 20 means more may
        // follow, while 13 or 0 ends paging.
        intent.putExtra("NoMoreData", 20 != resultLength);
        getLocalBroadcastManager().sendBroadcast(intent);
      } else {
        // Send broadcast to presenting class so it can determine how to handle the error
        Intent intent = new Intent();
        intent.setAction(getFailureAction());
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", error);
        getLocalBroadcastManager().sendBroadcast(intent);
      }
    }
  }

  @Override
  protected String getFragmentTag() {
    return "RhapsodyUserLibraryStationsFragment";
  }
}
