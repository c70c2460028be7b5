package com.solrovia.playfi.sdk.iheartradio;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.controller.RepeatMode;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.ErrorListener;
import com.solrovia.playfi.sdk.player.IHeartRadioHandler;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.PlayerStateListener;

/**
 * The public face of the iHeartRadio client: sign-in, browsing, search and playback of live
 * stations, custom radio, talk and playlists. Every call goes to the one
 * {@link IHeartRadioPlayback}; the player reaches the service through this handler.
 */
public class IHeartRadioManager2 implements IHeartRadioHandler {

    private static final IHeartRadioManager2 INSTANCE = new IHeartRadioManager2();

    private final IHeartRadioPlayback playback = IHeartRadioPlayback.getInstance();

    private String deviceId;

    public static IHeartRadioManager2 getInstance() {
        return INSTANCE;
    }

    //region Session

    /**
     * Starts the client for the app: the device id and the client's name and key go with its calls.
     */
    public void init(Context context, String deviceId, String appName, String clientKey) {
        this.deviceId = deviceId;
        playback.initialize(context != null ? context.getApplicationContext() : null, clientKey, appName, deviceId);
    }

    /** Starts the client as {@link #init} does and registers the device with the service. */
    public void registerDevice(Context context, String deviceId, String appName, String clientKey) {
        init(context, deviceId, appName, clientKey);
        playback.registerClient(appName, clientKey, deviceId);
    }

    public boolean isRegistered() {
        return deviceId != null;
    }

    /**
     * Signs in; the user and password are kept for the next start.
     *
     * @throws IHeartRadioException when the service refuses them.
     */
    public Login login(String username, String password) throws IHeartRadioException {
        Login login = playback.loginLiveRadio(username, password);
        if (login.getErrors() != null) {
            throw new IHeartRadioException(IHeartRadioErrorCode.fromCode(login.getErrors()[0].getHttpCode()),
                    login.getErrors()[0].getDescription(), login.getErrors());
        }
        PreferenceStore preferences = PreferenceStore.getInstance(playback.getAppContext());
        preferences.putString("iheartradio_username", username);
        preferences.putString("iheartradio_password", password);
        return login;
    }

    /** Signs in with the device's id, signed with a time stamp. */
    public Login loginWithDevice(String deviceId, String timestamp, String signature, boolean refresh) throws IHeartRadioException {
        Login login = playback.loginThirdParty(deviceId, timestamp, signature, refresh);
        if (login == null || login.getErrors() != null) {
            throw new IHeartRadioException(IHeartRadioErrorCode.UNKNOWN_ERROR, "device sign-in refused",
                    login != null ? login.getErrors() : null);
        }
        return login;
    }

    public boolean isLoggedIn() {
        return playback.isSignedIn();
    }

    public boolean usesDeviceLogin() {
        return playback.hasDeviceExternalId();
    }

    /** @return the signed-in user, else the user kept from the last sign-in, else "". */
    public String getUsername() {
        return playback.getAppContext() == null ? "" : playback.getUserName();
    }

    public String getUserId() {
        return playback.userId;
    }

    /** @return the password kept for the user, or null for another user. */
    public String getStoredCredential(String username) {
        return playback.getPasswordFor(username);
    }

    /** Signs out and forgets the kept user and password. */
    public void logout() {
        Context context = playback.getAppContext();
        playback.clearSession();
        if (context != null) {
            PreferenceStore preferences = PreferenceStore.getInstance(context);
            preferences.remove("iheartradio_username");
            preferences.remove("iheartradio_password");
        }
    }

    public UserSubscriptionInfo getSubscriptionInfo() throws IHeartRadioException {
        return playback.getSubscriptionInfo() != null ? playback.getSubscriptionInfo() : playback.fetchSubscriptionInfo();
    }

    /** An activation code to sign this device in from another one. */
    public CodeDataSet requestCode(String deviceId) throws IHeartRadioException {
        return playback.getCodeDataSet(deviceId);
    }

    public DeviceProfile getStatus(String deviceId, String code) throws IHeartRadioException {
        return playback.getDeviceProfileFor(code, deviceId);
    }

    /** Forgets this device's registration with the service. */
    public void removeDevice(String deviceExternalId) throws IHeartRadioException {
        deviceId = null;
    }

