/*
 * Lists the tracks of one My Music station, using the station_id and station_name keys that
 * MyMusicFragment sends. loadStation fetches every track with one getStationTracks call, ignoring
 * offset and limit, and returns null when there are no arguments. tracksReceiver is registered for
 * favorites changes in d and unregistered in za. refresh clears the result set and reloads only
 * when this fragment is current.
 */
package com.solrovia.playfi.qqmusic.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.qqmusic.ui.AlertDialogFragment;
import com.solrovia.playfi.qqmusic.ui.QQMusicFragmentManager;
import com.solrovia.playfi.qqmusic.ui.Refreshable;
import com.solrovia.playfi.qqmusic.ui.search.SearchMenuFragment;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.sdk.qqmusic.TrackResultSet2;

public class MyMusicTracksFragment extends SearchMenuFragment implements Refreshable {

    private BroadcastReceiver tracksReceiver;

    @Override
    public void onDestroy() {
        // Unregisters the receiver that d registered, before calling the superclass.
        getBroadcastManager().unregisterReceiver(tracksReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.debug(logTag, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.qqmusic_log_out_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_log_out) {
            // Builds the same LOGOUT dialog request as MyMusicFragment, but sends it through
            // getBroadcastManager().
            Intent AlertDialogFragmentIntent = new Intent();
            AlertDialogFragmentIntent.putExtra("alert_dialog_title", getResources().getString(R.string.Sign_Out));
            AlertDialogFragmentIntent.putExtra("alert_dialog_message", String.format(getResources().getString(R.string.QQMusic_Sign_Out_Message), qqMusicManager.getAccountName()));
            AlertDialogFragmentIntent.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK));
            AlertDialogFragmentIntent.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel));
            AlertDialogFragmentIntent.putExtra("alert_dialog_taskenum", AlertDialogFragment.AlertDialogTask.LOGOUT);
            AlertDialogFragmentIntent.setAction("com.solrovia.playfi.qqmusic.alert_dialog_fragment");
            getBroadcastManager().sendBroadcast(AlertDialogFragmentIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.qqmusic.add_remove_from_favorites");
        // The receiver is given this fragment and listens only for the add/remove-from-favorites
        // action.
        tracksReceiver = new TracksReceiver(this);
        getBroadcastManager().registerReceiver(tracksReceiver, intentFilter);
    }

    @Override
    public void refresh() {
        // Acts only when QQMusicFragmentManager reports this fragment as current. The result set
        // is cleared before reload.
        if (QQMusicFragmentManager.getInstance().isCurrentFragment("MyMusicTracksFragment", null)) {
            setResultSet((TrackResultSet2) null);
            reload();
        }
    }

    @Override
    public TrackResultSet2 loadStation(QQMusicManager manager, int offset, int limit) throws QQMusicException {
        if (getArguments() != null) {
            // If the key is absent, Bundle.getInt returns 0, so station 0 is requested.
            int stationId = getArguments().getInt("com.solrovia.playfi.qqmusic.extra.station_id");
            return manager.getStationTracks(stationId);
        }
        return null;
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        // Uses the passed station name when present. Otherwise, including when there are no
        // arguments, it falls back to the music library title.
        return (getArguments() != null && getArguments().getString("com.solrovia.playfi.qqmusic.extra.station_name") != null)
                ? getArguments().getString("com.solrovia.playfi.qqmusic.extra.station_name")
                : getResources().getString(R.string.QQMusic_MusicLibrary);
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qqmusic.my_music_tracks_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qqmusic.my_music_tracks_fail";
    }

    @Override
    protected String getTagName() {
        return "QQMusicMyMusicTracksFragment";
    }

    @Override
    protected boolean isFilterEnabled() {
        return true;
    }

    @Override
    protected int openNowPlaying() {
        return R.menu.generic_search_menu;
    }
}
