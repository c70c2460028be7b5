/*
 * Loads Pandora stations, shows them as list rows, and routes user actions to playback tasks and
 * local broadcasts. createLoader returns a LoadStationsTask that calls the subclass's
 * fetchStations off the main thread and posts the outcome as a success or failure broadcast.
 * getResultCount reads the result set from the success intent and caches it in the
 * PandoraViewModel, and getItems2 turns it into rows. Taps start a StartPlaybackTask or
 * PlayPandoraItemTask; their finish callbacks clear the task field so a new one can start, and
 * they may request a list refresh. A receiver registered in onCreateView and removed in
 * onDestroyView reacts to delete and rename successes, and the sort flag survives through
 * onSaveState and onRestoreState.
 */
package com.solrovia.playfi.pandora.ui.stations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.ui.PandoraActivity;
import com.solrovia.playfi.pandora.ui.PandoraNowPlayingController;
import com.solrovia.playfi.pandora.ui.listeners.StationActionListener;
import com.solrovia.playfi.pandora.ui.listeners.StationPlaybackListener;
import com.solrovia.playfi.pandora.ui.tasks.PlayPandoraItemTask;
import com.solrovia.playfi.pandora.ui.tasks.StartPlaybackTask;
import com.solrovia.playfi.pandora.ui.tasks.StationsListener;
import com.solrovia.playfi.pandora.viewmodel.PandoraViewModel;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.services.pandora.ErrorNotifier;
import com.solrovia.playfi.services.pandora.PandoraException;
import com.solrovia.playfi.services.pandora.PandoraResult;
import com.solrovia.playfi.services.pandora.PandoraStation;
import com.solrovia.playfi.services.pandora.SortOrder;
import com.solrovia.playfi.services.pandora.StationResultSet;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for the Pandora station lists.
 */
