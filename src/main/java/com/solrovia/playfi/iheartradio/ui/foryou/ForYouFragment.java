/*
 * Shows a paged list of iHeartRadio For You recommendations, with up to three recently played
 * stations mixed into the first page, and starts playback or opens details when a row is tapped.
 * The base list class asks createLoadTask for each page. ForYouLoadTask fetches the page off the
 * main thread and broadcasts it, and mergeResults appends it to the data set kept in
 * ForYouViewModel. getItems then turns that set into ListItems, and each row's data object decides
 * both its playing highlight and its click action. A ForYouUpdateReceiver, registered in
 * onCreateView and unregistered in onPause, receives the update and similar-artist broadcasts.
 * When an update arrives while the fragment is inactive, a fragment-stack entry is pushed, so
 * onPageResumed later clears the set and reloads from the first page.
 */
package com.solrovia.playfi.iheartradio.ui.foryou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.viewmodel.ForYouViewModel;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioPageListener;
import com.solrovia.playfi.sdk.iheartradio.StationType;
import com.solrovia.playfi.iheartradio.ui.list.PagedListListener;
import com.solrovia.playfi.iheartradio.ui.search.StationListFragment;
import com.solrovia.playfi.iheartradio.ui.tasks.ArtistStationTask;
import com.solrovia.playfi.iheartradio.ui.tasks.ForYouUpdateListener;
import com.solrovia.playfi.iheartradio.ui.tasks.LiveStationAddTask;
import com.solrovia.playfi.iheartradio.ui.tasks.SimilarArtistsTask;
import com.solrovia.playfi.iheartradio.ui.tasks.AddStationTask;
import com.solrovia.playfi.sdk.iheartradio.CampaignId;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.CustomRadio;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioInfo;
import com.solrovia.playfi.sdk.iheartradio.CustomStationBasedOn;
import com.solrovia.playfi.sdk.iheartradio.ForYou;
import com.solrovia.playfi.sdk.iheartradio.ForYouDataSet;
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
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to show the For You collections.
 */
public class ForYouFragment extends StationListFragment implements ForYouUpdateListener, PagedListListener, IHeartRadioPageListener {

    /**
     * Action of the local broadcast sent by onForYouUpdate. onCreateView registers this fragment's
     * own receiver for the same action, so the broadcast only reaches it while that registration
     * lasts.
     */
    public final String forYouUpdateAction = "com.solrovia.playfi.iheart.for_you_update";

    /**
     * Guards against starting a station twice: a click creates a new ArtistStationTask only while
     * this is null. Further taps on artist, track, featured or custom station rows are therefore
     * ignored until releaseTasks clears the field.
     */
    private ArtistStationTask artistStationTask;

    /**
     * Same one-at-a-time guard, for live station rows.
     */
    private LiveStationAddTask liveStationTask;

    /**
     * Same one-at-a-time guard, for recently played talk show rows.
     */
    private AddStationTask talkStationTask;

    /**
     * Location handed to every ForYouLoadTask. It is read from the fragment arguments in onCreate
     * and carried across a state save only when both it and longitude are non-empty.
     */
    private String latitude;

    private String longitude;

    /**
     * Content ids whose similar-artist names are queued for lookup. buildContentItem adds each id
     * only once. This list is saved and restored with the instance state, and emptied before a
     * full reload.
     */
    ArrayList<Long> pendingSimilarArtistIds = new ArrayList<>();

    /**
     * Created and registered in onCreateView; unregistered in onPause.
     */
    private BroadcastReceiver updateReceiver;

    /**
     * Becomes true in onCreate and false in onPause. onForYouUpdate reads it to decide whether the
     * refresh must be deferred through the fragment stack.
     */
    private boolean active;

    /** The player, asked what the current zone plays. */
    private final PlayerManager playbackStatus = PlayerManager.getInstance();

    /** Holds the zone that the screens control. */
    private final ApplicationSingleton deviceManager = ApplicationSingleton.getInstance();

    /**
     * Asks for the custom radio now-playing screen. Click handling sends this instead of
     * restarting a station that the current zone already plays or has paused.
     */
    private void sendCustomRadioNowPlaying(){
        Intent nowPlaying = new Intent();
        nowPlaying.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_radio_fragment");
        getBroadcastManager().sendBroadcast(nowPlaying);
    }

    /**
     * Asks for the custom talk now-playing screen, used when the tapped talk row is the station
     * already playing or paused.
     */
    private void sendCustomTalkNowPlaying() {
        Intent nowPlaying = new Intent();
        nowPlaying.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_talk_fragment");
        getBroadcastManager().sendBroadcast(nowPlaying);
    }

    /**
     * Asks for the live radio now-playing screen, used when the tapped live row is the station
     * already playing or paused.
     */
    private void sendLiveRadioNowPlaying(){
        Intent nowPlaying = new Intent();
        nowPlaying.setAction("com.solrovia.playfi.iheartradio.now_playing_live_radio_fragment");
        getBroadcastManager().sendBroadcast(nowPlaying);
    }

    @Override
    public void onPause() {
        // The receiver is removed before super.onPause, so update broadcasts no longer reach the
        // fragment while it is paused. For that reason onForYouUpdate also pushes a stack entry
        // when the fragment is not active.
        getBroadcastManager().unregisterReceiver(updateReceiver);

        super.onPause();
        active = false;
    }

    @Override
    protected Object getResultData() {
        // Gives the base list the merged set kept in the view model. It is null before the first
        // page merges and right after onPageResumed clears it.
        return ((ForYouViewModel)viewModel).dataSet;
    }

