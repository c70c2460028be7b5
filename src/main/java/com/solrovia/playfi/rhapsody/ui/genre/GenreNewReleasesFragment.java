/*
 * Lists the newest album releases for one genre, whose id and name arrive in the fragment
 * arguments. NewReleaseLoadTask fetches one window of albums through the session, then broadcasts
 * either the album result set under the success action or the error code under the failure action.
 * The 20-item page size and the NoMoreData check work together to end paging once a short page
 * arrives.
 */
package com.solrovia.playfi.rhapsody.ui.genre;

import android.content.Intent;
import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.userlibrary.SearchMenuListFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;

public class GenreNewReleasesFragment extends SearchMenuListFragment {

    /**
     * Read in onCreate from the arguments; it stays null when the fragment was created without
     * arguments.
     */
    private String genreId;
    private String genreName;

    @Override
    protected CharSequence getToolbarTitle() {
        return String.format(getContext().getString(R.string.Rhapsody_New_String), genreName);
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int start, int pageSize) {
        return new NewReleaseLoadTask(start, pageSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same key strings that GenreListFragment puts on its click broadcast.
        Bundle args = getArguments();
        if (args != null) {
            genreId = args.getString("com.solrovia.playfi.rhapsody.extra.genre_id");
            genreName = args.getString("com.solrovia.playfi.rhapsody.extra.genre_name");
        }
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.browse_genre_albums_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.browse_genre_albums_success";
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyBrowseGenreNewReleasesFragment";
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }

    private class NewReleaseLoadTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {
        private final int offset;
        private final int limit;
        /**
         * Assigned only when getGenreNewReleases returns normally, so it is null on the failure
         * path.
         */
        private RhapsodyAlbumResultSet resultSet;

        NewReleaseLoadTask(int offset, int pageSize) {
            this.offset = offset;
            this.limit = pageSize;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            RhapsodyErrorCode retval = RhapsodyErrorCode.SUCCESS;
            try {
                resultSet = rhapsodySession.getGenreNewReleases(genreId, offset, limit);
            } catch (RhapsodyException e) {
                // Only RhapsodyException is caught and turned into its error enum; other
                // exceptions are not handled here.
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
                RhapsodyAlbum[] albums = resultSet.getAlbums();
                if (albums != null) {
                    size = albums.length;
                }
                // A page holding exactly 20 albums keeps paging open, while 12 albums, or a null
                // album array counted as 0, sets NoMoreData true.
                intent.putExtra("NoMoreData", 20 != size);
                getBroadcaster().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", result);
                getBroadcaster().sendBroadcast(intent);
            }
        }
    }
}
