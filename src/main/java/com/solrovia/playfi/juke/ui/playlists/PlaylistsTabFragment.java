/*
 * Shows one list of the user's playlists, either the ones they created or the ones they
 * bookmarked, as a page of the playlists pager. onCreate reads the PlaylistType argument into
 * playlistType2. That value then picks the jukeManager call in loadPlaylists, the empty text, the
 * broadcast action names, isBookmarkList, and which broadcasts PlaylistsChangeReceiver acts on.
 * onCreateView registers that receiver and onDestroyView unregisters it. The options menu sends a
 * broadcast asking for the create-playlist dialog.
 */
package com.solrovia.playfi.juke.ui.playlists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.juke.ui.AddToPlaylistDialogFragment;
import com.solrovia.playfi.juke.ui.AlertDialogFragment;
import com.solrovia.playfi.juke.ui.ContextMenuFragment;
import com.solrovia.playfi.juke.ui.JukeSingleton;
import com.solrovia.playfi.juke.ui.PlaylistType;
import com.solrovia.playfi.juke.ui.browse.PlaylistListFragment;
import com.solrovia.playfi.juke.ui.common.Refreshable;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.PlaylistDataSet;

import java.util.List;

/**
 * This class displays a list of Playlists.
 */
public class PlaylistsTabFragment extends PlaylistListFragment implements Refreshable {

    /**
     * Stays null until onCreateView registers a receiver, and onDestroyView checks for that before
     * unregistering.
     */
    private BroadcastReceiver playlistsReceiver;

    /**
     * Set once in onCreate from the fragment arguments, to CREATED_BY_ME or BOOKMARKED for the
     * tabs the pager builds. PlaylistsChangeReceiver also reads it directly.
     */
    PlaylistType playlistType2;

    @Override
    public void onDestroyView() {
        if (playlistsReceiver != null) {
            getBroadcastManager().unregisterReceiver(playlistsReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        Fragment fragment = getParentFragment();
        // Stays 0 when the parent is not a PlaylistsPagerFragment, so in that case only a
        // CREATED_BY_ME list can pass the check below.
        int currentItem = 0;
        if (fragment instanceof PlaylistsPagerFragment) {
            PlaylistsPagerFragment pagerfragment = (PlaylistsPagerFragment) fragment;
            currentItem = pagerfragment.getSelectedPage();
        }
        // Reloads only the tab that matches the pager's selected page. For example, with page 1
        // selected a BOOKMARKED tab reloads and a CREATED_BY_ME tab does nothing. Unlike the My
        // Music tabs, it reloads even when playlistDataSet is already null.
        if (((playlistType2 == PlaylistType.CREATED_BY_ME && currentItem == 0)
                || (playlistType2 == PlaylistType.BOOKMARKED && currentItem == 1))
                && JukeSingleton
                .getInstance()
                .getPlayerHelper()
                .isCurrentFragment("CreatedByMeAndBookmarkedFragment")) {
            playlistDataSet = null;
            reloadData();
            refreshVisibleFragments();
        }
    }

    @Override
    protected String getFragmentName() {
        return "CreatedByMeAndBookmarkedFragment";
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_Juke_CreatedByMe;
    }

    @Override
    protected PlaylistDataSet loadPlaylists(int offset, int limit) throws JukeException {
        // Any other type, including a null playlistType2, returns null without calling
        // jukeManager.
        if (playlistType2 == PlaylistType.CREATED_BY_ME) {
            return jukeManager.getCreatedPlaylists(offset, limit);
        } else if (playlistType2 == PlaylistType.BOOKMARKED) {
            return jukeManager.getBookmarkedPlaylists(offset, limit);
        }
        return null;
    }

    @Override
    protected int getEmptyText() {
        // Every type other than BOOKMARKED, null included, shows the created-by-me empty text.
        if (playlistType2 == PlaylistType.BOOKMARKED) {
            return R.string.No_Bookmarked_Playlist;
        }
        return R.string.No_Created_By_Me_Playlist;
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(context, container, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.update_favorite_playlist");
        intentFilter.addAction("com.solrovia.playfi.juke.update_playlist_track_intent_action");
        playlistsReceiver = new PlaylistsChangeReceiver(this);
        getBroadcastManager().registerReceiver(playlistsReceiver, intentFilter);
        return view;
    }

    @Override
    protected String getFailureAction() {
        // playlistType2 is concatenated into the action, so each tab type gets its own failure
        // action name, and getSuccessAction does the same.
        return "com.solrovia.playfi.juke.ui.playlists.juke_my_playlists_" + playlistType2 + "_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.ui.playlists.juke_my_playlists_" + playlistType2 + "_success";
    }

    @Override
    protected boolean isBookmarkList() {
        // True for BOOKMARKED and also for a null type; only CREATED_BY_ME gives false.
        return playlistType2 != PlaylistType.CREATED_BY_ME;
    }

    @Override
    protected boolean hasContextMenu() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the create-playlist item appears.
        setHasOptionsMenu(true);
        // The arguments must be set before this runs, as createTabs in the pager does. A missing
        // type leaves playlistType2 null.
        playlistType2 = (PlaylistType) getArguments().getSerializable("com.solrovia.playfi.juke.extra.playlist_type");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.generic_create_playlist_options_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.create_new_playlist:
                showCreatePlaylistDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks, by a local broadcast, for an {@link AlertDialogFragment} that lets the user create a new playlist.
     */
    private void showCreatePlaylistDialog() {
        // The dialog is requested by a local broadcast rather than shown directly. The extras
        // carry the title, the button texts and the CREATE_NEW_PLAYLIST alert type.
        Intent i = new Intent();
        i.putExtra("com.solrovia.playfi.juke.extra.name", "");
        i.putExtra("com.solrovia.playfi.juke.extra.common_id", "");
        i.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", -1);
        i.putExtra("alert_dialog_title", getResources().getString(R.string.Create_New_Playlist));
        i.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.Juke_Save));
        i.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel));
        i.putExtra("alert_dialog_taskenum", AlertDialogFragment.AlertType.CREATE_NEW_PLAYLIST);
        i.setAction("com.solrovia.playfi.juke.launch_alert_dialog_intent_action");
        getBroadcastManager().sendBroadcast(i);
    }

    /**
     * Lets the context menu and add-to-playlist fragments of the activity react to the changed playlists.
     */
    private void refreshVisibleFragments() {
        // Checks every fragment of the activity's support fragment manager, not just this
        // fragment's children, and leaves hidden ones as they are.
        List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ContextMenuFragment) {
                ContextMenuFragment contextMenuFragment = (ContextMenuFragment) fragment;
                if (contextMenuFragment.isVisible()) {
                    contextMenuFragment.dismiss();
                }
            } else if (fragment instanceof AddToPlaylistDialogFragment) {
                AddToPlaylistDialogFragment dialogFragment = (AddToPlaylistDialogFragment) fragment;
                if (dialogFragment.isVisible()) {
                    dialogFragment.dismiss();
                }
            }
        }
    }
}
