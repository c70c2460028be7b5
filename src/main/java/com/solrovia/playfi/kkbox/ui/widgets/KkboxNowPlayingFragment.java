/*
 * Shows KKBox now-playing details on the shared now-playing screen and supplies KKBox theme and
 * bar colors. updateNowPlayingViews reads the current track from the KKBox manager, caches it and
 * fills the title, album, artist and art views. That cached track then drives the album-art
 * refresh check and preset saving. Saving a preset broadcasts a local intent carrying art URL,
 * title and a device summary for a dialog. The manager is fetched in onStateRestored, which must
 * run before the view, art or preset methods.
 */
package com.solrovia.playfi.kkbox.ui.widgets;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.Track;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment.ControlType;

import java.util.List;

/**
 * A class that extends {@link AbstractNowPlayingFragment} for KKBox specific functionality
 */
public abstract class KkboxNowPlayingFragment extends AbstractNowPlayingFragment {

    /**
     * KKBox audio session manager
     */
    protected KKBoxManager kkboxSession;

    /**
     * Last track read in updateNowPlayingViews; null until that runs or while nothing is playing.
     */
    private Track currentTrack;

    @Override
    protected void restoreSavedState(Bundle savedInstanceState) {
        // This fragment does not have any state to save/restore
    }

    @Override
    protected void saveState(Bundle outState) {
        // This fragment does not have any state to save/ restore
    }

    @Override
    protected boolean isControlUpdatable(ControlType type) {
        // No control type is reported as updatable, whatever type is passed.
        return false;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox_NowPlaying;
    }

    @Override
    protected int getActionBarColorRes() {
        return R.color.kkbox_material_now_playing_colorPrimary;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.kkbox_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getToolbarTintAttr() {
        return R.drawable.kkbox_list_icon;
    }

    @Override
    protected int getDefaultActionBarColorRes() {
        return R.color.kkbox_material_colorPrimary;
    }

    @Override
    protected int getDefaultStatusBarColorRes() {
        return R.color.kkbox_material_colorPrimaryDark;
    }

    /**
     * For a single-track source the art comes from the cached track's container; otherwise it
     * comes from the manager's current container at medium size. Returns an empty string when
     * neither is available.
     */
    private String getArtUrl() {
        String albumArtUrl = "";
        if (getAudioSource() == PlaybackSource.KKBOX_TRACK) {
            if (currentTrack != null) {
                albumArtUrl = currentTrack.getContainerArtUrl();
            }
        } else {
            if (kkboxSession.getCurrentContainer() != null) {
                albumArtUrl = ImageUtility.getImageUrl(kkboxSession.getCurrentContainer().getImages(), ImageSize.MEDIUM);
            }
        }

        return albumArtUrl;
    }

    /**
     * Same source split as getArtUrl: the cached track's container name for a single track, else
     * the manager's current container name, else an empty string.
     */
    private String getContainerTitle() {
        String containerTitle = "";
        if (getAudioSource() == PlaybackSource.KKBOX_TRACK) {
            if (currentTrack != null) {
                containerTitle = currentTrack.getContainerName();
            }
        } else {
            if (kkboxSession.getCurrentContainer() != null) {
                containerTitle = kkboxSession.getCurrentContainer().getName();
            }
        }
        return containerTitle;
    }


    @Override
    protected boolean isPresetSaveEnabled() {
        if (getAudioSource() == PlaybackSource.KKBOX_TRACK) {
            // Saving is refused only for a single KKBox track whose provider is missing or maps to
            // SEARCH. A null cached track, or any other source, still allows saving.
            if (currentTrack != null && (currentTrack.getTracksProvider() == null || TrackListDataSource.fromProvider(currentTrack.getTracksProvider()) == TrackListDataSource.SEARCH)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPresetSaved() {
        // Show dialog fragment
        Intent intent = new Intent();
        // The receiver of this local broadcast reads the extras below by these exact keys, so
        // renaming them breaks the dialog.
        intent.setAction("com.solrovia.playfi.kkbox.show_saved_preset_dialog");
        intent.putExtra("audio_content_source_enum", getAudioSource());
        intent.putExtra("album_art_url_string", getArtUrl());
        intent.putExtra("service_icon_drawable_res", R.drawable.kkbox_list_icon);
        intent.putExtra("title_text_string", getContainerTitle());
        // Devices of the current zone, in SORT_ORDER CONNECTED_TO_ZONE order, are used to build
        // the dialog's sub text.
        List<PlayFiDevice2> presetDevices = controller.getDevices(getZone(), SortOrder.CONNECTED_TO_ZONE);
        StringBuilder sb = new StringBuilder();
        // The first device name is shown with a count of the rest; for three devices this gives
        // "Name (+2)". A null or empty list gives an empty sub text.
        if(presetDevices != null && presetDevices.size() > 0) {
            sb.append(presetDevices.get(0).getName());
            if (presetDevices.size() > 1) {
                sb.append(" (+").append(presetDevices.size() - 1).append(")");
            }
        }
        intent.putExtra("sub_text_string", sb.toString());
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void onStateRestored(Bundle savedInstanceState) {
        super.onStateRestored(savedInstanceState);
        setHasOptionsMenu(true);
        // Must be set before any method that dereferences kkboxSession, since none of them check
        // it for null.
        kkboxSession = KKBoxManager.getInstance();
    }

    @Override
    protected Zone getZone() {
        return appState.getCurrentZone();
    }

    @Override
    protected boolean shouldUpdateAlbumArt() {
        // Art is refreshed only while the cached track still equals the manager's current track. A
        // null cache always gives false.
        return currentTrack != null && currentTrack.equals(kkboxSession.getCurrentTrack());
    }

    @Override
    protected void updateNowPlayingViews(ImageView albumArtImageView, TextView mainTextView, TextView artistTextView, TextView albumTextView,
                                         boolean isPlaying) {
        // Refreshing the cache here also changes what getArtUrl, getContainerTitle and
        // isPresetSaveEnabled see later.
        currentTrack = kkboxSession.getCurrentTrack();
        if (currentTrack != null) {
            mainTextView.setText(currentTrack.getName());

            // With no separate album view, album and artist share one line, e.g. "Album / Artist".
            // Each part is added only when org.apache.commons.lang3.StringUtils.b returns false for it, and " / " appears
            // only once text is already there.
            if (albumTextView == null) {
                String subText = "";

                if (!org.apache.commons.lang3.StringUtils.isEmpty(currentTrack.getAlbumName()))
                    subText = currentTrack.getAlbumName();

                if (!org.apache.commons.lang3.StringUtils.isEmpty(currentTrack.getAlbum().getArtist().getName())) {
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(subText))
                        subText += " / ";

                    subText += currentTrack.getAlbum().getArtist().getName();
                }

                artistTextView.setText(subText);
                artistTextView.setSelected(true);
            } else {
                // With a separate album view, album name and artist name each go to their own view
                // unfiltered.
                albumTextView.setText(currentTrack.getAlbumName());
                artistTextView.setText(currentTrack.getAlbum().getArtist().getName());
            }

            // Art comes from the player for the current zone; when it has none, the fragment's
            // default art resource is shown.
            Bitmap image = player.getAlbumArt(false, appState.getCurrentZone());
            if (image != null) {
                albumArtImageView.setImageBitmap(image);
            } else {
                albumArtImageView.setImageResource(getArtResId());
            }
        } else {
            // With no current track the views keep whatever they showed before.
            AppLog.warn(logTag, "onTrackStarted - metadata was null");
        }
    }

}
