/*
 * Reads the four lists of artists related to one artist from a JSON object, each list under its
 * own key and each entry built by RhapsodyArtist. The lists are independent of each other: any of
 * them may be missing from the response while the others are read.
 */
package com.solrovia.playfi.sdk.rhapsody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The artists related to an artist.
 */
public class RhapsodySimilarArtist implements java.io.Serializable {

    private RhapsodyArtist[] contemporaries;
    private RhapsodyArtist[] followers;
    private RhapsodyArtist[] influencers;
    private RhapsodyArtist[] related;

    public RhapsodySimilarArtist() {
    }

    public RhapsodySimilarArtist(JSONObject json) {
        // Each of the four blocks follows the same rule: a key that is missing or not an array
        // leaves its field null, so a caller must check every getter for null; an empty array
        // gives a zero-length array instead.
        JSONArray contemporariesJson = json.optJSONArray("contemporaries");
        if (contemporariesJson != null) {
            contemporaries = new RhapsodyArtist[contemporariesJson.length()];
            for (int i = 0; i < contemporaries.length; i++) {
                contemporaries[i] = new RhapsodyArtist(contemporariesJson.optJSONObject(i));
            }
        }
        JSONArray followersJson = json.optJSONArray("followers");
        if (followersJson != null) {
            followers = new RhapsodyArtist[followersJson.length()];
            for (int i = 0; i < followers.length; i++) {
                followers[i] = new RhapsodyArtist(followersJson.optJSONObject(i));
            }
        }
        JSONArray influencersJson = json.optJSONArray("influencers");
        if (influencersJson != null) {
            influencers = new RhapsodyArtist[influencersJson.length()];
            for (int i = 0; i < influencers.length; i++) {
                influencers[i] = new RhapsodyArtist(influencersJson.optJSONObject(i));
            }
        }
        JSONArray relatedJson = json.optJSONArray("related");
        if (relatedJson != null) {
            related = new RhapsodyArtist[relatedJson.length()];
            for (int i = 0; i < related.length; i++) {
                related[i] = new RhapsodyArtist(relatedJson.optJSONObject(i));
            }
        }
    }

    /**
     * The getters hand out the stored arrays themselves, so changing an element changes this
     * object.
     */
    public RhapsodyArtist[] getContemporaries() {
        return contemporaries;
    }

    public RhapsodyArtist[] getFollowers() {
        return followers;
    }

    public RhapsodyArtist[] getInfluencers() {
        return influencers;
    }

    public RhapsodyArtist[] getRelated() {
        return related;
    }
}
