/*
 * Shows one genre's tracks in the "what's new" area and loads them page by page through the
 * inherited track list. onCreate reads the genre from the fragment arguments. getTaskArgument puts
 * that genre and the sort from launchNowPlaying into the loader extras. loadTracks reads both back
 * from that bundle and calls getGenreTracks with the paging limit and offset. The genre path also
 * builds the success and fail action names, so each genre tab gets its own pair. Most accessors
 * read genre directly, so onCreate must have set it before they run.
 */
package com.solrovia.playfi.tidal.ui.whatsnew;

import com.solrovia.playfi.sdk.tidal.TidalException;
import android.os.Bundle;

import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.tidal.ui.widgets.LoaderArgs;

import org.apache.commons.lang3.StringUtils;

public class TidalWhatsNewTracksFragment extends AbsTracksFragment {

    /**
     * Set only in onCreate, under the key the tab fragment writes; it stays null when the fragment
     * has no arguments.
     */
    private Genre genre;

    @Override
    protected Object getTaskArgument() {
        // Reuses the base loader arguments and only attaches extras, so whatever the base class
        // put there is kept.
        final LoaderArgs loaderArgs = (LoaderArgs) super.getTaskArgument();
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.solrovia.playfi.tidal.ui.whatsnew.extra.genre", genre);
        // The sort is stored under the "type" key; overriding launchNowPlaying changes the query
        // here and getContentType together.
        bundle.putSerializable("com.solrovia.playfi.tidal.ui.whatsnew.extra.type", getSourceType());
        loaderArgs.setExtras(bundle);
        return loaderArgs;
    }

    @Override
    public TrackResultSet fetchTracks(TidalManager tidalManager,
                                     int limit,
                                     int offset,
                                     Object args) throws TidalException {
        // Null is returned when the bundle holds no genre, and then no request is made.
        TrackResultSet trackResultSet = null;
        Bundle bundle = (Bundle) args;
        Genre selectedGenre = (Genre) bundle.getSerializable(
                "com.solrovia.playfi.tidal.ui.whatsnew.extra.genre");
        ContentSort type = (ContentSort) bundle.getSerializable(
                "com.solrovia.playfi.tidal.ui.whatsnew.extra.type");
        if (selectedGenre != null) {
            // Example: limit 50 and offset 100 ask for the third page of 50 tracks for the genre
            // at this path.
            trackResultSet = tidalManager.getGenreTracks(selectedGenre.getPath(),
                        type,
                        limit,
                        offset);
        }
        return trackResultSet;
    }

    @Override
    protected String getFailAction() {
        // Example: a genre path of "pop" gives "com.solrovia.playfi.tidal.whats_pop_tracks_fail";
        // the success action below differs only in its suffix.
        return "com.solrovia.playfi.tidal.whats_" + genre.getPath() + "_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.whats_" + genre.getPath() + "_tracks_success";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArgs();
        if (bundle != null) {
            // This key must match the one TidalWhatsNewTracksSlidingTabFragment uses in
            // createTabs.
            genre = (Genre) bundle.getSerializable("com.solrovia.playfi.tidal.extra.genre_object");
        }
    }

    @Override
    protected String getContainerId() {
        // Returns the genre path, or "" when the path is null or empty.
        return StringUtils.isEmpty(genre.getPath()) ? "" : genre.getPath();
    }

    @Override
    protected String getContainerImageUrl() {
        // Unlike the other accessors, this one checks for a null genre and returns "".
        return genre != null ? TidalImageUrls.getImageUrl(genre.getImage(),
                TidalImageUrls.ImageType.TYPE_GENRE,
                TidalImageUrls.ImageSize.SIZE_MEDIUM) : "";
    }

    @Override
    protected String getContainerName() {
        return StringUtils.isEmpty(genre.getName()) ? "" : genre.getName();
    }

    @Override
    protected CharSequence getTitle() {
        return genre.getName();
    }

    // Maps the sort type of this screen to the player's content type.
    @Override
    protected ContentType getContentType() {
        ContentType returnValue = ContentType.NO_CONTENT;
        // Example: the default launchNowPlaying returns FEATURED, which gives
        // ContentType.FEATURED; any sort not listed here falls through to NO_CONTENT.
        switch (getSourceType()) {
            case FEATURED:
                returnValue = ContentType.FEATURED;
                break;
            case GENRE:
                returnValue = ContentType.GENRE;
                break;
            case DISCOVERY:
                returnValue = ContentType.DISCOVERY;
                break;
            case RISING:
                returnValue = ContentType.RISING;
                break;
            default:
                break;
        }
        return returnValue;
    }

    /**
     * The single source for both the track query sort and the content type; FEATURED here.
     */
    protected ContentSort getSourceType() {
        return ContentSort.FEATURED;
    }

    @Override
    protected String getFragmentTag() {
        return "TidalWhatsNewTracksFragment";
    }

}
