/*
 * Supplies the radio-specific parts of the now-playing screen to BaseNowPlayingFragment: title and
 * subtitle from the current Vtuner station, the radio theme and icon, a single play/stop control,
 * and no album art or search. The station is fetched once in onInitialize from VtunerManager's
 * current station, and the title and subtitle getters then read it, so those getters need
 * onInitialize to have run first. onViewCreated adjusts the inflated layout before passing control
 * to the base class.
 */
package com.solrovia.playfi.vtuner.ui.nowplaying;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.vtuner.VtunerManager;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.ControlType;

import java.util.ArrayList;

/**
 * Fragment shown when playing a Radio Station
 * 
 */

public class RadioNowPlayingFragment extends BaseNowPlayingFragment {
    
    private final String logTag = "VtunerRadioNowPlayingFragment - ";
    
    /**
     * Snapshot of the station that was current when onInitialize ran. A later change of the
     * current station in VtunerManager is not picked up by this fragment.
     */
    private VtunerStation station;

    public RadioNowPlayingFragment() { 
    }


    /**
     * Uses the title unless org.apache.commons.lang3.StringUtils.a holds for it, then the secondary title, then "" when
     * f_2.a holds for both. station is only set in onInitialize, so calling this earlier throws
     * NullPointerException.
     */
    @Override
    protected String getNowPlayingTitle() {
        if (org.apache.commons.lang3.StringUtils.isBlank(station.getTitle())) {
            if (org.apache.commons.lang3.StringUtils.isBlank(station.getSecondaryTitle())) {
                return "";
            } else {
                return station.getSecondaryTitle();
            }
        } else {
            return station.getTitle();
        }
    }

    @Override
    protected String getNowPlayingSubtitle() {
        // Unlike the title, the subtitle has no blank-text fallback and is returned exactly as the
        // station gives it.
        return station.getSubtitle();
    }

    @Override
    protected NowPlayingSource getMediaType() {
        return NowPlayingSource.RADIO;
    }

    
    @Override
    protected int getThemeResId() {
        return R.style.Theme_Vtuner_RadioNowPlaying;
    }

    @Override
    protected void onViewCreated(Context context, View parent, Bundle savedInstanceState) {
        
        // Hide the album art overlay holder
        RelativeLayout albumArtOverlayHolder = (RelativeLayout) parent.findViewById(R.id.albumArtOverlayHolder);
        if (albumArtOverlayHolder != null) {
            // INVISIBLE rather than GONE keeps the holder's space in the layout, so the
            // surrounding views keep their positions.
            albumArtOverlayHolder.setVisibility(View.INVISIBLE);
        }
        
        // Remove the progress bar's top margin
        ProgressBar progressBar = (ProgressBar) parent.findViewById(R.id.progressBar);
        if (progressBar != null) {
            ((ViewGroup.MarginLayoutParams) progressBar.getLayoutParams()).topMargin = 0;
            // Changing the params object in place does not by itself start a new layout pass, so
            // one is requested.
            progressBar.requestLayout();
        }
        
        // The layout changes above are made before the base class handles the view.
        super.onViewCreated(context, parent, savedInstanceState);
    }

    @Override
    protected PlaybackSource getSourceType() {
        return PlaybackSource.VTUNER_RADIO;
    }

    @Override
    protected ArrayList<ControlType> getControls() {
        ArrayList<ControlType> controlsList = new ArrayList<>();
        // The list holds exactly one entry, so play/stop is the only control offered.
        controlsList.add(ControlType.PLAY_STOP);
        return controlsList;
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);
        
        // super runs first, then the station is read. Before this line, the title and subtitle
        // getters would dereference a null station.
        station = VtunerManager.getInstance().getCurrentStation();
    }

    
    @Override
    protected boolean shouldShowAlbumArt() {
        return false;
    }


    @Override
    protected int getFragmentId() {
        return 109;
    }

    
    @Override
    protected int getIconResId() {
        return R.drawable.internet_radio_list_icon;
    }


    @Override
    protected boolean shouldShowSearch() {
        return false;
    }


}
