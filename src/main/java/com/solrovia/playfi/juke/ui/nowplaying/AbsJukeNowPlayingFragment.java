/*
 * Base Juke now-playing screen: it supplies the Juke theme and colour resources, fills the title,
 * artist and album text and the album art from the Juke manager's current track, and drives the
 * options menu. onStateRestored must run first, because it turns on the options menu, fetches the
 * JukeManager instance and picks the rights message that the other methods read.
 * updateNowPlayingViews records the track it drew in currentTrack, which shouldUpdateAlbumArt
 * compares against and the overflow menu sends on. Queue and context-menu requests leave this
 * screen as local broadcasts, not direct calls.
 */
package com.solrovia.playfi.juke.ui.nowplaying;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.ContextMenuFragment;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.sdk.juke.SessionState;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;

/**
 * <p>
 * This class is the base Now Playing screen to be used for Juke.
 * </p>
 */
public abstract class AbsJukeNowPlayingFragment extends AbstractNowPlayingFragment {

    private final String logTag2 = "com.solrovia.playfi";
    private final String logPrefix = "AbsJukeNowPlayingFragment - ";

    /**
     * Null until onStateRestored runs; isDescriptionClickable and updateNowPlayingViews
     * dereference it, so they depend on that call having happened first.
     */
    JukeManager jukeService;

