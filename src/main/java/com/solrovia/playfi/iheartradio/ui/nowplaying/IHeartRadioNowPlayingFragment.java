package com.solrovia.playfi.iheartradio.ui.nowplaying;

import android.content.Intent;
import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioPresetSingleton;
import com.solrovia.playfi.presets.NowPlayingInfo;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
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

    /** A signed-in listener saves what plays as a preset. */
    @Override
    protected boolean isPresetSaveEnabled() {
        return IHeartRadioManager2.getInstance().isLoggedIn();
    }

    /** The activity shows the saved preset (show_saved_preset_dialog). */
    @Override
    protected void onPresetSaved() {
        NowPlayingInfo playing = IHeartRadioPresetSingleton.getInstance().getPresetSource();
        Intent intent = new Intent("com.solrovia.playfi.iheartradio.show_saved_preset_dialog");
        intent.putExtra("audio_content_source_enum", getAudioSource());
        intent.putExtra("service_icon_drawable_res", R.drawable.iheartradio_list_icon_core);
        if (playing != null) {
            intent.putExtra("album_art_url_string", playing.getAlbumArtUrl());
            intent.putExtra("title_text_string", playing.getTitle());
            intent.putExtra("sub_text_string", playing.getSubtitle());
        }
        getLocalBroadcastManager().sendBroadcast(intent);
    }
}
