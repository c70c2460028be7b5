package com.solrovia.playfi.sdk.iheartradio;

/**
 * iHeartRadio model: the answer of a search, one list per kind.
 */
public class SearchSuperSet implements java.io.Serializable {
    Error[] errors;
    Artist[] artists;
    Track[] tracks;
    Station[] stations;
    Station[] featuredStations;
    Podcast[] podcasts;
    Playlists[] playlists;
    int topHitId;
    int contentId;
    String format;
    Keywords[] keywords = new Keywords[0];

    public Error[] getErrors() {
        return errors;
    }

    public Artist[] getArtists() {
        return artists;
    }

    public Track[] getTracks() {
        return tracks;
    }

    public Station[] getStations() {
        return stations;
    }

    public Station[] getFeaturedStations() {
        return featuredStations;
    }

    public Podcast[] getPodcasts() {
        return podcasts;
    }

    public Playlists[] getPlaylists() {
        return playlists;
    }

    public int getTopHitId() {
        return topHitId;
    }

    public int getContentId() {
        return contentId;
    }

    public String getFormat() {
        return format;
    }

    public Keywords[] getKeywords() {
        return keywords;
    }

    /**
     * This set as one hit: the entry of a group (STATION, ARTIST, TRACK, FEATUREDSTATION, PODCAST
     * or KEYWORDS) with the given id, which the predictive search shows as one row.
     */
    public SearchSuperSet withTopHit(String format, int id) {
        SearchSuperSet hit = new SearchSuperSet();
        hit.errors = errors;
        hit.artists = artists;
        hit.tracks = tracks;
        hit.stations = stations;
        hit.featuredStations = featuredStations;
        hit.podcasts = podcasts;
        hit.playlists = playlists;
        hit.keywords = keywords;
        hit.contentId = contentId;
        hit.format = format;
        hit.topHitId = id;
        return hit;
    }
}
