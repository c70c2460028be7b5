/*
 * Lists the artists matching a search query, with paging. onCreate reads the query from the
 * search_query argument, and fetchArtists passes it with the page index and size to
 * jukeManager.searchArtists. The empty text and the success and failure actions are specific to
 * artist search, so its broadcasts are not picked up by other artist lists.
 */
package com.solrovia.playfi.juke.ui.search;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.browse.ArtistListFragment;
import com.solrovia.playfi.sdk.juke.ArtistDataSet;
import com.solrovia.playfi.sdk.juke.JukeException;

/**
 * <p> This Fragment is responsible for displaying a list of artists that
 * match a search query.</p>
 */
public class SearchArtistsFragment extends ArtistListFragment {

	private String query;

	@Override
	protected String getFragmentTag() {
		return "JukeSearchArtistsFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			query = getArguments().getString("com.solrovia.playfi.juke.extra.search_query");
		}
	}

	@Override
	protected int getEmptyText() {
		return R.string.No_Artists_Available_For_Your_Search;
	}

	@Override
	protected String getFailureAction() {
		return "com.solrovia.playfi.juke.ui.search.artist_fail";
	}

	@Override
	protected String getSuccessAction() {
		return "com.solrovia.playfi.juke.ui.search.artist_success";
	}

	@Override
	protected ArtistDataSet fetchArtists(int pageIndex, int pageSize) throws JukeException {
		// query is null when no arguments were given.
		return jukeManager.searchArtists(query, pageIndex, pageSize);
	}
}
