/*
 * Loads the Rhapsody top-albums chart into AlbumListFragment's list, one page of up to 20 at a
 * time. The base class asks createLoadTask for a page by offset and limit. LoadAlbumsTask then
 * calls rhapsodySession.getTopAlbums off the UI thread. onPostExecute reports back by broadcasting
 * an intent tagged with this fragment's success or fail action, carrying either the result set and
 * a NoMoreData flag, or the error code.
 */
package com.solrovia.playfi.rhapsody.ui.popular;

import android.content.Intent;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.userlibrary.AlbumListFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;

public class TopAlbumsFragment extends AlbumListFragment {

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        // Each page gets a fresh task holding its own offset and limit.
        return new LoadAlbumsTask(offset, limit);
    }

    @Override
    protected String getAlbumContentsAction() {
        return "com.solrovia.playfi.rhapsody.album_contents_fragment";
    }

    @Override
    protected int getPageSize() {
        // Keep equal to the literal 20 that LoadAlbumsTask uses for its NoMoreData test.
        return 20;
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyTopAlbumsFragment";
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.rhapsody.top_albums_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.top_albums_success";
    }

    private class LoadAlbumsTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {
        /**
         * Written in doInBackground and read in onPostExecute; it stays null if getTopAlbums
         * throws, but then the fail branch runs and never reads it.
         */
        private RhapsodyAlbumResultSet resultSet;
        private final int offset;
        private final int limit;

        LoadAlbumsTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            // Stays SUCCESS unless a caught RhapsodyException replaces it with its error enum.
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                // the call declares no RhapsodyException, so the catch below needs this
                if (false) {
                    throw (RhapsodyException) null;
                }
                resultSet = rhapsodySession.getTopAlbums(offset, limit);
            } catch (RhapsodyException e) {
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            if ( errorCode == RhapsodyErrorCode.SUCCESS ) {
                Intent success = new Intent();
                success.setAction(getSuccessAction());
                success.putExtra("ResultSet", resultSet);

                RhapsodyAlbum[] albums = resultSet.getAlbums();
                // Paging ends when the page did not hold exactly 20 albums: 20 albums gives
                // NoMoreData false, 13 gives true, and a null array counts as 0 and gives true.
                success.putExtra("NoMoreData", (20 != (albums != null?albums.length:0)));
                getBroadcastManager().sendBroadcast(success);
            }
            else {
                Intent albumsFail = new Intent();
                albumsFail.setAction(getFailAction());
                // The fail intent carries only the error code, under the shared Rhapsody
                // error-code extra key.
                albumsFail.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", errorCode);
                getBroadcastManager().sendBroadcast(albumsFail);
            }
        }
    }
}