    public void clearPendingSimilarArtists() {
        // The list can be null after restoreInstanceState when the bundle held nothing under its
        // key, because getSerializable then returns null.
        if(pendingSimilarArtistIds != null) {
            pendingSimilarArtistIds.clear();
        }
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return ForYouViewModel.class;
    }

    @Override
    protected CharSequence getTitle() {
        // The title comes from a string resource, so it follows the device locale.
        return getHostContext().getResources().getString(R.string.IHeartRadio_For_You);
    }

    @Override
    public void onForYouUpdate() {
        if (!active) {//If this fragment isn't active, push an entry for it on the fragment stack
            FragmentStackManager.getInstance().getStack().push("ForYouFragment", null);
        }

        // The broadcast is sent whether or not the fragment is active. It only takes effect while
        // the receiver from onCreateView is registered; otherwise the stack entry pushed above
        // triggers the reload later.
        Intent forYouUpdate = new Intent();
        forYouUpdate.setAction(forYouUpdateAction);
        getBroadcastManager().sendBroadcast(forYouUpdate);
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int count) {
        // The task constructor takes count before offset, the reverse of this method's parameter
        // order.
        return new ForYouLoadTask(count, offset, latitude, longitude);
    }

    /**
     * Adds the page in the ResultSet extra to the end of the view model's set and returns how many
     * entries that page held, recently played entries included. Example: an existing set of 23
     * entries and a new page of 20 become one set of 43, and the method returns 20. When the extra
     * is not a ForYouDataSet, nothing changes and 0 is returned.
     */
    @Override
    protected int mergeResults(Intent intent) {
        int genreCount = 0;
        if(intent.getSerializableExtra("ResultSet") instanceof ForYouDataSet) {
            ForYouDataSet dataSet = (ForYouDataSet) intent.getSerializableExtra("ResultSet");
            if(((ForYouViewModel) viewModel).dataSet != null) {
                // A fresh set is built rather than changing the old one. ArrayUtils.addAll copes
                // with either array being null, and it keeps the old rows first and the new page
                // after them.
                ForYouDataSet mergedDataSet = new ForYouDataSet();
                ForYou[] list1 = ((ForYouViewModel) viewModel).dataSet.getForYous();
                ForYou[] list2 = dataSet.getForYous();

                ForYou[] raw = ArrayUtils.addAll(list1, list2);
                mergedDataSet.setForYou(raw);
                ((ForYouViewModel) viewModel).dataSet = mergedDataSet;
            } else {
                ((ForYouViewModel) viewModel).dataSet = dataSet;
            }

            if(dataSet.getForYous() != null) {
                genreCount = dataSet.getForYous().length;
            }
        }
        return genreCount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        active = true;

        // Location is optional. Without arguments, both values stay null unless
        // restoreInstanceState supplies them later.
        if(getArguments() != null){
            latitude = getArguments().getString("com.solrovia.playfi.iheartradio.extra.latitude");
            longitude = getArguments().getString("com.solrovia.playfi.iheartradio.extra.logitude");
        }
    }

    /**
     * Clearing dataSet before reloadData makes mergeResults take the reloaded first page as the
     * whole set instead of appending it to the old rows.
     */
    @Override
    public void onPageResumed() {
        if(FragmentStackManager.getInstance().getStack().popIfTop("ForYouFragment", null)) {//Refresh only when the stack entry for this fragment was popped
            ((ForYouViewModel) viewModel).dataSet = null;
            // Queued similar-artist ids belong to the rows being thrown away, so they are dropped
            // with them before the first page is requested again.
            clearPendingSimilarArtists();
            reloadData();
        }
    }

