/*
 * Shows the user's iHeartRadio stations as one list: stations flagged favorite, then every
 * recently played station, each group optionally led by a header. LoadStationsTask fetches the
 * recent stations in the background and broadcasts a RecentPlayListInfo. getResultCount stores
 * that object in the ForYouViewModel, and getItems2 turns it into ListItems by station type. A
 * click either requests the now playing screen, when that station is already playing or paused in
 * the selected zone, or starts a task that creates or tunes it. Each task kind is held until
 * clearActiveTask releases it, so repeated clicks start nothing. Artist stations without
 * similar-artist names queue their seed ids in seedArtistIds, which survives saved state; a
 * receiver registered in createView and removed in onDestroyView hears favorite and similar-artist
 * updates.
 */
package com.solrovia.playfi.iheartradio.ui.mystations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioPageListener;
import com.solrovia.playfi.sdk.iheartradio.StationType;
import com.solrovia.playfi.iheartradio.ui.list.PagedListListener;
import com.solrovia.playfi.iheartradio.ui.search.StationListFragment;
import com.solrovia.playfi.iheartradio.ui.tasks.AddStationTask;
import com.solrovia.playfi.iheartradio.ui.tasks.ArtistStationTask;
import com.solrovia.playfi.iheartradio.ui.tasks.ForYouUpdateListener;
import com.solrovia.playfi.iheartradio.ui.tasks.LiveStationAddTask;
import com.solrovia.playfi.iheartradio.ui.tasks.SimilarArtistsTask;
import com.solrovia.playfi.sdk.iheartradio.CampaignId;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioInfo;
import com.solrovia.playfi.sdk.iheartradio.CustomStationBasedOn;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.PlayedFrom;
import com.solrovia.playfi.sdk.iheartradio.Playlists;
import com.solrovia.playfi.sdk.iheartradio.RecentPlayListInfo;
import com.solrovia.playfi.sdk.iheartradio.StartMode;
import com.solrovia.playfi.sdk.iheartradio.StationSortOrder;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.iheartradio.viewmodel.ForYouViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MyStationsFragment extends StationListFragment implements IHeartRadioPageListener, ForYouUpdateListener, PagedListListener
{
    /**
     * Set in onCreate and cleared in onDestroyView. While it is false, refreshOnResume and
     * refreshFavoritesList mark the registry entry "MyStationsFragment" as needing refresh, which
     * onStationsChanged later checks.
     */
    private boolean isInitialized;
    /**
     * The {@link ArtistStationTask} used to create a station after a new artist station item is clicked.
     *
     * */
    private ArtistStationTask addArtistStationTask;

    /**
     * The {@link AddStationTask} used to create a station after a new talk station item is clicked.
     *
     * */
    private AddStationTask addTalkStationTask;

    /**
     * The {@link LiveStationAddTask} used to add a tuned station after a new live station item is clicked.
     *
     * */
    private LiveStationAddTask addLiveStationTask;

    /**
     * Action used to indicate a change in favorite status so that the Favorites / Recents lists refresh.
     *
     * */
    public final String favoriteUpdateAction = "com.solrovia.playfi.iheart.station_favorite_update";

    /**
     * Seed artist IDs whose similar artists are still pending.
     *
     * */
    ArrayList<Integer> seedArtistIds = new ArrayList<>();

    /**
     * Index of pending seedArtistIds.
     *
     * */
    int pendingIndex = 0;

    /**
     * Broadcast receiver used to catch broadcast for favorite updates.
     *
     * */
    private BroadcastReceiver favoriteUpdateReceiver;

    /** Holds the zone that the screens control. */
    private final ApplicationSingleton zoneManager = ApplicationSingleton.getInstance();

    /**
     * Comparator used to sort stations.
     *
     * */
    private Comparator sortComparator = new StationSortComparator(this);

    /**
     * Every station with a non-empty name goes into recents. When it is flagged favorite, the same
     * ListItem object is also added to favorites, so a favorite appears in both sections. Artist,
     * track, mood, live, talk show and collection types each get their own layout, image and data
     * object; any other type produces no item. Both lists are sorted with sortComparator and
     * joined favorites first. A null data skips the whole build and yields an empty list.
     */
    @Override
    protected List<ListItem> getItems2(Object data)
    {
        final List<ListItem> recents = new ArrayList<>();
        ListItem listItem;

        final List<ListItem> favorites = new ArrayList<>();

        if (data != null)
        {
            final RecentPlayListInfo recentPlayListInfo = (RecentPlayListInfo)data;
            final CustomRadioInfo[] favoriteStations = recentPlayListInfo.getHits();

            if (favoriteStations != null)
            {
                for (CustomRadioInfo station : favoriteStations)
                {
                    final String title = station.getName();
                    // A station whose name is null or empty yields no item at all, in either
                    // section.
                    if (!StringUtils.isNotEmpty(title))
                    {
                        continue;
                    }

                    final int seedArtistId = station.getSeedArtistId();
                    final String liveStationId = station.getId();
                    final long lastPlayed = station.getLastPlayedDate();

                    // The URL stays empty for a track station with null content, and the empty
                    // value is still set on the item and its data.
                    String imageUrl = "";
                    // Artist and track stations share a layout with subtext and a context menu.
                    // Artist stations draw their image from the seed artist id, and track stations
                    // from the first content entry's id.
                    if (station.getStationType().contentEquals(StationType.ARTIST.name()) ||
                            station.getStationType().contentEquals(StationType.TRACK.name()))
                    {
                        listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);

                        // The name is kept when it has more than one word and the last word is
                        // exactly "Radio"; otherwise it is formatted with the custom-station
                        // suffix string. "Adele Radio" splits into two words ending in "Radio" and
                        // is kept, while "Adele" or a bare "Radio" (one word) gets the suffix.
                        final String[] stationSplitName = title.split(" ");
                        if (stationSplitName.length != 1 && stationSplitName[stationSplitName.length - 1].contentEquals("Radio"))
                        {
                            listItem.setTitle(title);
                        }
                        else
                        {
                            listItem.setTitle(getString(R.string.IHeartRadio_Custom_Station_Suffix, title));
                        }

                        if (station.getStationType().contentEquals(StationType.ARTIST.name()))
                        {
                            imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(station.getSeedArtistId()),
                                    ImageUtils.ImageType.TYPE_ARTIST,
                                    ImageUtils.ImageSize.SIZE_SMALL);

                            // While the station's similar-artist names are null, its seed artist
                            // id is queued once in seedArtistIds and the subtitle is a single
                            // space. An id already in the queue adds nothing, so two stations for
                            // one artist trigger one lookup.
                            if (station.getSimilarArtistsName() == null)
                            {
                                if (!seedArtistIds.contains(seedArtistId))
                                {
                                    seedArtistIds.add(seedArtistId);
                                    listItem.setSubtitle(" ");
                                    // Only the first pending artist starts a lookup here
                                    if (seedArtistIds.size() == 1)
                                    {
                                        // Reads the id at pendingIndex and advances the index for
                                        // the next queued id. The task is given the broadcast
                                        // manager, and the receiver registered in createView also
                                        // listens for the similar artist update action.
                                        final SimilarArtistsTask similarArtistsTask = new SimilarArtistsTask(getBroadcastManager(), seedArtistIds.get(pendingIndex++));
                                        similarArtistsTask.execute();
                                    }
                                }
                            }
                            else
                            {
                                // Once names are known they become the subtitle and nothing is
                                // queued for this artist.
                                listItem.setSubtitle(station.getSimilarArtistsName());
                            }
                        }
                        else if (station.getContent() != null)
                        {
                            // Only the first content entry is read, and only when content is not
                            // null.
                            imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(station.getContent()[0].getId()),
                                    ImageUtils.ImageType.TYPE_TRACK,
                                    ImageUtils.ImageSize.SIZE_SMALL);
                        }

                        listItem.setImageUrl(imageUrl);
                        listItem.setMenuResId(getMenuResId());
                        // CustomStationItem keeps the seed artist id, which isItemPlaying and
                        // onItemClick compare with the current custom radio.
                        listItem.setData(new CustomStationItem(liveStationId, title, lastPlayed, station.getSeedArtistId(), imageUrl, station.isFavorite()));

                        recents.add(listItem);
                        if (station.isFavorite())
                            favorites.add(listItem);
                    }
                    else if (station.getStationType().contentEquals(StationType.MOOD.name()))
                    {
                        // Mood stations have no subtitle row. The image id is the first content
                        // entry's id, or 0 when there is no content.
                        listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU);

                        long id = 0;
                        if (station.getContent() != null)
                            id = station.getContent()[0].getId();

                        imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(id),
                                ImageUtils.ImageType.TYPE_FEATURED_STATION,
                                ImageUtils.ImageSize.SIZE_SMALL);

                        // Same title rule as for artist and track stations: the name is kept only
                        // when it has several words ending in "Radio".
                        final String[] stationSplitName = title.split(" ");
                        if (stationSplitName.length != 1 && stationSplitName[stationSplitName.length - 1].contentEquals("Radio"))
                        {
                            listItem.setTitle(title);
                        }
                        else
                        {
                            listItem.setTitle(getString(R.string.IHeartRadio_Custom_Station_Suffix, title));
                        }

                        listItem.setImageUrl(imageUrl);
                        listItem.setMenuResId(getMenuResId());
                        // The content id is narrowed to int for FeaturedStation. The station's own
                        // id string is stored separately, and that string is what isItemPlaying
                        // and onItemClick match against the current custom radio.
                        listItem.setData(new FeaturedStation((int)id, station.getId(), title, imageUrl, StationType.MOOD.name(), station.getLastPlayedDate(), station.isFavorite()));

                        recents.add(listItem);
                        if (station.isFavorite())
                            favorites.add(listItem);
                    }
                    else if (station.getStationType().contentEquals(StationType.LIVE.name()))
                    {
                        listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                        // Live station names are shown unchanged, without the suffix rule.
                        listItem.setTitle(title);

                        imageUrl = ImageUtils.getScaledImageUrl(liveStationId,
                                ImageUtils.ImageType.TYPE_LIVE_STATION,
                                ImageUtils.ImageSize.SIZE_SMALL);
                        listItem.setImageUrl(imageUrl);

                        // The live station id must be a decimal number string, because
                        // Long.valueOf parses it and throws NumberFormatException for anything
                        // else. The same id string is used for the image URL.
                        listItem.setData(new LiveStationItem(Long.valueOf(liveStationId), title, imageUrl, lastPlayed));
                        listItem.setMenuResId(getMenuResId());
                        // The subtitle is the first content entry's description, and is left unset
                        // when content is null.
                        if (station.getContent() != null)
                            listItem.setSubtitle(station.getContent()[0].getDescription());
                        recents.add(listItem);
                        if (station.isFavorite())
                            favorites.add(listItem);
                    }
                    else if (station.getStationType().contentEquals(StationType.TALKSHOW.name()))
                    {
                        // Talk show id defaults to 0 without content. It picks the podcast image
                        // and becomes the podcast id that isItemPlaying compares with the current
                        // talk show.
                        long id = 0;
                        if (station.getContent() != null)
                            id = station.getContent()[0].getId();

                        listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU);
                        listItem.setTitle(title);

                        imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(id),
                                ImageUtils.ImageType.TYPE_PODCASTS,
                                ImageUtils.ImageSize.SIZE_SMALL);
                        listItem.setImageUrl(imageUrl);
                        listItem.setMenuResId(getMenuResId());
                        listItem.setData(new CuratedStationItem(String.valueOf(liveStationId), title, (int)id, imageUrl, lastPlayed));
                        recents.add(listItem);
                        if (station.isFavorite())
                            favorites.add(listItem);
                    }
                    else if (station.getStationType().contentEquals(StationType.COLLECTION.name()))
                    {
                        // Collections use a layout without a context menu, so no menu resource is
                        // set. They take their image and description straight from the station
                        // rather than from ImageUtils.
                        listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);

                        listItem.setTitle(title);

                        if (station.getImageUrl() != null)
                            listItem.setImageUrl(station.getImageUrl());

                        listItem.setSubtitle(station.getDescription());

                        // The owner id string must parse as a long; Long.parseLong throws
                        // NumberFormatException for null or non-numeric text. The empty string
                        // fills the fourth constructor argument.
                        listItem.setData(new CollectionItem(station.getPlaylistId(),
                                station.getName(), station.getImageUrl(), "",
                                Long.parseLong(station.getOwnerId()), lastPlayed));

                        recents.add(listItem);
                        if (station.isFavorite())
                            favorites.add(listItem);
                    }
                }
            }

            // A header is added only to a non-empty section, so an empty favorites list shows no
            // header. Headers are inserted before sorting, so their final position depends on how
            // sortComparator orders header items against stations.
            if (showSectionHeaders() && favorites.size() >= 1)
            {
                // Headers are not clickable, and their titles are upper-cased in the default
                // locale.
                listItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                listItem.setTitle(getResources().getString(getFavoritesTitleRes()).toUpperCase(Locale.getDefault()));
                listItem.setClickable(false);
                favorites.add(0, listItem);
            }

            if (showSectionHeaders() && recents.size() >= 1)
            {
                listItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                listItem.setTitle(getResources().getString(getRecentTitleRes()).toUpperCase(Locale.getDefault()));
                listItem.setClickable(false);
                recents.add(0, listItem);
            }
        }

        final List<ListItem> items = new ArrayList<>();
        // Sorting also runs when data is null, on two empty lists.
        Collections.sort(favorites, sortComparator);
        Collections.sort(recents, sortComparator);

        items.addAll(favorites);
        items.addAll(recents);

        return items;
    }

    /**
     * Subclasses may override this and the next two hooks to change the header texts, or use
     * showSectionHeaders to drop both headers.
     */
    protected int getFavoritesTitleRes()
    {
        return R.string.Favorites;
    }

    protected int getRecentTitleRes()
    {
        return R.string.IHeartRadio_Recently_Listened;
    }

    protected boolean showSectionHeaders()
    {
        return true;
    }

    @Override
    protected boolean isDeleteHidden()
    {
        return true;
    }

    /**
     * onStationsLoaded broadcasts the failure action or the success action below, chosen by
     * whether the load returned SUCCESS.
     */
    @Override
    protected String getFailureAction()
    {
        return "com.solrovia.playfi.iheartradio.my_stations_fail";
    }

    @Override
    protected String getSuccessAction()
    {
        return "com.solrovia.playfi.iheartradio.my_stations_success";
    }

    /**
     * An item counts as playing only when the selected zone is playing or paused and the playback
     * source matches the item's kind. The current station is then matched by seed artist id for
     * artist and track items, by station id for live items, and by podcast id for talk items. Mood
     * items are matched by station id string against the current custom radio. Collection items
     * never count as playing.
     */
    @Override
    protected boolean isItemPlaying(ListItem listItem, int position)
    {
        boolean isPlaying = false;
        if (playerManager.isPlaying(zoneManager.getSelectedZone()) || playerManager.isPaused(zoneManager.getSelectedZone()))
        {
            if (listItem.getData() instanceof CustomStationItem)
            {
                if (playerManager.getPlaybackSource(zoneManager.getSelectedZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO && iHeartRadioManager.getCurrentCustomRadio() != null)
                {
                    if (((CustomStationItem) listItem.getData()).getSeedArtistId() == iHeartRadioManager.getCurrentCustomRadio().getSeedArtistId())
                    {
                        isPlaying = true;
                    }
                }
            }
            else if (listItem.getData() instanceof LiveStationItem)
            {
                if (playerManager.getPlaybackSource(zoneManager.getSelectedZone()) == PlaybackSource.IHEARTRADIO_LIVE_RADIO && iHeartRadioManager.getCurrentLiveStation() != null)
                {
                    if (Integer.valueOf(((LiveStationItem) listItem.getData()).getId()) == iHeartRadioManager.getCurrentLiveStation().getId())
                        isPlaying = true;
                }
            }
            else if (listItem.getData() instanceof CuratedStationItem)
            {
                if (playerManager.getPlaybackSource(zoneManager.getSelectedZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_TALK && iHeartRadioManager.getCurrentTalkShow() != null)
                {
                    if (((CuratedStationItem) listItem.getData()).getPodcastId() == iHeartRadioManager.getCurrentTalkShow().getPodcastId())
                        isPlaying = true;
                }
            }
            else if (listItem.getData() instanceof FeaturedStation)
            {
                // Assigned directly rather than only set to true, which gives the same result
                // because isPlaying is still false here.
                if (playerManager.getPlaybackSource(zoneManager.getSelectedZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO && iHeartRadioManager.getCurrentCustomRadio() != null)
                    isPlaying = ((FeaturedStation) listItem.getData()).getStationId().contentEquals(iHeartRadioManager.getCurrentCustomRadio().getId());
            }
        }
        return isPlaying;
    }

    @Override
    protected void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id, final ListItem listItem)
    {
        // Every click first empties the similar-artist queue. Any seed artists not yet looked up
        // are dropped, and the next getItems2 pass queues them again from the start.
        resetPendingArtists();
        if (listItem.getData() instanceof CustomStationItem)
        {
            CustomStationItem station = (CustomStationItem)listItem.getData();

            // Same test as isItemPlaying for artist and track items. If this seed artist's station
            // is already playing or paused in the selected zone, only the now playing screen is
            // requested, so the station is not created again.
            if (((playerManager.isPaused(zoneManager.getSelectedZone()) || playerManager.isPlaying(zoneManager.getSelectedZone()))) &&
                    (playerManager.getPlaybackSource(zoneManager.getSelectedZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO &&
                    iHeartRadioManager.getCurrentCustomRadio() != null && iHeartRadioManager.getCurrentCustomRadio().getSeedArtistId() == station.getSeedArtistId()))
            {
                broadcastNowPlayingCustomRadio();
            }
            else
            {
                // The click is ignored while an earlier artist station task is still held, until
                // clearActiveTask releases it. The played-from value follows the station's
                // favorite flag, not the section clicked, since both sections hold the same item.
                if (addArtistStationTask == null)
                {
                    addArtistStationTask = new ArtistStationTask(getBroadcastManager(), this, ArtistStationTask.AddMode.ADD,
                            station.getSeedArtistId(), CustomStationBasedOn.CUSTOM_ARTIST,
                            StartMode.PLAYLISTDETAILS,
                            station.isFavorite() ? PlayedFrom.PLAYED_FROM_CR_MY_STATION_FAV.getValue()
                                    : PlayedFrom.PLAYED_FROM_CR_MY_STATION_RECENT.getValue());
                    addArtistStationTask.execute();
                }
            }
        }
        else if (listItem.getData() instanceof FeaturedStation)
        {
            FeaturedStation station = (FeaturedStation)listItem.getData();

            // A mood item counts as playing when its station id string equals the current custom
            // radio's id.
            if (((playerManager.isPaused(zoneManager.getSelectedZone()) || playerManager.isPlaying(zoneManager.getSelectedZone()))) &&
                    (playerManager.getPlaybackSource(zoneManager.getSelectedZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO &&
                    iHeartRadioManager.getCurrentCustomRadio() != null && iHeartRadioManager.getCurrentCustomRadio().getId().contentEquals(station.getStationId())))
            {
                broadcastNowPlayingCustomRadio();
            }
            else
            {
                // Mood stations reuse the artist station task and its null guard, passing the
                // FeaturedStation id converted with Integer.valueOf as the seed.
                if (addArtistStationTask == null)
                {
                    addArtistStationTask = new ArtistStationTask(getBroadcastManager(), this, ArtistStationTask.AddMode.ADD,
                            Integer.valueOf(station.getId()), CustomStationBasedOn.CUSTOM_ARTIST,
                            StartMode.PLAYLISTDETAILS,
                            station.isFavorite() ? PlayedFrom.PLAYED_FROM_CR_MY_STATION_FAV.getValue()
                                    : PlayedFrom.PLAYED_FROM_CR_MY_STATION_RECENT.getValue());
                    addArtistStationTask.execute();
                }
            }
        }
        else if (listItem.getData() instanceof LiveStationItem)
        {
            LiveStationItem station = (LiveStationItem)listItem.getData();
            // The live id from the item is compared with the current live station's id; a match
            // only opens the now playing screen.
            if (((playerManager.isPaused(zoneManager.getSelectedZone()) || playerManager.isPlaying(zoneManager.getSelectedZone()))) &&
                    ((playerManager.getPlaybackSource(zoneManager.getSelectedZone()) == PlaybackSource.IHEARTRADIO_LIVE_RADIO &&
                    iHeartRadioManager.getCurrentLiveStation() != null && iHeartRadioManager.getCurrentLiveStation().getId() == Integer.valueOf(station.getId()))))
            {
                broadcastNowPlayingLiveRadio();
            }
            else
            {
                if (addLiveStationTask == null)
                {
                    // The live station must already be known to iHeartRadioManager and have a
                    // name, and the fragment must be attached to an activity. Otherwise a short
                    // toast asks the user to wait and no task starts, so a later click can try
                    // again.
                    LiveStation liveStation = iHeartRadioManager.getLiveStation(String.valueOf(station.getId()));
                    if (liveStation != null && liveStation.getName() != null && getActivity() != null)
                    {
                        addLiveStationTask = new LiveStationAddTask(liveStation, getBroadcastManager(), this, LiveStationAddTask.AddMode.GET, getActivity().getApplicationContext());
                        addLiveStationTask.execute();
                    }
                    else
                    {
                        Toast.makeText(getSafeContext(), R.string.IHeartRadio_Please_Wait_Downloading_Alert, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        else if (listItem.getData() instanceof CuratedStationItem)
        {
            final CuratedStationItem station = (CuratedStationItem)listItem.getData();
            // Here the current talk station is matched by its talk station id string, whereas
            // isItemPlaying matches the current talk show by podcast id.
            if (((playerManager.isPaused(zoneManager.getSelectedZone()) || playerManager.isPlaying(zoneManager.getSelectedZone()))) &&
                    (playerManager.getPlaybackSource(zoneManager.getSelectedZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_TALK &&
                    iHeartRadioManager.getCurrentTalkStation() != null && iHeartRadioManager.getCurrentTalkStation().getTalkStationId().contentEquals(station.getId())))
            {
                broadcastNowPlayingCustomTalk();
            }
            else
            {
                if (addTalkStationTask == null)
                {
                    // A new TalkStation is seeded with the podcast id and name before being handed
                    // to the add task with start index 0.
                    TalkStation talkStation = new TalkStation();
                    talkStation.setSeedShow(station.getPodcastId());
                    talkStation.setName(station.getName());
                    addTalkStationTask = new AddStationTask(talkStation, 0, getBroadcastManager(),
                            this, AddStationTask.AddMode.ADD);
                    addTalkStationTask.execute();
                }
            }
        }
        else if (listItem.getData() instanceof CollectionItem)
        {
            // Collections never start playback from here. They broadcast a request for the
            // playlist details screen, carrying a CuratedPlaylists built from the item plus its
            // image URL as extras.
            final CollectionItem station = (CollectionItem)listItem.getData();

            final Playlists playlists = new CuratedPlaylists();
            playlists.setId(station.getId());
            playlists.setName(station.getName());
            playlists.setUserId(String.valueOf(station.getOwnerId()));

            final Intent intent = new Intent("com.solrovia.playfi.iheartradio.my_playlist_details_fragment");
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_image_url", station.getImageUrl());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.curated_playlist_object", playlists);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected String getLogTag()
    {
        return "IHeartRadioMyStationFragment";
    }

    @Override
    protected CharSequence getTitle()
    {
        return getSafeContext().getResources().getString(R.string.IHeartRadio_My_Stations);
    }

    /**
     * Reads the "ResultSet" extra. A RecentPlayListInfo is stored in the ForYouViewModel, where
     * getCachedResult finds it later, and its hit count is returned. Any other extra, including
     * none, returns 0 and leaves the cache untouched.
     */
    @Override
    protected int getResultCount(Intent intent)
    {
        if (intent.getSerializableExtra("ResultSet") instanceof RecentPlayListInfo)
        {
            final RecentPlayListInfo recentPlayListInfo = (RecentPlayListInfo) intent.getSerializableExtra("ResultSet");
            ((ForYouViewModel)viewModel).recentPlayList = recentPlayListInfo;
            return recentPlayListInfo.getHitsCount();
        }
        return 0;
    }

    @Override
    protected Object getCachedResult()
    {
        return ((ForYouViewModel)viewModel).recentPlayList;
    }

    /**
     * Saves the pending seed-artist queue together with its index, so a recreated fragment
     * continues the same queue.
     */
    @Override
    protected void saveState(final Bundle bundle, final String s)
    {
        bundle.putSerializable("com.solrovia.playfi.iheartradio.pending_intent_key", seedArtistIds);
        bundle.putInt("INDEX", pendingIndex);
    }

    @Override
    protected void restoreState(Bundle bundle, String s)
    {
        // Bundle.getSerializable returns null for a missing key, so seedArtistIds can be null
        // after a restore; resetPendingArtists checks for that.
        seedArtistIds = (ArrayList<Integer>) bundle.getSerializable("com.solrovia.playfi.iheartradio.pending_intent_key");
        pendingIndex = bundle.getInt("INDEX");
    }

    @Override
    protected PagedListListener getAddToPlaylistListener()
    {
        // This fragment itself serves as the PagedListListener handed to the base class.
        return this;
    }

    @Override
    protected Class<? extends ViewModel> getDataClass()
    {
        return ForYouViewModel.class;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater)
    {
        // The empty view is inflated without a parent and cast straight to TextView, so the
        // layout's root must be a TextView.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)view).setText(R.string.IHeartRadio_You_Have_No_Favorites);
        return view;
    }

    /**
     * Loads the whole list in one request and reports by broadcast, not by a callback into the
     * fragment; the result is kept in recentPlayList between the two steps.
     */
    private class LoadStationsTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode>
    {
        private RecentPlayListInfo recentPlayList;

        @Override
        protected IHeartRadioErrorCode loadStations(final Void... voids)
        {
            try
            {
                // Passes 0 and 100 with the last-played sort order and the playlist-collections
                // campaign. The sort order and campaign are sent as enum ordinals, so reordering
                // either enum changes the values sent.
                int startMode = StationSortOrder.RECENTLY_PLAYED_STATIONS_LAST_PLAYED.ordinal();
                recentPlayList = iHeartRadioManager.getRecentStations(0, 100, startMode, CampaignId.PLAYLIST_COLLECTIONS.ordinal());

                if (recentPlayList!= null && recentPlayList.getHits() != null)
                {
                    for (CustomRadioInfo stationSeed : recentPlayList.getHits())
                    {
                        // For each talk show hit, its thumbs up and thumbs down data go to
                        // iHeartRadioManager.updateThumbs. The null check skips hits without a
                        // type.
                        if ((stationSeed.getStationType() != null) && (stationSeed.getStationType().contentEquals(StationType.TALKSHOW.name())))
                        {
                            iHeartRadioManager.updateThumbs(stationSeed.getThumpsUp(), stationSeed.getThumpsDown());
                        }
                    }
                }
            }
            catch (final IHeartRadioException e)
            {
                // An IHeartRadioException becomes its error code, which onStationsLoaded sends
                // with the failure action under the error code extra.
                e.printStackTrace();
                return e.getIHeartRadioErrorEnum();
            }
            return IHeartRadioErrorCode.SUCCESS;
        }

        @Override
        protected void onStationsLoaded(final IHeartRadioErrorCode result)
        {
            // On success the intent carries the RecentPlayListInfo as "ResultSet" and sets
            // "NoMoreData" to true, because the list is never paged. The object may be null if the
            // manager returned null, and getResultCount then counts 0.
            final Intent intent = new Intent();
            if (result == IHeartRadioErrorCode.SUCCESS)
            {
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", recentPlayList);
                intent.putExtra("NoMoreData", true);
            }
            else
            {
                intent.setAction(getFailureAction());
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", result);
            }

            getBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * pageStart and perPage are ignored; each call builds a fresh LoadStationsTask that loads the
     * full list.
     */
    @Override
    protected BackgroundTask2<Void, Void, ?> createTask(final int pageStart, final int perPage)
    {
        return new LoadStationsTask();
    }

    @Override
    public void onCreate(final Bundle resumedInstance)
    {
        super.onCreate(resumedInstance);
        isInitialized = true;
    }

    /**
     * Unregisters the receiver created in createView, so the two calls must stay paired. Clearing
     * the flag sends later refresh requests to the registry.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        getBroadcastManager().unregisterReceiver(favoriteUpdateReceiver);
        isInitialized = false;
    }

    /**
     * While initialized, sends favoriteUpdateAction, which this fragment's own receiver listens
     * for. Otherwise only marks the registry entry so that onStationsChanged reloads later.
     */
    @Override
    public void refreshOnResume()
    {
        if (isInitialized)
        {
            final Intent intent = new Intent();
            intent.setAction(favoriteUpdateAction);
            getBroadcastManager().sendBroadcast(intent);
        }
        else
        {
            FragmentStackManager.getInstance().getRefreshRegistry().setNeedsRefresh("MyStationsFragment", null);
        }
    }

    /**
     * The filter covers favoriteUpdateAction and the similar artist update action.
     * FavoriteUpdateReceiver is given this fragment, and the receiver is replaced on each view
     * creation.
     */
    @Override
    protected View createView(final Context context, final ViewGroup viewGroup, final Bundle resumedInstance)
    {
        final View layout =  super.createView(context, viewGroup, resumedInstance);
        final IntentFilter favoriteUpdateFilter = new IntentFilter();
        favoriteUpdateFilter.addAction(favoriteUpdateAction);
        favoriteUpdateFilter.addAction("com.solrovia.playfi.iheart.similar_artist_update");

        favoriteUpdateReceiver = new FavoriteUpdateReceiver(this);
        getBroadcastManager().registerReceiver(favoriteUpdateReceiver, favoriteUpdateFilter);
        return layout;
    }

    public MyStationsFragment()
    {
        super();
    }

    /**
     * Clears the pending seed artist IDs and resets the pending index.
     * */
    public void resetPendingArtists()
    {
        if (seedArtistIds != null) seedArtistIds.clear();
        pendingIndex = 0;
    }

    /**
     * Unlike refreshOnResume, it broadcasts the favorite update in both cases, and also marks the
     * registry entry when not initialized.
     */
    @Override
    public void refreshFavoritesList()
    {
        if (!isInitialized)
        {
            FragmentStackManager.getInstance().getRefreshRegistry().setNeedsRefresh("MyStationsFragment", null);
        }
        final Intent intent = new Intent();
        intent.setAction(favoriteUpdateAction);
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Reloads only when the registry says "MyStationsFragment" needs refresh. The cached list in
     * the view model is dropped so getCachedResult cannot return the old result, and the
     * seed-artist queue is emptied before resetList rebuilds.
     */
    @Override
    public void onStationsChanged()
    {
        if (FragmentStackManager.getInstance().getRefreshRegistry().needsRefresh("MyStationsFragment", null))
        {
            /* Reset recent list */
            ((ForYouViewModel)viewModel).recentPlayList = null;
            /* Reset pending artists */
            resetPendingArtists();
            resetList();
        }
    }

    /**
     * Requests the now playing screen for a custom station that is already playing.
     */
    private void broadcastNowPlayingCustomRadio()
    {
        final Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_radio_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Requests the now playing screen for a custom talk station that is already playing.
     */
    private void broadcastNowPlayingCustomTalk()
    {
        final Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_talk_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Requests the now playing screen for a live station that is already playing.
     */
    private void broadcastNowPlayingLiveRadio()
    {
        final Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Nothing is held here that depends on cleared data.
     */
    @Override
    public void onDataCleared()
    {
    }

    /**
     * Releases one held task so its kind of item can be clicked again. Each call clears only the
     * first non-null task, checking artist, then talk, then live.
     */
    @Override
    public void clearActiveTask()
    {
        if (addArtistStationTask != null)
        {
            addArtistStationTask = null;
        }
        else if (addTalkStationTask != null)
        {
            addTalkStationTask = null;
        }
        else if (addLiveStationTask != null)
        {
            addLiveStationTask = null;
        }
    }
}
