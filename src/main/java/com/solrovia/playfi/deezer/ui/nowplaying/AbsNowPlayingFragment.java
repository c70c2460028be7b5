/*
 * Adds the Deezer-specific behaviour to the shared now-playing screen: theme and bar colours, an
 * options menu with a queue entry, preset saving, skipping and the track metadata shown.
 * onStateRestored binds deezerController to the DeezerManager singleton and loads the premium
 * prompt text, so every method that reads deezerController depends on it having run first.
 * updateNowPlayingViews records the track it displays in currentTrack, which isPresetSaveEnabled
 * and shouldUpdateAlbumArt then compare with the manager's state. Several user actions are handed
 * on as local broadcasts: the saved-preset dialog, the queue screen and the skip limit.
 */
package com.solrovia.playfi.deezer.ui.nowplaying;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.models.Track;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.SuccessfulAction;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

import java.util.List;

/**
 * Now Playing Fragment for Deezer-specific attributes to the general Now Playing class (e.g. theme, color, preset dialog).
 */
abstract public class AbsNowPlayingFragment extends AbstractNowPlayingFragment {

    /**
     * Used as the tag for every AppLog call in this class.
     */
    private final String appName = "com.solrovia.playfi";
    private final String logPrefix = "AbsDeezerNowPlayingFragment - ";

    DeezerManager deezerController;

    /**
     * Track last shown by updateNowPlayingViews; null before the first update, or when the manager
     * reported no track.
     */
    private Track currentTrack;
    private String premiumPromptText;

    /**
     * Nothing is saved or restored here; deezerController and premiumPromptText are set again in
     * onStateRestored, and currentTrack is set on the next updateNowPlayingViews.
     */
    @Override
    protected void restoreSavedState(Bundle savedInstanceState) {

    }

    @Override
    protected void saveState(Bundle outState) {

    }


    @Override
    protected boolean isPresetSaveEnabled() {
        // Saving is allowed before any track has been shown; after that it is refused only while
        // the manager's current source maps to ContentType.SEARCH.
        return currentTrack == null || ContentType.fromSource(deezerController.getCurrentSource()) != ContentType.SEARCH;
    }

    /**
     * Only returns the manager's album art URL, which onPresetSaved puts into the dialog
     * broadcast.
     */
    protected String showOverlay() {
        return deezerController.getAlbumArtUrl();
    }

