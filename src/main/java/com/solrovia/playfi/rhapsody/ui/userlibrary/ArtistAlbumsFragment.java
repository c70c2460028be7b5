/*
 * Narrows the album library to one artist. The artist id and name are read from the fragment
 * arguments in onCreate. The id drives both the load and the refresh check, and the name becomes
 * the toolbar title. Its own load task fetches one page of that artist's albums in the background
 * and reports the result through a local broadcast, using the success or failure action defined
 * here.
 */
package com.solrovia.playfi.rhapsody.ui.userlibrary;

import android.content.Intent;
import android.os.Bundle;

import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;

/**
 * Shows a paged list of albums by a given artist in the user's Rhapsody library.
 *
 */

public class ArtistAlbumsFragment extends AlbumLibraryFragment {

    /**
     * Both stay null when no arguments were given, and are then passed on as they are.
     */
    private String artistId;
    private String artistName;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {

            artistId = bundle.getString("com.solrovia.playfi.rhapsody.extra.artist_id");
            artistName = bundle.getString("com.solrovia.playfi.rhapsody.extra.artist_name");

        }

    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyUserLibraryArtistAlbumsFragment";
    }

    /**
     * The fragment's itemId goes into the task's count field and displayId into its itemId field,
     * and getArtistAlbums gets them in that order after the artist id.
     */
    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int itemId, int displayId) {
        return new ArtistAlbumsLoadTask(itemId, displayId);
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.rhapsody.user_library_artist_album_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.rhapsody.user_library_artist_album_fail";
    }

    /**
     * The refresh check passes the artist id, so the navigator can decide separately for each
     * artist's list.
     */
    @Override
    public void refresh() {
        if (RhapsodySingleton.getInstance().getFragmentNavigator().shouldRefresh("MyMusicAlbumsFragment", artistId)) {
            setResultSet((RhapsodyAlbumResultSet) null);
            reloadListView();
        }
    }

    /**
     * The title is null when no artist name was passed in.
     */
    @Override
    protected CharSequence getToolbarTitle() {
        return artistName;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    private class ArtistAlbumsLoadTask extends BackgroundTask<Void, Void, RhapsodyErrorCode> {

        private final int itemId;
        private final int count;
        private RhapsodyAlbumResultSet albums;

        ArtistAlbumsLoadTask(int count, int itemId) {
            this.count = count;
            this.itemId = itemId;
        }

        /**
         * A service exception becomes its error code, and the albums field is left unset in that
         * case.
         */
        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            RhapsodyErrorCode rhapsodyErrorCode = RhapsodyErrorCode.SUCCESS;
            try {
                albums = ArtistAlbumsFragment.this.rhapsodySession.getArtistAlbums(artistId, count, itemId);
            } catch (RhapsodyException e) {
                rhapsodyErrorCode = e.getErrorEnum();
            }
            return rhapsodyErrorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode rhapsodyErrorCode) {

            if (rhapsodyErrorCode == RhapsodyErrorCode.SUCCESS) {

                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", albums);
                RhapsodyAlbum[] resultTracks = albums.getAlbums();
                int trackCount = (resultTracks != null) ? resultTracks.length : 0;
                // A page with fewer or more than 20 albums marks the end of the data. For example,
                // 13 albums sets the flag, while exactly 20 leaves it clear, so another page is
                // requested.
                intent.putExtra("NoMoreData", 20 != trackCount);
                getBroadcastManager().sendBroadcast(intent);

            } else {

                // The failure broadcast carries the error code as an extra for the receiver.
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", rhapsodyErrorCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