    public String getActivationHost() {
        return playback.getDomain();
    }

    //endregion

    //region Live radio

    public GenreDataSet getGenres(Context context, boolean refresh) throws IHeartRadioException {
        return playback.getGenres();
    }

    public StateDataSet getStates(Context context) throws IHeartRadioException {
        return playback.getStates();
    }

    public CitiesDataSet getCities(Context context) throws IHeartRadioException {
        return playback.getCities();
    }

    /** The cities (markets) of a state. */
    public CitiesDataSet getCitiesForState(int stateId) {
        MarketDataSet[] markets = playback.getMarkets(0, 100, String.valueOf(stateId), "", "", "", "", "", false, "");
        CitiesDataSet set = new CitiesDataSet();
        set.cities = new City[markets.length];
        for (int i = 0; i < markets.length; i++) {
            set.cities[i] = new City();
            set.cities[i].cityId = markets[i].getMarketId();
            set.cities[i].name = markets[i].getName();
            set.cities[i].stateId = stateId;
        }
        return set;
    }

    /** The live stations of a city (market), else of a genre. */
    public LiveStationDataSet getLiveStations(Context context, String cityId, int genreId) throws IHeartRadioException {
        long owner = cityId != null && !cityId.isEmpty() ? Long.parseLong(cityId) : genreId;
        return playback.getLiveStationsByOwner(0, 100, owner);
    }

    /**
     * A page of the live stations near the user: those of the market given, else all.
     */
    public LiveStationDataSet findLiveStations(int pageSize, int offset, String countryCode, String marketId, String city,
                                               String zipCode, String state, String latitude, String longitude,
                                               boolean useLocation, String extra) throws IHeartRadioException {
        if (marketId != null && !marketId.isEmpty()) {
            return playback.getLiveStationsByOwner(offset, pageSize, Long.parseLong(marketId));
        }
        return playback.getLiveStationDataSet(offset / Math.max(1, pageSize), pageSize, "", "", "", "", countryCode, "", "", false, "");
    }

    public String getCountryCode() {
        return playback.getCountryCode();
    }

    public String getDefaultMarketId() {
        return playback.getLiveMarketId();
    }

    public String getZipCode() {
        return playback.getZipCode();
    }

    /** @return the live station with the id, or null when the service knows none. */
    public LiveStation getLiveStation(String stationId) {
        LiveRadioDataSet set = playback.getLiveRadioByStation(Integer.parseInt(stationId), null);
        return set.getLiveRadioStations() != null && set.getLiveRadioStations().length > 0 ? set.getLiveRadioStations()[0] : null;
    }

    public LiveStation findLiveStation(String stationId) {
        return getLiveStation(stationId);
    }

    /** @return the live station that plays now, or null. */
    public LiveStation getLiveStation() {
        return playback.getCurrentLiveStation();
    }

    public LiveStation getCurrentLiveStation() {
        return playback.getCurrentLiveStation();
    }

    public LiveRadioDataSet getLiveRadioDataSet(int stationId, String stationName) throws IHeartRadioException {
        return playback.getLiveRadioByStation(stationId, stationName);
    }

    public LiveRadioDataSet getLiveRadio(String stationId) throws IHeartRadioException {
        return playback.getLiveRadioByStation(Integer.parseInt(stationId), null);
    }

    public LiveRadioDataSet searchLiveRadio(int stationId, String stationName) throws IHeartRadioException {
        return playback.searchLiveRadio(stationName, String.valueOf(stationId));
    }

    /** Plays a live station on the zone. */
    public PlayerError playLiveStation(LiveStation station, Zone zone) throws IHeartRadioException {
        setCurrentZone(zone);
        return playback.playLiveStation(station, zone);
    }

    //endregion

    //region Search

    /**
     * Searches the catalogue; the flags choose the kinds of result.
     */
    public SearchSuperSet search(String keyword, String playlistFlags, String artistFlags, String showFlags, int limit,
                                 boolean markets, boolean tracks, boolean stations, boolean genres, boolean episodes,
                                 boolean liveStations, boolean sortAlpha, boolean playlists, boolean albums,
                                 boolean artists, boolean allStations) throws IHeartRadioException {
        return playback.search(keyword, playlistFlags, artistFlags, showFlags, limit, markets, tracks, stations, genres,
                episodes, liveStations, sortAlpha, playlists, albums, artists, allStations);
    }

