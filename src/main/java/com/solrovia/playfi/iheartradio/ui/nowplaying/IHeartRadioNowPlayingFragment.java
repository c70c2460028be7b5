package com.solrovia.playfi.iheartradio.ui.nowplaying;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

/**
 * What the iHeartRadio Now Playing screens share: the zone, theme and colours, and no saved state
 * (what plays is read from the manager on each update).
 */
abstract class IHeartRadioNowPlayingFragment extends AbstractNowPlayingFragment {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.Now_Playing);
    }

    @Override
    protected Zone getZone() {
        return appState.getCurrentZone();
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected int getDefaultActionBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getActionBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getBackArrowColorRes() {
        return android.R.color.white;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getDefaultStatusBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    /**
     * Nothing is saved: what plays is read from the manager on each update.
     */
    @Override
    protected void saveState(Bundle outState) {
    }

    @Override
    protected void restoreSavedState(Bundle savedInstanceState) {
    }
}
