/*
 * Shows a combined Tidal search preview with up to three tracks, playlists, albums and artists for
 * one query. The query comes from the fragment arguments in onCreate, and saveState and
 * restoreState carry it across recreation. getTaskArgument attaches it to the loader arguments.
 * searchPreview fetches autocomplete results and trims each section to a three-item preview while
 * keeping the full count. Each "see all" intent carries the query and names the per-type result
 * screen to open next.
 */
package com.solrovia.playfi.tidal.ui.search;

import com.solrovia.playfi.sdk.tidal.TidalException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.tidal.Album;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.Artist;
import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.Playlist;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.SearchAutoCompleteResultSet;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.widgets.AbsMultiSectionFragment;
import com.solrovia.playfi.tidal.ui.widgets.LoaderArgs;
import com.solrovia.playfi.tidal.ui.widgets.SectionResults;

public class SearchResultFragment extends AbsMultiSectionFragment {

    // Variables
    String searchQuery;

    @Override
    protected Object getTaskArgument() {
        // Reuses the superclass's LoaderArgs and adds the query to it, so every load searches the
        // current query.
        LoaderArgs args = (LoaderArgs) super.getTaskArgument();
        args.setQuery(searchQuery);
        return args;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String bundleKey) {
        // Uses a fixed key rather than bundleKey. The query is restored before the superclass runs
        // its own restore.
        searchQuery = savedInstanceState.getString("SearchQuery");
        super.restoreState(savedInstanceState, bundleKey);
    }

    @Override
    protected void saveState(Bundle outState, String bundleKey) {
        // Pairs with restoreState under the same fixed "SearchQuery" key.
        outState.putString("SearchQuery", searchQuery);
        super.saveState(outState, bundleKey);
    }

    @Override
    public void onAttach(Context activity) {
        AppLog.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(logTag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        // Enables the options-menu callback; onCreateOptionsMenu below adds no items.
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments leave searchQuery null unless restoreState sets it.
            searchQuery = args.getString("com.solrovia.playfi.tidal.extra.search_query");
        }
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.search_result_success";
    }

    @Override
    protected Intent createAppearsOnSeeAllIntent() {
        // Returns no intent.
        return null;
    }

    @Override
    protected int getHeaderLayoutId() {
        return -1;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.search_result_fail";
    }

    @Override
    protected String getLogTag() {
        return "TidalSearchResultFragment";
    }

    @Override
    protected Intent createAlbumSeeAllIntent() {
        Intent intent = new Intent();
        // Each see-all intent repeats the query so the target screen can run the full search; only
        // the action string differs.
        intent.putExtra("com.solrovia.playfi.tidal.extra.search_query", searchQuery);
        intent.setAction("com.solrovia.playfi.tidal.search_albums_fragment");
        return intent;
    }

    @Override
    protected Intent createArtistSeeAllIntent() {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.search_query", searchQuery);
        intent.setAction("com.solrovia.playfi.tidal.search_artists_fragment");
        return intent;
    }

    @Override
    protected Intent createEpSeeAllIntent() {
        // Returns null, so no EP see-all intent is produced.
        return null;
    }

    @Override
    protected Intent createTrackSeeAllIntent() {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.search_query", searchQuery);
        intent.setAction("com.solrovia.playfi.tidal.search_tracks_fragment");
        return intent;
    }

    @Override
    protected Intent createPlaylistSeeAllIntent() {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.search_query", searchQuery);
        intent.setAction("com.solrovia.playfi.tidal.search_playlists_fragment");
        return intent;
    }

    @Override
    protected ViewMode getViewMode() {
        return ViewMode.TYPE_SEARCH;
    }

    @Override
    protected Drawable getNavigationIcon() {
        int color = 0;
        TypedValue mainIcon = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.ab_main_icon, mainIcon, true);
        color = mainIcon.resourceId;
        return ApplicationSingleton.getThemedDrawable(getContext(),
                ApplicationSingleton.getThemeResourceId(getActivity(), R.attr.ic_arrow_back_small), color);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Tidal;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(R.string.No_Search_Results_Found);
        return view;
    }

    @Override
    protected CharSequence getSubtitle() {
        return "";
    }

    @Override
    public SectionResults loadResults(TidalManager tidalManager, int limit, int offset, Object taskArgument) throws TidalException {
        // Stays null when the autocomplete call returns null.
        SectionResults results = null;
        AppLog.debug(logTag , "About to call searchAutoComplete for : " + taskArgument);
        // taskArgument is cast to String and used as the search term with the given limit and
        // offset.
        SearchAutoCompleteResultSet resultSet = tidalManager.searchAutoComplete((String) taskArgument, limit, offset);
        AppLog.debug(logTag , "searchAutoComplete just returned for : " + taskArgument);
        if (resultSet != null) {
            results = new SectionResults();
            Track[] tracks = resultSet.getTrackResultSet().getTracks();
            if (tracks != null) {
                // Caps each preview at three items. For 7 tracks, length is 3, the first three are
                // copied and the total is recorded as 7. For 2 tracks, both are copied and the
                // total is 2.
                int length = tracks.length > 3 ? 3 : tracks.length;
                Track[] tracksResult = new Track[length];
                System.arraycopy(tracks, 0, tracksResult, 0, length);
                TrackResultSet set = new TrackResultSet();
                // The total is the untrimmed count, so it can exceed the three stored items; limit
                // 3 and offset 0 describe the preview slice.
                set.setTotalNumberOfItems(tracks.length);
                set.setLimit(3);
                set.setOffset(0);
                set.setTracks(tracksResult);
                results.setTrackResultSet(set);
            }

            // Same trimming as the tracks: at most three playlists, with the full count kept as
            // the total.
            Playlist[] playlists = resultSet.getPlaylistResultSet().getPlaylists();
            if (playlists != null) {
                int length = playlists.length > 3 ? 3 : playlists.length;
                Playlist[] playlistResult = new Playlist[length];
                System.arraycopy(playlists, 0, playlistResult, 0, length);
                PlaylistResultSet set = new PlaylistResultSet();
                set.setTotalNumberOfItems(playlists.length);
                set.setLimit(3);
                set.setOffset(0);
                set.setPlaylists(playlistResult);
                results.setPlaylistResultSet(set);
            }

            // Albums get the same three-item preview with the full total.
            Album[] albums = resultSet.getAlbumResultSet().getAlbums();
            if (albums != null) {
                int length = albums.length > 3 ? 3 : albums.length;
                Album[] albumsResult = new Album[length];
                System.arraycopy(albums, 0, albumsResult, 0, length);
                AlbumResultSet set = new AlbumResultSet();
                set.setTotalNumberOfItems(albums.length);
                set.setLimit(3);
                set.setOffset(0);
                set.setAlbums(albumsResult);
                results.setAlbumResultSet(set);
            }

            // Artists get the same three-item preview with the full total.
            Artist[] artists = resultSet.getArtistResultSet().getArtists();
            if (artists != null) {
                int length = artists.length > 3 ? 3 : artists.length;
                Artist[] artistsResult = new Artist[length];
                System.arraycopy(artists, 0, artistsResult, 0, length);
                ArtistResultSet set = new ArtistResultSet();
                set.setTotalNumberOfItems(artists.length);
                set.setLimit(3);
                set.setOffset(0);
                set.setArtists(artistsResult);
                results.setArtistResultSet(set);
            }

        }
        return results;
    }

    @Override
    protected int getPageSize() {
        // Loads use 20 items per page, twice the history fragment's 10.
        return 20;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    /**
     * Deliberately empty, so this fragment adds no menu items even though the options menu is
     * enabled.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }
}