    /** Whether the search looks up artists too (kept in the settings, on by default). */
    public boolean getSearchSetting() {
        Context context = playback.getAppContext();
        return context == null || Boolean.parseBoolean(PreferenceStore.getInstance(context).getString("iheartradio_search_artists", "true"));
    }

    //endregion

    //region Playlists and presets

    /**
     * The items of a station or playlist to play, with their stream URLs.
     */
    public StreamingUrlInfo getStreamingUrlInfo(String seedId, int stationType, int playedFrom, int playerTypeFlags,
                                                int[] itemIds, int startPosition, int startMode) throws IHeartRadioException {
        return playback.getStreamingUrl(seedId, stationType, playedFrom, playerTypeFlags, itemIds, startPosition, startMode);
    }

    /** @return the owner's id as a preset keeps it. */
    public String resolveOwner(long ownerId) {
        return String.valueOf(ownerId);
    }

    public RepeatMode getRepeatMode() {
        return playback.getRepeatMode();
    }

    public boolean getShuffleMode() {
        return playback.isShuffle();
    }

    public int getTalkIndex() {
        return playback.getTalkIndex();
    }

    public int getPlaylistIndex() {
        return playback.getPlaylistIndex();
    }

    //endregion

    //region Custom radio, talk and playlists

    /** The custom radio station seeded by an artist (or a track, as basedOn tells). */
    public CustomRadioInfo getCustomRadioInfo(int seedId, int basedOn, boolean displayAll) throws IHeartRadioException {
        return playback.getCustomRadioInfo(seedId, basedOn, displayAll);
    }

    public PlayerError playCustomRadio(CustomRadioInfo radio, int actionSource, Zone zone) throws IHeartRadioException {
        setCurrentZone(zone);
        return playback.playCustomRadio(radio, actionSource, zone);
    }

    /** The talk station of a show (podcast), among the service's talk stations. */
    public TalkStationDataSet getTalkStationDataSet(int showId, boolean filter) throws IHeartRadioException {
        TalkStationDataSet all = playback.getTalkStations(0, filter);
        TalkStationDataSet set = new TalkStationDataSet();
        java.util.List<TalkStation> found = new java.util.ArrayList<>();
        for (TalkStation station : all.getTalkStations()) {
            if (station.getSeedShow() == showId) {
                found.add(station);
            }
        }
        set.talkStations = found.toArray(new TalkStation[0]);
        return set;
    }

    public PlayerError playTalkStation(TalkStation station, int episodeIndex, Zone zone) throws IHeartRadioException {
        setCurrentZone(zone);
        return playback.playTalkStation(station, episodeIndex, zone);
    }

    /** Plays the items of a playlist from the position given, shuffled when shuffle is on. */
    public PlayerError playTracks(StreamingUrlInfo playlist, int position, boolean autoPlay, Zone zone) throws IHeartRadioException {
        setCurrentZone(zone);
        return playback.playPlaylist(playlist, position, autoPlay && playback.isShuffle(), zone);
    }

    public TalkStation getTalkStation() {
        return playback.getCurrentTalkStation();
    }

    public CategoryDataSet getCategoryDataSet() throws IHeartRadioException {
        return playback.getCategories();
    }

    public PodcastDataSet getPodcastsByCategory(int categoryId) throws IHeartRadioException {
        return playback.getPodcastDataSet(categoryId);
    }

    public EpisodeDataSet getPodcastEpisodes(int podcastId, int count, String next) throws IHeartRadioException {
        return playback.getEpisodes(podcastId, count, next);
    }

    //endregion

    //region Favourites

    /** Whether the station is among the user's favourites (as this client knows them). */
    public boolean isFavorite(String stationId) throws IHeartRadioException {
        return playback.isFavorite(stationId);
    }

    /** Adds the station to the favourites, or removes it when it is one. */
    public boolean updateFavorite(String stationId, String stationName, FavoriteType type) throws IHeartRadioException {
        return playback.toggleFavorite(stationId, stationName, type);
    }

    /** Whether the service lists the station among the user's stations. */
    public boolean isForYou(String stationId) throws IHeartRadioException {
        return playback.isStationInList(stationId, null);
    }

