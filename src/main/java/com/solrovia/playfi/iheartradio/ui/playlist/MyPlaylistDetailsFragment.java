package com.solrovia.playfi.iheartradio.ui.playlist;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import com.dish.playfi.R;
import com.solrovia.playfi.iheartradio.actions.PlaylistActions;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.iheartradio.ui.search.PlaylistContentsFragment;

/**
 * The tracks of one of the user's own playlists (opened by my_playlist_details_fragment with the
 * playlist in the arguments). Its menu opens the playlist editor, or the rename and delete tasks.
 */
public class MyPlaylistDetailsFragment extends PlaylistContentsFragment {

    /** Kept registered while the screen is on the stack, also under the editor and task dialogs. */
    private PlaylistEventReceiver playlistEventReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("com.solrovia.playfi.iheartradio.add_to_playlist_success");
        filter.addAction("com.solrovia.playfi.iheartradio.delete_playlist_success");
        filter.addAction("com.solrovia.playfi.iheartradio.delete_playlist_track_success");
        playlistEventReceiver = new PlaylistEventReceiver(this);
        getBroadcastManager().registerReceiver(playlistEventReceiver, filter);
    }

    @Override
    public void onDestroy() {
        getBroadcastManager().unregisterReceiver(playlistEventReceiver);
        super.onDestroy();
    }

    @Override
    protected int getMenuResId2() {
        return R.menu.iheartradio_playlist_details_menu;
    }

    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.iheartradio.my_playlist_details_success";
    }

    @Override
    protected String getLoadFailureAction() {
        return "com.solrovia.playfi.iheartradio.my_playlist_details_failure";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PlaylistActions actions = FragmentStackManager.getInstance().getPlaylistActions(requireContext());
        int id = item.getItemId();
        if (id == R.id.edit && getCuratedPlaylist() != null) {
            actions.openPlaylistEditor(getCuratedPlaylist(), getBroadcastManager());
            return true;
        } else if (id == R.id.rename || id == R.id.delete) {
            actions.launchPlaylistTask(playlistId, playlistName, getBroadcastManager());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
