/*
 * Supplies track pages: AbsTracksFragment's loader task calls loadTracks from doInBackground with
 * the manager, offset and count.
 */
package com.solrovia.playfi.qqmusic.ui.widgets;

import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.sdk.qqmusic.TrackResultSet2;

public interface TracksDataSource {
    TrackResultSet2 loadTracks(QQMusicManager qqMusicManager, int offset, int count) throws QQMusicException;
}