    public boolean addForYou(String stationId, String stationType) throws IHeartRadioException {
        return playback.addFavorite(stationId);
    }

    /** Takes the station off the user's stations. */
    public boolean removeStation(String stationId) {
        return playback.deleteStation(stationId);
    }

    public String getTitle(int stationId) throws IHeartRadioException {
        return playback.getLiveStationName(stationId);
    }

    /** The custom radio stations of an artist (else those whose name matches). */
    public CustomRadioDataSet searchCustomRadio(int artistId, int trackId, int featuredId, String name) throws IHeartRadioException {
        return artistId > 0 ? playback.getCustomRadioDataSet(String.valueOf(artistId)) : playback.getCustomRadioDataSetByName(name);
    }

    public TalkStationDataSet searchTalkStations(int showId, boolean filter) throws IHeartRadioException {
        return getTalkStationDataSet(showId, filter);
    }

    public CustomRadioDataSet getCustomRadio(String stationId) throws IHeartRadioException {
        return playback.getCustomRadioDataSet(stationId);
    }

    public CustomRadioDataSet getCustomTalk(String stationId) throws IHeartRadioException {
        return playback.getCustomRadioDataSetForOwner(stationId, 0);
    }

    public TalkStation getCurrentCustomTalk() {
        return playback.getCurrentTalkStation();
    }

    /** The talk station that plays now, or null. */
    public TalkStation getCustomTalk() {
        return playback.getCurrentTalkStation();
    }

    /** The custom station that played was deleted: the zone stops playing it. */
    public void clearCustomStation() {
        Zone zone = playback.getZone();
        if (zone != null) {
            PlayerManager.getInstance().stopPlayback(zone);
        }
        stop();
    }

    public CuratedPlaylists createPlaylist(String name, int[] trackIds) throws IHeartRadioException {
        return playback.getDataClient().createPlaylist(name, trackIds);
    }

    public CuratedPlaylists addTracksToPlaylist(String playlistId, int[] trackIds) throws IHeartRadioException {
        return playback.getDataClient().addToPlaylist(playlistId, trackIds);
    }

    /** Takes the tracks off one of the user's playlists. */
    public boolean removeTrackFromPlaylist(String playlistId, String[] trackIds) throws IHeartRadioException {
        return playback.getDataClient().removeFromPlaylist(playlistId, trackIds);
    }

    //endregion

    //region Now playing

    /** The zone that the service plays on: the player asks this handler about it. */
    public void setCurrentZone(Zone zone) {
        if (zone != null) {
            playback.currentZone = zone;
            playback.notifyZoneChanged(zone);
        }
    }

    public CustomRadioInfo getCustomRadio() {
        return playback.getCustomRadio();
    }

    public CustomRadioInfo getCurrentCustomRadio() {
        return playback.getCustomRadio();
    }

    public CustomRadioInfo getCurrentCustomStation() {
        return playback.getCustomRadio();
    }

    public TalkStation getCurrentTalkStation() {
        return playback.getCurrentTalkStation();
    }

    public Episode getCurrentEpisode() {
        return playback.getCurrentEpisode();
    }

    /** The track that plays now on a custom station or a playlist, or null. */
    public Track getCurrentTrack() {
        return playback.getCurrentTrack();
    }

    //endregion

    //region More

    /** The show of the talk station that plays, or null. */
    public Podcast getCurrentTalkShow() {
        TalkStation station = playback.getCurrentTalkStation();
        if (station == null) {
            return null;
        }
        Podcast podcast = new Podcast();
        podcast.podcastId = station.getSeedShow();
        podcast.title = station.getName();
        return podcast;
    }

    /** The tracks the user voted up and down on the talk station. */
    public void updateThumbs(long[] thumbsUp, long[] thumbsDown) {
        playback.addLongIds(thumbsUp, thumbsDown);
    }

    /** Playlists play only for a subscription that holds them; a free account doesn't. */
    public boolean isPlaybackDisabled() {
        return !playback.hasRequiredEntitlements();
    }

    public boolean isCollectionsEnabled() {
        return playback.hasRequiredEntitlements();
    }

    public UserCollectionInfo getUserCollection(int page, int pageSize, String filter, boolean includeTracks, String extra)
            throws IHeartRadioException {
        return playback.getUserCollection(page * pageSize, pageSize, filter, includeTracks, extra);
    }

