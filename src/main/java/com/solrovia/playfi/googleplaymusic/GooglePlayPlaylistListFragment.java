/*
 * Lists the playlists the manager has cached. The list is rebuilt in showPlaylists after the views
 * are bound, after a refresh and after a deletion. A tap opens the playlist's tracks in another
 * activity. The row button opens a popup menu whose actions go to a PlaylistMenuItemClickListener
 * built with this fragment and the row's playlist. Deleting asks for confirmation first, then runs
 * in the background and redraws. onDestroy cancels the running refresh, the queue task and the
 * options dialog.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.ListFragment;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

import java.util.List;

/**
 * The user's playlists: a tap opens the playlist's songs, the row menu queues the playlist, adds
 * it to another playlist or deletes it.
 */
public class GooglePlayPlaylistListFragment extends ListFragment {

    private final GooglePlayMusicManager manager = GooglePlayMusicManager.getInstance();
    /**
     * The adapter is built on this same list object. Click positions therefore index it directly,
     * and it must not be replaced without also replacing the adapter.
     */
    private List<GooglePlayPlaylist> playlists;
    private View progressContainer;
    private TextView emptyText;
    private RefreshTask refreshTask;
    /**
     * Kept only so onDestroy can close its dialogs and stop its tasks.
     */
    private GooglePlayTrackOptions playlistOptions;
    /**
     * onDestroy cancels it if it has been set.
     */
    AddToQueueTask queueTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain progressContainer and android.R.id.empty, which are looked up
        // next.
        return inflater.inflate(R.layout.generic_fragment_list_with_progressbar_and_empty_text, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is not null here, because onCreateView has already returned the inflated
        // layout.
        progressContainer = getView().findViewById(R.id.progressContainer);
        emptyText = getView().findViewById(android.R.id.empty);
        showPlaylists();
    }

    private void showPlaylists() {
        playlists = manager.getPlaylists();
        // ListFragment shows the android.R.id.empty view while the adapter is empty, so the text
        // matters only in that case.
        if (playlists.isEmpty()) {
            emptyText.setText(R.string.No_Playlists);
        }
        // A new adapter is made each time, because the playlists field now points to a different
        // list.
        setListAdapter(new PlaylistAdapter());
    }

    /**
     * Loads the library again, and with it the playlists.
     */
    void refresh() {
        // Cancelling routes the old task to onCancelled, so two refreshes cannot both redraw or
        // toast.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        refreshTask = new RefreshTask();
        refreshTask.execute();
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), GooglePlayPlaylistTracksListFragmentActivity.class);
        // The playlist goes into the intent under this key as a Serializable or Parcelable extra.
        // The opened activity must read it under the same key.
        intent.putExtra("GoogleplayPlaylistObj", playlists.get(position));
        startActivityForResult(intent, 0);
    }

    void addToPlaylist(GooglePlayPlaylist playlist) {
        // The constructor shows the options dialog at once. The playlist is both the item and the
        // source, so it is left out of the targets. The listener is null, so the menu offers only
        // add to queue and add to playlist, and no progress is reported.
        playlistOptions = new GooglePlayTrackOptions(getActivity(), playlist, playlist, null, null);
    }

    void removeFromPlaylist(final GooglePlayPlaylist playlist) {
        // The dialog has OK and Cancel. Only the positive button starts the deletion.
        new AlertDialogHelper().show(getActivity(), getString(R.string.Google_Play_Music_Delete_Playlist),
                getString(R.string.Select_OK_To_Remove_This_Playlist), getString(R.string.OK), getString(R.string.Cancel),
                (dialog, which) -> {
                    if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
                        new DeletePlaylistTask().execute(playlist);
                    }
                }, true);
    }

    @Override
    public void onDestroy() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        if (queueTask != null) {
            queueTask.cancel(true);
        }
        if (playlistOptions != null) {
            // This closes any open options dialogs and cancels their tasks.
            playlistOptions.cancel();
        }
        super.onDestroy();
    }

    private class PlaylistAdapter extends ArrayAdapter<GooglePlayPlaylist> {
        PlaylistAdapter() {
            // ArrayAdapter holds the given list itself, so the adapter and the playlists field
            // share one list.
            super(getActivity(), R.layout.generic_list_item_art_text_subtext_menu, playlists);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused and only inflated when none is passed in.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.generic_list_item_art_text_subtext_menu, parent, false);
            }
            final GooglePlayPlaylist playlist = getItem(position);
            ((ImageView) view.findViewById(R.id.album_art)).setImageResource(R.drawable.google_music_album_small);
            ((TextView) view.findViewById(R.id.text1)).setText(playlist.getPlaylistName());
            ((TextView) view.findViewById(R.id.text2)).setText(R.string.My_Playlist);
            // The listener is set again on every bind, because a recycled row must capture its
            // current playlist, not the one it first showed.
            view.findViewById(R.id.context_menu).setOnClickListener(button -> {
                PopupMenu menu = new PopupMenu(getActivity(), button);
                menu.getMenuInflater().inflate(R.menu.google_play_music_playlist_menu, menu.getMenu());
                // The shared menu resource includes shuffle, which this screen removes.
                menu.getMenu().removeItem(R.id.shuffle);
                menu.setOnMenuItemClickListener(new PlaylistMenuItemClickListener(GooglePlayPlaylistListFragment.this, playlist));
                menu.show();
            });
            return view;
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the spinner is up
            // before the load starts.
            progressContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return manager.refreshLibrary();
            } catch (GooglePlayMusicException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            // The spinner is hidden on success and on failure alike.
            progressContainer.setVisibility(View.GONE);
            if (loaded) {
                showPlaylists();
            } else {
                // Any failure, whether a false return or a caught exception, is reported as a
                // network failure.
                Toast.makeText(getActivity(), R.string.Network_Connection_Failure, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds the playlist's songs at the end of the play queue.
     */
    class AddToQueueTask extends AsyncTask<GooglePlayPlaylist, Void, Boolean> {
        @Override
        protected Boolean doInBackground(GooglePlayPlaylist... playlist) {
            List<GooglePlayTrack> tracks = manager.getPlaylistTracks(playlist[0]);
            manager.addTracksToQueue(tracks);
            // An empty playlist counts as a failure and shows the network failure text, even
            // though addTracksToQueue was still called.
            return !tracks.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean queued) {
            Toast.makeText(getActivity(), queued ? R.string.Add_To_Queue : R.string.Network_Connection_Failure, Toast.LENGTH_SHORT).show();
        }
    }

    private class DeletePlaylistTask extends AsyncTask<GooglePlayPlaylist, Void, Boolean> {
        @Override
        protected Boolean doInBackground(GooglePlayPlaylist... playlist) {
            try {
                // A thrown error is folded into false, so the user sees the same could-not-remove
                // message either way.
                return manager.deletePlaylist(playlist[0]);
            } catch (GooglePlayMusicException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            if (deleted) {
                // Success re-reads the manager's playlists and builds a new adapter.
                showPlaylists();
            } else {
                Toast.makeText(getActivity(), R.string.Unable_To_Remove, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
