/*
 * Loads the Rhapsody top-artists chart into ArtistListFragment's list in pages of 20. The base
 * class requests a page through createLoadTask, and LoadArtistsTask calls
 * rhapsodySession.getTopArtists off the UI thread. onPostExecute then broadcasts one of two
 * intents, each tagged with this fragment's action strings. On success it sends the result set and
 * a NoMoreData flag; on failure it sends the error code.
 */
package com.solrovia.playfi.rhapsody.ui.popular;

import android.content.Intent;

import com.solrovia.playfi.rhapsody.ui.userlibrary.ArtistListFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyArtistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;

/**
 * <p>
 * Popular Artists Fragment.</p>
 */
public class TopArtistsFragment extends ArtistListFragment {

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        // A new task per request, so each page keeps its own offset and limit.
        return new LoadArtistsTask(offset, limit);
    }

    @Override
    protected String getItemAction() {
        // Action for artist rows; PredictiveArtistsSearchFragment returns the same one.
        return "com.solrovia.playfi.rhapsody.artist_contents_fragment";
    }

    @Override
    protected int getPageSize() {
        // Keep equal to the 20 hard-coded in onPostExecute's NoMoreData test.
        return 20;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.rhapsody.top_artists_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.top_artists_success";
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyTopArtistsFragment";
    }

    private class LoadArtistsTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {
        /**
         * Set on the background thread; it stays null if getTopArtists throws, in which case
         * onPostExecute takes the fail branch and never reads it.
         */
        private RhapsodyArtistResultSet resultSet;
        private final int offset;
        private final int limit;

        LoadArtistsTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            // SUCCESS unless a RhapsodyException replaces it with that exception's error enum.
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                // the call declares no RhapsodyException, so the catch below needs this
                if (false) {
                    throw (RhapsodyException) null;
                }
                resultSet = rhapsodyService.getTopArtists(offset, limit);
            } catch (RhapsodyException e) {
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {
            if ( result == RhapsodyErrorCode.SUCCESS ) {
                Intent success = new Intent();
                success.setAction(getSuccessAction());
                success.putExtra("ResultSet", resultSet);
                RhapsodyArtist[] artists = resultSet.getArtists();
                // A short or missing page ends paging: 20 artists gives NoMoreData false, while 7
                // artists or a null array (counted as 0) gives true.
                success.putExtra("NoMoreData", (20 != (artists != null?artists.length:0)));
                getBroadcastManager().sendBroadcast(success);
            }
            else {
                Intent albumsFail = new Intent();
                albumsFail.setAction(getFailAction());
                // The error code goes under the shared Rhapsody extra key, and the intent's action
                // is the top-artists fail action from getFailAction.
                albumsFail.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", result);
                getBroadcastManager().sendBroadcast(albumsFail);
            }
        }
    }
}