    public CuratedPlaylists getCuratedPlaylist(long ownerId, String playlistId) throws IHeartRadioException {
        return playback.getCuratedPlaylists("", playlistId);
    }

    /** Renames the playlist and keeps just the entries given, in their order. */
    public boolean editPlaylist(String name, int[] itemIds, String[] uniqueIds, String playlistId) throws IHeartRadioException {
        return playback.getDataClient().editPlaylist(playlistId, name, itemIds);
    }

    public ArtistDataSet getSimilarArtists(long artistId) throws IHeartRadioException {
        return playback.getArtistDataSet(artistId);
    }

    public RecentPlayListInfo getRecentStations(int startIndex, int limit, int sortOrder, int campaignId) throws IHeartRadioException {
        return playback.getRecentPlaylists(startIndex, limit, sortOrder, campaignId);
    }

    public RecentPlayListInfo getRecentPlayList(int startIndex, int limit, int sortOrder, int campaignId) throws IHeartRadioException {
        return getRecentStations(startIndex, limit, sortOrder, campaignId);
    }

    public ForYouDataSet getForYouDataSet(int offset, int count, int campaignId, String latitude, String longitude,
                                          String userId) throws IHeartRadioException {
        return playback.getForYou(campaignId, offset, count, latitude, longitude, userId);
    }

    public String getTermsUrl() {
        return "https://" + playback.getDomain() + "/legal/terms/";
    }

    public String getPrivacyPolicyUrl() {
        return "https://" + playback.getDomain() + "/legal/privacy/";
    }

    public String getAboutUrl() {
        return "https://" + playback.getDomain() + "/about/";
    }

    /** Keeps the query at the top of the search history (20 at most, each once). */
    public void saveSearchQuery(String query) {
        java.util.List<String> queries = readSearchHistory();
        queries.remove(query);
        queries.add(0, query);
        while (queries.size() > 20) {
            queries.remove(queries.size() - 1);
        }
        PreferenceStore.getInstance(playback.getAppContext()).putString("iheartradio_search_history",
                new org.json.JSONArray(queries).toString());
    }

    /** The queries searched, the latest first. */
    public java.util.List<Station2> getSearchHistory() {
        java.util.List<Station2> history = new java.util.ArrayList<>();
        for (String query : readSearchHistory()) {
            history.add(new Station2(query));
        }
        return history;
    }

    public void clearSearchHistory() {
        PreferenceStore.getInstance(playback.getAppContext()).remove("iheartradio_search_history");
    }

    private java.util.List<String> readSearchHistory() {
        java.util.List<String> queries = new java.util.ArrayList<>();
        Context context = playback.getAppContext();
        if (context == null) {
            return queries;
        }
        try {
            org.json.JSONArray saved = new org.json.JSONArray(PreferenceStore.getInstance(context).getString("iheartradio_search_history", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                queries.add(saved.getString(i));
            }
        } catch (org.json.JSONException e) {
            return queries;
        }
        return queries;
    }

    //endregion

    //region The player's handler

    @Override
    public boolean isReady() {
        return playback.isSignedIn();
    }

    /** Plays the service's current item on the zone again. */
    @Override
    public boolean play(PlaybackSource source, boolean seek, Zone zone) {
        return playback.playFallback(source, zone, false);
    }

    @Override
    public boolean load(PlaybackSource source, boolean play, Zone zone) {
        return play && playback.playFallback(source, zone, false);
    }

    @Override
    public boolean restartPlayQueue(PlaybackSource source, Zone zone, boolean startPlayback) {
        return startPlayback && playback.playFallback(source, zone, true);
    }

    /**
     * Another source took the zone, or the zone stopped: the service's stream ends, and the service
     * hears the zone's player no more (its callbacks would act on the other source).
     */
    @Override
    public void stop() {
        playback.reportStreamStopped(ReportStep.StopReason.STREAM_STOPPED);
        Zone zone = playback.getZone();
        if (zone != null) {
            PlayerManager.getInstance().removeListener((PlayerStateListener) playback, zone);
            PlayerManager.getInstance().removeListener((PlayerListener) playback, zone);
            PlayerManager.getInstance().removeListener((ErrorListener) playback, zone);
        }
    }

    //endregion
}
