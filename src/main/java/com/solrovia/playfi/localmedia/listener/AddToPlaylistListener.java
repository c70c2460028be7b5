package com.solrovia.playfi.localmedia.listener;

import android.content.Context;

import com.solrovia.playfi.localmedia.PlaylistDialog;
import com.solrovia.playfi.sdk.controller.Song;

/**
 * The steps of adding one song to a playlist, under the names that the track lists give them;
 * the playlist dialogs call them through {@link PlaylistDialog.PlaylistDialogListener}.
 */
public interface AddToPlaylistListener extends PlaylistDialog.PlaylistDialogListener {

    void onCreateNewPlaylistTextChanged(String text);

    void onCreateNewPlaylistClicked(Context context, Song song, String name);

    void onInvalidNameClicked(Context context, boolean nameEmpty, Song song);

    void onAlreadyAddedTrackClicked(Context context);

    @Override
    default void onCreateNewPlaylistNameChanged(String name) {
        onCreateNewPlaylistTextChanged(name);
    }

    @Override
    default void showCreateNewPlaylistDialogForSong(Context context, Song song, String currentPlaylistName) {
        onCreateNewPlaylistClicked(context, song, currentPlaylistName);
    }

    @Override
    default void showInvalidNameDialogForSong(Context context, boolean firstEdit, Song song) {
        onInvalidNameClicked(context, firstEdit, song);
    }

    @Override
    default void showAlreadyAddedTrackDialog(Context context) {
        onAlreadyAddedTrackClicked(context);
    }
}
