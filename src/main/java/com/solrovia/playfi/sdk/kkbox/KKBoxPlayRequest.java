/*
 * The kinds of KKBOX request and content, and the app's client credentials: the "api key" the app
 * hands to KKBoxManager.initialize is a JSON object {"client_id", "client_secret"}.
 */
package com.solrovia.playfi.sdk.kkbox;

import org.json.JSONException;
import org.json.JSONObject;

public final class KKBoxPlayRequest {

    private static volatile String clientId;

    private KKBoxPlayRequest() {
    }

    public enum PlayRequestType { TRACK, RADIO }

    public enum AccountStatus { KKBOX_PREMIUM, KKBOX_TRIAL, KKBOX_EXPIRED, KKBOX_FREE }

    public enum Territory { TW, HK, SG, MY, JP }

    public enum PlaylistSortType {
        DEFAULT, MY_PLAYLIST, COLLECTED_PLAYLISTS, NEW_HITS_PLAYLIST, SEARCHED_PLAYLISTS;

        /** @return the text that a played track keeps of the kind of playlist it came from */
        public String getKey() {
            return name();
        }

        public String getValue() {
            return name();
        }

        /** @return the kind that the text names; DEFAULT for an unknown or missing one */
        public static PlaylistSortType fromValue(String value) {
            for (PlaylistSortType type : values()) {
                if (type.name().equals(value)) {
                    return type;
                }
            }
            return DEFAULT;
        }
    }

    public enum SortType { DEFAULT, SEARCHED_PLAYLISTS }

    public enum CategoryType { TYPE_FEATURED_CATEGORY, TYPE_NEW_RELEASE_CATEGORY }

    public enum ContentType { TRACK, ALBUM, ARTIST, PLAYLIST }

    public enum ContentType2 { TYPE_FAVORITE_STATION, TYPE_GENRE_STATION, TYPE_MOOD_STATION }

    public enum StationType { TYPE_FAVORITE_STATION, TYPE_GENRE_STATION, TYPE_MOOD_STATION }

    /** The kinds of rows of the station screens; TYPE_INVALID comes last, its ordinal is the count of the others. */
    public enum ListItemType { TYPE_HEADER, TYPE_GENRE_STATION, TYPE_MOOD_STATION, TYPE_INVALID }

    /** What a search looks for; a search request carries the ordinals, which match ContentType's. */
    public enum SearchType { TRACK, ALBUM, ARTIST, PLAYLIST, ALL }

    public static String getClientId() {
        return clientId;
    }

    public static String parseClientId(String json) throws com.solrovia.playfi.sdk.kkbox.models.KKBoxException {
        clientId = field(json, "client_id");
        return clientId;
    }

    public static String parseClientSecret(String json) throws com.solrovia.playfi.sdk.kkbox.models.KKBoxException {
        return field(json, "client_secret");
    }

    private static String field(String json, String name) throws com.solrovia.playfi.sdk.kkbox.models.KKBoxException {
        try {
            return new JSONObject(json == null ? "{}" : json).optString(name, null);
        } catch (JSONException e) {
            throw new com.solrovia.playfi.sdk.kkbox.models.KKBoxException(KKBoxErrorCode.UNKNOWN_ERROR, null);
        }
    }
}
