/*
 * Shows a multi-section What's New page of playlists, albums and tracks for the genre whose path
 * is "new". onCreate finds that genre in TidalManager's genre list. Its path is the container id
 * put into the loader arguments, and its name and image are shown for the container; each falls
 * back to an empty string when no such genre exists. loadResults fetches the three sections with
 * featured sorting into one SectionResults, and the see-all intents lead to separate What's New
 * screens for tracks, playlists and albums.
 */
package com.solrovia.playfi.tidal.ui.whatsnew;

import com.solrovia.playfi.sdk.tidal.TidalException;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.GenreResultSet;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.widgets.AbsMultiSectionFragment;
import com.solrovia.playfi.tidal.ui.widgets.LoaderArgs;
import com.solrovia.playfi.tidal.ui.widgets.SectionResults;

/**
 * Displays the What's New playlists, albums and tracks.
 */
public class WhatsNewFragment extends AbsMultiSectionFragment {

    /**
     * Null when no genre has the path "new".
     */
    protected Genre newGenre;

    @Override
    protected Object getTaskArgument() {
        // The base class's argument is cast, so super must return a LoaderArgs; only its container
        // id is changed.
        LoaderArgs loaderArgs = (LoaderArgs)super.getTaskArgument();
        loaderArgs.setContainerId(newGenre != null ? newGenre.getPath() : "");
        return loaderArgs;
    }

    @Nullable
    @Override
    public SectionResults loadResults(TidalManager tidalManager, int offset, int items, Object obj) throws TidalException {
        ContentSort contentSort = getSortType();
        // The argument is cast to String and used as the container id for all three requests.
        String containerId = (String)obj;

        // The three requests run one after another with the same offset and page size; a
        // TidalException from any of them propagates, and no SectionResults is returned.
        PlaylistResultSet playlistResultSet = tidalManager.getPlaylists(containerId, contentSort, offset, items);
        AlbumResultSet albumResultSet = tidalManager.getAlbums(containerId, contentSort, offset, items);
        TrackResultSet trackResultSet = tidalManager.getTracks(containerId, contentSort, offset, items);

        SectionResults sectionResults = new SectionResults();
        sectionResults.setPlaylists(playlistResultSet);
        sectionResults.setAlbums(albumResultSet);
        sectionResults.setTracks(trackResultSet);

        return sectionResults;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // tidalManager is inherited and is used here only after super.onCreate has run.
        GenreResultSet genres = tidalManager.getGenres();

        if(genres != null && genres.getGenres() != null) {
            for (Genre genre : genres.getGenres()) {
                // The match ignores case, and the first matching genre is kept.
                if (genre.getPath().equalsIgnoreCase("new")) {
                    newGenre = genre;
                    break;
                }
            }
        }
    }

    @Override
    protected int getHeaderResId() {
        return -1;
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Tidal_Whats_New);
    }

    @Override
    protected Intent createAppearsOnSeeAllIntent() {
        // Appears-on, EP and artist sections have no see-all screen, so these return null.
        return null;
    }

    @Override
    protected Intent createTrackSeeAllIntent() {
        Intent wnTrackIntent = new Intent();
        wnTrackIntent.setAction("com.solrovia.playfi.tidal.whats_new_tracks_fragment");
        return wnTrackIntent;
    }

    @Override
    protected Intent createPlaylistSeeAllIntent() {
        Intent wnPlaylistIntent = new Intent();
        wnPlaylistIntent.setAction("com.solrovia.playfi.tidal.whats_new_playlists_fragment");
        return wnPlaylistIntent;
    }

    @Override
    protected Intent createAlbumSeeAllIntent() {
        Intent wnAlbumIntent = new Intent();
        wnAlbumIntent.setAction("com.solrovia.playfi.tidal.whats_new_albums_fragment");
        return wnAlbumIntent;
    }

    @Override
    protected Intent createEpSeeAllIntent() {
        return null;
    }

    @Override
    protected Intent createArtistSeeAllIntent() { return null; }

    @Override
    protected String getContainerId() {
        return newGenre != null ? newGenre.getPath() : "";
    }

    @Override
    protected String getContainerImageUrl() {
        // Gives the medium-size genre image URL, or an empty string when no "new" genre was found.
        return newGenre != null ? TidalImageUrls.getImageUrl(newGenre.getImage(), TidalImageUrls.ImageType.TYPE_GENRE, TidalImageUrls.ImageSize.SIZE_MEDIUM) : "";
    }

    @Override
    protected String getContainerName() {
        return newGenre != null ? newGenre.getName() : "";
    }

    @Override
    protected AbsMultiSectionFragment.ViewMode getViewMode() {
        return AbsMultiSectionFragment.ViewMode.TYPE_WHATS_NEW;
    }

    @Nullable
    @Override
    protected ContentType getContentType() {
        return ContentType.FEATURED;
    }

    protected ContentSort getSortType() {
        // Featured sorting is applied to all three sections in loadResults.
        return ContentSort.FEATURED;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.whats_new_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.whats_new_success";
    }

    @Override
    protected String getFragmentTag() {
        return "TidalWhatsNewFragment";
    }

    @Override
    protected boolean prepareAdapter() {
        return true;
    }

    @Override
    protected boolean usesSectionIndexer() {
        return true;
    }
}
