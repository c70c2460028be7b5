package com.solrovia.playfi.iheartradio.ui;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A user's playlist as a preset keeps it: its owner and its entries (the track ids and the ids
 * of the entries, which tell two entries of one track apart). Kept as JSON in the preset.
 */
public class PlaylistInfo implements Serializable {

    private final long ownerId;
    private final int[] itemIds;
    private final String[] uniqueIds;

    public PlaylistInfo(long ownerId, int[] itemIds, String[] uniqueIds) {
        this.ownerId = ownerId;
        this.itemIds = itemIds;
        this.uniqueIds = uniqueIds;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public int[] getItemIds() {
        return itemIds;
    }

    public String[] getUniqueIds() {
        return uniqueIds;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("ownerId", ownerId);
            JSONArray items = new JSONArray();
            JSONArray unique = new JSONArray();
            for (int i = 0; i < itemIds.length; i++) {
                items.put(itemIds[i]);
                unique.put(uniqueIds != null && i < uniqueIds.length ? uniqueIds[i] : "");
            }
            json.put("itemIds", items);
            json.put("uniqueIds", unique);
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    /** @return the playlist kept in the JSON text, or null when the text holds none. */
    public static PlaylistInfo fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            JSONArray items = json.getJSONArray("itemIds");
            JSONArray unique = json.optJSONArray("uniqueIds");
            int[] itemIds = new int[items.length()];
            String[] uniqueIds = new String[items.length()];
            for (int i = 0; i < itemIds.length; i++) {
                itemIds[i] = items.getInt(i);
                uniqueIds[i] = unique != null ? unique.optString(i, "") : "";
            }
            return new PlaylistInfo(json.optLong("ownerId"), itemIds, uniqueIds);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
