/*
 * Lists a genre's top artists in pages of 20 with load-more turned on, built on the paged list
 * base. ArtistLoadTask fetches one window of artists for the genre id from the arguments and
 * broadcasts either the artist result set with a NoMoreData flag or the error code.
 * getContentsAction returns the artist contents action, so it differs from the genre browse action
 * used in GenreListFragment.
 */
package com.solrovia.playfi.rhapsody.ui.genre;

import android.content.Intent;
import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.userlibrary.BasePagedFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;

public class GenreTopArtistsFragment extends BasePagedFragment {

    private String genreId;
    private String genreName;

    @Override
    protected CharSequence getToolbarTitle() {
        return String.format(getContext().getString(R.string.Rhapsody_String_Top_Artists), genreName);
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int start, int pageSize) {
        return new ArtistLoadTask(start, pageSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same key strings that GenreListFragment puts on its click broadcast; both
        // fields stay null without arguments.
        Bundle args = getArguments();
        if (args != null) {
            genreId = args.getString("com.solrovia.playfi.rhapsody.extra.genre_id");
            genreName = args.getString("com.solrovia.playfi.rhapsody.extra.genre_name");
        }
    }

    @Override
    protected String getContentsAction() {
        // Replaces the base action with the artist contents action, so any contents broadcast from
        // this list is sent with that action.
        return "com.solrovia.playfi.rhapsody.artist_contents_fragment";
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.browse_genre_artists_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.browse_genre_artists_success";
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyBrowseGenreArtistsFragment";
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }

    private class ArtistLoadTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {
        private final int offset;
        private final int limit;
        /**
         * Written by doInBackground only on a normal return from getGenreTopArtists and read by
         * onPostExecute after SUCCESS.
         */
        private RhapsodyArtistResultSet resultSet;

        ArtistLoadTask(int offset, int pageSize) {
            this.offset = offset;
            this.limit = pageSize;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            RhapsodyErrorCode retval = RhapsodyErrorCode.SUCCESS;
            try {
                resultSet = rhapsodyService.getGenreTopArtists(genreId, offset, limit);
            } catch (RhapsodyException e) {
                retval = e.getErrorEnum();
            }
            return retval;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {
            if (result == RhapsodyErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", resultSet);
                int size = 0;
                RhapsodyArtist[] artists = resultSet.getArtists();
                if (artists != null) {
                    size = artists.length;
                }
                // Exactly 20 artists keeps paging open; any other count, for example 3 or a null
                // array counted as 0, sets NoMoreData true.
                intent.putExtra("NoMoreData", 20 != size);
                getBroadcaster().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                // On failure only the error enum is sent, with no result set attached.
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", result);
                getBroadcaster().sendBroadcast(intent);
            }
        }
    }
}
