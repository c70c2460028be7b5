/*
 * Maps the calls of the music SDK onto a JSON web service and turns each answer into the package's
 * model objects. Nearly every method goes through call, which runs request and lets its
 * IHeartRadioException escape undeclared; login and checkAccount use request directly so they can
 * catch it. request joins getBaseUrl, the path and alternating name/value parameters into a URL,
 * sends it with the session token, and turns a status of 400 or more into an exception. The token
 * set by login is the state later requests depend on, so sign-in must come before calls that need
 * a user.
 */
package com.solrovia.playfi.sdk.iheartradio;

import com.solrovia.playfi.sdk.ServiceHttp;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * HTTP client of the iHeartRadio service. Its base URL is the setting "playfi.iheartradio.url",
 * else "playfi.musicservice.url" (default http://localhost:8480) plus "/iheartradio".
 * A failed call throws IHeartRadioException without declaring it, as the callers expect.
 */
class DataClient {
    /**
     * Session token from the last successful login; request sends it with each call, and null
     * means signed out.
     */
    private String token;
    /**
     * Set only by initialize, together with the next two fields.
     */
    private String apiKey;
    private String partnerKey;
    private String callSign;

    static String getBaseUrl() {
        String url = System.getProperty("playfi.iheartradio.url");
        return url != null ? url : System.getProperty("playfi.musicservice.url", "http://localhost:8480") + "/iheartradio";
    }

    /**
     * Leaves the token alone, so initializing again does not sign the user out.
     */
    void initialize(String apiKey, String partnerKey, String callSign) {
        this.apiKey = apiKey;
        this.partnerKey = partnerKey;
        this.callSign = callSign;
    }

    /**
     * Looks only at the local token; no request is made.
     */
    boolean isSignedIn() {
        return token != null;
    }

    /**
     * Drops the token, so later requests go out without one until the next login.
     */
    void clearSession() {
        token = null;
    }

    /**
     * Has the same effect as clearSession: only the token is cleared.
     */
    void reset() {
        token = null;
    }

    /**
     * Signs in; a wrong user or password gives a Login that holds the errors.
     */
    Login login(String username, String password) {
        Login login = new Login();
        try {
            // The credentials travel as query parameters of a GET.
            JSONObject answer = request("GET", "/login", "user", username, "password", password);
            // With a null default, a 2xx answer that lacks a token leaves token null, so
            // isSignedIn stays false.
            token = answer.optString("token", null);
            login.sessionId = token;
            login.profileId = answer.optString("userId", null);
            // Fixed values, not read from the answer.
            login.countryCode = "US";
            login.accountType = "IHR";
        } catch (IHeartRadioException e) {
            // An HTTP error brings one Error; a host, timeout or other failure brings null errors.
            // The previous token stays, since it is only set on success.
            login.errors = e.getErrors();
        }
        return login;
    }

    /**
     * Same request as login, but nothing is stored; any failure, network ones included, reads as
     * false.
     */
    boolean checkAccount(String username, String password) {
        try {
            request("GET", "/login", "user", username, "password", password);
            return true;
        } catch (IHeartRadioException e) {
            return false;
        }
    }

    /**
     * Each item is read once into the list of its kind, in the answer's order, and the lists
     * become arrays at the end.
     */
    SearchSuperSet search(String keyword, String playlistFlags, String artistFlags, String showFlags, String countryCode,
                          int types, boolean markets, boolean tracks, boolean stations, boolean genres, boolean episodes,
                          boolean liveStations, boolean artists, boolean podcasts, boolean playlists, boolean keywords,
                          boolean bestMatch) {
        JSONObject answer = call("GET", "/search", "q", keyword);
        SearchSuperSet set = new SearchSuperSet();
        List<Track> trackList = new ArrayList<>();
        List<Artist> artistList = new ArrayList<>();
        List<Station> stationList = new ArrayList<>();
        List<Podcast> podcastList = new ArrayList<>();
        // A missing items list leaves all four arrays empty rather than null.
        JSONArray items = answer.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Items are sorted by kind: track, artist, station or radio (both taken as stations),
            // and podcast; other kinds are dropped.
            String kind = item.optString("kind");
            if (kind.equals("track")) {
                trackList.add(toTrack(item));
            } else if (kind.equals("artist")) {
                Artist artist = new Artist();
                artist.artistId = item.optInt("id");
                artist.artistName = item.optString("title");
                artistList.add(artist);
            } else if (kind.equals("station") || kind.equals("radio")) {
                Station station = new Station();
                station.id = item.optInt("id");
                station.name = item.optString("title");
                station.description = item.optString("description", null);
                stationList.add(station);
            } else if (kind.equals("podcast")) {
                Podcast podcast = new Podcast();
                podcast.podcastId = item.optInt("id");
                podcast.title = item.optString("title");
                podcast.description = item.optString("description", null);
                podcastList.add(podcast);
            }
        }
        set.tracks = trackList.toArray(new Track[0]);
        set.artists = artistList.toArray(new Artist[0]);
        set.stations = stationList.toArray(new Station[0]);
        set.podcasts = podcastList.toArray(new Podcast[0]);
        // The first item becomes the top hit whatever its kind: station or radio map to live,
        // track to track, anything else to custom, so a first item {kind: podcast, id: 7} gives
        // topHitId and contentId 7 and contentType custom. With no items, keywords stays unset.
        if (items != null && items.length() > 0) {
            set.topHitId = items.optJSONObject(0).optInt("id");
            set.contentId = set.topHitId;
            String kind = items.optJSONObject(0).optString("kind");
            Keywords topHit = new Keywords();
            topHit.id = set.topHitId;
            topHit.name = items.optJSONObject(0).optString("title");
            topHit.contentType = kind.equals("station") || kind.equals("radio") ? "live" : kind.equals("track") ? "track" : "custom";
            set.keywords = new Keywords[]{topHit};
        }
        return set;
    }

    GenreDataSet getGenres() {
        JSONArray items = call("GET", "/genres").optJSONArray("items");
        GenreDataSet set = new GenreDataSet();
        // The array is sized from the answer, so a missing items list gives an empty genreInfo,
        // not null.
        set.genreInfo = new Genre[items == null ? 0 : items.length()];
        for (int i = 0; i < set.genreInfo.length; i++) {
            JSONObject item = items.optJSONObject(i);
            Genre genre = new Genre();
            genre.genreId = item.optInt("id");
            genre.genreName = item.optString("title");
            set.genreInfo[i] = genre;
        }
        return set;
    }

    LiveStationDataSet getLiveStationDataSet(int page, int pageSize, String sortFlag, String includePlaylistIds,
                                             String includeTalk, String includeCustom, String country, String sortField,
                                             String excludePlaylistIds, boolean shortDesc, String reserved2) {
        // page counts from zero: page 2 with pageSize 25 asks for offset 50, limit 25; total is 0
        // when the answer has none.
        JSONObject answer = call("GET", "/stations", "offset", String.valueOf(page * pageSize), "limit", String.valueOf(pageSize));
        LiveStationDataSet set = new LiveStationDataSet();
        set.livestations = toLiveStations(answer.optJSONArray("items"));
        set.total = answer.optInt("total");
        return set;
    }

    LiveRadioDataSet getTopLiveRadio() {
        // toLiveRadio keeps only items of kind station or radio.
        return toLiveRadio(call("GET", "/stations"));
    }

    LiveRadioDataSet searchLiveRadio(String query, String sort) {
        // type=station narrows the search; toLiveRadio still drops any item of another kind.
        return toLiveRadio(call("GET", "/search", "q", query, "type", "station"));
    }

    LiveRadioDataSet getLiveRadioByStation(int stationId, String filterParam) {
        // The station's own answer is mapped without a kind check and wrapped in a one-element
        // array.
        JSONObject answer = call("GET", "/stations/" + stationId);
        LiveRadioDataSet set = new LiveRadioDataSet();
        set.liveRadioStations = new LiveStation[]{toLiveStation(answer)};
        return set;
    }

    TrackDataSet getTrackDataSet(int trackId) {
        TrackDataSet set = new TrackDataSet();
        // One track from the track's own answer; fields the answer lacks fall back to toTrack's
        // defaults.
        set.tracks = new Track[]{toTrack(call("GET", "/tracks/" + trackId))};
        return set;
    }

    boolean addFavorite(String stationId, String resource, String type) {
        // optBoolean gives false when ok is missing, so only an explicit true counts; an HTTP
        // failure throws instead of returning false.
        return call("POST", "/favorites/add", "id", stationId, "type", type).optBoolean("ok");
    }

    boolean removeFavorite(String stationId, String type) {
        return call("POST", "/favorites/remove", "id", stationId, "type", type).optBoolean("ok");
    }

    CategoryDataSet getCategories() {
        JSONArray items = call("GET", "/categorys").optJSONArray("items");
        CategoryDataSet set = new CategoryDataSet();
        set.categories = new Category[items == null ? 0 : items.length()];
        for (int i = 0; i < set.categories.length; i++) {
            Category category = new Category();
            category.categoryId = items.optJSONObject(i).optInt("id");
            category.name = items.optJSONObject(i).optString("title");
            set.categories[i] = category;
        }
        return set;
    }

    PodcastDataSet getPodcastDataSet(int categoryId) {
        // The category goes in as the parent parameter.
        JSONArray items = call("GET", "/podcasts", "parent", String.valueOf(categoryId)).optJSONArray("items");
        PodcastDataSet set = new PodcastDataSet();
        set.podcasts = new Podcast[items == null ? 0 : items.length()];
        for (int i = 0; i < set.podcasts.length; i++) {
            JSONObject item = items.optJSONObject(i);
            Podcast podcast = new Podcast();
            podcast.podcastId = item.optInt("id");
            podcast.title = item.optString("title");
            podcast.description = item.optString("description", null);
            set.podcasts[i] = podcast;
        }
        return set;
    }

    EpisodeDataSet getEpisodes(int showId, int limit, String nextLink) {
        // A nextLink from an earlier page is sent as page instead of the limit, so limit only
        // shapes the first page.
        JSONObject answer = nextLink != null ? call("GET", "/podcasts/" + showId, "page", nextLink)
                : call("GET", "/podcasts/" + showId, "limit", String.valueOf(limit));
        JSONArray items = answer.optJSONArray("items");
        EpisodeDataSet set = new EpisodeDataSet();
        List<Episode> episodes = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Items of another kind are skipped; podcastId comes from showId, not from the answer.
            if (!item.optString("kind").equals("episode")) {
                continue;
            }
            Episode episode = new Episode();
            episode.episodeId = item.optInt("id");
            episode.podcastId = showId;
            episode.title = item.optString("title");
            episode.duration = item.optInt("duration");
            episodes.add(episode);
        }
        set.episodes = episodes.toArray(new Episode[0]);
        // isNull is also true for a missing key, so link is set only when next holds a value and
        // stays null when there is no next page.
        if (!answer.isNull("next") && answer.has("next")) {
            set.link = new Link();
            set.link.next = answer.optString("next");
        }
        return set;
    }

    Profile getProfile() {
        // Each profile field is null when the answer lacks it.
        JSONObject answer = call("GET", "/me");
        Profile profile = new Profile();
        profile.profileId = answer.optString("id", null);
        profile.email = answer.optString("email", null);
        profile.name = answer.optString("name", null);
        return profile;
    }


    CitiesDataSet getCities() {
        JSONArray items = call("GET", "/markets").optJSONArray("items");
        CitiesDataSet set = new CitiesDataSet();
        set.cities = new City[items == null ? 0 : items.length()];
        for (int i = 0; i < set.cities.length; i++) {
            City city = new City();
            city.cityId = items.optJSONObject(i).optInt("id");
            city.name = items.optJSONObject(i).optString("title");
            JSONArray parents = items.optJSONObject(i).optJSONArray("parents");
            // The first parent is the state; with no parents stateId is -1, e.g. parents [12, 3]
            // give 12.
            city.stateId = parents != null && parents.length() > 0 ? parents.optInt(0) : -1;
            set.cities[i] = city;
        }
        return set;
    }

    LiveRadioDataSet getLiveRadioPage(int page, boolean reset) {
        // Pages of a fixed 20, counted from zero: page 3 asks for offset 60, limit 20.
        return toLiveRadio(call("GET", "/stations", "offset", String.valueOf(page * 20), "limit", "20"));
    }

    LiveRadioDataSet getLiveRadioByName(String name) {
        return toLiveRadio(call("GET", "/search", "q", name, "type", "station"));
    }

    String getLiveStationName(int stationId) {
        // Null when the station's answer has no title.
        return call("GET", "/stations/" + stationId).optString("title", null);
    }

    TalkStationDataSet getTalkStations(int pageNum, boolean filter) {
        JSONArray items = call("GET", "/podcasts", "offset", String.valueOf(pageNum * 20), "limit", "20").optJSONArray("items");
        TalkStationDataSet set = new TalkStationDataSet();
        set.talkStations = new TalkStation[items == null ? 0 : items.length()];
        for (int i = 0; i < set.talkStations.length; i++) {
            TalkStation station = new TalkStation();
            // Each podcast becomes a talk station: an id of 42 gives seedShow 42 and the string id
            // "42"; pageNum counts pages of 20 from zero.
            station.seedShow = items.optJSONObject(i).optInt("id");
            station.id = String.valueOf(station.seedShow);
            station.name = items.optJSONObject(i).optString("title");
            set.talkStations[i] = station;
        }
        return set;
    }

    FavoriteStation[] getFavoriteStations(int offset, int limit) {
        // Favourites of type station, paged by offset and limit; each item's kind is kept as the
        // type.
        JSONArray items = call("GET", "/favorites", "type", "station", "offset", String.valueOf(offset),
                "limit", String.valueOf(limit)).optJSONArray("items");
        FavoriteStation[] stations = new FavoriteStation[items == null ? 0 : items.length()];
        for (int i = 0; i < stations.length; i++) {
            stations[i] = new FavoriteStation();
            stations[i].id = items.optJSONObject(i).optString("id");
            stations[i].name = items.optJSONObject(i).optString("title");
            stations[i].type = items.optJSONObject(i).optString("kind");
        }
        return stations;
    }

    boolean deleteStation(String stationId) {
        // Unlike removeFavorite, no type goes with the id.
        return call("POST", "/favorites/remove", "id", stationId).optBoolean("ok");
    }

    boolean followShow(int showId) {
        // Podcasts are followed as favourites of type podcast; unfollowShow removes the same
        // entry.
        return call("POST", "/favorites/add", "id", String.valueOf(showId), "type", "podcast").optBoolean("ok");
    }

    boolean unfollowShow(int showId) {
        return call("POST", "/favorites/remove", "id", String.valueOf(showId), "type", "podcast").optBoolean("ok");
    }

    /**
     * The items to play of a station (StationType ordinal: custom radio seeded by an artist,
     * podcast or collection), with their stream URLs; allIds, when given, keeps those items only.
     */
    StreamingUrlInfo getStreamingUrl(String seedIds, int stationType, String hostName, int playedFrom,
                                     int playerTypeFlags, int[] allIds, int startPosition, int startMode) {
        // STATION_PODCAST reads podcasts, STATION_COLLECTION playlists, and any other ordinal
        // artists; seedIds goes into the path as it stands.
        String kind = stationType == StationType.STATION_PODCAST.ordinal() ? "podcasts"
                : stationType == StationType.STATION_COLLECTION.ordinal() ? "playlists" : "artists";
        JSONObject answer = call("GET", "/" + kind + "/" + seedIds);
        JSONArray items = answer.optJSONArray("items");
        List<StreamItems> streamItems = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Skips items whose playable flag is false or missing; allIds filters only when it has
            // entries, so null or empty keeps every playable item: with allIds {3, 5} and items 3,
            // 4, 5, only 3 and 5 stay.
            if (!item.optBoolean("playable") || (allIds != null && allIds.length > 0 && !contains(allIds, item.optInt("id")))) {
                continue;
            }
            StreamItems streamItem = new StreamItems();
            streamItem.streamUrl = item.optString("streamUrl", null);
            streamItem.contentType = item.optString("kind");
            // In the form seed:item, e.g. seeds "12" and item 345 give "12:345".
            streamItem.reportPayload = seedIds + ":" + item.optInt("id");
            ItemContent content = new ItemContent();
            content.id = item.optInt("id");
            content.title = item.optString("title");
            content.artistName = item.optString("artistName", null);
            JSONObject album = item.optJSONObject("album");
            content.albumName = album != null ? album.optString("title", null) : null;
            content.duration = item.optInt("duration");
            streamItem.itemContent = content;
            streamItems.add(streamItem);
        }
        StreamingUrlInfo info = new StreamingUrlInfo();
        info.streamItems = streamItems.toArray(new StreamItems[0]);
        // Count and total duration come from the kept items only; a missing duration adds 0.
        info.itemsCount = info.streamItems.length;
        for (StreamItems item : info.streamItems) {
            info.duration += item.itemContent.duration;
        }
        // Both the reporting key and the playlist id are the raw seedIds.
        info.reportingKey = seedIds;
        info.playlistId = seedIds;
        info.playlistName = answer.optString("title", null);
        return info;
    }

    boolean addFavorite(String stationId) {
        // No type is sent with the id here, unlike the three-argument addFavorite.
        return call("POST", "/favorites/add", "id", stationId).optBoolean("ok");
    }

    /**
     * A thumbs-up keeps the track among the favourites, a thumbs-down among the bans.
     */
    boolean thumbsUpTrack(long trackId, String stationId) {
        // The station id goes along with the track; success is an explicit ok of true.
        return call("POST", "/favorites/add", "id", String.valueOf(trackId), "station", stationId).optBoolean("ok");
    }

    boolean thumbsDownTrack(long trackId, String stationId) {
        return call("POST", "/bans/add", "id", String.valueOf(trackId), "station", stationId).optBoolean("ok");
    }

    boolean thumbsUpLiveTrack(int trackId, String stationId) {
        // The int track id widens to long; live and custom votes use the same requests.
        return thumbsUpTrack(trackId, stationId);
    }

    boolean thumbsDownLiveTrack(int trackId, String stationId) {
        return thumbsDownTrack(trackId, stationId);
    }

    boolean reportStreamStarted(int stationId, String callSign, String sourceOutletRedf) {
        // callSign here is the parameter, not the field set by initialize.
        return call("POST", "/report", "id", String.valueOf(stationId), "host", callSign, "outlet", sourceOutletRedf).optBoolean("ok");
    }

    /**
     * Whether the station is one of the user's favourites; stationList, when given, narrows the
     * look-up to those ids.
     */
    boolean isStationInList(String key, String[] stationList) {
        // A given list that lacks the key answers false with no request; a null list always asks
        // the service, and a missing favorite flag reads as false.
        if (stationList != null && !java.util.Arrays.asList(stationList).contains(key)) {
            return false;
        }
        return call("GET", "/favorites/" + key).optBoolean("favorite");
    }

    LiveRadioDataSet getLiveRadioRecents() {
        // Recents are the favourite stations, kept to station and radio kinds by toLiveRadio.
        return toLiveRadio(call("GET", "/favorites", "type", "station"));
    }

    /**
     * Live stations that share a genre or market with the seed station.
     */
    LiveRadioStationRecommendation getLiveRadioRecommendation(int seedId) {
        // Only the ids of the related items are kept, in the answer's order; no items gives an
        // empty array.
        JSONArray items = call("GET", "/related/" + seedId).optJSONArray("items");
        LiveRadioStationRecommendation recommendation = new LiveRadioStationRecommendation();
        recommendation.liveRadioStationRecs = new int[items == null ? 0 : items.length()];
        for (int i = 0; i < recommendation.liveRadioStationRecs.length; i++) {
            recommendation.liveRadioStationRecs[i] = items.optJSONObject(i).optInt("id");
        }
        return recommendation;
    }

    /**
     * Reports how far an item of a station played (eventType is the StationType ordinal).
     */
    Reporting reportStationEvent(int offset, int status, String reportPayload, String reportingKey, int eventType, long endTime) {
        // All values go as strings; the answer is not read and an empty Reporting comes back,
        // while a failed request throws.
        call("POST", "/report", "id", reportingKey, "payload", reportPayload, "offset", String.valueOf(offset),
                "status", String.valueOf(status), "type", String.valueOf(eventType), "time", String.valueOf(endTime));
        return new Reporting();
    }

    LiveStationDataSet getLiveStationsByOwner(int startIndex, int limit, long ownerId) {
        // ownerId goes in as the parent parameter, with startIndex as the offset.
        JSONObject answer = call("GET", "/stations", "parent", String.valueOf(ownerId), "offset", String.valueOf(startIndex),
                "limit", String.valueOf(limit));
        LiveStationDataSet set = new LiveStationDataSet();
        set.livestations = toLiveStations(answer.optJSONArray("items"));
        set.total = answer.optInt("total");
        return set;
    }

    /**
     * The states of the live radio locations: the catalogue's entries of kind "state".
     */
    StateDataSet getStates() {
        JSONArray items = call("GET", "/states").optJSONArray("items");
        StateDataSet set = new StateDataSet();
        set.states = new State[items == null ? 0 : items.length()];
        for (int i = 0; i < set.states.length; i++) {
            State state = new State();
            state.stateId = items.optJSONObject(i).optInt("id");
            state.stateName = items.optJSONObject(i).optString("title");
            // Null when an entry has no abbreviation.
            state.abbreviation = items.optJSONObject(i).optString("abbreviation", null);
            set.states[i] = state;
        }
        return set;
    }

    /**
     * The user's subscription: a free account (the stand-in grants no paid entitlements); before
     * sign-in, when the screen checks that the service runs here, the defaults (US, free).
     */
    UserSubscriptionInfo getSubscriptionInfo(String hostName, String version) {
        // Before sign-in no request is made: an empty object makes every optString below fall back
        // to its default.
        JSONObject me = isSignedIn() ? call("GET", "/me") : new JSONObject();
        UserSubscriptionInfo info = new UserSubscriptionInfo();
        info.countryCode = me.optString("countryCode", "US");
        info.hostName = hostName;
        info.subscription = new UserSubscriptionInfo.Subscription();
        info.subscription.type = me.optString("subscription", "FREE");
        // An empty array, not null, so callers can loop over it.
        info.subscription.entilements = new String[0];
        return info;
    }

    UserSubscriptionInfo createUserSubscription(String appName, String apiVersion, String countryCode, String language,
                                                String osVersion, String os, String subscriptionType, String clientType,
                                                String clientId, String partnerKey) {
        // appName goes in as the host name; a non-empty countryCode replaces the answer's, e.g. CA
        // over US, while null or empty keeps it.
        UserSubscriptionInfo info = getSubscriptionInfo(appName, apiVersion);
        if (countryCode != null && !countryCode.isEmpty()) {
            info.countryCode = countryCode;
        }
        return info;
    }

    CustomRadioDataSet getCustomRadioDataSet(String stationId) {
        // The station id is sent as the id parameter; toCustomRadios keeps artist items only.
        return toCustomRadios(call("GET", "/artists", "id", stationId));
    }

    CustomRadioDataSet getCustomRadioDataSetForOwner(String stationKey, long ownerId) {
        return getCustomRadioDataSet(stationKey);
    }

    CustomRadioDataSet getCustomRadioDataSetByName(String name) {
        // Search narrowed to artists; the same artist-only mapping applies.
        return toCustomRadios(call("GET", "/search", "q", name, "type", "artist"));
    }

    CustomRadioDataSet getCustomRadioPage(int pageNum, int pageSize, int artistSeedId, String trackSeedId) {
        // pageNum counts from zero: pageNum 1 with pageSize 10 asks for offset 10; a non-positive
        // artistSeedId passes null as the id value to ServiceHttp.withQuery.
        return toCustomRadios(call("GET", "/artists", "offset", String.valueOf(pageNum * pageSize),
                "limit", String.valueOf(pageSize), "id", artistSeedId > 0 ? String.valueOf(artistSeedId) : null));
    }

    CuratedPlaylists getCuratedPlaylists(String flag, String playlistIds) {
        // Only the first id of a comma list is fetched, so "12,34" asks for /playlists/12;
        // playlistIds must not be null.
        return toPlaylists(call("GET", "/playlists/" + playlistIds.split(",")[0]));
    }

    CuratedPlaylists getCuratedPlaylistsFor(String fieldsFlag, int[] playlistIds) {
        // join turns {12, 34} into "12,34", of which only 12 is fetched.
        return getCuratedPlaylists(fieldsFlag, join(playlistIds));
    }

    CuratedPlaylists getCuratedPlaylistsByOwner(long ownerId, String flag) {
        // The user's playlist list; toPlaylists takes its first playlist item.
        return toPlaylists(call("GET", "/me/playlists"));
    }

    CuratedPlaylists getCuratedPlaylistsByTracks(String flag, int[] trackIds) {
        // The track ids go comma-joined as the parent parameter.
        return toPlaylists(call("GET", "/playlists", "parent", join(trackIds)));
    }

    CuratedPlaylists getCuratedPlaylistsFiltered(String playlistIds, int[] metaSortField, String classType, String fieldsFlag) {
        return getCuratedPlaylists(fieldsFlag, playlistIds);
    }

    DeviceProfile getDeviceProfile(String hostName, String source) {
        // No request: an empty profile.
        return new DeviceProfile();
    }

    /** The device's activation: it went through once the user signed in on this client. */
    DeviceProfile getDeviceProfileFor(String hostName, String deviceId) {
        DeviceProfile profile = new DeviceProfile();
        // success mirrors isSignedIn, so it turns true once login has stored a token.
        profile.success = isSignedIn();
        return profile;
    }

    /**
     * An activation code for signing in on another device; the stand-in sign-in service hands
     * one out for each request.
     */
    CodeDataSet getCodeDataSet(String deviceState, String hostName) {
        CodeDataSet set = new CodeDataSet();
        // nextInt(900000) gives 0 to 899999, so the code has six digits, 100000 to 999999; it is
        // not kept, so nothing here can check it later.
        set.code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        return set;
    }

    RegisterClient registerClient(String clientName, String apiKey, String partnerKey) {
        // No request: an empty result.
        return new RegisterClient();
    }

    /**
     * Signs in with a token of another service (the token stands for the password of the stand-in).
     */
    Login loginThirdParty(String socialType, String host, String hostName, String accessToken, boolean refresh) {
        // socialType goes in as the user name and accessToken as the password.
        return login(socialType, accessToken);
    }

    /** A page of the user's own playlists. */
    UserCollectionInfo getUserCollection(int startIndex, int limit, String platformTypesIds, boolean includeTracks,
                                         String hostName, String additionalParams) {
        // Paged by startIndex and limit.
        JSONArray items = call("GET", "/me/playlists", "offset", String.valueOf(startIndex), "limit", String.valueOf(limit))
                .optJSONArray("items");
        UserCollectionInfo info = new UserCollectionInfo();
        info.curatedPlaylists = new CuratedPlaylists[items == null ? 0 : items.length()];
        for (int i = 0; i < info.curatedPlaylists.length; i++) {
            info.curatedPlaylists[i] = new CuratedPlaylists();
            info.curatedPlaylists[i].id = items.optJSONObject(i).optString("id");
            info.curatedPlaylists[i].name = items.optJSONObject(i).optString("title");
            // The id doubles as the reporting key, as in toPlaylists.
            info.curatedPlaylists[i].reportingKey = info.curatedPlaylists[i].id;
            // the owner's numeric id, as the recent playlists give it ("0": the signed-in user)
            info.curatedPlaylists[i].userId = items.optJSONObject(i).optString("ownerId", "0");
        }
        return info;
    }

    /**
     * The user's stations (the live stations, artists, tracks, podcasts and playlists that the
     * service keeps for the user), each as a favourite station of its type.
     */
    RecentPlayListInfo getRecentPlaylists(int startIndex, int limit, int type, int pageSize) {
        // Every kind of favourite, paged by startIndex and limit.
        JSONArray items = call("GET", "/favorites", "offset", String.valueOf(startIndex), "limit", String.valueOf(limit))
                .optJSONArray("items");
        List<CustomRadioInfo> hits = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String kind = item.optString("kind");
            CustomRadioInfo info = new CustomRadioInfo();
            info.id = item.optString("id");
            info.name = item.optString("title");
            info.description = item.optString("description", null);
            // All entries come from the favourites, so each is marked favourite.
            info.favorite = true;
            // Built for every item, but kept only on track and podcast entries.
            ItemContent content = new ItemContent();
            content.id = item.optInt("id");
            content.title = info.name;
            content.description = info.description;
            if (kind.equals("station")) {
                info.stationType = StationType.LIVE.name();
            } else if (kind.equals("artist")) {
                info.stationType = StationType.ARTIST.name();
                info.seedArtistId = item.optInt("id");
            } else if (kind.equals("track")) {
                info.stationType = StationType.TRACK.name();
                info.trackSeed = item.optInt("id");
                info.content = new ItemContent[]{content};
            } else if (kind.equals("podcast")) {
                info.stationType = StationType.TALKSHOW.name();
                info.content = new ItemContent[]{content};
            } else if (kind.equals("playlist")) {
                info.stationType = StationType.COLLECTION.name();
                info.playlistId = info.id;
                // "0" as owner, matching getUserCollection's default for a missing ownerId.
                info.ownerId = "0";
            } else {
                // Unknown kinds are left out of hits.
                continue;
            }
            hits.add(info);
        }
        RecentPlayListInfo info = new RecentPlayListInfo();
        info.hits = hits.toArray(new CustomRadioInfo[0]);
        return info;
    }

    FollowedPodcastDataSet getFollowedPodcasts(int limit) {
        call("GET", "/favorites", "type", "podcast", "limit", String.valueOf(limit));
        return new FollowedPodcastDataSet();
    }

    /** The artists like the one given (those that share a genre with it). */
    ArtistDataSet getArtistDataSet(long artistId) {
        // The service's related list for the artist; only ids and names are kept.
        JSONArray items = call("GET", "/artists/" + artistId + "/related").optJSONArray("items");
        ArtistDataSet set = new ArtistDataSet();
        set.artists = new Artist[items == null ? 0 : items.length()];
        for (int i = 0; i < set.artists.length; i++) {
            set.artists[i] = new Artist();
            set.artists[i].artistId = items.optJSONObject(i).optInt("id");
            set.artists[i].artistName = items.optJSONObject(i).optString("title");
        }
        return set;
    }

    /** Renames one of the user's playlists and replaces its entries. */
    boolean editPlaylist(String playlistId, String name, int[] trackIds) {
        // Success means the answer object has at least one key; an empty body becomes an empty
        // JSONObject in request and so gives false.
        return call("POST", "/playlists/" + playlistId, "name", name, "tracks", join(trackIds)).length() > 0;
    }

    /**
     * A page of the user's For You entries: live stations (type LN), custom radio of an artist or
     * a track (CR) and curated playlists (DL).
     */
    ForYouDataSet getForYou(int campaignId, int offset, int count, String latitude, String longitude, String userId) {
        // Paged by offset and count; each item's kind picks the entry type.
        JSONArray items = call("GET", "/foryou", "offset", String.valueOf(offset), "limit", String.valueOf(count))
                .optJSONArray("items");
        List<ForYou> forYous = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String kind = item.optString("kind");
            ForYou forYou = new ForYou();
            // optLong, so ids beyond int range survive.
            forYou.contentId = item.optLong("id");
            forYou.name = item.optString("title");
            // Falls back to artistName, then to an empty string.
            forYou.description = item.optString("description", item.optString("artistName", ""));
            if (kind.equals("station")) {
                // toLiveStation supplies the call letters and streams, both streams holding the
                // same URL.
                LiveStation station = toLiveStation(item);
                forYou.type = "LN";
                forYou.subType = "LIVE";
                forYou.callLetters = station.callLetters;
                forYou.shoutcastStream = station.shoutcastStream;
                forYou.plsStream = station.plsStream;
            } else if (kind.equals("playlist")) {
                forYou.type = "DL";
                forYou.subType = "CURATED";
                forYou.playlistId = item.optString("id");
                forYou.reportingKey = forYou.playlistId;
            } else {
                forYou.type = "CR";
                // Any other kind, e.g. artist, becomes type CR with subType ARTIST; Locale.ROOT
                // keeps the upper-casing independent of the default locale.
                forYou.subType = kind.toUpperCase(java.util.Locale.ROOT);
            }
            forYous.add(forYou);
        }
        ForYouDataSet set = new ForYouDataSet();
        set.forYous = forYous.toArray(new ForYou[0]);
        return set;
    }

    /**
     * The stream URL of a live station with the listener's parameters added to its query.
     */
    String buildStreamUrl(String sessionKey, String url, String callSign, String os, String carrier, String version,
                          String osVersion, String screen, String fallback, String stationId, int clientType,
                          int terminalId, String deviceType, String signToken, String appName, String epochTime, String extra) {
        StringBuilder query = new StringBuilder();
        try {
            // Name/value pairs in the order they join the query; callSign is the parameter, not
            // the field.
            String[] params = {"callsign", callSign, "os", os, "carrier", carrier, "version", version, "osVersion", osVersion,
                    "stationid", stationId, "terminalid", String.valueOf(terminalId), "sig", signToken, "ts", epochTime};
            for (int i = 0; i + 1 < params.length; i += 2) {
                // Pairs with a null or empty value are left out; values are URL-encoded as UTF-8,
                // so "K 1" becomes K+1.
                if (params[i + 1] != null && !params[i + 1].isEmpty()) {
                    query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // On this exception the URL comes back without parameters.
            return url;
        }
        return query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query.substring(1);
    }

    String getPlaylistKey(String playlistId, String clientResource, String playlistName, String partnerKey, String reserved, long ownerId) {
        // ownerId 7 and playlist abc give "7::abc"; getStringForOwner builds keys the same way.
        return ownerId + "::" + playlistId;
    }

    String getStringForOwner(String uuid, long ownerId) {
        return ownerId + "::" + uuid;
    }

    MarketDataSet[] getMarkets(int startIndex, int limit, String countryCode, String state, String city, String userAction,
                               String zipCode, String lastModified, String topTierFlag, boolean radiusFlag, String stationId) {
        // state goes in as the parent parameter, paged by startIndex and limit.
        JSONArray items = call("GET", "/markets", "parent", state, "offset", String.valueOf(startIndex),
                "limit", String.valueOf(limit)).optJSONArray("items");
        MarketDataSet[] markets = new MarketDataSet[items == null ? 0 : items.length()];
        for (int i = 0; i < markets.length; i++) {
            markets[i] = new MarketDataSet();
            markets[i].marketId = items.optJSONObject(i).optInt("id");
            markets[i].name = items.optJSONObject(i).optString("title");
        }
        return markets;
    }

    /**
     * The track that a live station plays now.
     */
    Track getNowPlaying(int stationId) {
        JSONObject answer = call("GET", "/nowplaying/" + stationId);
        Track track = new Track();
        // trackId is 0 and title empty when the answer lacks them; artist and album stay null.
        track.trackId = answer.optInt("id");
        track.title = answer.optString("title");
        track.artist = answer.optString("artist", null);
        track.album = answer.optString("album", null);
        return track;
    }

    /** Makes one of the user's playlists, holding the tracks given. */
    CuratedPlaylists createPlaylist(String name, int[] trackIds) {
        // The answer goes through toPlaylists: a playlist answer gives its tracks, any other its
        // first playlist item.
        return toPlaylists(call("POST", "/playlists", "name", name, "tracks", join(trackIds)));
    }

    /** Adds the tracks to one of the user's playlists; the answer is the playlist. */
    CuratedPlaylists addToPlaylist(String playlistId, int[] trackIds) {
        // The POST's answer is not read; a second request fetches the playlist as it now stands.
        call("POST", "/playlists/" + playlistId + "/tracks", "tracks", join(trackIds));
        return toPlaylists(call("GET", "/playlists/" + playlistId));
    }

    /**
     * Takes the entries off one of the user's playlists.
     */
    boolean removeFromPlaylist(String playlistId, String[] trackIds) {
        boolean removed = false;
        // One request per entry; |= does not short-circuit, so every entry is sent, and the result
        // is true if any answer was non-empty. A failure throws mid-loop, leaving earlier removals
        // done; an empty array gives false with no request.
        for (String trackId : trackIds) {
            removed |= call("POST", "/playlists/" + playlistId + "/remove", "track", trackId).length() > 0;
        }
        return removed;
    }

    private static String join(int[] ids) {
        StringBuilder text = new StringBuilder();
        // Comma-joined with no spaces: {1, 2, 3} gives "1,2,3"; null or empty gives an empty
        // string.
        for (int i = 0; ids != null && i < ids.length; i++) {
            text.append(i == 0 ? "" : ",").append(ids[i]);
        }
        return text.toString();
    }

    private static CustomRadioDataSet toCustomRadios(JSONObject answer) {
        JSONArray items = answer.optJSONArray("items");
        List<CustomRadio> radios = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Only artist items become stations; errors stays null, so CustomRadioLoader's check
            // of it passes.
            if (!item.optString("kind").equals("artist")) {
                continue;
            }
            CustomRadio radio = new CustomRadio();
            radio.radioStationID = item.optString("id");
            radio.name = item.optString("title");
            // The same id read as an int, 0 when it is not numeric.
            radio.seedArtistId = item.optInt("id");
            radios.add(radio);
        }
        CustomRadioDataSet set = new CustomRadioDataSet();
        set.customRadio = radios.toArray(new CustomRadio[0]);
        return set;
    }

    /**
     * The first playlist of the answer (a playlist's own answer lists its tracks as items).
     */
    private static CuratedPlaylists toPlaylists(JSONObject answer) {
        JSONArray items = answer.optJSONArray("items");
        CuratedPlaylists playlist = new CuratedPlaylists();
        // A playlist answer lists its tracks; any other answer yields only the id and name of its
        // first playlist item, with trackIds and curatedTracks left null.
        if (answer.optString("kind").equals("playlist")) {
            playlist.id = answer.optString("id");
            playlist.name = answer.optString("title");
            List<Integer> tracks = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                // Non-track items are skipped, so indices count tracks only.
                if (items.optJSONObject(i).optString("kind").equals("track")) {
                    tracks.add(items.optJSONObject(i).optInt("id"));
                }
            }
            playlist.trackIds = new int[tracks.size()];
            playlist.curatedTracks = new CuratedTracks[tracks.size()];
            for (int i = 0; i < playlist.trackIds.length; i++) {
                playlist.trackIds[i] = tracks.get(i);
                // Entry ids are playlistId:index, so playlist p9 holding track 4 twice gives p9:0
                // and p9:1.
                playlist.curatedTracks[i] = new CuratedTracks(tracks.get(i), playlist.id + ":" + i);
            }
            playlist.curatedTracksCount = tracks.size();
        } else {
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item.optString("kind").equals("playlist")) {
                    playlist.id = item.optString("id");
                    playlist.name = item.optString("title");
                    break;
                }
            }
        }
        // Null when a list answer has no playlist item.
        playlist.reportingKey = playlist.id;
        return playlist;
    }

    /**
     * Linear scan over ids, returning at the first match; an empty array gives false.
     */
    private static boolean contains(int[] ids, int id) {
        for (int next : ids) {
            if (next == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * The custom radio station seeded by an artist, made one of the user's stations.
     */
    CustomRadioInfo getCustomRadioInfo(int artistId, int basedOn, boolean displayAll) {
        // Saving the station comes first; if that request fails, nothing is fetched. The name is
        // null when the artist answer has no title.
        call("POST", "/favorites/add", "id", String.valueOf(artistId));
        JSONObject artist = call("GET", "/artists/" + artistId);
        CustomRadioInfo info = new CustomRadioInfo();
        info.id = String.valueOf(artistId);
        info.seedArtistId = artistId;
        info.name = artist.optString("title", null);
        info.stationType = StationType.ARTIST.name();
        return info;
    }

    private static Track toTrack(JSONObject item) {
        Track track = new Track();
        track.trackId = item.optInt("id");
        track.title = item.optString("title");
        // Defaults: id 0 and an empty title when missing; artist and album null.
        track.artist = item.optString("artistName", null);
        JSONObject album = item.optJSONObject("album");
        track.album = album != null ? album.optString("title", null) : null;
        return track;
    }

    private static LiveStation toLiveStation(JSONObject item) {
        LiveStation station = new LiveStation();
        station.id = item.optInt("id");
        station.name = item.optString("title");
        // Description falls back to artistName, then to an empty string; the one streamUrl fills
        // both stream fields.
        station.description = item.optString("description", item.optString("artistName", ""));
        station.callLetters = item.optString("callLetters", null);
        String stream = item.optString("streamUrl", null);
        station.shoutcastStream = stream;
        station.plsStream = stream;
        return station;
    }

    private static LiveStation[] toLiveStations(JSONArray items) {
        List<LiveStation> stations = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String kind = item.optString("kind");
            // Station and radio are both live kinds; others are dropped.
            if (kind.equals("station") || kind.equals("radio")) {
                stations.add(toLiveStation(item));
            }
        }
        return stations.toArray(new LiveStation[0]);
    }

    /**
     * Only the station list is set; other fields keep their defaults.
     */
    private static LiveRadioDataSet toLiveRadio(JSONObject answer) {
        LiveRadioDataSet set = new LiveRadioDataSet();
        set.liveRadioStations = toLiveStations(answer.optJSONArray("items"));
        return set;
    }

    /**
     * A request whose failure is thrown as an undeclared IHeartRadioException.
     */
    private JSONObject call(String method, String path, String... params) {
        try {
            return request(method, path, params);
        } catch (IHeartRadioException e) {
            // sneakyThrow always throws; returning its result lets this line end the method.
            return DataClient.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * The cast to T is erased and checks nothing at runtime; with T as RuntimeException the
     * compiler lets the checked exception pass undeclared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> JSONObject sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Returns the parsed answer for a status below 400 and throws IHeartRadioException otherwise,
     * with a code chosen by the kind of failure.
     */
    private JSONObject request(String method, String path, String... params) throws IHeartRadioException {
        try {
            // The cast to Object[] passes the parameters as withQuery's varargs array itself, not
            // as one element; token is null before login.
            ServiceHttp response = ServiceHttp.send(method, ServiceHttp.withQuery(getBaseUrl() + path, (Object[]) params), token, null);
            int status = response.status;
            String text = response.text;
            // An empty body becomes an empty object; a body that is not JSON throws JSONException,
            // which the last catch turns into UNKNOWN_ERROR.
            JSONObject answer = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            if (status >= 400) {
                JSONObject error = answer.optJSONObject("error");
                String message = error != null ? error.optString("message") : answer.optString("message");
                // The error code comes from the status, while the Error keeps the body's code:
                // status 401 with {error: {code: 12, message: bad}} gives Error(12, 401, bad), and
                // without a body code it is the status.
                int code = error != null ? error.optInt("code", status) : status;
                throw new IHeartRadioException(IHeartRadioErrorCode.fromCode(status), message,
                        new Error[]{new Error(code, status, message)});
            }
            return answer;
        } catch (UnknownHostException e) {
            // Transport failures carry no Error array.
            throw new IHeartRadioException(IHeartRadioErrorCode.COULDNT_RESOLVE_HOST, e.getMessage(), null);
        } catch (SocketTimeoutException e) {
            throw new IHeartRadioException(IHeartRadioErrorCode.OPERATION_TIMEDOUT, e.getMessage(), null);
        } catch (IHeartRadioException e) {
            throw e;
        } catch (Exception e) {
            throw new IHeartRadioException(IHeartRadioErrorCode.UNKNOWN_ERROR, e.getMessage(), null);
        }
    }
}
