/*
 * Shows a paged list of Deezer artists, with subclasses supplying each page through loadArtists.
 * ArtistLoadTask calls loadArtists in doInBackground and navigates with a success intent holding
 * the page in "ResultSet", or with a fail intent holding the error code. mergeResults folds each
 * page into the artistDataSet of the DataAdapter view model, and getItems2 turns that set into
 * rows with a play icon. isNowPlaying and startRadio both read the current zone's player state
 * from PlayerManager. A tap either starts or reopens the artist's radio, or opens the artist's
 * tracks, depending on canDeleteArtist().
 */
package com.solrovia.playfi.deezer.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.data.adapter.DataAdapter;
import com.solrovia.playfi.sdk.deezer.DeezerRadioMode;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * An abstract fragment that is responsible to display artists.
 */
public abstract class DeezerArtistListFragment extends DeezerContextMenu {

    /**
     * Supplies the current zone for the already-playing check in startRadio; it is assigned in
     * onAttach.
     */
    private ApplicationSingleton playerSession;
    protected DeezerManager deezerManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        deezerManager = DeezerManager.getInstance();
        playerSession = ApplicationSingleton.getInstance();
    }

    @Override
    protected void onSaveState(Bundle outState, String prefix) {
        // Nothing to do.
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String prefix) {
        // Nothing to do.
    }

    @Override
    protected Class<? extends ViewModel> getDataClass() {
        return DataAdapter.class;
    }

    @Override
    protected Object getData() {
        // Returns the accumulated artist set, which is null before the first page is merged.
        return ((DataAdapter) viewModel).artistDataSet;
    }

    @Override
    protected List<ListItem> getItems2(Object data) {
        // A null or non-ArtistDataSet argument reaches the IllegalStateException.
        if (data instanceof ArtistDataSet) {
            ArrayList<ListItem> listItems = new ArrayList<ListItem>();
            ArtistDataSet artists = (ArtistDataSet) data;

            int resultsCount = 0;
            if (artists != null && artists.getArtists() != null) {
                resultsCount = artists.getArtists().size();
            }

            List<Artist> artistList = artists.getArtists();

            if (resultsCount > 0) {
                // Iterate over the artists & populate the list.
                for (Artist artist : artistList) {
                    if (artist != null) {
                        String artistName = artist.getArtistName();
                        String imageUrl = artist.getThumbnailUrl();

                        // The row layout includes a play icon, and isNowPlaying decides whether a
                        // row shows as playing.
                        ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU);
                        listItem.setTitle((CharSequence) artistName);
                        listItem.setImageUrl(imageUrl);
                        listItem.setContextMenuResId(getMenuResId());
                        listItem.setData(artist);

                        listItems.add(listItem);
                    }
                }
            }

            return listItems;
        } else {
            throw new IllegalStateException("getListDataSet invoked with a type other than ArtistDataSet");
        }
    }

    @Override
    protected boolean isNowPlaying(ListItem listItem, int position) {
        // A row counts as playing only when the current zone is playing or paused, the source is
        // DEEZER_RADIO, a current artist is set, and its id equals the row artist's id. Unlike
        // startRadio, this check does not look at the radio mode. The cast relies on getItems2
        // storing an Artist on every row.
        final boolean isNowPlaying = (PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone())|| PlayerManager.getInstance().isPaused(ApplicationSingleton.getInstance().getCurrentZone())) &&
                PlayerManager.getInstance().getSource(ApplicationSingleton.getInstance().getCurrentZone()) == PlaybackSource.DEEZER_RADIO
                && DeezerManager.getInstance().getCurrentArtist() != null &&
                listItem.getData() != null &&
                ((Artist) listItem.getData()).getArtistId() == DeezerManager.getInstance().getCurrentArtist().getArtistId();

        return isNowPlaying;
    }

    /**
     * Subclasses may override this to change the text shown when the list is empty.
     */
    protected int getEmptyTextResId() {
        return R.string.No_Artists_Found;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        final View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView text = (TextView) v;
        text.setText(getEmptyTextResId());

        return v;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int pageSize) {
        // Only the offset is forwarded; loadArtists determines the page size.
        return new ArtistLoadTask(offset);
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        if (listItem != null && listItem.getData() != null) {
            Object listData = listItem.getData();
            if (listData instanceof Artist) {
                Artist artist = (Artist) listData;

                // canDeleteArtist() selects the tap behaviour: true starts radio, false opens the
                // artist's tracks.
                if (canDeleteArtist()) {
                    if (artist.isArtistRadioAvailable()) {
                        startRadio(artist);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.deezer.now_playing_failure");
                        // Here the error-code key holds a DeezerException wrapping
                        // PLAYFI_DEEZER_ARTIST_NO_RADIO, not the bare enum that load failures
                        // send.
                        intent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", new DeezerException(DeezerErrorCode.PLAYFI_DEEZER_ARTIST_NO_RADIO));

                        getNavigator().navigate(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    // These extras carry the artist's id, name, album count and thumbnail to the
                    // artist tracks screen.
                    intent.putExtra("com.solrovia.playfi.deezer.extra.artist_id", artist.getArtistId());
                    intent.putExtra("com.solrovia.playfi.deezer.extra.artist_name", artist.getArtistName());
                    intent.putExtra("com.solrovia.playfi.deezer.extra.artist_number_of_albums", artist.getArtistNoOfAlbums());
                    intent.putExtra("com.solrovia.playfi.deezer.extra.artist_image_url", artist.getThumbnailUrl());
                    intent.setAction("com.solrovia.playfi.deezer.launch_artist_tracks");

                    getNavigator().navigate(intent);
                }
            }
        }
    }

    /**
     * @return the menu layout resource id for this fragment.
     */
    protected int getMenuResId() {
        // The default artist menu; subclasses may override it, and every row of this list uses it.
        return R.menu.deezer_artist_menu;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected int getDefaultPosition() {
        return -1;
    }

    @Override
    protected int mergeResults(Intent intent) {
        // A missing or differently typed extra makes the method return 0 and leaves the stored set
        // as it was.
        if (intent.getSerializableExtra("ResultSet") instanceof ArtistDataSet) {
            ArtistDataSet artistData = (ArtistDataSet) intent.getSerializableExtra("ResultSet");

            // If there is already data, append to it in a new object, otherwise use the loaded one.
            if (((DataAdapter) viewModel).artistDataSet != null) {
                // The replacement set takes its paging metadata from the newest page, but it keeps
                // the existing artist list after the new artists have been appended to it.
                ArtistDataSet newData = new ArtistDataSet();
                newData.setChecksum(artistData.getChecksum());
                newData.setLimit(artistData.getLimit());
                newData.setOffset(artistData.getOffset());
                newData.setTotal(artistData.getTotal());

                // Combine existing and new.
                ((DataAdapter) viewModel).artistDataSet.getArtists().addAll(artistData.getArtists());
                newData.setArtists(((DataAdapter) viewModel).artistDataSet.getArtists());

                ((DataAdapter) viewModel).artistDataSet = newData;
            } else {
                ((DataAdapter) viewModel).artistDataSet = artistData;
            }

            // Returns the new page's size only. For example, 20 stored artists plus 20 new gives a
            // list of 40 but returns 20.
            return artistData.getArtists() != null ? artistData.getArtists().size() : 0;
        }

        return 0;
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        // Reuses the received intent with its extras and changes only its action.
        intent.setAction("com.solrovia.playfi.deezer.on_load_failure");
        getNavigator().navigate(intent);
    }

    /**
     * Loads a page of artists.
     *
     * @param offset The offset of the first item to load.
     * @return The {@link ArtistDataSet} of the requested artists.
     * @throws DeezerException if loading fails.
     */
    protected abstract ArtistDataSet loadArtists(int offset) throws DeezerException;

    /**
     * The background task that loads a page of artists.
     */
    private class ArtistLoadTask extends BackgroundTask<Void, Void, DeezerErrorCode> {

        private int artistOffset;
        /**
         * Written in doInBackground and read in onPostExecute; it is null if loadArtists throws.
         */
        private ArtistDataSet result;

        public ArtistLoadTask(int offset) {
            artistOffset = offset;
        }

        @Override
        protected DeezerErrorCode doInBackground(Void... params) {
            // Remains success unless loadArtists throws a DeezerException, whose enum then
            // replaces it.
            DeezerErrorCode errorCode = DeezerErrorCode.PLAYFI_DEEZER_SUCCESS;
            try {
                result = loadArtists(artistOffset);
            } catch (DeezerException e) {
                e.printStackTrace();
                errorCode = e.getErrorEnum();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(DeezerErrorCode errorCode) {
            if (errorCode == DeezerErrorCode.PLAYFI_DEEZER_SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", result);

                // For example, offset 0 with 20 artists and a total of 20 gives NoMoreData true,
                // and offset 0 with 20 artists and a total of 45 gives false.
                int resultCount = (result.getArtists() != null) ? result.getArtists().size() : 0;
                // No more data once a page is empty or all items have been loaded.
                intent.putExtra("NoMoreData", resultCount == 0 || result.getTotal() == 0 || resultCount + result.getOffset() == result.getTotal());

                getNavigator().navigate(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailAction());
                // Load failures carry the bare DeezerErrorCode under this key.
                intent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", errorCode);
                getNavigator().navigate(intent);
            }
        }
    }

    /**
     * Handle a request to start the radio station for a given artist.
     *
     * @param artist The artist for which to start the radio.
     */
    private void startRadio(Artist artist) {
        // The artist's radio counts as already playing only when the zone is playing or paused,
        // the source is DEEZER_RADIO, the mode is ARTIST_RADIO and the current artist id matches.
        // Any mismatch, such as a different radio mode, starts playback again.
        PlayerManager pm = PlayerManager.getInstance();

        // Check if this artist's radio is already playing
        boolean selectingAlreadyPlayingTrack = ((pm.isPaused(playerSession.getCurrentZone()) || pm.isPlaying(playerSession.getCurrentZone())) &&
                pm.getSource(playerSession.getCurrentZone()) == PlaybackSource.DEEZER_RADIO &&
                deezerManager.getRadioType() == DeezerRadioMode.ARTIST_RADIO &&
                deezerManager.getCurrentArtist() != null &&
                deezerManager.getCurrentArtist().getArtistId() == artist.getArtistId());

        AppLog.debug(TAG, "startRadio - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);

        // Starting a new radio happens only when this artist's radio is not already running;
        // otherwise the user is taken to the existing Now Playing screen.
        if (!selectingAlreadyPlayingTrack) {
            playArtistRadio(artist);
        } else {
            // Navigate straight to the Now Playing screen.
            openNowPlayingRadio();
        }
    }

    private void playArtistRadio(Artist artist) {
        // Playback is handed to DeezerSingleton together with this fragment's navigator.
        DeezerSingleton.getInstance().playRadio(artist, getNavigator());
    }

    /**
     * Handle the navigation to Now Playing.
     */
    private void openNowPlayingRadio() {
        Intent intent = new Intent();
        // Only the action is set; no extras are needed to open the radio Now Playing screen.
        intent.setAction("com.solrovia.playfi.deezer.now_playing_radio_fragment");
        getNavigator().navigate(intent);
    }

}
