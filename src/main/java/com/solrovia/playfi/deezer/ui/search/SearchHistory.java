package com.solrovia.playfi.deezer.ui.search;

import com.solrovia.playfi.sdk.deezer.PairingResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The previous Deezer searches shown under the search box, at most maxEntries, with the title of
 * the list.
 */
public class SearchHistory implements Serializable {

    private final int maxEntries;
    private ArrayList<PairingResult> items = new ArrayList<>();
    private String title;

    public SearchHistory(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    public List<PairingResult> getItems() {
        return items;
    }

    public void setItems(List<PairingResult> items) {
        this.items = new ArrayList<>(items.subList(0, Math.min(maxEntries, items.size())));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
