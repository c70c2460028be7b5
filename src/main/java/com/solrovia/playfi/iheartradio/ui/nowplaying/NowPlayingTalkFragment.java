package com.solrovia.playfi.iheartradio.ui.nowplaying;

import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.ArrayList;

/**
 * iHeartRadio Now Playing of a talk station: the episode and the show, with Play/Pause and Skip.
 * The activity hands its update hook on, and the screen shows what plays then.
 */
public class NowPlayingTalkFragment extends IHeartRadioNowPlayingFragment {

    @Override
    protected boolean isSeekBarSupported() {
        return false;
    }

    @Override
    protected void updateNowPlayingViews(ImageView albumArtView, TextView trackTitleTV, TextView trackArtistTV,
                                         TextView trackAlbumTV, boolean playbackAlive) {
        IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();
        com.solrovia.playfi.sdk.iheartradio.Episode episode = manager.getCurrentEpisode();
        com.solrovia.playfi.sdk.iheartradio.TalkStation station = manager.getCurrentTalkStation();
        trackTitleTV.setText(episode != null ? episode.getTitle() : "");
        trackArtistTV.setText(station != null ? station.getName() : "");
        trackAlbumTV.setText("");
    }

    @Override
    protected PlaybackSource getAudioSource() {
        return PlaybackSource.IHEARTRADIO_CUSTOM_TALK;
    }

    @Override
    protected ArrayList<ControlType> getPlaybackControls2() {
        ArrayList<ControlType> controls = new ArrayList<>();
        controls.add(ControlType.PLAY_PAUSE);
        controls.add(ControlType.NEXT_TRACK);
        return controls;
    }

    /** Called by the activity on each update tick: shows the episode that plays now. */
    public void onUpdateHook(android.app.Activity activity) {
        if (isAdded() && getView() != null) {
            setAlbumArtVisible(true);
            updateControls();
        }
    }
}