    /**
     * Fixed at restore time, so a later change in session state does not alter the text until the
     * next restore.
     */
    private String rightsMessage;
    /**
     * The track last drawn by updateNowPlayingViews; it is null before the first draw or when the
     * manager had no track.
     */
    private Track currentTrack;

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Juke;
    }

    @Override
    protected int getActionBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimary;
    }

    @Override
    protected int getStatusBarColorRes() {
        return R.color.generic_noskin_material_now_playing_colorPrimaryDark;
    }

    @Override
    protected boolean isOverlayForced() {
        return true;
    }

    @Override
    protected int getDefaultActionBarColorRes() {
        return R.color.juke_material_colorPrimary;
    }

    @Override
    protected int getDefaultStatusBarColorRes() {
        return R.color.juke_material_colorPrimaryDark;
    }

    @Override
    protected int getListIconResId() {
        return R.drawable.juke_list_icon;
    }

    /**
     * Nothing is saved or restored through the bundle; the fields are rebuilt from JukeManager in
     * onStateRestored and on each view update.
     */
    @Override
    protected void restoreSavedState(Bundle savedInstanceState) {
        // Intentionally empty.
    }

    @Override
    protected void saveState(Bundle outState) {
        // Intentionally empty.
    }

    @Override
    protected void onStateRestored(Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        jukeService = JukeManager.getInstance();
        // Any session state other than NONE gives the no-streaming-rights text; NONE gives the
        // subscription-expired text.
        rightsMessage = (jukeService.getSessionState() != SessionState.NONE) ? getString(R.string.No_Streaming_Rights_Description) : getString(R.string.Subscription_Expired_Description);
    }

    @Override
    protected boolean isDescriptionClickable() {
        return jukeService.isConnected();
    }

    @Override
    protected boolean isControlUpdatable(ControlType controlType) {
        return false;
    }

    @Override
    protected boolean shouldUpdateAlbumArt() {
        // True only when the track last drawn equals the manager's current track under
        // Track.equals; it is false before any draw and after the track changes.
        return (currentTrack != null && currentTrack.equals(jukeService.getTrack()));
    }

    @Override
    protected void updateNowPlayingViews(ImageView artView, TextView titleView, TextView artist2View, TextView album2View, boolean prefetchNext) {

        // Update the currentTrack reference.
        currentTrack = jukeService.getTrack();

        if (currentTrack != null) {

            // Update the Title
            titleView.setText(currentTrack.getTitle());

            // Without an album view, populate the description with the album and artist names.
            if (album2View == null) {

                // The separator is added only when the builder already holds an album name.
                // Example: album "A" and artist "B" give "A - B", only artist "B" gives "B", and
                // neither leaves the text empty.
                StringBuilder sb = new StringBuilder();

                // First, add album name if there is one.
                if ((currentTrack.getAlbumName() != null) && (!org.apache.commons.lang3.StringUtils.isEmpty(currentTrack.getAlbumName()))) {
                    sb.append(currentTrack.getAlbumName());
                }
                // Next, add artist if there is one.
                if ((currentTrack.getArtistName() != null) && (!org.apache.commons.lang3.StringUtils.isEmpty(currentTrack.getArtistName()))) {
                    if (!org.apache.commons.lang3.StringUtils.isEmpty(sb.toString())) {
                        sb.append(" - ");
                    }
                    sb.append(currentTrack.getArtistName());
                }

                // Update it in the view.
                artist2View.setText(sb.toString());
                // Selecting the TextView lets a marquee ellipsize setting scroll the combined text
                // when it is too long to fit.
                artist2View.setSelected(true);

            } else {
                artist2View.setText(currentTrack.getArtistName());
                album2View.setText(currentTrack.getAlbumName());
            }

            // The rights message replaces the description only while connected, which is the same
            // condition that makes the description clickable.
            if (isDescriptionClickable()) {
                setDescriptionText(rightsMessage);
            }

            // Find the album art and update the view.
            Bitmap artwork = player.getAlbumArt(false, appState.getZone());

            // When the player has no bitmap for the zone, the screen's static art resource is
            // shown instead.
            if (artwork != null) {
                artView.setImageBitmap(artwork);
            } else {
                artView.setImageResource(getArtResId());
            }

        } else {
            // With no track, the views keep whatever they showed before; only this log entry is
            // written.
            AppLog.error(logTag2, "onTrackStarted - metadata was null");
        }

    }

    @Override
    protected Zone getZone() {
        return appState.getZone();
    }

    private int getNowPlayingMenuId() {
        return R.menu.juke_nowplaying_menu;
    }

    /**
     * Helper function for showing the Context menu dialog.
     */
    private void showContextMenu() {

        // Cache current data item before jumping into context menu.
        final Track currentTrackDataItem = currentTrack;

        // Callers must make sure currentTrack is non-null; onOptionsItemSelected checks this
        // before calling. The title, menu type and track all travel as extras on one broadcast.
        Intent intent = new Intent("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
        intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_title", currentTrackDataItem.getTitle());
        intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", ContextMenuFragment.ContextMenuType.NOW_PLAYING);
        intent.putExtra("com.solrovia.playfi.juke.extra.item_info", currentTrackDataItem);

        // The enclosing tab screen's tag is sent when this screen is hosted in one; otherwise this
        // screen's own tag is sent.
        if (getParentTabbedFragment() != null) {
            intent.putExtra("com.solrovia.playfi.juke.fragment_tag", getParentTabbedFragment().getTag());
        } else {
            intent.putExtra("com.solrovia.playfi.juke.fragment_tag", getFragmentTag());
        }

        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.debug(logTag2, logPrefix + " onCreateOptionsMenu [" + this + "]");

        int menuId = getNowPlayingMenuId();

        // A negative id would skip the Juke menu, but the base menu handling still runs
        // afterwards.
        if (menuId >= 0) {
            inflater.inflate(menuId, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // When the player reports neither a next nor a previous item for the zone, every
        // selection, including queue and overflow, is consumed here and only the end-of-playlist
        // toast shows.
        if (player.hasNext(getZone()) || player.hasPrevious(getZone())) {
            final int itemId = item.getItemId();
            switch (itemId) {

                // JukeNowPlayingQueueFragment sends the pop action for this same menu id, so the
                // one item opens the queue here and closes it there.
                case R.id.action_queue: {
                    final Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.juke.now_playing_queue");
                    getLocalBroadcastManager().sendBroadcast(intent);
                    handled = true;
                    break;
                }
                case R.id.icon_actionOverfow: {
                    // With no drawn track, an overflow tap stays unhandled and the method returns
                    // false.
                    if (currentTrack != null) {
                        showContextMenu();
                        handled = true;
                    }
                    break;
                }
                default: {
                    handled = super.onOptionsItemSelected(item);
                    break;
                }
            }
        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Reached_the_end_of_the_playlist, Toast.LENGTH_SHORT).show();
            handled = true;
        }

        return handled;
    }


    /** The tab screen that holds this screen as a page, or null. */
    protected com.solrovia.playfi.widget.TabbedFragment getParentTabbedFragment() {
        // Only a direct TabbedFragment parent counts; any other parent, or none, yields null.
        androidx.fragment.app.Fragment parent = getParentFragment();
        return parent instanceof com.solrovia.playfi.widget.TabbedFragment ? (com.solrovia.playfi.widget.TabbedFragment) parent : null;
    }

    /** The tag of this screen in the fragment stack. */
    protected String getFragmentTag() {
        // getTag is null when the fragment was added without a tag, and the class simple name is
        // used in that case.
        return getTag() != null ? getTag() : getClass().getSimpleName();
    }
}
