/*
 * Shows an artist's tracks and adds favorite and artist-radio actions to the options menu.
 * onAttach fetches the shared action handler and session, and onCreateView registers an
 * ArtistDeleteReceiver that onDestroyView unregisters. Removing a favorite first broadcasts a
 * confirmation-dialog request, and the receiver does the removal when the delete-artist action
 * arrives; adding calls the handler directly. Every load result invalidates the menu, so
 * onPrepareOptionsMenu re-checks visibility once the artist and list items exist.
 */
package com.solrovia.playfi.deezer.ui.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.data.adapter.DataAdapter;
import com.solrovia.playfi.deezer.ui.DeezerDialogTask;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.actions.ContentActionHandler;
import com.solrovia.playfi.deezer.ui.browse.ArtistContentFragment;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerRadioMode;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;

public class ArtistTracksFragment extends ArtistContentFragment {
    private  AppSession appSession;
    /**
     * Set in onPrepareOptionsMenu and read by ArtistDeleteReceiver; null until a menu with an
     * addToFavorite item has been prepared.
     */
    MenuItem favoriteMenuItem;
    private BroadcastReceiver artistReceiver;
    /**
     * Assigned in onAttach, which runs before onCreateView registers the receiver that reads it.
     */
    ContentActionHandler actionHandler;
    @Override
    protected CharSequence getTitle() {
        return  artistName ;
    }

    @Override
    protected int getNowPlayingArtResId() {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme attribute with reference resolution on, so resourceId is the drawable
        // the theme points to, or 0 if the theme does not define it.
        requireContext().getTheme().resolveAttribute(R.attr.now_playing_art, typedValue, true);
        return typedValue.resourceId;
    }

    @Override
    protected String getEmptyText() {
        return this.artistImageUrl;
    }

    @Override
    protected String getErrorText() {
        return this.artistImageUrl;
    }

    @Override
    protected String getCountLabel() {
        // The count is passed twice, once to choose the plural form and once as the format
        // argument: 1 selects the singular string, 5 the plural one filled with 5.
        return getResources().getQuantityString(R.plurals.Albums, this.albumCount, this.albumCount);
    }

