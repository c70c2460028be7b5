/*
 * Configures the inherited What's New tracks list for one genre. onCreate takes the Genre from the
 * arguments under the genre_object key. The container overrides then derive an ID from the genre's
 * path, an image URL from its image and a display name from its name. Paging and refreshing are
 * on, and the genre content type and source type are reported alongside its own action strings and
 * log tag.
 */
package com.solrovia.playfi.tidal.ui.genres;

import android.os.Bundle;

import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.tidal.ContentSort;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.sdk.tidal.TidalImageUrls;
import com.solrovia.playfi.tidal.ui.whatsnew.TidalWhatsNewTracksFragment;

/**
 * Fragment that contains a list of tracks for one of the genres
 */
public class GenreTracksFragment extends TidalWhatsNewTracksFragment {

    /**
     * Set only in onCreate and only when arguments exist; the container ID and name methods
     * require it to be non-null.
     */
    private Genre genre;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            genre = (Genre) bundle.getSerializable("com.solrovia.playfi.tidal.extra.genre_object");
        }
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected String getContainerId() {
        // A null, empty or whitespace-only path, as tested by StringUtils.isBlank, becomes an
        // empty string. Unlike getContainerImageUrl, this does not check genre itself for null.
        return org.apache.commons.lang3.StringUtils.isBlank(genre.getPath()) ? "" : genre.getPath();
    }

    @Override
    protected String getContainerImageUrl() {
        // A null genre yields an empty URL; otherwise the genre's image is passed to
        // TidalImageUrls as a medium-size genre image.
        return genre != null ? TidalImageUrls.getImageUrl(genre.getImage(), TidalImageUrls.ImageType.TYPE_GENRE, TidalImageUrls.ImageSize.SIZE_MEDIUM) : "";
    }

    @Override
    protected String getContainerName() {
        // Applies the same blank-to-empty rule as getContainerId, and likewise requires a non-null
        // genre.
        return org.apache.commons.lang3.StringUtils.isBlank(genre.getName()) ? "" : genre.getName();
    }

    @Override
    protected ContentType getContentType() {
        return ContentType.GENRE;
    }

    @Override
    protected ContentSort getSourceType() {
        return ContentSort.GENRE;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.genres_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.genres_tracks_success";
    }

    @Override
    protected String getLogTag() {
        return "TidalGenresTracksFragment";
    }
}
