package com.solrovia.playfi.vtuner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The items of one vTuner list (categories, stations, podcasts, episodes), as a load broadcast
 * carries them to the list.
 */
public class VtunerResultSet implements Serializable {

    private ArrayList<Object> items = new ArrayList<>();

    public List<Object> getItems() {
        return items;
    }

    public void setItems(List<Object> items) {
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }
}
