package com.solrovia.playfi.qobuz.ui.search;

import com.solrovia.playfi.sdk.qobuz.models.AutoComplete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The recent searches that the search screen lists, newest first, at most a given number, with the
 * screen's title.
 */
public class SearchHistoryDataSet implements Serializable {
    private final int maxItems;
    private final ArrayList<AutoComplete> items = new ArrayList<>();
    private String title;

    public SearchHistoryDataSet(int maxItems) {
        this.maxItems = maxItems;
    }

    public List<AutoComplete> getItems() {
        return items;
    }

    public void setItems(List<AutoComplete> searches) {
        items.clear();
        items.addAll(searches.subList(0, Math.min(maxItems, searches.size())));
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
