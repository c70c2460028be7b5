/*
 * Turns a search result set kept in a ForYouViewModel into a flat list of rows and reacts when a
 * row is tapped. getItems2 builds the rows and attaches a small data object to each one;
 * onItemClick and isItemActive then branch on that object's type. A tap either opens a now-playing
 * screen, starts a station task, or broadcasts an intent that opens a details screen. The three
 * task fields act as guards so only one task of each kind starts at a time. They reopen only when
 * releaseTasks, the ForYouUpdateListener callback, clears them.
 */
package com.solrovia.playfi.iheartradio.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.iheartradio.ui.tasks.AddStationTask;
import com.solrovia.playfi.iheartradio.ui.tasks.ArtistStationTask;
import com.solrovia.playfi.iheartradio.ui.tasks.ForYouUpdateListener;
import com.solrovia.playfi.iheartradio.ui.tasks.LiveStationAddTask;
import com.solrovia.playfi.sdk.iheartradio.Artist;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.CustomStationBasedOn;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.PlayedFrom;
import com.solrovia.playfi.sdk.iheartradio.Playlists;
import com.solrovia.playfi.sdk.iheartradio.Podcast;
import com.solrovia.playfi.sdk.iheartradio.SearchSuperSet;
import com.solrovia.playfi.sdk.iheartradio.Station;
import com.solrovia.playfi.sdk.iheartradio.StationStartType;
import com.solrovia.playfi.sdk.iheartradio.Track;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.iheartradio.viewmodel.ForYouViewModel;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the base class for fragments that show a flat list of stations, artists, tracks, playlists and podcasts
 * taken from a search result set.
 */
public abstract class SearchResultsBaseFragment extends StationListFragment implements ForYouUpdateListener {

    /**
     * While this is non-null, taps on artist, track, featured or custom station rows start no new
     * task; only releaseTasks sets it back to null.
     */
    private ArtistStationTask customStationTask;
    /**
     * Guards playLiveStation the same way: a second live-station task cannot start until
     * releaseTasks clears this field.
     */
    private LiveStationAddTask liveStationTask;
    /**
     * Cleared together with the other two task fields in releaseTasks.
     */
    private AddStationTask pendingTask;

    /** The player, asked what the current zone plays. */
    private final PlayerManager playbackState = PlayerManager.getInstance();

    /** Holds the zone that the screens control. */
    private final ApplicationSingleton playerService = ApplicationSingleton.getInstance();

    /** The iHeartRadio client, asked which station plays now. */
    private final IHeartRadioManager2 radioManager = IHeartRadioManager2.getInstance();

    /**
     * The ordinals double as the list's view-type ids. TYPE_INVALID must stay last, because its
     * ordinal (8 here) is reported as the number of view types, so any new type must go before it.
     */
    protected enum SearchItemType {
        TYPE_HEADER, TYPE_STATION, TYPE_ARTIST, TYPE_TRACK, TYPE_ALBUM, TYPE_FEATURED_STATION, TYPE_PODCAST, TYPE_PLAYLIST,
        TYPE_INVALID
    }

    @Override
    protected boolean usesNumericIds() {
        return true;
    }

    /**
     * Returns the ordinal of TYPE_INVALID, which is 8: one view type for each of the eight real
     * entries that come before it.
     */
    @Override
    protected int getViewTypeCount2() {
        return SearchItemType.TYPE_INVALID.ordinal();
    }

    /**
     * Hands back whatever result set the view model holds, which is null after reloadResults. The
     * cast relies on getViewModelClass naming ForYouViewModel.
     */
    @Override
    protected Object getListData() {
        ForYouViewModel model = (ForYouViewModel) viewModel;
        return model.listData;
    }