    /**
     * Marks a row as playing only when the current zone is playing or paused, the playback source
     * matches the row's kind, and the row's id equals the id of the station the manager reports.
     * Live rows are compared with the live station id. Artist and custom station rows are compared
     * with the custom radio's seed artist, track rows with its track seed, and talk rows with the
     * custom talk's show id. Featured stations and rows with any other data stay unmarked.
     */
    @Override
    protected boolean isItemPlaying(ListItem item, int position) {
        boolean isPlaying = false;
        if(playbackStatus.isPlaying(deviceManager.getCurrentDevice()) ||
                playbackStatus.isPaused(deviceManager.getCurrentDevice())) {
            if (item.getData() instanceof LiveStationItem) {
                if (playbackStatus.getPlaybackSource(deviceManager.getCurrentDevice()) == PlaybackSource.IHEARTRADIO_LIVE_RADIO &&
                        iHeartRadioManager.getLiveStation() != null &&
                        (Integer.valueOf((((LiveStationItem) item.getData()).getId()))) == iHeartRadioManager
                                .getLiveStation().getId()) {

                    isPlaying = true;
                }
            } else if (item.getData() instanceof ArtistItem) {
                if (playbackStatus.getPlaybackSource(deviceManager.getCurrentDevice()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO &&
                        iHeartRadioManager.getCustomRadio() != null && ((ArtistItem) item.getData()).getId() == iHeartRadioManager
                        .getCustomRadio().getSeedArtistId()) {

                    isPlaying = true;
                }
            } else if (item.getData() instanceof TrackItem) {
                if (playbackStatus.getPlaybackSource(deviceManager.getCurrentDevice()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO &&
                        iHeartRadioManager.getCustomRadio() != null && ((TrackItem) item.getData()).getId() == iHeartRadioManager
                        .getCustomRadio().getTrackSeed()) {

                    isPlaying = true;
                }
            } else if (item.getData() instanceof FeaturedStation) {
                if (playbackStatus.getPlaybackSource(deviceManager.getCurrentDevice()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO) {
                    CustomRadioInfo radio = iHeartRadioManager.getCustomRadio();
                    // Featured stations are never marked as playing
                }
            } else if (item.getData() instanceof CustomStationItem) {
                if (playbackStatus.getPlaybackSource(deviceManager.getCurrentDevice()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO &&
                        iHeartRadioManager.getCustomRadio() != null && ((CustomStationItem) item.getData()).getStationId() == iHeartRadioManager
                        .getCustomRadio().getSeedArtistId()) {

                    isPlaying = true;
                }
            } else if (item.getData() instanceof CuratedStationItem) {
                if (playbackStatus.getPlaybackSource(deviceManager.getCurrentDevice()) == PlaybackSource.IHEARTRADIO_CUSTOM_TALK &&
                        iHeartRadioManager.getCustomTalk() != null && ((CuratedStationItem) item.getData()).getCuratedId() == iHeartRadioManager
                        .getCustomTalk().getShowId()) {

                    isPlaying = true;
                }
            }
        }
        return isPlaying;
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens after the base view is built, and onPause removes it. Keep this
        // pair balanced if either call moves to another lifecycle method.
        View view = super.onCreateView(context, container, savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(forYouUpdateAction);
        // The second action sends similar-artist updates to the same receiver.
        intentFilter.addAction("com.solrovia.playfi.iheart.similar_artist_update");

        updateReceiver = new ForYouUpdateReceiver(this);
        getBroadcastManager().registerReceiver(updateReceiver, intentFilter);

        return view;
    }

    @Override
    protected void saveInstanceState(Bundle pendingIntent, String taskAction) {
        // The pending id list is stored as a Serializable ArrayList, and restoreInstanceState
        // reads it back under the same key with an unchecked cast.
        pendingIntent.putSerializable("com.solrovia.playfi.iheartradio.pending_intent_key", pendingSimilarArtistIds);
        // Location is saved only when both values are non-empty, so a restore never sets one value
        // without the other.
        if (StringUtils.isNotEmpty(latitude) && StringUtils.isNotEmpty(longitude)) {
            pendingIntent.putString("LATITUDE", latitude);
            pendingIntent.putString("LONGITUDE", longitude);
        }
    }

    /**
     * Fills the row with a LiveStation built from the entry's band, call letters and four stream
     * URLs. It adds a small live-station image derived from the content id and uses the given name
     * as the title. The genre becomes the station description, and extraData, which getItems
     * passes as the entry's type, is stored on the LiveStationItem. The cast to int keeps only the
     * low 32 bits of the content id.
     */
    private ListItem buildLiveStationItem(ListItem item, ForYou liveLink, String name, String genre, String extraData) {
        long id = liveLink.getContentId();
        String band = liveLink.getBand();
        String callLetters = liveLink.getCallLetters();
        String secureRtmpStream = liveLink.getSecureRtmpStream();
        String shoutcastStream = liveLink.getShoutcastStream();
        String hlsStream = liveLink.getHlsStream();
        String plsStream = liveLink.getPlsStream();
        String stationImageUrl = ImageUtils.getScaledImageUrl(String.valueOf(id), ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize
                .SIZE_SMALL);

        LiveStation liveStation = new LiveStation();
        liveStation.setBand(band);
        liveStation.setId((int) id);
        liveStation.setName(name);
        liveStation.setDescription(genre);
        liveStation.setCallLetters(callLetters);
        liveStation.setSecureRtmpStream(secureRtmpStream);
        liveStation.setShoutcastStream(shoutcastStream);
        liveStation.setHlsStream(hlsStream);
        liveStation.setPlsStream(plsStream);

        item.setImageUrl(stationImageUrl);
        item.setTitle(name);
        item.setData(new LiveStationItem(id, name, stationImageUrl, extraData, liveStation));
        return item;
    }

    @Override
    public void releaseTasks() {
        // Clearing these fields is what lets the next click start a new task. The tasks themselves
        // are not cancelled here.
        if (artistStationTask != null){
            artistStationTask = null;
        }
        if (liveStationTask != null){
            liveStationTask = null;
        }
        if (talkStationTask != null){
            talkStationTask = null;
        }
    }

    @Override
    protected void restoreInstanceState(Bundle pendingIntent, String taskAction) {
        // The cast matches the ArrayList stored by saveInstanceState under the same key. If the
        // key is missing, the field becomes null.
        pendingSimilarArtistIds = (ArrayList<Long>) pendingIntent.getSerializable("com.solrovia.playfi.iheartradio.pending_intent_key");

        // Both keys are checked because saveInstanceState writes the pair only together.
        if (pendingIntent.containsKey("LATITUDE") && pendingIntent.containsKey("LONGITUDE")) {
            latitude = pendingIntent.getString("LATITUDE");
            longitude = pendingIntent.getString("LONGITUDE");
        }
    }

    /**
     * Converts each non-null entry into at most one row. Recently played entries become rows
     * according to the station type in their CustomRadioInfo, with a recently-played subtitle.
     * Other entries with a non-zero content id become rows according to their type and subtype
     * codes. An entry that is not recently played and has content id 0 produces no row.
     */
    @Override
    protected List<ListItem> getItems(Object resultData) {
        List<ListItem> dataItems = new ArrayList<>();
        if (resultData instanceof ForYouDataSet) {
            ForYouDataSet dataSet = (ForYouDataSet) resultData;
            if(dataSet.getForYous() != null) {
                // Read once per call, because both the recently played collection rows and the
                // filtering of curated DL entries depend on it.
                boolean isMyCollectionsEnabled = iHeartRadioManager.isCollectionsEnabled();
                for (ForYou forYou : dataSet.getForYous()) {
                    if (forYou != null) {
                        if (forYou.isRecentlyPlayed()) {
                            CustomRadioInfo customRadioInfo = forYou.getCustomRadioInfo();
                            String stationName = customRadioInfo.getName();
                            String subTitle = getString(R.string.IHeartRadio_Recently_Played);
                            ListItem item = null;
                            // Recently played stations with a null or empty name produce no row.
                            if (StringUtils.isNotEmpty(stationName)) {
                                String id = customRadioInfo.getId();
                                long lastPlayedTimestamp = customRadioInfo.getLastPlayedDate();
                                // Artist and track stations share one layout. The icon comes from
                                // the seed artist for artist stations and from the first content
                                // id for track stations, and it stays empty when a track station
                                // has no content.
                                if (customRadioInfo.getStationType().contentEquals(StationType.ARTIST.name()) || customRadioInfo.getStationType()
                                        .contentEquals(StationType.TRACK.name())) {
                                    item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                                    String[] tokens = stationName.split(" ");
                                    // The title gets the custom-station suffix string unless the
                                    // name has several words and its last word is exactly Radio.
                                    // So "Foo Radio" stays as it is, while "Foo" and a lone
                                    // "Radio" both get the suffix.
                                    if (tokens.length == 1 || !tokens[tokens.length - 1].contentEquals("Radio")) {
                                        item.setTitle(getString(R.string.IHeartRadio_Custom_Station_Suffix, stationName));
                                    } else {
                                        item.setTitle(stationName);
                                    }

                                    String stationIconUrl = "";
                                    if (customRadioInfo.getStationType().contentEquals(StationType.ARTIST.name())) {
                                        stationIconUrl = ImageUtils.getScaledImageUrl(String.valueOf(customRadioInfo.getSeedArtistId()), ImageUtils
                                                .ImageType.TYPE_ARTIST, ImageUtils.ImageSize.SIZE_SMALL);
                                    } else if (customRadioInfo.getContent() != null) {
                                        stationIconUrl = ImageUtils.getScaledImageUrl(String.valueOf(customRadioInfo.getContent()[0].getId()), ImageUtils
                                                .ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_SMALL);
                                    }
                                    item.setImageUrl(stationIconUrl);
                                    item.setMenuResId(getMenuResId());
                                    item.setData(new CustomStationItem(id, stationName, lastPlayedTimestamp, customRadioInfo.getSeedArtistId(),
                                            stationIconUrl, customRadioInfo.isFavorite(), true));

                                } else if (customRadioInfo.getStationType().contentEquals(StationType.MOOD.name())) {
                                    // Mood stations use the first content id as their seed.
                                    // Without content, the seed stays 0 and the image URL is built
                                    // from 0.
                                    long seedId = 0;
                                    if (customRadioInfo.getContent() != null) {
                                        seedId = customRadioInfo.getContent()[0].getId();
                                    }
                                    item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU);

                                    String stationIconUrl = ImageUtils.getScaledImageUrl(String.valueOf(seedId), ImageUtils.ImageType.TYPE_FEATURED_STATION, ImageUtils.ImageSize.SIZE_SMALL);
                                    String[] tokens = stationName.split(" ");
                                    if (tokens.length == 1 || !tokens[tokens.length - 1].contentEquals("Radio")) {
                                        item.setTitle(getString(R.string.IHeartRadio_Custom_Station_Suffix, stationName));
                                    } else {
                                        item.setTitle(stationName);
                                    }
                                    item.setImageUrl(stationIconUrl);
                                    item.setMenuResId(getMenuResId());
                                    item.setData(new FeaturedStation((int) seedId, customRadioInfo.getId(), stationName, stationIconUrl, StationType.MOOD.name(),customRadioInfo.getLastPlayedDate(), customRadioInfo.isFavorite(), true));

                                } else if (customRadioInfo.getStationType().contentEquals(StationType.LIVE.name())) {
                                    item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                                    item.setTitle(stationName);

                                    // The live station id arrives as a string. Long.valueOf below
                                    // throws NumberFormatException if it is not numeric.
                                    String stationIconUrl = ImageUtils.getScaledImageUrl(id, ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize
                                            .SIZE_SMALL);
                                    item.setImageUrl(stationIconUrl);
                                    item.setData(new LiveStationItem(Long.valueOf(id), stationName, stationIconUrl, lastPlayedTimestamp, true));
                                    item.setMenuResId(getMenuResId());
                                } else if (customRadioInfo.getStationType().contentEquals(StationType.TALKSHOW.name())) {
                                    // Talk shows also take their seed from the first content id,
                                    // defaulting to 0, and the CuratedStationItem narrows it to
                                    // int.
                                    long seedId = 0;
                                    if (customRadioInfo.getContent() != null) {
                                        seedId = customRadioInfo.getContent()[0].getId();
                                    }
                                    item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                                    item.setTitle(stationName);

                                    String stationIconUrl = ImageUtils.getScaledImageUrl(String.valueOf(seedId), ImageUtils.ImageType.TYPE_PODCASTS,
                                            ImageUtils.ImageSize.SIZE_SMALL);
                                    item.setImageUrl(stationIconUrl);
                                    item.setMenuResId(getMenuResId());
                                    item.setData(new CuratedStationItem(id, stationName, (int) seedId, stationIconUrl, lastPlayedTimestamp, true));
                                } else if(customRadioInfo.getStationType().contentEquals(StationType.COLLECTION.name()) && isMyCollectionsEnabled){
                                    ListItemLayout layout = ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON;
                                    item = new ListItem(layout);
                                    item.setTitle(stationName);
                                    if (customRadioInfo.getImageUrl() != null) {
                                        item.setImageUrl(customRadioInfo.getImageUrl());
                                    }
                                    item.setData(new CollectionItem(customRadioInfo.getPlaylistId(), customRadioInfo.getName(), customRadioInfo
                                            .getImageUrl(), "", Long.parseLong(customRadioInfo.getOwnerId()), lastPlayedTimestamp, true));
                                }
                                // Station types that match none of the branches above leave item
                                // null, so no row is added for them.
                                if (item != null) {
                                    item.setSubtitle(subTitle);
                                    dataItems.add(item);
                                }
                            }

                        } else if (forYou.getContentId() != 0) {
                            // The label wins over the name, and each is used only when it has
                            // non-blank text. The same order, sub-label before description, picks
                            // the subtitle below. When neither text exists, the string stays
                            // empty.
                            String name = "";
                            if (forYou.getLabel() != null && !forYou.getLabel().trim().contentEquals("")) {
                                name = forYou.getLabel();
                            } else if (forYou.getName() != null && !forYou.getName().trim().contentEquals("")) {
                                name = forYou.getName();
                            }

                            String genre = "";
                            if (forYou.getSubLabel() != null && !forYou.getSubLabel().trim().contentEquals("")) {
                                genre = forYou.getSubLabel();
                            } else if (forYou.getDescription() != null && !forYou.getDescription().trim().contentEquals("")) {
                                genre = forYou.getDescription();
                            }
                            String subType = forYou.getSubType();
                            String type = forYou.getType();

                            // Two kinds of entry are dropped before any row is made: DL entries
                            // with subtype CURATED while collections are disabled, and every CR
                            // entry with subtype FAVORITES. Types are matched exactly and subtypes
                            // ignoring case.
                            if ((!(type.contentEquals("DL") && subType.equalsIgnoreCase("CURATED") && !isMyCollectionsEnabled)) && !(type
                                    .contentEquals("CR") && subType.equalsIgnoreCase("FAVORITES"))) {
                                ListItem item;

                                // Curated DL rows open a playlist and get no context menu; every
                                // other row gets the shared menu.
                                if (type.contentEquals("DL") && subType.equalsIgnoreCase("CURATED")) {
                                     ListItemLayout layout = ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON;
                                     item = new ListItem(layout);
                                }
                                else{
                                    item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                                    item.setMenuResId(getMenuResId());
                                }
                                item.setSubtitle(genre);

                                // Rows whose type and subtype match no builder below are still
                                // added, with no data set here; only the final else clears the
                                // data explicitly. onListItemClick ignores a row whose data is
                                // null.
                                if (type.contentEquals("LRRM") || type.contentEquals("LR")) {
                                    if (subType.equalsIgnoreCase("LIVE")) {
                                        buildLiveStationItem(item, forYou, name, genre, type);
                                    }
                                } else if (type.contentEquals("LN") || type.contentEquals("LRRL")) {
                                    buildLiveStationItem(item, forYou, name, genre, type);
                                } else if (type.contentEquals("CR") || type.contentEquals("CRRL")) {
                                    if (subType.equalsIgnoreCase("ARTIST") || subType.equalsIgnoreCase("TRACK")) {
                                        buildContentItem(item, forYou, name, type, subType);
                                    }

                                } else if (type.contentEquals("DL")) {
                                    if (subType.equalsIgnoreCase("LIVE")) {
                                        buildLiveStationItem(item, forYou, name, genre, type);
                                    } else if(subType.equalsIgnoreCase("CURATED")) {
                                        buildPlaylistItem(item, forYou, name);
                                    } else if (!subType.equalsIgnoreCase("LINK") && (subType.equalsIgnoreCase("ARTIST")
                                            || subType.equalsIgnoreCase("TRACK") || subType.equalsIgnoreCase("P4"))) {
                                        buildContentItem(item, forYou, name, type, subType);
                                    }
                                } else {
                                    item.setData(null);
                                }
                                dataItems.add(item);
                            }
                        }
                    }
                }
            }

        }
        return dataItems;
    }

    /**
     * Sets artist, track or featured-station (P4) data on the row, with a matching small image.
     * Featured rows keep the plain name. Artist and track rows get the suffixed title and a
     * subtitle of similar artist names. Any other subtype returns the row untouched, and the
     * subtype comparison here is case-sensitive.
     */
    private ListItem buildContentItem(ListItem item, ForYou forYou, String name, String type, String subType) {
        long id = forYou.getContentId();
        if (!subType.contentEquals("ARTIST") && !subType.contentEquals("TRACK") && !subType.contentEquals("P4")) {
            return item;
        }

        String stationIconUrl = "";
        if (subType.contentEquals("ARTIST")) {
            stationIconUrl = ImageUtils.getScaledImageUrl(String.valueOf(id), ImageUtils.ImageType.TYPE_ARTIST, ImageUtils.ImageSize.SIZE_SMALL);
            item.setData(new ArtistItem((int) id, name, stationIconUrl));
        } else if (subType.contentEquals("TRACK")) {
            stationIconUrl = ImageUtils.getScaledImageUrl(String.valueOf(id), ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_SMALL);
            item.setData(new TrackItem((int) id, name, stationIconUrl, ""));
        } else if (subType.contentEquals("P4")) {
            stationIconUrl = ImageUtils.getScaledImageUrl(String.valueOf(id), ImageUtils.ImageType.TYPE_FEATURED_STATION, ImageUtils
                    .ImageSize.SIZE_SMALL);
            // The featured id is also stored as a string, and onListItemClick parses it back with
            // Integer.valueOf.
            item.setData(new FeaturedStation((int) id, String.valueOf(id), name, stationIconUrl, type, -1, false));
        }

        item.setImageUrl(stationIconUrl);
        if(subType.contentEquals("P4")) {
            item.setTitle(name);
            return item;
        }
        item.setTitle(getString(R.string.IHeartRadio_Custom_Station_Suffix, name));

        // When the entry has no similar-artist names yet, its id is queued once. If the queue was
        // empty, the id is its only entry, so it is removed again at once and its
        // SimilarArtistsTask starts. An id added while other ids remain queued just waits. Until
        // then, the single space serves as the subtitle.
        String subTitle = forYou.getSimilarArtistsName();
        if (subTitle == null) {
            if (!pendingSimilarArtistIds.contains(id)) {
                pendingSimilarArtistIds.add(id);
                item.setSubtitle(" ");
                if (pendingSimilarArtistIds.size() == 1) {
                    new SimilarArtistsTask(getBroadcastManager(), pendingSimilarArtistIds.remove(0)).execute();
                }
            }
        } else {
            item.setSubtitle(forYou.getSimilarArtistsName());
        }
        return item;
    }

    /**
     * Fills a curated DL row with a CollectionItem built from the entry's playlist id, reporting
     * key, owner id and image path, and passes -1 as the last-played value. The same image path
     * becomes the row image.
     */
    private ListItem buildPlaylistItem(ListItem item, ForYou forYou, String name) {
        String id = forYou.getPlaylistId();
        String reportingKey = forYou.getReportingKey();
        long ownerId = forYou.getOwnerId();
        String imageUrl = forYou.getImagePath();
        item.setImageUrl(imageUrl);
        item.setTitle(name);
        item.setData(new CollectionItem(id, name, imageUrl, reportingKey, ownerId, -1));
        return item;
    }

    /**
     * Dispatches on the row's data type. For station rows, if the current zone already plays or
     * has paused the same station, a now-playing broadcast is sent instead of restarting it.
     * Otherwise a start task is created, but only while no task of that kind is held. Collection
     * rows always open playlist details by broadcast, and rows with null data do nothing.
     */
    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        if (item.getData() != null) {
            if (item.getData() instanceof LiveStationItem) {
                LiveStationItem liveStationItem = (LiveStationItem) item.getData();
                if ((playbackStatus.isPaused(deviceManager.getCurrentDevice()) || playbackStatus.isPlaying(deviceManager.getCurrentDevice()))
                        && playbackStatus.getPlaybackSource(deviceManager.getCurrentDevice()) == PlaybackSource.IHEARTRADIO_LIVE_RADIO
                        && iHeartRadioManager.getLiveStation() != null
                        && Integer.valueOf(liveStationItem.getId()) == iHeartRadioManager.getLiveStation().getId()) {
                    sendLiveRadioNowPlaying();
                    return;
                }
                // While a live task is held, taps on live rows do nothing until releaseTasks
                // clears it.
                if (liveStationTask == null) {
                    // Recently played entries only carry the id, so the station is looked up
                    LiveStation liveStation = liveStationItem.isRecentlyPlayed()
                            ? iHeartRadioManager.findLiveStation(String.valueOf(liveStationItem.getId()))
                            : liveStationItem.getLiveStation();
                    liveStationTask = new LiveStationAddTask(liveStation, getBroadcastManager(), this,
                            LiveStationAddTask.AddMode.ADD, getActivity().getApplicationContext());
                    liveStationTask.execute();
                }
            } else if (item.getData() instanceof ArtistItem) {
                // Artist rows start a custom artist station that opens in playlist-details mode,
                // and the play is reported as coming from the For You list.
                StationBase seedItem = (ArtistItem) item.getData();
                if ((playbackStatus.isPaused(deviceManager.getCurrentDevice()) || playbackStatus.isPlaying(deviceManager.getCurrentDevice()))
                        && playbackStatus.getPlaybackSource(deviceManager.getCurrentDevice()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO
                        && iHeartRadioManager.getCustomRadio() != null
                        && iHeartRadioManager.getCustomRadio().getSeedArtistId() == seedItem.getId()) {
                    sendCustomRadioNowPlaying();
                    return;
                }
                if (artistStationTask == null) {
                    artistStationTask = new ArtistStationTask(getBroadcastManager(), this, ArtistStationTask.AddMode.ADD,
                            seedItem.getId(), CustomStationBasedOn.CUSTOM_ARTIST, StartMode.PLAYLISTDETAILS,
                            PlayedFrom.PLAYED_FROM_CR_FOR_YOU.getValue());
                    artistStationTask.execute();
                }
            } else if (item.getData() instanceof TrackItem) {
                StationBase seedItem = (TrackItem) item.getData();
                if ((playbackStatus.isPaused(deviceManager.getCurrentDevice()) || playbackStatus.isPlaying(deviceManager.getCurrentDevice()))
                        && playbackStatus.getPlaybackSource(deviceManager.getCurrentDevice()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO
                        && iHeartRadioManager.getCustomRadio() != null
                        && iHeartRadioManager.getCustomRadio().getTrackSeed() == seedItem.getId()) {
                    sendCustomRadioNowPlaying();
                    return;
                }
                CustomRadio radio = new CustomRadio();
                radio.setRadioStationName(seedItem.getName());
                radio.setTrackSeed(seedItem.getId());
                if (artistStationTask == null) {
                    // Track rows seed the custom station with the track and start in SONG2START
                    // mode. They share artistStationTask with the artist, featured and custom
                    // station rows, so one pending start blocks all four kinds.
                    artistStationTask = new ArtistStationTask(getBroadcastManager(), this, ArtistStationTask.AddMode.ADD,
                            seedItem.getId(), CustomStationBasedOn.CUSTOM_TRACK, StartMode.SONG2START,
                            PlayedFrom.PLAYED_FROM_CR_FOR_YOU.getValue());
                    artistStationTask.execute();
                }
            } else if (item.getData() instanceof FeaturedStation) {
                FeaturedStation featuredStation = (FeaturedStation) item.getData();
                // Any custom radio that is playing or paused counts here, whatever its seed, so a
                // tap on a featured row then only opens the now-playing screen.
                if ((playbackStatus.isPaused(deviceManager.getCurrentDevice()) || playbackStatus.isPlaying(deviceManager.getCurrentDevice()))
                        && playbackStatus.getPlaybackSource(deviceManager.getCurrentDevice()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO
                        && iHeartRadioManager.getCustomRadio() != null) {
                    sendCustomRadioNowPlaying();
                    return;
                }
                CustomRadio radio = new CustomRadio();
                radio.setFeaturedStationId(Integer.valueOf(featuredStation.getId()));
                radio.setRadioStationName(featuredStation.getName());
                radio.setStationType(featuredStation.getStationType());
                if (artistStationTask == null) {
                    // The featured id is stored as a string and parsed here. A non-numeric id
                    // throws NumberFormatException before any task is created.
                    artistStationTask = new ArtistStationTask(getBroadcastManager(), this, ArtistStationTask.AddMode.ADD,
                            Integer.valueOf(featuredStation.getId()), CustomStationBasedOn.CUSTOM_LIVE, StartMode.PLAYLISTDETAILS,
                            PlayedFrom.PLAYED_FROM_CR_FOR_YOU.getValue());
                    artistStationTask.execute();
                }
            } else if (item.getData() instanceof CollectionItem) {
                CollectionItem collectionItem = (CollectionItem) item.getData();
                // Builds a CuratedPlaylists carrying the playlist id, name and owner, and sends it
                // together with the image URL to the playlist details screen by broadcast. No task
                // guard applies, so every tap sends one broadcast.
                Playlists playlists = new CuratedPlaylists();
                playlists.setId(collectionItem.getId());
                playlists.setName(collectionItem.getName());
                playlists.setUserId(String.valueOf(collectionItem.getOwnerId()));
                Intent playlistDetails = new Intent("com.solrovia.playfi.iheartradio.my_playlist_details_fragment");
                playlistDetails.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_image_url", collectionItem.getImageUrl());
                playlistDetails.putExtra("com.solrovia.playfi.iheartradio.extra.curated_playlist_object", playlists);
                getBroadcastManager().sendBroadcast(playlistDetails);
            } else if (item.getData() instanceof CustomStationItem) {
                CustomStationItem customStationItem = (CustomStationItem) item.getData();
                if ((playbackStatus.isPaused(deviceManager.getCurrentDevice()) || playbackStatus.isPlaying(deviceManager.getCurrentDevice()))
                        && playbackStatus.getPlaybackSource(deviceManager.getCurrentDevice()) == PlaybackSource.IHEARTRADIO_CUSTOM_RADIO
                        && iHeartRadioManager.getCustomRadio() != null
                        && iHeartRadioManager.getCustomRadio().getSeedArtistId() == customStationItem.getStationId()) {
                    sendCustomRadioNowPlaying();
                    return;
                }
                if (artistStationTask == null) {
                    // Recently played custom stations report their play source as favorite or
                    // recent, depending on the row's favorite flag.
                    artistStationTask = new ArtistStationTask(getBroadcastManager(), this, ArtistStationTask.AddMode.ADD,
                            customStationItem.getStationId(), CustomStationBasedOn.CUSTOM_ARTIST, StartMode.PLAYLISTDETAILS,
                            customStationItem.isFavorite() ? PlayedFrom.PLAYED_FROM_CR_MY_STATION_FAV.getValue()
                                    : PlayedFrom.PLAYED_FROM_CR_MY_STATION_RECENT.getValue());
                    artistStationTask.execute();
                }
            } else if (item.getData() instanceof CuratedStationItem) {
                CuratedStationItem curatedStationItem = (CuratedStationItem) item.getData();
                // Talk rows compare the current talk station id with the row's station id as
                // strings.
                if ((playbackStatus.isPaused(deviceManager.getCurrentDevice()) || playbackStatus.isPlaying(deviceManager.getCurrentDevice()))
                        && playbackStatus.getPlaybackSource(deviceManager.getCurrentDevice()) == PlaybackSource.IHEARTRADIO_CUSTOM_TALK
                        && iHeartRadioManager.getTalkStation() != null
                        && iHeartRadioManager.getTalkStation().getTalkStationId().contentEquals(curatedStationItem.getStationId())) {
                    sendCustomTalkNowPlaying();
                    return;
                }
                if (talkStationTask == null) {
                    // The talk station is seeded with the row's curated show id and named after
                    // the row before the add task starts.
                    TalkStation talkStation = new TalkStation();
                    talkStation.setSeedShow(curatedStationItem.getCuratedId());
                    talkStation.setName(curatedStationItem.getName());
                    talkStationTask = new AddStationTask(talkStation, 0, getBroadcastManager(), this,
                            AddStationTask.AddMode.ADD);
                    talkStationTask.execute();
                }
            }
        }
    }

    /**
     * Loads one page in the background, with the location fixed when the task is built. On
     * success, result holds the page with any recently played entries mixed in. On an
     * IHeartRadioException, result stays as it was and only the error code is reported.
     */
    private class ForYouLoadTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode> {
        private ForYouDataSet result;
        private int count;
        private int offset;
        private String latitude;
        private String longitude;

        public ForYouLoadTask(int count, int offset, String latitude, String longitude){
            this.count = count;
            this.offset = offset;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... params) {
            IHeartRadioErrorCode errorCode = IHeartRadioErrorCode.SUCCESS;


            try {
                // Campaign and sort-order enums are sent as ordinals, so the declaration order of
                // those enums is part of the request.
                result = iHeartRadioManager.getForYouDataSet(offset, count, CampaignId.FORYOU_COLLECTIONS.ordinal()
                        , latitude, longitude, iHeartRadioManager.getUserId());

                // Only the first page gets recently played entries: up to three, requested sorted
                // by last-played time. They are skipped when either response is missing its list.
                if(offset == 0) {
                    RecentPlayListInfo info;
                    info = iHeartRadioManager.getRecentPlayList(0, 3, StationSortOrder
                            .RECENTLY_PLAYED_STATIONS_LAST_PLAYED.ordinal(), CampaignId.PLAYLIST_COLLECTIONS.ordinal());
                    if (info != null && info.getHits() != null && result != null && result.getForYous() != null) {
                        CustomRadioInfo[] recentlyPlayedList = info.getHits();
                        ForYou[] origList = result.getForYous();
                        int position = 0;

                        for(int i = 0; i < recentlyPlayedList.length; i++){
                            CustomRadioInfo customRadioInfo = recentlyPlayedList[i];
                            ForYou fy = new ForYou();
                            fy.setName(customRadioInfo.getName());
                            fy.setIsRecentlyPlayed(true);
                            fy.setCustomRadioInfo(customRadioInfo);
                            // Target positions are indices in the list that already holds the
                            // earlier insertions. Example: with a page of 20, the first recent
                            // entry goes to index 0, the second to index 4 (after three page
                            // entries), and the third to index 7, giving 23 entries.
                            switch(i){
                                case 0: position = 0; break;
                                case 1: position = 4; break;
                                case 2: position = 7; break;
                            }
                            // An index past the end stops further insertions, while an index equal
                            // to the length appends. Example: a page of 3 becomes 4 after the
                            // first insert, and the second entry goes to index 4 and is appended.
                            // The third, at index 7, is not below 5 + 1, so the loop stops.
                            if(position >= origList.length + 1){
                                break;
                            }
                            origList = insertForYou(origList, fy, position);
                        }
                        result.setForYou(origList);
                    }
                }

            } catch (IHeartRadioException e){
                errorCode = e.getIHeartRadioErrorEnum();
            }

            return errorCode;
        }

        /**
         * Returns a new array one element longer, with toInsert at position. Entries before
         * position are copied unchanged and the rest move one place right. Position must lie
         * between 0 and the array length; the length itself appends.
         */
        private ForYou[] insertForYou(ForYou[] origList, ForYou toInsert, int position){
            ForYou[] newList = new ForYou[origList.length + 1];
            System.arraycopy(origList, 0, newList, 0, position);
            for(int j = origList.length - 1; j > position - 1; j--){
                newList[j+1] = origList[j];
            }
            newList[position] = toInsert;
            return newList;
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode errorCode) {
            // On success, the page goes out under the ResultSet extra that mergeResults reads, and
            // the NoMoreData flag tells the base list whether to stop paging.
            if(errorCode == IHeartRadioErrorCode.SUCCESS) {
                Intent genreBroadcast = new Intent();
                genreBroadcast.setAction(getSuccessAction());
                genreBroadcast.putExtra("ResultSet", result);
                int size = 0;
                if(result.getForYous() != null) {
                    size = result.getForYous().length;
                }
                // The three recently played entries are not part of the page
                size = size - 3;
                // Paging continues only when exactly 20 entries remain after the subtraction.
                // Example: a first page of 20 plus three recent entries gives 23, then 20, so
                // noMoreData is false.
                boolean noMoreData = 20 != size;
                genreBroadcast.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(genreBroadcast);
            }
            else {
                // Failures carry the error code under its own extra key, on the action returned by
                // getFailureAction.
                Intent genreFailure = new Intent();
                genreFailure.setAction(getFailureAction());
                genreFailure.putExtra("com.solrovia.playfi.iheartradio.error_code", errorCode);
                getBroadcastManager().sendBroadcast(genreFailure);
            }
        }
    }

    /**
     * Page size used by the base list. It must stay in step with the 20 that onPostExecute
     * compares against.
     */
    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.for_you_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.for_you_success";
    }

    @Override
    protected boolean isNotForMeAllowed() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return "IHeartRadioForYouFragment";
    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onHidden() {

    }

    @Override
    protected PagedListListener getAddToPlaylistListener() {
        return ForYouFragment.this;
    }

}
