/*
 * Shows the Juke discover page as one list of sections, each made of a header row and at most
 * three items. DiscoverLoadTask fetches the whole discover result set in the background and
 * broadcasts it under the success action with a "ResultSet" extra, or broadcasts the error under
 * the fail action. restoreResults reads that extra into discoverResults, and getItems turns it
 * into rows. A click on a header's marker broadcasts a navigation intent to a show-all screen; a
 * click on a playlist or album opens its contents. Tracks and radios start playback, or open the
 * now-playing screen when the item is already playing or paused in the current zone.
 */
package com.solrovia.playfi.juke.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.juke.ui.ContextMenuFragment;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.juke.ui.PlaylistType;
import com.solrovia.playfi.juke.ui.browse.JukeListFragment;
import com.solrovia.playfi.juke.ui.browse.TracksRequest;
import com.solrovia.playfi.sdk.juke.Album;
import com.solrovia.playfi.sdk.juke.AlbumDataSet;
import com.solrovia.playfi.sdk.juke.DiscoverResultSet;
import com.solrovia.playfi.sdk.juke.JukeConstants;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Playlist;
import com.solrovia.playfi.sdk.juke.PlaylistDataSet;
import com.solrovia.playfi.sdk.juke.Radio;
import com.solrovia.playfi.sdk.juke.RadioDataSet;
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.sdk.juke.TrackDataSet;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscoverFragment extends JukeListFragment {

    /**
     * Written by restoreResults and restoreState, and read by getResultSet, saveState and
     * startTrack.
     */
    private DiscoverResultSet discoverResults;
    private PlayerManager playerManager;
    private ApplicationSingleton appSession;
    /**
     * Created in onAttach and handed to startTrackLoad through getTracksRequest when chart tracks
     * are played.
     */
    protected TracksRequest resultAdapter;

    /** Whether a started track plays without the rest of the list being queued: Discover queues no more tracks. */
    private final boolean trackLoadListener = true;

    @Override
    protected Object getResultSet() {
        return discoverResults;
    }

    protected Object getTracksRequest() {
        return resultAdapter;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Juke_Discover);
    }

    @Override
    protected String getFragmentTag() {
        return "JukeDiscoverFragment";
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String listKey) {
        // Reads back the set that saveState stored under the same listKey.
        discoverResults = (DiscoverResultSet) savedInstanceState.getSerializable(listKey);
    }

    @Override
    protected void saveState(Bundle savedInstanceState, String listKey) {
        savedInstanceState.putSerializable(listKey, discoverResults);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Both references are taken at attach time, so click handling and isItemSelectable rely on
        // the fragment being attached.
        playerManager = PlayerManager.getInstance();
        appSession = ApplicationSingleton.getInstance();
        resultAdapter = new TracksRequest();
    }

    @Override
    protected boolean supportsRefresh() {
        return true;
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.discover_success";
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.juke.discover_fail";
    }

    @Override
    protected int restoreResults(Intent data) {
        // The key matches the one DiscoverLoadTask.onPostExecute puts on its success broadcast.
        // The returned count is 0 when the extra is missing.
        discoverResults = (DiscoverResultSet) data.getSerializableExtra("ResultSet");
        return discoverResults != null ? discoverResults.size() : 0;
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Juke_Discover;
    }

    @Override
    protected List<ListItem> getItems(Object resultSet) {
        // A null result set yields an empty list with no headers.
        List<ListItem> data = new ArrayList<>();

        if (resultSet != null) {
            DiscoverResultSet result = (DiscoverResultSet) resultSet;
            //Mix Tapes
            PlaylistDataSet mixTapesResults = result.getMixTapesPlaylistResultSet();
            // Sections are added in a fixed order: mix tapes, track charts, album charts,
            // highlights, radio, newcomers. Each one appears only when both its data set and the
            // array inside it are non-null. The header's marker object is what onItemClick uses to
            // choose the show-all destination.
            if (mixTapesResults != null && mixTapesResults.getPlaylists() != null) {
                ListItem header = new ListItem(ListItemLayout.LIST_ITEM_TEXT_INFO);
                header.setTitle((CharSequence) getString(R.string.MixTapes));
                header.setInfoText(getString(R.string.Show_All));
                header.setData(new PlaylistsMoreMarker());
                data.add(header);
                data.addAll(buildPlaylistItems(mixTapesResults));
            }
            //Tracks
            TrackDataSet tracksResults = result.getTrackChartsResultSet();
            if (tracksResults != null && tracksResults.getTracks() != null) {
                ListItem header = new ListItem(ListItemLayout.LIST_ITEM_TEXT_INFO);
                header.setTitle((CharSequence) getString(R.string.Track_Charts));
                header.setInfoText(getString(R.string.Show_All));
                header.setData(new TracksMoreMarker());
                data.add(header);
                data.addAll(buildTrackItems(tracksResults));
            }
            //Album Charts
            AlbumDataSet albumsResults = result.getAlbumChartsResultSet();
            if (albumsResults != null && albumsResults.getAlbums() != null) {
                ListItem header = new ListItem(ListItemLayout.LIST_ITEM_TEXT_INFO);
                header.setTitle((CharSequence) getString(R.string.Album_Charts));
                header.setInfoText(getString(R.string.Show_All));
                header.setData(new AlbumsMoreMarker());
                data.add(header);
                data.addAll(buildAlbumItems(albumsResults));
            }
            //Highlights
            AlbumDataSet highlightsResults = result.getHighlightsAlbumResultSet();
            if (highlightsResults != null && highlightsResults.getAlbums() != null) {
                ListItem header = new ListItem(ListItemLayout.LIST_ITEM_TEXT_INFO);
                header.setTitle((CharSequence) getString(R.string.Highlights));
                // Highlights has an empty info text and sets no marker, so onItemClick has no
                // show-all branch for its header.
                header.setInfoText("");
                data.add(header);
                data.addAll(buildAlbumItems(highlightsResults));
            }
            //Radio
            RadioDataSet radioResults = result.getRadioResultSet();
            if (radioResults != null && radioResults.getRadios() != null) {
                ListItem header = new ListItem(ListItemLayout.LIST_ITEM_TEXT_INFO);
                // toUpperCase without an argument uses the default locale.
                header.setTitle((CharSequence) getString(R.string.Radio).toUpperCase());
                header.setInfoText(getString(R.string.Show_All));
                header.setData(new RadioMoreMarker());
                data.add(header);
                data.addAll(buildRadioItems(radioResults));
            }
            //Newcomers
            AlbumDataSet newComersResults = result.getNewcomersAlbumResultSet();
            if (newComersResults != null && newComersResults.getAlbums() != null) {
                ListItem header = new ListItem(ListItemLayout.LIST_ITEM_TEXT_INFO);
                header.setTitle((CharSequence) getString(R.string.NewComers).toUpperCase());
                // Like Highlights, Newcomers has no show-all text or marker.
                header.setInfoText("");
                data.add(header);
                data.addAll(buildAlbumItems(newComersResults));
            }
        }
        return data;
    }

    /**
     * Empty classes used only as types: the instanceof checks in onItemClick tell header rows
     * apart by them.
     */
    private class PlaylistsMoreMarker {}
    private class TracksMoreMarker {}
    private class AlbumsMoreMarker {}
    private class RadioMoreMarker {}

    private ArrayList<ListItem> buildPlaylistItems(PlaylistDataSet ds) {
        ArrayList<ListItem> itemList = new ArrayList<>();
        // Caps the section at three rows. With ten playlists, only the first three become items.
        int rowCount = 0;
        for (Playlist playlist : ds.getPlaylists()) {
            if (rowCount >= 3) {
                break;
            }
            ListItem item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_CONTEXT_MENU);
            item.setTitle((CharSequence) playlist.getName());
            item.setImageUrl(playlist.getImageUrl(JukeConstants.ImageSize.MEDIUM_IMAGE_128X128));
            item.setAccessoryIcon(-1);
            item.setData(playlist);
            itemList.add(item);
            rowCount++;
        }
        return itemList;
    }

    private ArrayList<ListItem> buildTrackItems(TrackDataSet ds) {
        ArrayList<ListItem> itemList = new ArrayList<>();
        int rowCount = 0;
        for (Track track : ds.getTracks()) {
            if (rowCount >= 3) {
                break;
            }

            // Give the track an empty container and no content type
            track.setContainerName(getString(R.string.Empty_String));
            // Both fields get the Empty_String resource. These values are set on each track shown
            // in the section, before it is attached to its row.
            track.setContainerId(getString(R.string.Empty_String));
            track.setServiceContentTypeEnumDescription(ContentType.NO_CONTENT.getDescription());

            ListItem item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
            // The row title is the track's album name and the subtitle its artist name; a null in
            // either becomes an empty string.
            item.setTitle(track.getAlbumName() != null ? (CharSequence) track.getAlbumName() : "");
            item.setSubtitle(track.getArtistName() != null ? track.getArtistName() : "");
            item.setImageUrl(track.getImageUrl(JukeConstants.ImageSize.MEDIUM_IMAGE_128X128));
            item.setAccessoryIcon(-1);

            // The row position is used as the start index when playing the track charts
            track.setPosition(rowCount);
            item.setData(track);
            itemList.add(item);
            rowCount++;
        }
        return itemList;
    }

    private ArrayList<ListItem> buildAlbumItems(AlbumDataSet ds) {
        ArrayList<ListItem> itemList = new ArrayList<>();
        int rowCount = 0;
        for (Album album : ds.getAlbums()) {
            if (rowCount >= 3) {
                break;
            }
            ListItem item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_CONTEXT_MENU);
            item.setTitle((CharSequence) album.getTitle());
            item.setSubtitle(album.getArtistName());
            item.setImageUrl(album.getImageUrl(JukeConstants.ImageSize.MEDIUM_IMAGE_128X128));
            item.setAccessoryIcon(-1);
            item.setData(album);
            itemList.add(item);
            rowCount++;
        }
        return itemList;
    }

    private ArrayList<ListItem> buildRadioItems(RadioDataSet ds) {
        ArrayList<ListItem> itemList = new ArrayList<>();
        int rowCount = 0;
        for (Radio radio : ds.getRadios()) {
            if (rowCount >= 3) {
                break;
            }
            // Radio rows use a play-icon layout without a context menu, and unlike the other
            // builders this one sets no accessory icon.
            ListItem item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON);
            item.setTitle(radio.getName() != null ? (CharSequence) radio.getName() : "");
            item.setImageUrl(radio.getImageUrl(JukeConstants.ImageSize.MEDIUM_IMAGE_128X128));
            item.setData(radio);
            itemList.add(item);
            rowCount++;
        }
        return itemList;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        // Stays null for tracks and radios, which act directly. Only the navigation branches set
        // it for the broadcast at the end.
        Intent intent = null;

        if (listItem.getData() instanceof Playlist) {
            Playlist playListInfo = (Playlist) listItem.getData();

            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.juke.extra.playlist_object", playListInfo);
            intent.putExtra("com.solrovia.playfi.juke.extra.playlist_type", PlaylistType.BY_JUKE);
            intent.setAction("com.solrovia.playfi.juke.playlist_contents_fragment");

        } else if (listItem.getData() instanceof Track) {
            startTrack(listItem);

        } else if (listItem.getData() instanceof Album) {
            Album albumInfo = (Album) listItem.getData();

            intent = new Intent("com.solrovia.playfi.juke.album_contents_fragment");
            intent.putExtra("com.solrovia.playfi.juke.extra.album_object", albumInfo);

        } else if (listItem.getData() instanceof Radio) {
            Radio radio = (Radio) listItem.getData();
            if (radio != null) {
                // True only when the current zone is playing or paused, its source is Juke radio,
                // and the current Juke radio has the clicked radio's id. In that case the
                // now-playing screen opens instead of restarting the station.
                boolean selectingAlreadyPlayingTrack = ((playerManager.isPaused(ApplicationSingleton
                        .getInstance().getCurrentZone()) || playerManager.isPlaying(ApplicationSingleton
                        .getInstance().getCurrentZone()))
                        && playerManager.getPlaybackSource(ApplicationSingleton.getInstance().getCurrentZone())
                        == PlaybackSource.JUKE_RADIO
                        && JukeManager.getInstance().getRadio() != null
                        && radio.getId().equals(JukeManager.getInstance().getRadio().getId()));
                AppLog.log(logTag, "startRadio - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);
                if (!selectingAlreadyPlayingTrack) {
                    // Loads the radio in RADIO play mode with no track list. A false result only
                    // shows the Please_Wait toast.
                    if (!JukeSingleton.getInstance().loadTracks(getBroadcastManager(),
                            null,
                            radio,
                            false,
                            0,
                            0,
                            null,
                            null,
                            JukeConstants.PlayMode.RADIO,
                            false)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.Please_Wait), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openNowPlayingRadio();
                }
            }

        } else if (listItem.getData() instanceof PlaylistsMoreMarker) {
            intent = new Intent("com.solrovia.playfi.juke.playlists_fragment");
        } else if (listItem.getData() instanceof TracksMoreMarker) {
            // 1 is the index of the Tracks tab in ChartsFragment.createTabs.
            intent = new Intent("com.solrovia.playfi.juke.charts_fragment");
            intent.putExtra("com.solrovia.playfi.juke.extra.tab_position", 1);
        } else if (listItem.getData() instanceof AlbumsMoreMarker) {
            intent = new Intent("com.solrovia.playfi.juke.charts_fragment");
            // 0 is the index of the Albums tab.
            intent.putExtra("com.solrovia.playfi.juke.extra.tab_position", 0);
        } else if (listItem.getData() instanceof RadioMoreMarker) {
            intent = new Intent("com.solrovia.playfi.juke.radio_fragment");
        }

        // Data of any other type, such as the unmarked Highlights and Newcomers headers, leaves
        // the intent null, so nothing is sent.
        if (intent != null) {
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    private void startTrack(final ListItem item) {
        Track track = (Track) item.getData();
        if (track != null) {
            // Same test as for radios, but the source must be a Juke track and the ids compared
            // are the current Juke track's.
            boolean selectingAlreadyPlayingTrack = ((playerManager.isPaused(
                    appSession.getCurrentZone()) || playerManager.isPlaying(
                    appSession.getCurrentZone()))
                    && playerManager.getPlaybackSource(appSession.getCurrentZone())
                    == PlaybackSource.JUKE_TRACK
                    && jukeManager.getTrack() != null
                    && jukeManager.getTrack().getId().equals(track.getId()));
            AppLog.log(logTag, "startTrack - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);
            if (!selectingAlreadyPlayingTrack) {
                // Queues the complete track charts array from discoverResults, not only the three
                // rows shown, and starts at the position set in buildTrackItems. For example, a
                // click on the second row starts at index 1.
                playTracks(new ArrayList<Track>(Arrays.asList(discoverResults
                        .getTrackChartsResultSet()
                        .getTracks())), track.getPosition());
            } else {
                openNowPlayingTracks();
            }
        }
    }

    private void playTracks(ArrayList<Track> trackList, int position) {
        // Runs in PLAYABLE_TRACK mode with this fragment's TracksRequest. A false result only
        // shows the Please_Wait toast.
        if (!JukeSingleton.getInstance().startTrackLoad(getBroadcastManager(),
                trackList,
                null,
                false,
                position,
                0,
                null,
                (TracksRequest) getTracksRequest(),
                JukeConstants.PlayMode.PLAYABLE_TRACK,
                false, trackLoadListener)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.Please_Wait), Toast.LENGTH_SHORT).show();
        }
    }

    private void openNowPlayingTracks() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.juke.now_playing_tracks_fragment");
        // Sends cancellable as false to the now-playing tracks screen.
        intent.putExtra("com.solrovia.playfi.juke.extra.cancellable", false);
        getBroadcastManager().sendBroadcast(intent);
    }

    private void openNowPlayingRadio() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.juke.now_playing_radio_fragment");
        // Sends cancellable as false to the now-playing radio screen.
        intent.putExtra("com.solrovia.playfi.juke.extra.cancellable", false);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected boolean isItemSelectable(ListItem listItem, int position) {
        // Returns true only when the zone is playing or paused from a Juke track or Juke radio and
        // the row's item has the same id as the current Juke track or radio. Header rows and
        // albums always return false.
        if ((playerManager.isPlaying(
                appSession.getCurrentZone()) || playerManager.isPaused(
                appSession.getCurrentZone()))
                && (playerManager.getPlaybackSource(
                appSession.getCurrentZone()
        ) == PlaybackSource.JUKE_TRACK
                || playerManager.getPlaybackSource(
                appSession.getCurrentZone()
        ) == PlaybackSource.JUKE_RADIO)) {
            if (listItem.getData() instanceof Track && jukeManager.getTrack() != null) {
                Track track = (Track) listItem.getData();
                if (track != null && track.getId().equals(jukeManager.getTrack()
                        .getId())) {
                    return true;
                }
            } else if (listItem.getData() instanceof Radio && jukeManager.getRadio() != null) {
                Radio radio = (Radio) listItem.getData();
                if (radio != null && radio.getId().equals(jukeManager.getRadio()
                        .getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onItemContextMenu(View view, ListItem listItem, int position) {
        // Context menus are only sent for tracks, albums and playlists. Radios and header rows get
        // no broadcast.
        Intent intent;
        if (listItem.getData() instanceof Track) {
            Track trackInfo = (Track) listItem.getData();

            intent = new Intent("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
            intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_title", trackInfo.getTitle());
            intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", ContextMenuFragment.ContextMenuType.TRACK);
            intent.putExtra("com.solrovia.playfi.juke.extra.item_info", trackInfo);
            getBroadcastManager().sendBroadcast(intent);

        } else if (listItem.getData() instanceof Album) {
            Album albumInfo = (Album) listItem.getData();

            intent = new Intent("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
            intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_title", albumInfo.getTitle());
            intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", ContextMenuFragment.ContextMenuType.ALBUM);
            intent.putExtra("com.solrovia.playfi.juke.extra.item_info", albumInfo);
            getBroadcastManager().sendBroadcast(intent);

        } else if (listItem.getData() instanceof Playlist) {
            Playlist playlistInfo = (Playlist) listItem.getData();

            intent = new Intent("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
            intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_title", playlistInfo.getName());
            intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", ContextMenuFragment.ContextMenuType.PLAYLIST);
            intent.putExtra("com.solrovia.playfi.juke.extra.item_info", playlistInfo);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * Runs a single discover request. The error code and errors are captured during background
     * work, and the outcome is turned into the fragment's success or fail broadcast afterwards.
     */
    public class DiscoverLoadTask extends BackgroundTask<Void, Void, JukeErrorCode> {

        /**
         * Both fields are written in doInBackground and read in onPostExecute. They stay null when
         * their branch does not run.
         */
        private DiscoverResultSet resultSet;
        private com.solrovia.playfi.sdk.juke.Error[] errors;

        @Override
        protected JukeErrorCode doInBackground(Void... params) {
            // Starts as SUCCESS, so only a JukeException leads to the fail broadcast, which
            // carries the exception's error enum and errors.
            JukeErrorCode resultCode = JukeErrorCode.SUCCESS;
            try {
                resultSet = jukeManager.getDiscoverResults();
            } catch (JukeException e) {
                resultCode = e.getErrorEnum();
                errors = e.getErrors();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(JukeErrorCode jukeErrorCode) {
            if (jukeErrorCode == JukeErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", resultSet);
                // NoMoreData is always true, because one request returns the whole discover set
                // and there is nothing left to page in.
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailAction());
                intent.putExtra("com.solrovia.playfi.juke.extra.error_code_enum", jukeErrorCode);
                intent.putExtra("com.solrovia.playfi.juke.extra.error_object", errors);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoader(int start, int count) {
        // start and count are ignored: every load fetches the full discover set.
        return new DiscoverLoadTask();
    }

}
