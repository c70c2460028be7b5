/*
 * Configures the shared album list screen to show the user's collected KKBOX albums, loaded page
 * by page from the session. The base class drives loading and display; this subclass only supplies
 * the album type, tag, title, pass and fail action names, empty message and the page fetch.
 */
package com.solrovia.playfi.kkbox.ui.library;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.AlbumListFragment;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;

public class CollectedAlbumFragment extends AlbumListFragment {
    @Override
    protected AlbumType getAlbumType() { return AlbumType.TYPE_COLLECTED_ALBUMS; }

    @Override
    protected String getTagName() {
        return "CollectedAlbumFragment";
    }

    @Override
    protected CharSequence getTitle() {
        return "Collected Albums";
    }

    @Override
    protected AlbumDataSet fetchAlbums(int pageNumber, int pageSize) throws KKBoxException {
        // Passes the page number and size straight through, and a KKBoxException from the session
        // propagates to the caller.
        return kkboxManager.getCollectedAlbums(pageNumber, pageSize);
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.kkbox.collected_albums_fail";
    }

    @Override
    protected String getPassAction() {
        return "com.solrovia.playfi.kkbox.collected_albums_pass";
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Content_Message;
    }

    @Override
    protected boolean isPaged() {
        return true;
    }
}
