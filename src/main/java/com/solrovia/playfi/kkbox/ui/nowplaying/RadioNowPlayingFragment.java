/*
 * Shows playback for the current KKBOX radio station, with only play/pause and next controls, no
 * progress display and a favorite toggle in the options menu. The station is read from the session
 * once, in initialize, and then drives the title, the favorite icon and isCurrentPlaying. Tapping
 * the toggle either adds the station as a favorite at once or broadcasts a request for a removal
 * confirmation dialog. A FavoriteRemovedReceiver, given to the local broadcast manager with a
 * remove_favorite filter in onCreate and again in tearDown, refreshes the menu when the removal
 * broadcast arrives.
 */
package com.solrovia.playfi.kkbox.ui.nowplaying;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.KKBoxDialogs;
import com.solrovia.playfi.kkbox.ui.widgets.KkboxNowPlayingFragment;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.ArrayList;

/**
 * Now playing screen for a radio station.
 */
public class RadioNowPlayingFragment extends KkboxNowPlayingFragment {
    /**
     * Snapshot of the session's station taken in initialize; it is not updated later, so it can
     * differ from the session's current station.
     */
    private Station currentStation;
    private BroadcastReceiver favoriteReceiver;

    @Override
    protected boolean showsProgress() {
        return false;
    }

    @Override
    protected void tearDown() {
        getLocalBroadcastManager().unregisterReceiver(favoriteReceiver);
        super.tearDown();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.kkbox_stations_now_playing_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.addToFavorite);
        if (menuItem != null) {
            // A null station always shows the off icon; otherwise the session decides by station
            // id.
            if (currentStation != null && kkboxSession.isFavoriteStation(currentStation.getId())) {
                menuItem.setIcon(R.drawable.kk_list_icon_favorite_on);
            } else {
                menuItem.setIcon(R.drawable.kk_list_icon_favorite_off);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected CharSequence getTitle() {
        if (currentStation != null) {
            return currentStation.getName();
        } else {
            return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.kkbox.remove_favorite");
        favoriteReceiver = new FavoriteRemovedReceiver(this);
        getLocalBroadcastManager().registerReceiver(favoriteReceiver, filter);
    }

    @Override
    protected PlaybackSource getSourceType() {
        return PlaybackSource.KKBOX_RADIO;
    }

    @Override
    protected boolean isCurrentPlaying() {
        // Returns false when no station was captured, or when the session has since moved to a
        // station that is not equal by Station.equals.
        return currentStation != null && currentStation.equals(kkboxSession.getCurrentStation());
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called, so the favorite toggle never appears.
        setHasOptionsMenu(true);
        currentStation = kkboxSession.getCurrentStation();
    }

    @Override
    protected ArrayList<AbstractNowPlayingFragment.ControlType> getVisibleControls() {
        // Radio offers no previous, repeat or shuffle controls.
        ArrayList<AbstractNowPlayingFragment.ControlType> controlArray = new ArrayList<>();
        controlArray.add(AbstractNowPlayingFragment.ControlType.PLAY_PAUSE);
        controlArray.add(AbstractNowPlayingFragment.ControlType.NEXT_TRACK);
        return controlArray;
    }

    private void confirmRemoveFavorite(Station station){
        Intent dialogIntent = new Intent();
        // Carries the station id and name along with the REMOVE_FAVORITE task; this method removes
        // no favorite itself.
        dialogIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_Id", station.getId());
        dialogIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_title", station.getName());
        String messageFormat = getString(R.string.KKBOX_Remove_Favorite_Message);
        // The station name is put into the message resource, so a resource with one %s and a
        // station named Jazz yields that text with Jazz in place of %s.
        String message = String.format(messageFormat, station.getName());
        // The button labels are upper-cased using the default locale.
        String yesButtonTitle = getResources().getString(R.string.Yes).toUpperCase();
        String noButtonTitle = getResources().getString(R.string.No).toUpperCase();
        dialogIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_message", message);
        dialogIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_positive_button_text", yesButtonTitle);
        dialogIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_negative_button_text", noButtonTitle);
        dialogIntent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_taskenum", KKBoxDialogs.AlertDialogTask.REMOVE_FAVORITE);
        dialogIntent.setAction("com.solrovia.playfi.kkbox.launch_alert_dialog");
        getLocalBroadcastManager().sendBroadcast(dialogIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addToFavorite:
                // With no station captured, the tap does nothing but is still reported as handled.
                if (currentStation != null) {
                    if (kkboxSession.isFavoriteStation(currentStation.getId())) {
                        confirmRemoveFavorite(currentStation);
                    } else {
                        // Adds the station directly without confirmation, unlike removal; a false
                        // result leaves the toast and menu untouched.
                        boolean success = kkboxSession.addFavoriteStation(currentStation.getId(), currentStation.getName(), currentStation.getCategory());
                        // The toast and menu refresh run only when getActivity() is non-null and the add
                        // succeeded; the refreshed menu then shows the on icon.
                        if (getActivity() != null) {
                            if (success) {
                                final String message = String.format(getString(R.string.KKBox_Saved_Favorite), currentStation.getName());
                                Toast toast = Toast.makeText(getThemedContext(), message, Toast.LENGTH_SHORT);
                                toast.show();
                                getActivity().invalidateOptionsMenu();
                            }
                        }
                    }
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
