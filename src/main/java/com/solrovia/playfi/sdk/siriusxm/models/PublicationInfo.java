/*
 * Keeps an episode's publication and expiry dates as the raw, unparsed strings from the JSON.
 * Either date is null when its key is missing or holds JSON null.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * When an episode was published and when it expires.
 */
public class PublicationInfo implements java.io.Serializable {

    private String publicationDate;
    private String expiryDate;

    public PublicationInfo() {
    }

    public PublicationInfo(JSONObject json) {
        publicationDate = json.isNull("publicationDate") ? null : json.optString("publicationDate", null);
        expiryDate = json.isNull("expiryDate") ? null : json.optString("expiryDate", null);
    }

    public String getPublicationDate() {
        return publicationDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
