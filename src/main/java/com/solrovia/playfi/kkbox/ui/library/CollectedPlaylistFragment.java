/*
 * Configures the shared playlist list screen for the user's collected KKBOX playlists, fetched
 * page by page from the session. Apart from the fetch it supplies only constants: the playlist
 * type, the COLLECTED_PLAYLISTS sort type, the tag, title, pass and fail action names and the
 * empty message.
 */
package com.solrovia.playfi.kkbox.ui.library;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.PlaylistListFragment;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;

public class CollectedPlaylistFragment extends PlaylistListFragment {
    @Override
    protected PlaylistType getPlaylistType() {
        return PlaylistType.TYPE_COLLECTED_PLAYLIST;
    }

    @Override
    protected KKBoxPlayRequest.PlaylistSortType getSortType() {
        return KKBoxPlayRequest.PlaylistSortType.COLLECTED_PLAYLISTS;
    }

    @Override
    protected String getTagName() {
        return "CollectedPlaylistFragment";
    }

    @Override
    protected CharSequence getTitle() {
        return "Collected Playlists";
    }

    @Override
    protected PlaylistDataSet fetchPlaylists(int pageNumber, int pageSize) throws KKBoxException {
        // Forwards the page number and size unchanged to the session, and any KKBoxException is
        // left for the caller to handle.
        return kkboxSession.getCollectedPlaylists(pageNumber, pageSize);
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.kkbox.collected_playlists_fail";
    }

    @Override
    protected String getPassAction() {
        return "com.solrovia.playfi.kkbox.collected_playlists_pass";
    }

    @Override
    protected int getEmptyMessageResId() {
        // Uses No_Content_Found, unlike the collected albums screen, which uses
        // No_Content_Message.
        return R.string.No_Content_Found;
    }

    @Override
    protected boolean isPaged() {
        return true;
    }
}