    /**
     * Each branch below follows one pattern. If the current zone is playing or paused from the
     * matching source and the current station matches the tapped row, the now-playing screen
     * opens. Otherwise the row's station is started or its details are shown.
     */
    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long rowId, ListItem listItem) {
        Object itemData = listItem.getData();

        // When the fragment stack manager is not available, the tap is ignored entirely, so no
        // task or broadcast is started.
        if (!FragmentStackManager.isAvailable(getActivity().getApplicationContext())) {
            return;
        }

        if (itemData instanceof LiveStationItem) {
            // If this station is already playing, show the now playing screen
            LiveStationItem liveStation = (LiveStationItem) itemData;
            // Live stations are matched by name here, while isItemActive matches them by numeric
            // id, so the two checks can disagree for stations that share a name.
            if ((playbackState.isPlaying(playerService.getCurrentZone()) || playbackState.isPaused(playerService.getCurrentZone())) &&
                    playbackState.getSource(playerService.getCurrentZone()) == PlaybackSource.IHEARTRADIO_LIVE_RADIO &&
                    radioManager.getCurrentLiveStation() != null && radioManager.getCurrentLiveStation().getName().contentEquals(liveStation.getName())) {
                showNowPlayingLiveRadio();
            } else {
                // Look up the live station by its id.
                LiveStation stationIHeart = radioManager.getLiveStation(String.valueOf(liveStation.getId()));
                // A lookup that returns no station, or a station without a name, only shows the
                // please-wait toast; nothing is queued, so the user has to tap again later.
                if (stationIHeart != null && stationIHeart.getName() != null) {
                    playLiveStation(stationIHeart);
                } else {
                    Toast.makeText(requireContext(), R.string.IHeartRadio_Please_Wait_Downloading_Alert, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (itemData instanceof CustomStationItem) {
            CustomStationItem customArtistItem = (CustomStationItem) itemData;
            // The custom station is matched on its string id, ignoring case.
            if ((playbackState.isPlaying(playerService.getCurrentZone()) || playbackState.isPaused(playerService.getCurrentZone())) &&
                    playbackState.getSource(playerService.getCurrentZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO &&
                    radioManager.getCurrentCustomStation() != null && radioManager.getCurrentCustomStation().getId().equalsIgnoreCase(customArtistItem.getId())) {
                showNowPlayingCustomRadio();
            } else {
                // While an earlier task is still held, the tap does nothing. The item's id must be
                // numeric text, because Integer.valueOf throws on anything else.
                if (customStationTask == null) {
                    customStationTask = new ArtistStationTask(getBroadcastManager(), this, ArtistStationTask.AddMode.ADD,
                        Integer.valueOf(customArtistItem.getId()), CustomStationBasedOn.CUSTOM_ARTIST,
                        StationStartType.PLAYLISTDETAILS, PlayedFrom.PLAYED_FROM_CR_SEARCH_ALL.getValue());
                    customStationTask.execute();
                }
            }
        } else if (itemData instanceof FeaturedStation) {
            FeaturedStation featuredStation = (FeaturedStation) itemData;
            // A featured station counts as playing when the current custom station's now-playing
            // seed equals the featured station's id.
            if ((playbackState.isPlaying(playerService.getCurrentZone()) || playbackState.isPaused(playerService.getCurrentZone())) &&
                    playbackState.getSource(playerService.getCurrentZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO &&
                    (radioManager.getCurrentCustomStation() != null && radioManager.getCurrentCustomStation().getNowPlayingSeed() == Integer.valueOf(featuredStation.getId()))) {
                showNowPlayingCustomRadio();
            } else {
                if (customStationTask == null) {
                    // Featured stations start as a custom station based on a live station
                    // (CUSTOM_LIVE), seeded with the id that getItems2 stored as text.
                    customStationTask = new ArtistStationTask(getBroadcastManager(), this, ArtistStationTask.AddMode.ADD,
                        Integer.valueOf(featuredStation.getId()), CustomStationBasedOn.CUSTOM_LIVE,
                        StationStartType.PLAYLISTDETAILS, PlayedFrom.PLAYED_FROM_CR_SEARCH_ALL.getValue());
                    customStationTask.execute();
                }
            }
        } else if (listItem.getData() instanceof PodcastItem) {
            // Podcasts skip the now-playing check; every tap broadcasts a details request that
            // carries the id, name, a small scaled image URL built from the id, and the
            // description.
            PodcastItem podcastItem = (PodcastItem) listItem.getData();

            String podcastImageUrl = ImageUtils.getScaledImageUrl(String.valueOf(podcastItem.getId()),
                ImageUtils.ImageType.TYPE_PODCASTS, ImageUtils.ImageSize.SIZE_SMALL);

            Intent intent = new Intent("com.solrovia.playfi.iheartradio.podcasts_details_fragment");
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_id", podcastItem.getId());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_name", podcastItem.getName());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_image_url", podcastImageUrl);
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_description", podcastItem.getDescription());
            getBroadcastManager().sendBroadcast(intent);
        } else if (itemData instanceof ArtistItem) {
            ArtistItem customArtistItem = (ArtistItem) itemData;
            // An artist row counts as playing when the current custom station's seed artist id
            // equals the artist's id.
            if ((playbackState.isPlaying(playerService.getCurrentZone()) || playbackState.isPaused(playerService.getCurrentZone())) &&
                    playbackState.getSource(playerService.getCurrentZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO &&
                    radioManager.getCurrentCustomStation() != null && radioManager.getCurrentCustomStation().getSeedArtistId() == customArtistItem.getId()) {
                showNowPlayingCustomRadio();
            } else {
                if (customStationTask == null) {
                    customStationTask = new ArtistStationTask(getBroadcastManager(), this, ArtistStationTask.AddMode.ADD,
                        customArtistItem.getId(), CustomStationBasedOn.CUSTOM_ARTIST,
                        StationStartType.PLAYLISTDETAILS, PlayedFrom.PLAYED_FROM_CR_SEARCH_ALL.getValue());
                    customStationTask.execute();
                }
            }
        } else if (itemData instanceof TrackItem) {
            TrackItem trackItem = (TrackItem) itemData;
            if ((playbackState.isPlaying(playerService.getCurrentZone()) || playbackState.isPaused(playerService.getCurrentZone())) &&
                    playbackState.getSource(playerService.getCurrentZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO &&
                    radioManager.getCurrentCustomStation() != null && radioManager.getCurrentCustomStation().getSeedArtistId() == trackItem.getId()) {
                showNowPlayingCustomRadio();
            } else {
                if (customStationTask == null) {
                    // Tracks are the only rows that start with CUSTOM_TRACK and the SONG2START
                    // start type; every other custom start uses PLAYLISTDETAILS.
                    customStationTask = new ArtistStationTask(getBroadcastManager(), this, ArtistStationTask.AddMode.ADD,
                        trackItem.getId(), CustomStationBasedOn.CUSTOM_TRACK, StationStartType.SONG2START, PlayedFrom.PLAYED_FROM_CR_SEARCH_ALL.getValue());
                    customStationTask.execute();
                }
            }
        } else if (itemData instanceof CollectionItem) {
            CollectionItem playlistItem = (CollectionItem) itemData;

            // A CuratedPlaylists object is rebuilt from the row data and passed in the intent. The
            // numeric user id that getItems2 parsed is turned back into text here.
            Playlists playlists = new CuratedPlaylists();
            playlists.setId(playlistItem.getId());
            playlists.setName(playlistItem.getName());
            playlists.setUserId(String.valueOf(playlistItem.getUserId()));

            // Unlike the other branches, playlists have no now-playing check: each tap broadcasts
            // a request to open the playlist details screen.
            Intent intent = new Intent("com.solrovia.playfi.iheartradio.my_playlist_details_fragment");
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_image_url", playlistItem.getImageUrl());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.curated_playlist_object", playlists);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * Sends a broadcast that carries only an action, through the fragment's broadcast manager,
     * asking for the custom-radio now-playing screen.
     */
    private void showNowPlayingCustomRadio() {
        Intent gotoNPFragment = new Intent();
        gotoNPFragment.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_radio_fragment");
        getBroadcastManager().sendBroadcast(gotoNPFragment);
    }

    /**
     * Sends the same kind of action-only broadcast, here asking for the live-radio now-playing
     * screen.
     */
    private void showNowPlayingLiveRadio() {
        Intent gotoNPFragment = new Intent();
        gotoNPFragment.setAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
        getBroadcastManager().sendBroadcast(gotoNPFragment);
    }

    /**
     * Rows are appended in a fixed order: live stations, artists, tracks, featured stations,
     * playlists, then podcasts. Null arrays, empty arrays and null entries are skipped, and any
     * input that is not a SearchSuperSet yields an empty list. For example, two stations, one
     * artist and no tracks give three rows, with the stations first.
     */
    @Override
    protected List<ListItem> getItems2(Object objectOfList) {
        List<ListItem> items = new ArrayList<>();

        if (objectOfList instanceof SearchSuperSet) {
            SearchSuperSet searchSuperSet = (SearchSuperSet) objectOfList;

            // Add live stations to list
            if (searchSuperSet.getStations() != null && searchSuperSet.getStations().length > 0) {
                for (Station stationIHeart : searchSuperSet.getStations()) {

                    if (stationIHeart != null) {

                        // The view type is the enum ordinal, which stays within the count that
                        // getViewTypeCount2 reports.
                        ListItem station = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON,
                                SearchItemType.TYPE_STATION.ordinal());
                        station.setTitle((CharSequence) stationIHeart.getName());
                        station.setSubtitle(stationIHeart.getDescription());
                        // The row image is a small scaled URL built from the station id, and the
                        // same URL is kept in the row's data object.
                        String imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(stationIHeart.getStationId()),
                                ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_SMALL);
                        station.setImageUrl(imageUrl);

                        // The data object keeps the numeric station id, which onItemClick turns
                        // into text for getLiveStation and isItemActive compares with the playing
                        // station's id.
                        station.setData(new LiveStationItem(stationIHeart.getStationId(), stationIHeart.getName(), imageUrl));
                        items.add(station);
                    }

                }
            }

            // Add artists to list
            if (searchSuperSet.getArtists() != null && searchSuperSet.getArtists().length > 0) {
                for (Artist artist : searchSuperSet.getArtists()) {
                    if (artist != null) {
                        // Artist rows use the layout without a subtitle, so no subtitle is set.
                        ListItem artistItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON,
                                SearchItemType.TYPE_ARTIST.ordinal());
                        artistItem.setTitle((CharSequence) artist.getArtistName());
                        String imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(artist.getArtistId()),
                                ImageUtils.ImageType.TYPE_ARTIST, ImageUtils.ImageSize.SIZE_SMALL);
                        artistItem.setImageUrl(imageUrl);

                        artistItem.setData(new ArtistItem(artist.getArtistId(), artist.getArtistName(), imageUrl));
                        items.add(artistItem);
                    }
                }
            }

            // Add tracks to list
            if (searchSuperSet.getTracks() != null && searchSuperSet.getTracks().length > 0) {
                for (Track track : searchSuperSet.getTracks()) {
                    if (track != null) {
                        ListItem trackItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON,
                                SearchItemType.TYPE_TRACK.ordinal());

                        trackItem.setTitle((CharSequence) track.getTitle());
                        trackItem.setSubtitle(track.getArtist());
                        String imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(track.getTrackId()),
                                ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_SMALL);
                        trackItem.setImageUrl(imageUrl);

                        // The row shows a scaled URL built from the track id, but the data object
                        // keeps the track's own image path instead.
                        trackItem.setData(new TrackItem(track.getTrackId(), track.getTitle(), track.getImagePath(),
                                track.getArtistName()));
                        items.add(trackItem);
                    }
                }
            }

            // Add featured stations to list
            if (searchSuperSet.getFeaturedStations() != null && searchSuperSet.getFeaturedStations().length > 0) {
                for (Station featuredStation : searchSuperSet.getFeaturedStations()) {
                    if (featuredStation != null) {

                        ListItem featuredStationItem = new ListItem(
                                ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON,
                                SearchItemType.TYPE_FEATURED_STATION.ordinal());
                        featuredStationItem.setTitle((CharSequence) featuredStation.getName());
                        featuredStationItem.setSubtitle(featuredStation.getDescription());
                        String imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(featuredStation.getStationId()),
                                ImageUtils.ImageType.TYPE_FEATURED_STATION, ImageUtils.ImageSize.SIZE_SMALL);
                        featuredStationItem.setImageUrl(imageUrl);

                        // The id is stored twice, as a number and as text; onItemClick and
                        // isItemActive parse the text form back with Integer.valueOf.
                        featuredStationItem.setData(new FeaturedStation(featuredStation.getStationId(),
                                String.valueOf(featuredStation.getStationId()), featuredStation.getName(), imageUrl,
                                featuredStation.getStationType(), -1, false));
                        items.add(featuredStationItem);
                    }
                }
            }

            // Add playlists to list
            if (searchSuperSet.getPlaylists() != null && searchSuperSet.getPlaylists().length > 0) {
                for (Playlists playlists : searchSuperSet.getPlaylists()) {
                    if (playlists != null) {
                        ListItem playlistItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON,
                                SearchItemType.TYPE_PLAYLIST.ordinal());
                        playlistItem.setTitle((CharSequence) playlists.getName());
                        playlistItem.setSubtitle(playlists.getDescription());
                        playlistItem.setImageUrl(playlists.getImageUrl());

                        // The user id must be numeric text, since Long.parseLong throws on
                        // anything else, which would stop the whole list from being built.
                        playlistItem.setData(new CollectionItem(playlists.getId(), playlists.getName(), playlists.getImageUrl(),
                                "", Long.parseLong(playlists.getUserId()), -1));
                        items.add(playlistItem);
                    }
                }
            }

            // Add podcasts to list
            if (searchSuperSet.getPodcasts() != null && searchSuperSet.getPodcasts().length > 0) {
                for (Podcast podcast : searchSuperSet.getPodcasts()) {
                    if (podcast != null) {
                        ListItem podcastItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON,
                                SearchItemType.TYPE_PODCAST.ordinal());
                        podcastItem.setTitle((CharSequence) podcast.getTitle());
                        podcastItem.setSubtitle(podcast.getDescription());
                        // The row image is scaled from the podcast id, while PodcastItem keeps
                        // podcast.getImage(); onItemClick builds its own scaled URL from the id
                        // again.
                        podcastItem.setImageUrl(ImageUtils.getScaledImageUrl(String.valueOf(podcast.getPodcastId()),
                                ImageUtils.ImageType.TYPE_PODCASTS, ImageUtils.ImageSize.SIZE_SMALL));
                        podcastItem.setData(new PodcastItem(podcast.getPodcastId(), podcast.getTitle(), podcast.getImage(), podcast.getSubtitle()));
                        items.add(podcastItem);
                    }
                }
            }
        }

        return items;
    }

    /**
     * Returns true only when the current zone is playing or paused, the source matches the row's
     * kind, and the row's id matches the current station, seed or show. In every other case,
     * including row data of another type, it returns false.
     */
    @Override
    protected boolean isItemActive(ListItem listItem, int position) {
        boolean isActive = false;

        if (playbackState.isPaused(playerService.getCurrentZone()) || playbackState.isPlaying(playerService.getCurrentZone())) {

            if (listItem.getData() instanceof CustomStationItem) {
                // A custom station row is active when its string id equals the current custom
                // station's id. This comparison is case-sensitive, unlike the one in onItemClick.
                isActive = (playbackState.getSource(playerService.getCurrentZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO &&
                        radioManager.getCurrentCustomStation() != null && ((CustomStationItem) listItem.getData()).getId().
                        contentEquals(radioManager.getCurrentCustomStation().getId()));

            } else if (listItem.getData() instanceof FeaturedStation) {
                // For example, a featured row stored with the text "42" is active while the custom
                // station's now-playing seed is 42.
                isActive = (playbackState.getSource(playerService.getCurrentZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO
                        && (radioManager.getCurrentCustomStation() != null && Integer.valueOf(((FeaturedStation) listItem.getData())
                        .getId()) == radioManager.getCurrentCustomStation().getNowPlayingSeed()));

            } else if (listItem.getData() instanceof LiveStationItem) {
                // Live rows are compared by numeric id here, not by the name that onItemClick
                // uses.
                isActive = (playbackState.getSource(playerService.getCurrentZone()) == PlaybackSource.IHEARTRADIO_LIVE_RADIO &&
                        radioManager.getCurrentLiveStation() != null && Integer.valueOf(((LiveStationItem) listItem.getData())
                        .getId()) == radioManager.getCurrentLiveStation().getId());

            } else if (listItem.getData() instanceof PodcastItem) {
                // Podcast rows light up only for the custom talk source, matched against the
                // current talk show's id.
                isActive = (playbackState.getSource(playerService.getCurrentZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_TALK &&
                        (radioManager.getCurrentTalkShow() != null &&
                                ((PodcastItem) listItem.getData()).getId() == radioManager.getCurrentTalkShow().getShowId()));
            } else if (listItem.getData() instanceof ArtistItem) {
                isActive = (playbackState.getSource(playerService.getCurrentZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO &&
                        radioManager.getCurrentCustomStation() != null && ((ArtistItem) listItem.getData()).getId()
                        == radioManager.getCurrentCustomStation().getSeedArtistId());

            } else if (listItem.getData() instanceof TrackItem) {
                // A track row is compared with the current custom station's seed artist id, the
                // same field that the artist branch uses.
                isActive = (playbackState.getSource(playerService.getCurrentZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO &&
                        radioManager.getCurrentCustomStation() != null &&
                        ((TrackItem) listItem.getData()).getId() == radioManager.getCurrentCustomStation().getSeedArtistId());
            }
        }

        return isActive;
    }


    /**
     * Nothing goes into the bundle, because the results live in the view model rather than in
     * saved state.
     */
    @Override
    protected void onSaveState(Bundle outState, String viewModelKey) {
        // nothing to save
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String viewModelKey) {
        // nothing to restore
    }


    /**
     * Drops the references to the station tasks.
     */
    @Override
    public void releaseTasks() {

        // Setting each field back to null reopens its guard, so the next tap can start a new task
        // of that kind.
        if (customStationTask != null) {
            customStationTask = null;
        }

        if (liveStationTask != null) {
            liveStationTask = null;
        }


        if (pendingTask != null) {
            pendingTask = null;
        }
    }

    /** Searches again: the rows and the kept results go, and the first page loads anew. */
    protected void reloadResults() {
        ((ForYouViewModel) viewModel).listData = null;
        // listData is cleared before the list is reset and reloaded, so getListData cannot hand
        // back the old result set in the meantime.
        resetList();
        reloadData();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // Ties viewModel to ForYouViewModel, which getListData and reloadResults both cast to.
        return ForYouViewModel.class;
    }

    /**
     * Starts adding and playing the live station only if no live-station task is held. Otherwise
     * the call does nothing until releaseTasks clears the field.
     */
    private void playLiveStation(LiveStation liveStation) {
        if (liveStationTask == null) {

            // The fragment is passed as the task's listener, which lets the task's completion
            // reach releaseTasks through ForYouUpdateListener.
            liveStationTask = new LiveStationAddTask(liveStation, getBroadcastManager(), SearchResultsBaseFragment.this,
                    LiveStationAddTask.AddMode.ADD, getActivity().getApplicationContext());
            liveStationTask.execute();
        }
    }
}
