/*
 * Shows the account's My Music stations as one list loaded in a single request. FetchMyMusicTask
 * fetches the stations off the main thread, keeps only ids up to 201, and broadcasts either the
 * stations under getSuccessAction or the error code under getFailureAction. processResult reads
 * such a success intent and stores the stations in the shared QQMusicViewModel. toListItems turns
 * the stations into title and song-count rows. Tapping a station that has songs broadcasts a
 * request to open its tracks. The receiver registered in d is unregistered in za, and refresh
 * clears the cached songData before reloading.
 */
package com.solrovia.playfi.qqmusic.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.qqmusic.ui.AlertDialogFragment;
import com.solrovia.playfi.qqmusic.ui.QQMusicFragmentManager;
import com.solrovia.playfi.qqmusic.ui.QQMusicUiHelper;
import com.solrovia.playfi.qqmusic.ui.Refreshable;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicResult;
import com.solrovia.playfi.sdk.qqmusic.QQMusicSongData;
import com.solrovia.playfi.sdk.qqmusic.StationInfo;
import com.solrovia.playfi.qqmusic.viewmodel.QQMusicViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.PagedListFragment;

import java.util.ArrayList;
import java.util.List;

public class MyMusicFragment extends PagedListFragment implements Refreshable {

    private final String packageName = "com.solrovia.playfi";
    private final String logTag = "MyMusicFragment - ";
    private QQMusicManager qqMusicManager;
    /**
     * Set in onAttach from the attaching context. It sends the dialog and track-navigation
     * intents, while the task results and the favorites receiver go through getBroadcastManager().
     */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;
    /**
     * stationId and stationName are overwritten on each click of a station that has songs. They
     * are only read back to fill that click's navigation intent.
     */
    private int stationId;
    private String stationName;
    private BroadcastReceiver favoritesReceiver;

    //The number of stations to get for each page.
    protected static int pageSize = 150;

    /**
     * resultSet is written in doInBackground and read in onPostExecute. It stays null when
     * getMyMusicStations throws.
     */
    private class FetchMyMusicTask extends BackgroundTask<Void, Void, QQMusicResult> {
        private QQMusicSongData resultSet;

        @Override
        protected QQMusicResult doInBackground(Void... voids) {
            // Starts as SUCCESS and is replaced by the exception's error code on failure. If the
            // call returns null, result stays SUCCESS, yet onPostExecute takes the failure branch
            // and sends SUCCESS as the error code. handleError then shows the generic load-failure
            // toast.
            QQMusicResult result = QQMusicResult.SUCCESS;
            try {
                resultSet = qqMusicManager.getMyMusicStations();
            } catch (QQMusicException e) {
                result = e.getErrorCode();
            }
            return result;
        }

