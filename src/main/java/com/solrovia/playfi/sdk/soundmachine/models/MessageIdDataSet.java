/*
 * Collects the message ids from the "items" array as strings, in order. The array stays null when
 * "items" is missing.
 */
package com.solrovia.playfi.sdk.soundmachine.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ids of the messages to play between songs.
 */
public class MessageIdDataSet implements java.io.Serializable {

    private String[] messageIds;

    public MessageIdDataSet() {
    }

    public MessageIdDataSet(JSONObject json) {
        JSONArray messageIdsJson = json.optJSONArray("items");
        if (messageIdsJson != null) {
            messageIds = new String[messageIdsJson.length()];
            for (int i = 0; i < messageIds.length; i++) {
                // Elements that are not strings, such as numbers, are turned into their text form.
                messageIds[i] = messageIdsJson.optString(i);
            }
        }
    }

    public String[] getMessageIds() {
        return messageIds;
    }
}