    @Override
    protected void onPresetSaved() {
        // Builds the broadcast that asks for the saved-preset dialog, carrying the source, art
        // URL, service icon, title and a device summary.
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.deezer.show_saved_preset_dialog");
        intent.putExtra("audio_content_source_enum", getAudioSource());
        intent.putExtra("album_art_url_string", showOverlay());
        intent.putExtra("service_icon_drawable_res", com.dish.playfi.R.drawable.deezer_list_icon);
        intent.putExtra("title_text_string", deezerController.getTitle());

        // The sub-text names the first device connected to the zone plus a count of the rest, so
        // three devices give "Kitchen (+2)", one gives just its name, and none or a null list
        // leave it empty.
        StringBuilder subText = new StringBuilder();
        List<PlayFiDevice2> playFiDevices = controller.getDevices(getZone(), SortOrder.CONNECTED_TO_ZONE);
        if (playFiDevices != null &&
                playFiDevices.size() > 0) {
            subText.append(playFiDevices.get(0).getName());
            if (playFiDevices.size() > 1) {
                subText.append(" (+").append(playFiDevices.size() - 1).append(")");
            }
        }

        intent.putExtra("sub_text_string", subText.toString());
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.debug(appName, logPrefix + " onCreateOptionsMenu [" + this + "]");
        // Inflate the menu; this adds items to the action bar if it is present.
        final int menuResourceId = getQueueMenuResId();
        // A negative id from getQueueMenuResId means no queue menu, so only non-negative ids are
        // inflated.
        if (menuResourceId >= 0) {
            inflater.inflate(menuResourceId, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Called when an options menu item is selected.
     *
     * @param item {@link MenuItem} object.
     * @return Boolean indicates whether the item was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the zone has neither a next nor a previous track, any item selection only shows the
        // end-of-playlist toast and returns true, so the queue action is not reached; without an
        // activity this check is skipped.
        if (!player.hasNext(getZone()) && !player.hasPrevious(getZone()) && getActivity() != null) {
            Toast.makeText(getActivity().getApplicationContext(), com.dish.playfi.R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
            return true;
        }
        // Handle item selection
        if (item.getItemId() == com.dish.playfi.R.id.action_queue) {
            // Opening the queue is left to whichever receiver handles this broadcast.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.deezer.now_playing_queue_fragment");
            getLocalBroadcastManager().sendBroadcast(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Default queue menu; a subclass returns -1 to hide it.
     */
    protected int getQueueMenuResId() {
        return com.dish.playfi.R.menu.generic_queue_menu;
    }

    @Override
    protected void onNextButtonClicked(View view) {
        // Ask the player to skip; any result other than a skip means the skip limit was reached.
        PlaybackAction result = (PlaybackAction) player.dispatch(391802,
                new Object[]{"PLAYER_SKIP_KEY_PLACEHOLDER", appState.getCurrentZone(), true});


        // Only a SuccessfulAction lets the base class advance. Any other result sends the
        // skip-limit broadcast, and the base next handling does not run.
        if (result instanceof SuccessfulAction) {
            //Skip ran
            super.onNextButtonClicked(view);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.deezer.skip_limit_reached");
            getLocalBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected int getDefaultActionBarColorRes() {
        return com.dish.playfi.R.color.deezer_material_colorPrimary;
    }

    @Override
    protected int getDefaultStatusBarColorRes() {
        return com.dish.playfi.R.color.deezer_material_colorPrimaryDark;
    }

    @Override
    protected int getActionBarColorRes() {
        // The active bar colours use the generic now-playing palette, while the default colours
        // above use Deezer's.
        return com.dish.playfi.R.color.generic_noskin_material_now_playing_colorPrimary;
    }


    @Override
    protected int getStatusBarColorRes() {
        return com.dish.playfi.R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected int getToolbarTintAttr() {
        return com.dish.playfi.R.drawable.deezer_list_icon;
    }

    @Override
    protected int getThemeResId() {
        return com.dish.playfi.R.style.Theme_Deezer;
    }

    @Override
    protected Zone getZone() {
        // The zone is read from appState on every call, so each query follows whichever zone is
        // current at that moment.
        return appState.getCurrentZone();
    }

    @Override
    protected void onStateRestored(Bundle savedInstanceState) {
        // Must run before anything reads deezerController; subclasses call super first for that
        // reason.
        setHasOptionsMenu(true);

        deezerController = DeezerManager.getInstance();
        premiumPromptText = getString(com.dish.playfi.R.string.Enter_A_World_Of_Unlimited_Music_With_Deezer_Premium);
    }

    @Override
    protected boolean shouldUpdateAlbumArt() {
        // True only while the shown track still equals the manager's current track; false before
        // any track has been shown.
        return currentTrack != null && currentTrack.equals(deezerController.getCurrentTrack());
    }


    @Override
    protected void updateNowPlayingViews(ImageView artView, TextView titleText, TextView subTitleText, TextView tertiaryText, boolean doesServiceSupportSeek) {
        // Reads the singleton directly and stores the result, so a null track here also resets
        // currentTrack to null.
        currentTrack = DeezerManager.getInstance().getCurrentTrack();
        //Check for valid track
        if (currentTrack != null) {
            titleText.setText(currentTrack.getTitle());
            //Show prompt for the user to upgrade service
            if (isDescriptionClickable()) {
                // premiumPromptText was loaded in onStateRestored.
                setDescriptionText(premiumPromptText);
            }

            //Single line layout only
            if (tertiaryText == null) {

                // Builds "album - artist" and drops the dash when either part is missing: "Album
                // A" and "Artist B" give "Album A - Artist B", artist only gives "Artist B", and
                // neither gives "".
                String albumName = "";

                if (currentTrack.getAlbum() != null && org.apache.commons.lang3.StringUtils.isNotEmpty(currentTrack.getAlbum().getAlbumTitle())) {
                    albumName = currentTrack.getAlbum().getAlbumTitle();
                }

                if (currentTrack.getArtist() != null && org.apache.commons.lang3.StringUtils.isNotEmpty(currentTrack.getArtist().getArtistName())) {

                    //Add dash between album name and artist name
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(albumName)) {
                        albumName += " - ";
                    }

                    albumName += currentTrack.getArtist().getArtistName();
                }

                subTitleText.setText(albumName);
                // Make artist text display a marquee
                subTitleText.setSelected(true);


                //Multiline layout
            } else {
                // In the multi-line layout, the artist and the album each get their own line.
                subTitleText.setText(currentTrack.getArtist().getArtistName());
                tertiaryText.setText(currentTrack.getAlbum().getAlbumTitle());
            }

            //Set album art
            Bitmap bmp = player.getAlbumArt(false, appState.getCurrentZone());
            // Falls back to the fragment's default art resource when the player has no bitmap for
            // the zone.
            if (bmp != null) {
                artView.setImageBitmap(bmp);
            } else {
                artView.setImageResource(getArtResId());
            }

        } else

        {
            // With no track, the views keep their previous contents and only a warning is logged.
            AppLog.warning(appName, "onTrackStarted - metadata was null");
        }
    }
}