        @Override
        protected void onPostExecute(QQMusicResult result) {
            if (result == QQMusicResult.SUCCESS &&
                    resultSet != null &&
                    resultSet.getStations() != null) {
                // The loop walks a copy of the array. Null entries and entries with a null id are
                // dropped before the id test.
                StationInfo[] stations = resultSet.getStations().clone();
                List<StationInfo> tempArralList = new ArrayList<>();
                // Keep only the stations whose id is at most 201.
                for(StationInfo station : stations) {
                    if(station != null &&  station.getStationId() != null) {
                        // Ids must be decimal strings. A non-numeric id makes Integer.valueOf
                        // throw NumberFormatException, which nothing here catches.
                        int stationId = Integer.valueOf(station.getStationId());
                        // For example, id "201" is kept and "202" is dropped.
                        if(stationId <= 201) {
                            tempArralList.add(station);
                        }
                    }
                }
                // The array is sized exactly to the list, so toArray fills it and returns it. If
                // every station is filtered out, resultSet gets a zero-length array rather than
                // null.
                StationInfo stationInfo[] = new StationInfo[tempArralList.size()];
                stationInfo = tempArralList.toArray(stationInfo);
                resultSet.setStations(stationInfo);
                Intent successIntent = new Intent();
                successIntent.setAction(getSuccessAction());
                successIntent.putExtra("ResultSet", resultSet);
                // Always true, because one call returns every station and createLoader never asks
                // for another page.
                successIntent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(successIntent);
            } else {
                Intent failureIntent = new Intent();
                failureIntent.setAction(getFailureAction());
                // The error code goes in under the same key that handleError reads.
                failureIntent.putExtra("com.solrovia.playfi.qqmusic.extra.error_code", result);
                getBroadcastManager().sendBroadcast(failureIntent);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        AppLog.debug(packageName, logTag + "onAttach called");
        super.onAttach(context);
        // The singleton manager must be set before FetchMyMusicTask or showLogOutDialog run, since
        // both dereference it.
        qqMusicManager = QQMusicManager.getInstance();
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onDestroy() {
        // Removes the receiver that d registered, before calling the superclass.
        getBroadcastManager().unregisterReceiver(favoritesReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.debug(packageName, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.qqmusic_log_out_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the log-out item. Every other item falls through to the
        // superclass.
        if (item.getItemId() == R.id.action_log_out) {
            showLogOutDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Handle a track passed in the arguments once, then clear it.
        if (savedInstanceState == null &&
                getArguments() != null) {
            String queueItemDataId = getArguments().getString("com.solrovia.playfi.qqmusic.extra.track_id");
            String queueItemDataTitle = getArguments().getString("com.solrovia.playfi.qqmusic.extra.track_name");
            String contextMenuDialogTitle = getArguments().getString("com.solrovia.playfi.qqmusic.extra.context_menu_title");

            // The track id and dialog title are required. The track name may be null.
            if (queueItemDataId != null &&
                    contextMenuDialogTitle != null) {
                QQMusicUiHelper.getInstance().getContextMenu(requireContext()).updateFavorite(queueItemDataId, queueItemDataTitle, contextMenuDialogTitle);
            }

            // The three keys are nulled so later reads of the same arguments find no pending
            // track.
            getArguments().putString("com.solrovia.playfi.qqmusic.extra.track_id", null);
            getArguments().putString("com.solrovia.playfi.qqmusic.extra.track_name", null);
            getArguments().putString("com.solrovia.playfi.qqmusic.extra.context_menu_title", null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.qqmusic.add_remove_from_favorites");
        // The receiver is given this fragment and listens only for the add/remove-from-favorites
        // action.
        favoritesReceiver = new FavoritesReceiver(this);
        getBroadcastManager().registerReceiver(favoritesReceiver, intentFilter);
    }

    private void showLogOutDialog() {
        Intent AlertDialogFragmentIntent = new Intent();
        AlertDialogFragmentIntent.putExtra("alert_dialog_title", getResources().getString(R.string.Sign_Out));
        // The account name from qqMusicManager is substituted into the sign-out message resource.
        AlertDialogFragmentIntent.putExtra("alert_dialog_message", String.format(getResources().getString(R.string.QQMusic_Sign_Out_Message), qqMusicManager.getAccountName()));
        AlertDialogFragmentIntent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK));
        AlertDialogFragmentIntent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel));
        AlertDialogFragmentIntent.putExtra("alert_dialog_taskenum", AlertDialogFragment.AlertDialogTask.LOGOUT);
        AlertDialogFragmentIntent.setAction("com.solrovia.playfi.qqmusic.alert_dialog_fragment");
        // The request carries AlertDialogTask.LOGOUT as its task and is sent through
        // localBroadcastManager.
        localBroadcastManager.sendBroadcast(AlertDialogFragmentIntent);
    }

    @Override
    public void refresh() {
        // Acts only when QQMusicFragmentManager reports this fragment as current. Clearing
        // songData first means getCachedResultSet returns null when reload runs.
        if (QQMusicFragmentManager.getInstance().isCurrentFragment("MyMusicFragment", null)) {
            ((QQMusicViewModel) viewModel).songData = null;
            reload();
        }
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.QQMusic_MyMusic);
    }

    protected int getEmptyMessageResId() {
        return R.string.QQMusic_No_Favorites_Saved;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return QQMusicViewModel.class;
    }

    @Override
    protected Object getCachedResultSet() {
        // Reads from the shared QQMusicViewModel, which processResult and refresh also write.
        return ((QQMusicViewModel) viewModel).songData;
    }

    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        // The layout's root view is cast to TextView. If that root is not a TextView, the cast
        // throws ClassCastException.
        View view = layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(getEmptyMessageResId());
        return view;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoader(int direction, int pageSize) {
        // direction and pageSize are ignored. Each call builds a new task that fetches the whole
        // station list.
        return new FetchMyMusicTask();
    }

    @Override
    protected int processResult(Intent resultIntent) {
        // Reads the stations that FetchMyMusicTask put under "ResultSet". When no cache exists,
        // the new set becomes the cache. When the cache has stations, it is replaced by a new set
        // of stations merged by org.apache.commons.lang3.ArrayUtils.addAll. When the cache exists but its stations are null,
        // the cache is left as it was.
        QQMusicSongData newResultSet = (QQMusicSongData) resultIntent.getSerializableExtra("ResultSet");
        if (newResultSet != null) {
            if (((QQMusicViewModel) viewModel).songData != null) {
                if (((QQMusicViewModel) viewModel).songData.getStations() != null) {
                    QQMusicSongData resultSet = new QQMusicSongData();
                    StationInfo[] mergedStationInfo = (StationInfo[]) org.apache.commons.lang3.ArrayUtils.addAll(((QQMusicViewModel) viewModel).songData.getStations(), newResultSet.getStations());
                    resultSet.setStations(mergedStationInfo);
                    ((QQMusicViewModel) viewModel).songData = resultSet;
                }
            } else {
                ((QQMusicViewModel) viewModel).songData = newResultSet;
            }
            // Returns only the count of newly received stations, not the merged size. For example,
            // 5 new stations yields 5 whatever the cache held.
            return newResultSet.getStations() != null ? newResultSet.getStations().length : 0;
        }
        return 0;
    }

    @Override
    protected int getPageSize() {
        return pageSize;
    }

    @Override
    protected List<ListItem> toListItems(Object listDataSet) {
        // A null argument also fails instanceof, so null throws here as well.
        if (!(listDataSet instanceof QQMusicSongData)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than StationInfoResultSet");
        }
        List<ListItem> listItems = new ArrayList<>();

        if (listDataSet != null) {
            int listOffset = 0;
            StationInfo[] stations = ((QQMusicSongData) listDataSet).getStations();
            for (int i = listOffset;stations != null && i < stations.length; i++) {
                String title = stations[i].getName();
                // The song count must parse as an integer. The plurals resource chooses the form
                // from it, so 1 gives the singular label and 12 gives the plural label with 12.
                int numberOfSongs = Integer.valueOf(stations[i].getSongCount());
                ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
                listItem.setTitle(title);
                String label = getResources().getQuantityString(R.plurals.QQMusic_Playlist_Songs, numberOfSongs, numberOfSongs);
                listItem.setLabel(label);
                // The StationInfo is attached as the tag so onListItemClick can recover it.
                listItem.setTag(stations[i]);
                listItems.add(listItem);
            }
        }
        return listItems;
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }


    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qqmusic.mymusic_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qqmusic.mymusic_failure";
    }

    @Override
    protected String getTagName() {
        return "QQMusicMyMusicFragment";
    }

    /**
     * No list state is saved; onRestoreListState likewise restores nothing.
     */
    @Override
    protected void onSaveListState(Bundle state, String tag) {
        /* NOP */
    }

    @Override
    protected void onRestoreListState(Bundle state, String tag) {
        /* NOP */
    }

    @Override
    protected void onListItemClick(AdapterView<?> l, View v, int position, long id, ListItem listItem) {
        Object listItemTag = listItem.getTag();

        if (listItemTag instanceof StationInfo) {
            StationInfo stationInfo = (StationInfo)listItemTag;
            // Stations with zero songs do nothing when tapped. The id and count strings must be
            // integers, or parseInt throws.
            int numSongs = Integer.parseInt(stationInfo.getSongCount().toString());
            if(numSongs > 0) {
                stationId = Integer.parseInt(stationInfo.getStationId().toString());
                stationName = stationInfo.getName();
                Intent myMusicTracksIntent = new Intent();
                // MyMusicTracksFragment reads this station id with getInt in loadStation, and the
                // name in getTitle.
                myMusicTracksIntent.putExtra("com.solrovia.playfi.qqmusic.extra.station_id", stationId);
                myMusicTracksIntent.putExtra("com.solrovia.playfi.qqmusic.extra.station_name", stationName);
                myMusicTracksIntent.setAction("com.solrovia.playfi.qqmusic.my_music_tracks_fragment");
                localBroadcastManager.sendBroadcast(myMusicTracksIntent);
            }
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected int getFooterResId() {
        return -1;
    }

    @Override
    protected String getSearchAction() {
        return "com.solrovia.playfi.qqmusic.search_fragment";
    }

    @Override
    protected void handleError(Intent intent) {
        // Only QQMUSIC_UNAVAILABLE gets its own message. Any other code, or an intent with no
        // extras, shows the generic load-failure toast.
        if (intent.getExtras() != null && QQMusicResult.QQMUSIC_UNAVAILABLE.equals(intent.getSerializableExtra("com.solrovia.playfi.qqmusic.extra.error_code"))) {
            Toast.makeText(requireContext(), getResources().getString(R.string.QQMusic_Unavailable_Message),Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(requireContext(), getResources().getString(R.string.QQMusic_Load_Failure), Toast.LENGTH_SHORT).show();
        }
    }
}
