/*
 * Loads new-release albums one page at a time for a paginated list. The base list fragment calls
 * createLoadTask with an offset and a count. AlbumsLoadTask then fetches that page from the
 * session on a background thread. Back on the main thread, it broadcasts either the result set or
 * the error code through the local broadcast manager, using the success and fail actions this
 * class supplies.
 */
package com.solrovia.playfi.rhapsody.ui.newreleases;

import android.content.Intent;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.userlibrary.SearchMenuListFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;

public class NewReleasesFragment extends SearchMenuListFragment {

    @Override
    protected CharSequence getTitle() {
        return getContext().getString(R.string.Rhapsody_New_Releases);
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int from, int amount) {
        return new AlbumsLoadTask(from, amount);
    }

    @Override
    protected String getFragmentTag() {
        return "com.solrovia.playfi.rhapsody.album_contents_fragment";
    }

    @Override
    protected int getPageSize() {
        // Each page asks for twenty albums. The end-of-data check in AlbumsLoadTask compares
        // against the same literal 20, so the two values must change together.
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.rhapsody.new_releases_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.new_releases_success";
    }

    @Override
    protected String getLogTag() {
        return "RhapsodyNewReleasesAlbumsFragment";
    }

    @Override
    protected boolean isPaginated() {
        return true;
    }

    private class AlbumsLoadTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {

        private final int offset;
        private final int limit;

        /**
         * Written in doInBackground and read in onPostExecute; it holds a usable value only when
         * the returned code is SUCCESS.
         */
        private RhapsodyAlbumResultSet resultSet;

        AlbumsLoadTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            RhapsodyErrorCode result = RhapsodyErrorCode.SUCCESS;
            try {
                resultSet = rhapsodySession.getNewReleases(offset, limit);
            } catch (RhapsodyException e) {
                // Any session failure is reduced to its error enum, so onPostExecute never sees
                // the exception and resultSet stays null on this path.
                result = e.getErrorEnum();
            }
            return result;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            if (errorCode == RhapsodyErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", resultSet);
                RhapsodyAlbum[] albums = resultSet.getAlbums();
                // A page that is not exactly 20 albums long marks the end of the data. For
                // example, 20 albums gives false, so another page may be requested. 7 albums gives
                // true. A null album array counts as 0 and also gives true.
                boolean noMoreData = 20 != (albums == null ? 0 : albums.length);
                intent.putExtra("NoMoreData", noMoreData);
                getLocalBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailAction());
                // The fail broadcast carries only the error code, with no result set attached.
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", errorCode);

                getLocalBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
