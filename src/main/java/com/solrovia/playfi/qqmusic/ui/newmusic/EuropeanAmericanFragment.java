/*
 * Lists the newest European and American tracks for one tab of the new-music pager, loading pages
 * through getNewMusic and naming the screen and the broadcast actions for success and failure.
 */
package com.solrovia.playfi.qqmusic.ui.newmusic;

import com.solrovia.playfi.qqmusic.ui.widgets.AbsTracksFragment;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.sdk.qqmusic.TrackResultSet2;

public class EuropeanAmericanFragment extends AbsTracksFragment {

    @Override
    public TrackResultSet2 loadTracks(QQMusicManager manager, int startPos, int offset) throws QQMusicException {
        // A startPos of 0 marks the first page: the inherited offset field becomes 1 and page 1 is
        // requested, while startPos 40 goes through as 40.
        if (startPos == 0) {
            this.offset = 1;
        }
        return manager.getNewMusic(QQMusicManager.NewMusicCategory.EUROPEAN_AMERICAN.getCategoryId(), offset, startPos == 0 ? 1 : startPos);
    }

    @Override
    protected String getScreenName() {
        return "QQMusicEuropeanAmericanFragment";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qqmusic.newmusic_european_american_success";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qqmusic.newmusic_european_american_fail";
    }
}