public abstract class StationListFragment extends StationContextMenuBase implements
        StationsListener,
        StationActionListener,
        StationPlaybackListener {

    // Passed to the player queries for the current playback state.
    private ApplicationSingleton accountManager2;
    // Used to get the current Player and playback state.
    private PlayerManager playerManager2;
    // Set once the user picks a sort order, so the last played station is not started again.
    private boolean sortByDate;
    // Key to save state of sorting.
    private final String sortPreferenceKey = "com.solrovia.playfi.pandora.sort_by_date_or_name";
    // Starts playback of the selected station.
    private StartPlaybackTask selectTask;
    /**
     * Runs a quick-play request; while it is non-null, further quick-play taps are ignored.
     */
    private PlayPandoraItemTask playbackTask;
    // Listening for when it is time to refresh the station list when a station was deleted, a station
    // was renamed etc.
    private BroadcastReceiver stationChangeReceiver;

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoader(int startIndex, int numberRequested) {
        // The start index and count are ignored: each load fetches the whole station list, and the
        // success broadcast says that no more data follows.
        return new StationListFragment.LoadStationsTask();
    }

    /**
     * Loads the stations in a background thread.
     */
    /** Goes back to the list's first page: a running load stops, and the next one starts from the top. */
    protected void goBack() {
        getLoader().reset();
    }

    private class LoadStationsTask extends BackgroundTask<Void, Void, PandoraResult> {
        /**
         * Written on the background thread and read in onPostExecute.
         */
        private StationResultSet result;

        @Override
        protected PandoraResult doInBackground(Void... params) {
            try {
                result = fetchStations();
            } catch (PandoraException ex) {
                // A failed fetch returns the exception's result code and leaves result null.
                return ex.getResult();
            }
            return PandoraResult.SUCCESS;
        }

        @Override
        protected void onPostExecute(PandoraResult pandoraResult) {

            // A SUCCESS code with a null result set falls through to the failure branch.
            if (pandoraResult == PandoraResult.SUCCESS && result != null) {

                if (isStationListing()) {
                    // An empty station listing opens the no-saved-stations screen instead and
                    // sends no success broadcast, so the list is not filled.
                    if (result.getStations() == null || result.getStations().length == 0) {
                        Intent intent = new Intent("com.solrovia.playfi.pandora.no_saved_stations_fragment");
                        getBroadcastManager().sendBroadcast(intent);
                        return;
                    }
                }

                // The last played station is resumed only on the station listing, and only until
                // the user picks a sort order here. It is also skipped once UserSettings reports a
                // resume, and when the current zone is already playing or paused.
                if (isStationListing() && !sortByDate && result.getStations() != null
                        && !UserSettings.getInstance().hasResumedLastStation()) {
                    String lastPlayedStationId =
                            PreferenceManager.getDefaultSharedPreferences(StationListFragment.this.getHostContext()).getString("lastStationId", null);

                    if (lastPlayedStationId != null && !playerManager2.isPaused(accountManager2.getCurrentZone())
                            && !playerManager2.isPlaying(accountManager2.getCurrentZone())) {
                        for (PandoraStation station : result.getStations()) {
                            if (station != null) {
                                // Only the first matching station starts playback: once selectTask
                                // is set, later matches are skipped.
                                if (lastPlayedStationId.equals(station.getStationId()) && selectTask == null) {
                                    selectTask = new StartPlaybackTask(true, station, getBroadcastManager(), StationListFragment.this);
                                    selectTask.execute();
                                }
                            }
                        }
                    }
                }

                Intent success = new Intent();
                success.setAction(getSuccessAction());
                success.putExtra("ResultSet", result);
                // Always true, because a single load returns every station.
                success.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(success);
            } else if (pandoraResult == PandoraResult.CONNECTION_TIMEOUT
                    || pandoraResult == PandoraResult.LICENSING_RESTRICTIONS
                    || pandoraResult == PandoraResult.USER_NOT_ACTIVE
                    || pandoraResult == PandoraResult.ERROR_DEVICE_DISABLED) {

                // These account and connection errors go to the shared error notifier instead of
                // the failure broadcast, so onLoadError shows no toast for them.
                ErrorNotifier.getInstance().handleError(pandoraResult, UserSettings.getInstance().getCurrentUser());

            } else {
                Intent failure = new Intent();
                failure.setAction(StationListFragment.this.getFailureAction());
                // Only a real error code is attached. A SUCCESS with no result set sends a bare
                // failure, which onLoadError shows as the generic load failure.
                if (pandoraResult != PandoraResult.SUCCESS) {
                    failure.putExtra("com.solrovia.playfi.pandora.extra.error_code_enum", pandoraResult);
                }
                getBroadcastManager().sendBroadcast(failure);
            }
        }
    }

    /**
     * Refresh the list of stations - check for changes.
     */
    public final void refreshStations() {
        FragmentActivity activity = getActivity();

        // Drop the cached stations before loading them again
        ((PandoraViewModel) viewModel).resultSet = null;

        if (activity != null) {
            // Rebuilding the options menu lets onCreateOptionsMenu fall back to the create-station
            // and sign-out menu while resultSet is null.
            activity.supportInvalidateOptionsMenu();
        }

        startLoading();
    }

    @Override
    public void onStartPlaybackFinished() {
        // Starting a station changes the recently-played order, so the list is marked for refresh;
        // alphabetical order needs none.
        if (UserSettings.getInstance().getSortOrder() == SortOrder.SORT_RECENTLY_PLAYED) {
                PandoraNowPlayingController.getInstance().requestStationListRefresh();
        }

        if (selectTask != null) {
            // Clearing the field lets the next tap or auto-resume start a new task.
            selectTask = null;
        }
    }

    @Override
    public void onPlayItemFinished(PlayerError result) {
        if (playbackTask != null) {
            playbackTask = null;
        }

        if (result != null) {
            if (result == PlayerError.NO_ERROR) {
                PandoraNowPlayingController.getInstance().requestStationListRefresh();
                // true tells Now Playing that the media changed.
                sendNowPlayingIntent(true);
            } else {
                Intent error = new Intent();
                error.setAction("com.solrovia.playfi.pandora.now_playing_failure");
                // A failed play is reported by broadcast with a readable message built from the
                // player error; a null result sends nothing.
                error.putExtra("com.solrovia.playfi.pandora.extra.error_code", PandoraActivity.getFileErrorMessage(result));
                getBroadcastManager().sendBroadcast(error);
            }
        }
    }

    @Override
    public void onBroughtToFront() {
        PandoraNowPlayingController nowPlayingController = PandoraNowPlayingController.getInstance();
        // A refresh requested while the list was in the background, for example after playback
        // started, is carried out when the list comes back.
        if (nowPlayingController.isStationListRefreshRequested()) {
            refreshStations();
        }
    }

    /**
     * Send a broadcast to open the Pandora Now Playing screen.
     *
     * @param isNew can be set to true if media has changed, false if the same track.
     */
    private void sendNowPlayingIntent(boolean isNew) {
        Intent nowPlaying = new Intent("com.solrovia.playfi.pandora.now_playing_fragment");
        nowPlaying.putExtra("com.solrovia.playfi.pandora.is_new_playback", isNew);
        getBroadcastManager().sendBroadcast(nowPlaying);
    }

    @Override
    protected boolean isCurrentlyPlaying(ListItem listItem, int position) {
        // A row is marked only while the current zone is playing or paused Pandora media and a
        // current station with an id is known; station ids are compared ignoring case.
        if ((playerManager2.isPlaying(accountManager2.getCurrentZone())
                || playerManager2.isPaused(accountManager2.getCurrentZone()))
                && playerManager2.getPlaybackSource(accountManager2.getCurrentZone()) == PlaybackSource.PANDORA_MEDIA
                && UserSettings.getInstance().getCurrentStation() != null
                && UserSettings.getInstance().getCurrentStation().getStationId() != null) {

            // Mark the item whose station is the one currently playing from Pandora.
            if (listItem.getData() instanceof PandoraStation) {
                PandoraStation pandoraStation = (PandoraStation) listItem.getData();
                return pandoraStation.getStationId() != null
                        && pandoraStation.getStationId().equalsIgnoreCase(UserSettings.getInstance().getCurrentStation().getStationId());
            }
        }
        return false;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        if (listItem.getData() instanceof PandoraStation) {
            PandoraStation station = (PandoraStation) listItem.getData();
            // Quick play hands the station to PlayPandoraItemTask with the application context; a
            // tap while that task runs is ignored.
            if (isQuickPlay()) {
                if (playbackTask == null) {
                    playbackTask = new PlayPandoraItemTask(getHostContext().getApplicationContext(), getBroadcastManager(), this);
                    playbackTask.execute(new PandoraStation[]{station});
                }
            } else {
                PandoraStation currentStation = UserSettings.getInstance().getCurrentStation();
                // Tapping the station that is already playing or paused from Pandora only reopens
                // Now Playing with isNew false. Any other station starts a StartPlaybackTask,
                // unless one is already running.
                if (currentStation != null
                        && (playerManager2.isPaused(accountManager2.getCurrentZone())
                        || playerManager2.isPlaying(accountManager2.getCurrentZone()))
                        && playerManager2.getPlaybackSource(accountManager2.getCurrentZone()) == PlaybackSource.PANDORA_MEDIA
                        && currentStation.getStationId().equalsIgnoreCase(station.getStationId())) {
                    sendNowPlayingIntent(false);
                } else if (selectTask == null) {
                    selectTask = new StartPlaybackTask(true, station, getBroadcastManager(), this);
                    selectTask.execute();
                }
            }
        }
    }

    @Override
    protected View onCreateView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        View superval = super.onCreateView(context, parent, savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.pandora.delete_station_success");
        intentFilter.addAction("com.solrovia.playfi.pandora.rename_station_success");
        // A new receiver is registered for each created view and unregistered in onDestroyView, so
        // a recreated view does not leave a second receiver listening.
        stationChangeReceiver = new StationChangeReceiver(this);
        getBroadcastManager().registerReceiver(stationChangeReceiver, intentFilter);

        return superval;
    }

    @Override
    public void onDestroyView() {
        getBroadcastManager().unregisterReceiver(stationChangeReceiver);

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The sort and station menu appears only on the station listing once stations are cached;
        // otherwise the create-station and sign-out menu is used.
        if (isStationListing() && ((PandoraViewModel) viewModel).resultSet != null) {
            inflater.inflate(R.menu.pandora_stations_list, menu);
        } else {
            inflater.inflate(R.menu.pandora_create_station_signout_options_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            case R.id.menu_browse_genres:
                intent = new Intent("com.solrovia.playfi.pandora.genre_stations_fragment");
                getBroadcastManager().sendBroadcast(intent);
                return true;
            case R.id.menu_create_station:
                intent = new Intent("com.solrovia.playfi.pandora.create_station_fragment");
                getBroadcastManager().sendBroadcast(intent);
                return true;
            case R.id.action_sort_by_date:
                UserSettings.getInstance()
                        .setSortOrder(SortOrder.SORT_RECENTLY_PLAYED);
                // Either sort choice sets this flag, which stops the loader from auto-resuming the
                // last station on later loads.
                sortByDate = true;
                refreshStations();
                return true;
            case R.id.action_sort_by_name:
                UserSettings.getInstance()
                        .setSortOrder(SortOrder.SORT_ALPHABETICALLY);
                sortByDate = true;
                refreshStations();
                return true;
            case R.id.action_sign_out:
                // In dev builds the sign-out item is consumed without opening the logout dialog.
                if (!ApplicationSingleton.isDevBuild()) {
                    intent = new Intent();
                    intent.setAction("com.solrovia.playfi.pandora.logout_dialog_fragment");
                    getBroadcastManager().sendBroadcast(intent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The item for the sort order already in use is disabled, and at most one of the two
        // branches runs.
        if (menu.findItem(R.id.action_sort_by_date) != null
                && UserSettings.getInstance().getSortOrder().equals(SortOrder.SORT_RECENTLY_PLAYED)) {
            menu.findItem(R.id.action_sort_by_date).setEnabled(false);
        } else if (menu.findItem(R.id.action_sort_by_name) != null
                && UserSettings.getInstance().getSortOrder().equals(SortOrder.SORT_ALPHABETICALLY)) {
            menu.findItem(R.id.action_sort_by_name).setEnabled(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected int getItemLimit() {
        return -1;
    }

    public boolean hasNoStations() {
        // While a load runs this returns false even if nothing is cached; after that, a missing or
        // empty result set counts as no stations.
        return (!isLoading() &&
                (((PandoraViewModel) viewModel).resultSet == null ||
                        ((PandoraViewModel) viewModel).resultSet.getStations() == null ||
                        ((PandoraViewModel) viewModel).resultSet.getStations().length == 0));
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Pandora;
    }

    @Override
    public void onAttach(Context context) {
        AppLog.log(TAG, "onAttach this [" + this + "]");

        super.onAttach(context);

        playerManager2 = PlayerManager.getInstance();
        accountManager2 = ApplicationSingleton.getInstance();
    }

    @Override
    protected Object getListData() {
        return ((PandoraViewModel) viewModel).resultSet;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return PandoraViewModel.class;
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String url) {
            // Reads the flag written by onSaveState under the same key; a missing key gives false.
            sortByDate = savedInstanceState.getBoolean(sortPreferenceKey);
    }

    @Override
    protected int getResultCount(Intent intent) {
        // Caches the set in the view model, where getListData and hasNoStations read it, and
        // rebuilds the options menu, whose choice depends on that cache. An extra of any other
        // type counts as zero results and leaves the cache unchanged.
        if (intent.getSerializableExtra("ResultSet") instanceof StationResultSet) {
            StationResultSet stationResultSet = (StationResultSet) intent.getSerializableExtra("ResultSet");

            if (getActivity() != null)
                getActivity().supportInvalidateOptionsMenu();
            ((PandoraViewModel) viewModel).resultSet = stationResultSet;

            if (stationResultSet.getStations() != null)
                return stationResultSet.getStations().length;
        }
        return 0;
    }

    @Override
    protected void onLoadError(Intent intent) {
        // Without an error code the generic load-failure text is shown; otherwise the message is
        // looked up by the code's numeric value.
        if (intent == null || intent.hasExtra("com.solrovia.playfi.pandora.extra.error_code_enum") == false
                || intent.getSerializableExtra("com.solrovia.playfi.pandora.extra.error_code_enum") == null) {
            Toast.makeText(getHostContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
        } else {
            PandoraResult code = (PandoraResult) intent.getSerializableExtra("com.solrovia.playfi.pandora.extra.error_code_enum");
            Toast.makeText(getHostContext(), PandoraErrorMessages.MESSAGES.get(code.getCode()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveState(Bundle saveState, String url) {
        saveState.putBoolean(sortPreferenceKey, sortByDate);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView emptyTextView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyTextView.setText(R.string.No_Content_Found);
        return emptyTextView;
    }

    @Override
    protected List<ListItem> getItems2(Object dataSet) {
        if (!(dataSet instanceof StationResultSet)) {
            // Only a StationResultSet can be listed; any other data stops here with an exception.
            throw new IllegalStateException("getListDataSet invoked with a type other than PandoraStationResultSet");
        }
        ArrayList<ListItem> list = new ArrayList<>();

        final StationResultSet result = (StationResultSet) dataSet;

        if (result.getStations() != null && result.getStations().length > 0) {
            for (final PandoraStation station : result.getStations()) {
                if (station != null) {
                    ListItem listItem = null;

                    // Header entries become disabled header rows; the three known names, matched
                    // ignoring case, get localized titles, and others show their raw name.
                    if (hasSectionHeaders() && station.isSectionHeader()) {
                        listItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);

                        if (station.getName().equalsIgnoreCase("artists")) {
                            listItem.setTitle(getString(R.string.Artists));
                        } else if (station.getName().equalsIgnoreCase("songs")) {
                            listItem.setTitle(getString(R.string.Tracks));
                        } else if (station.getName().equalsIgnoreCase("genreStations")) {
                            listItem.setTitle(getString(R.string.Genres));
                        } else {
                            listItem.setTitle(station.getName());
                        }
                        listItem.setEnabled(false);
                        list.add(listItem);
                    } else {
                        // On the station listing, shuffle gets a fixed title and falls back to a
                        // bundled image when its art url is blank; shared and regular stations get
                        // different context menus.
                        if (isStationListing() == true) {
                            if (station.isShuffle() == true) {
                                listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON);
                                listItem.setTitle(getResources().getString(R.string.Pandora_Shuffle));

                                if (StringUtils.isNotBlank(station.getArtUrl())) {
                                    listItem.setImageUrl(station.getArtUrl());
                                } else {
                                    listItem.setImageResource(R.drawable.pandora_shuffle);
                                }
                            } else if (station.isShared()) {
                                // Shared stations use their own menu resource.
                                // onPrepareMenu skips any item that resource lacks.
                                listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_ICON_PLAYICON_CONTEXT_MENU);
                                listItem.setTitle(station.getName());
                                listItem.setIconResource(R.drawable.pandora_shared_station);
                                listItem.setMenuResource(R.menu.pandora_shared_stations_list_item_menu);
                                listItem.setImageUrl(station.getArtUrl());
                            } else {
                                listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU);
                                listItem.setMenuResource(R.menu.pandora_list_item_menu);
                                listItem.setTitle(station.getName());
                                listItem.setImageUrl(station.getArtUrl());
                            }
                        } else {
                            // Elsewhere a row shows its details joined by commas when the subclass
                            // has artwork and the station has details. For example, details
                            // {"Rock","Pop"} build "Rock, Pop, ", and cutting the last two
                            // characters gives "Rock, Pop".
                            if (hasArtwork() && station.getDetails() != null) {
                                listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
                                listItem.setTitle(station.getName());

                                String subtext = "";
                                for (int i = 0; i < station.getDetails().length; i++) {
                                    subtext += station.getDetails()[i] + ", ";
                                }
                                // Set the subtext
                                listItem.setSubtitle(subtext.substring(0, subtext.length() - 2));
                                listItem.setImageUrl(station.getArtUrl());
                            } else {
                                listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_PLAYICON);
                                listItem.setTitle(station.getName());
                            }
                        }
                        // Header rows carry no data, so the click and menu handlers, which check
                        // for a PandoraStation, ignore them.
                        listItem.setData(station);
                        list.add(listItem);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Hooks that default to false; subclasses override them to turn on quick play, artwork rows or
     * section headers.
     */
    protected boolean isQuickPlay() {
        return false;
    }

    @Override
    protected int getPageSize() {
        return 100;
    }

    protected boolean hasArtwork() {
        return false;
    }

    protected boolean hasSectionHeaders() {
        return false;
    }

    /**
     * Called on the background thread by LoadStationsTask; throwing PandoraException reports that
     * result code, and returning null makes the load count as a failure.
     */
    protected abstract StationResultSet fetchStations() throws PandoraException;
}