    /**
     * Returns the name of the {@link Artist} shown as the header title.
     * @return the artist name
     */
    @Override
    protected String getHeaderTitle() {
        return  this.artistName ;
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(context, container, savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.deezer.launch_delete_artist_task");

        // Created on every view creation; the matching unregister in onDestroyView keeps one
        // registration per view lifetime.
        artistReceiver = new ArtistDeleteReceiver(this);
        getBroadcastManager().registerReceiver(artistReceiver, filter);
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
            // Cached so ArtistDeleteReceiver can later pass it to toggleFavorite.
            MenuItem menuItem = menu.findItem(R.id.addToFavorite);
            if (menuItem != null) {
                favoriteMenuItem = menuItem;
                // The favorite item stays hidden until both the list items and the artist model
                // are loaded; after that the handler sets its state from the artist.
                if (((DataAdapter) viewModel).artistDataSet != null && artist != null) {
                    actionHandler.updateFavoriteMenuItem(
                            this.artistId,
                            menuItem,
                            ContentActionHandler.ContentType.ARTIST,
                            getActivity(),
                            artist,
                            getBroadcastManager());
                } else {
                    menuItem.setVisible(false);
                }
            }

            MenuItem menuItem1 = menu.findItem(R.id.playArtistRadio);
            // Radio needs the artist model, so the item is hidden while it is null; this method
            // only hides the item and never shows it again.
            if (menuItem1 != null && artist == null) {
                menuItem1.setVisible(false);
            }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        actionHandler = DeezerSingleton.getInstance().getActionHandler(context);
        appSession = AppSession.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onPrepareOptionsMenu and onOptionsItemSelected are not called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    protected int onResultReceived(Intent intent) {
        // A result can arrive after the fragment has detached, so the menu is only rebuilt while
        // an activity is present.
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
        return super.onResultReceived(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getBroadcastManager().unregisterReceiver(artistReceiver);
    }


    /**
     * MenuItem options handler.
     *
     * @param item The {@link MenuItem} that was selected.
     * @return True or False - if selection was handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.addToFavorite:
                // Adding and removing both require a loaded artist with radio available; otherwise
                // a now-playing failure carrying PLAYFI_DEEZER_ARTIST_NO_RADIO is broadcast.
                if (artist != null && artist.isArtistRadioAvailable()) {
                    // The item's current title tells which action it stands for:
                    // Remove_From_Favorites means the artist is already a favorite, so a
                    // confirmation is requested instead of acting at once.
                    if (item.getTitle().toString().equals(getString(R.string.Remove_From_Favorites))) {
                        // The extras describe the dialog: a title, a message with the artist name
                        // filled in, an upper-cased Yes, a No, and the DELETE_ARTIST_CONTENT task
                        // type.
                        Intent localIntent = new Intent("com.solrovia.playfi.deezer.launch_alert_dialog");
                        localIntent.putExtra("alert_dialog_title",
                                getResources().getString(R.string.Delete_Artist));
                        localIntent.putExtra("alert_dialog_message",
                                String.format(getString(R.string.Artist_Delete_Message), artistName));
                        localIntent.putExtra("alert_dialog_positive_button_text",
                                getResources().getString(R.string.Yes).toUpperCase());
                        localIntent.putExtra("alert_dialog_negative_button_text",
                                getResources().getString(R.string.No));
                        localIntent.putExtra("alert_dialog_task_enum",
                                DeezerDialogTask.AlertTaskType.DELETE_ARTIST_CONTENT);
                        getBroadcastManager().sendBroadcast(localIntent);
                    } else {
                        // Adding needs no confirmation, so the selected item is toggled directly.
                        actionHandler.toggleFavorite(
                                this.artistId,
                                this.artistName,
                                false,
                                item,
                                ContentActionHandler.ContentType.ARTIST,
                                getActivity());

                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.deezer.now_playing_failure");
                    intent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", new DeezerException
                            (DeezerErrorCode.PLAYFI_DEEZER_ARTIST_NO_RADIO));
                    getBroadcastManager().sendBroadcast(intent);
                }
                // True on every path of this case, so the superclass never receives this item.
                return true;
            case R.id.playArtistRadio: {
                // A tap is ignored while the artist model is still null.
                if (artist != null) {
                    startRadio(artist);
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the now-playing radio screen instead of restarting playback.
     */
    private void openNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.deezer.now_playing_radio_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    private void startArtistRadio(Artist artist) {
        DeezerSingleton.getInstance().startArtistRadio(artist, getBroadcastManager());
    }

    private void startRadio(Artist artist){

        // Only open now playing when this artist's radio is already playing or paused in the current zone
        boolean selectingAlreadyPlayingTrack = false;
        // Any other zone state, source or radio mode starts a new radio. For example, if artist
        // radio for id 42 is paused in the zone, tapping artist 42 opens now playing, while
        // tapping artist 7 starts radio for 7.
        if ((PlayerManager.getInstance().isPlaying(appSession.getCurrentZone()))
                || (PlayerManager.getInstance().isPaused(appSession.getCurrentZone()))) {
            if (PlayerManager.getInstance().getPlaybackSource(appSession.getCurrentZone()) == PlaybackSource.DEEZER_RADIO) {
                if (deezerManager.getRadioType() == DeezerRadioMode.ARTIST_RADIO) {
                    // A null radio artist leaves the flag false, so a new radio is started.
                    if (deezerManager.getCurrentArtist() != null && deezerManager.getCurrentArtist().getArtistId()
                            == artist.getArtistId()) {
                        selectingAlreadyPlayingTrack = true;
                    }
                }
            }
        }
        AppLog.log(logTag, "startRadio - selectingAlreadyPlayingTrack: " +selectingAlreadyPlayingTrack);
        if(!selectingAlreadyPlayingTrack) startArtistRadio(artist);
        else openNowPlaying();
    }

    @Override
    protected boolean isPlayAllEnabled() {
        return true;
    }

    @Override
    protected boolean isSortable() {
        return true;
    }

    //Constant Overrides
    @Override
    protected String getLoadFailAction() {
        // These action names differ from those of the other list fragments in this package.
        return "com.solrovia.playfi.deezer.artist_tracks_load_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.artist_tracks_load_success";
    }

    @Override
    protected String getFragmentTag() {
        return "DeezerArtistContentFragment";
    }

    @Override
    protected int getMenuResId() {
        return R.menu.deezer_tracks_option_menu;
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }
}
