/*
 * Configures the shared track list for the user's personal MP3 tracks. Every method returns a
 * constant for AbstractTrackListFragment to read: the container id "PersonalTracks_Deezer" and the
 * DeezerContainerType.MP3 loader choose what gets fetched, and tracks play as LIBRARY content. The
 * list is searchable and refreshable and starts playback automatically.
 */
package com.solrovia.playfi.deezer.ui.mymp3;

import com.dish.playfi.R;
import com.solrovia.playfi.deezer.ui.DeezerContainerType;
import com.solrovia.playfi.deezer.ui.browse.AbstractTrackListFragment;
import com.solrovia.playfi.sdk.player.ContentType;

public class MyMp3Fragment extends AbstractTrackListFragment {

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override protected CharSequence getTitle() {
        return getString(R.string.My_MP3);
    }

    @Override protected String getContainerName() {
        return "Personal Tracks";
    }

    @Override protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.ui.mymp3.tracks_success";
    }

    @Override protected String getFailAction() {
        return "com.solrovia.playfi.deezer.ui.mymp3.tracks_fail";
    }

    /**
     * This id sits alongside the "Personal Tracks" name returned by getContainerName.
     */
    @Override protected String getContainerId() {
        return "PersonalTracks_Deezer";
    }

    /**
     * Chooses which container the base class loads tracks from.
     */
    @Override protected DeezerContainerType getDataLoader() {
        return DeezerContainerType.MP3;
    }

    @Override protected String getContainerType() {
        return "";
    }

    @Override protected ContentType getPlaybackInfo() {
        return ContentType.LIBRARY;
    }

    @Override protected int getMenuResId() {
        return R.menu.deezer_track_menu;
    }

    @Override protected boolean isSearchable() {
        return true;
    }

    @Override protected boolean shouldAutoPlay() {
        return true;
    }

    @Override protected String getFragmentTag() {
        return "MyMp3Fragment";
    }

    @Override protected boolean isRefreshable() {
        return true;
    }
}
