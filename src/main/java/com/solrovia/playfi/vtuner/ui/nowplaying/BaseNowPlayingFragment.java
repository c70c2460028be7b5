/*
 * Base class for the vTuner Now Playing screens. onCreate calls onInitialize so that subclasses
 * can read their data first. onCreateView inflates the shared layout in the subclass's theme and
 * wires the Play/Stop button. It then calls onViewCreated(Context, View, Bundle), which binds the
 * icon, the texts, the album art visibility and the button. Play/Stop asks whether the current
 * zone is playing this screen's source type: it stops if so and plays otherwise.
 */
package com.solrovia.playfi.vtuner.ui.nowplaying;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.ControlType;

import java.util.ArrayList;

/**
 * Base of the vTuner Now Playing screens: the source's icon, the title and subtitle of what plays
 * on the current zone, and the controls that the screen asks for (Play/Stop).
 */
public abstract class BaseNowPlayingFragment extends Fragment {

    /**
     * Set in onCreateView before onViewCreated runs, which reads it.
     */
    private Button playStop;

    protected abstract String getNowPlayingTitle();

    protected abstract String getNowPlayingSubtitle();

    protected abstract NowPlayingSource getMediaType();

    protected abstract int getThemeResId();

    protected abstract PlaybackSource getSourceType();

    protected abstract ArrayList<ControlType> getControls();

    protected abstract boolean shouldShowAlbumArt();

    protected abstract int getFragmentId();

    protected abstract int getIconResId();

    protected abstract boolean shouldShowSearch();

    /**
     * Reads what the screen shows; runs in onCreate.
     */
    protected void onInitialize(Bundle savedInstanceState) {
    }

    /**
     * Called with the inflated view, before the texts are bound.
     */
    protected void onViewCreated(Context context, View parent, Bundle savedInstanceState) {
        ((ImageView) parent.findViewById(R.id.now_playing_icon)).setImageResource(getIconResId());
        ((TextView) parent.findViewById(R.id.now_playing_title)).setText(getNowPlayingTitle());
        ((TextView) parent.findViewById(R.id.now_playing_subtitle)).setText(getNowPlayingSubtitle());
        // Album art is hidden completely (GONE) rather than left as an empty space.
        parent.findViewById(R.id.albumArt).setVisibility(shouldShowAlbumArt() ? View.VISIBLE : View.GONE);
        // The button is shown only when the subclass's controls include PLAY_STOP, but its label
        // is set either way.
        playStop.setVisibility(getControls().contains(ControlType.PLAY_STOP) ? View.VISIBLE : View.GONE);
        // Sets the first label from the zone's playback state at the moment the view is built.
        updatePlayStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so subclass data is ready when the texts are bound.
        onInitialize(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass's theme is applied only to this screen's views, through a cloned inflater.
        LayoutInflater themed = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), getThemeResId()));
        View view = themed.inflate(R.layout.vtuner_now_playing, container, false);
        playStop = view.findViewById(R.id.now_playing_play_stop);
        playStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Zone zone = ApplicationSingleton.getInstance().getCurrentZone();
                // The current zone is looked up at click time, so the button acts on whichever
                // zone is current then.
                if (isPlayingHere()) {
                    PlayerManager.getInstance().stop(zone);
                } else {
                    PlayerManager.getInstance().play(zone);
                }
                // The label is read again right after the play or stop call.
                updatePlayStop();
            }
        });
        // This is the class's own hook, not Fragment.onViewCreated(View, Bundle); it runs only
        // after the button has been found and wired.
        onViewCreated(getActivity(), view, savedInstanceState);
        return view;
    }

    private boolean isPlayingHere() {
        Zone zone = ApplicationSingleton.getInstance().getCurrentZone();
        // Playing counts as "here" only when it is this screen's source. For example, another
        // source playing on the zone makes the button say Play.
        return PlayerManager.getInstance().isPlaying(zone) && PlayerManager.getInstance().getPlaybackSource(zone) == getSourceType();
    }

    private void updatePlayStop() {
        playStop.setText(isPlayingHere() ? R.string.Stop : R.string.Play);
    }
}
