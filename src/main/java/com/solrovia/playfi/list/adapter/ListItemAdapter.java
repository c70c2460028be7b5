package com.solrovia.playfi.list.adapter;

/**
 * What a search result list shows its rows from: the result set of the last search, kept so that
 * the list can be built again without searching; dropped (set to null) for a new query.
 */
public class ListItemAdapter {

    public Object cachedResult;
}
