/*
 * Builds the playlist dialogs for songs of this device, each in two overloads: one for a list of
 * songs reporting to PlaylistActionListener, one for a single song reporting to
 * PlaylistDialogListener. Both overloads go through the same private builders, which take small
 * callbacks (Steps, NameListener, InvalidListener or a Runnable) in place of the listener. The
 * chooser either adds the songs to a picked playlist through MediaLibrary or hands off to the
 * namer. The namer either creates the playlist or hands off to the invalid-name dialog, whose OK
 * leads back to the namer.
 */
package com.solrovia.playfi.localmedia;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.media.library.MediaLibrary;
import com.solrovia.playfi.sdk.controller.Song;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The dialogs that put songs of this device into its playlists: choose a playlist (or a new one),
 * name a new playlist, the name was empty or taken, and the songs were already there. The screen
 * that opens them is told of each next step, so that it can keep the open dialog across a restart.
 */
public final class PlaylistDialog {

    /** Which of the dialogs is open. */
    public enum DialogType {
        ADD_TO_PLAYLIST_DIALOG,
        CREATE_NEW_PLAYLIST_DIALOG,
        INVALID_NAME_DIALOG,
        ALREADY_ADDED_TRACK_DIALOG
    }

    /** The screen's side of the dialogs for a list of songs (a whole album). */
    public interface PlaylistActionListener {
        void onAlbumPlaylistNameChanged(String name);

        void showCreateNewPlaylistDialog(Context context, ArrayList<Song> songs, String currentPlaylistName);

        void onAlreadyAddedTracksClicked(Context context);

        void showInvalidNameDialog(Context context, boolean firstEdit, ArrayList<Song> songs);
    }

    /** The screen's side of the dialogs for a single song. */
    public interface PlaylistDialogListener {
        void onCreateNewPlaylistNameChanged(String name);

        void showCreateNewPlaylistDialogForSong(Context context, Song song, String currentPlaylistName);

        void showInvalidNameDialogForSong(Context context, boolean firstEdit, Song song);

        void showAlreadyAddedTrackDialog(Context context);
    }

    /**
     * Holds only static builders, so it is never instantiated.
     */
    private PlaylistDialog() {
    }

    public static AlertDialog createAddToPlaylistDialog(Context context, ArrayList<Song> songs, PlaylistActionListener listener) {
        // Adapts the album listener to the chooser's two steps; choosing to create asks for the
        // namer with an empty name.
        return createChooser(context, songs, new Steps() {
            public void create() { listener.showCreateNewPlaylistDialog(context, songs, ""); }
            public void alreadyAdded() { listener.onAlreadyAddedTracksClicked(context); }
        });
    }

    public static AlertDialog createAddToPlaylistDialog(Context context, Song song, PlaylistDialogListener listener) {
        // Wraps the one song in a single-element list so the chooser and MediaLibrary handle one
        // song and many the same way.
        return createChooser(context, Collections.singletonList(song), new Steps() {
            public void create() { listener.showCreateNewPlaylistDialogForSong(context, song, ""); }
            public void alreadyAdded() { listener.showAlreadyAddedTrackDialog(context); }
        });
    }

    public static AlertDialog createNewPlaylistDialog(Context context, ArrayList<Song> songs, PlaylistActionListener listener, String name) {
        // The namer reports each typed name to the listener and, on an empty or taken name, asks
        // it for the invalid-name dialog with the same songs.
        return createNamer(context, songs, name, listener::onAlbumPlaylistNameChanged,
                firstEdit -> listener.showInvalidNameDialog(context, firstEdit, songs));
    }

    public static AlertDialog createNewPlaylistDialog(Context context, Song song, PlaylistDialogListener listener, String name) {
        return createNamer(context, Collections.singletonList(song), name, listener::onCreateNewPlaylistNameChanged,
                firstEdit -> listener.showInvalidNameDialogForSong(context, firstEdit, song));
    }

    /** @param firstEdit true when the name was empty, false when a playlist of that name exists */
    public static AlertDialog createInvalidNameDialog(Context context, boolean firstEdit, ArrayList<Song> songs, PlaylistActionListener listener) {
        // OK on the invalid-name dialog asks for the namer with an empty name, so the rejected
        // text is not kept.
        return createInvalid(context, firstEdit, () -> listener.showCreateNewPlaylistDialog(context, songs, ""));
    }

    public static AlertDialog createInvalidNameDialog(Context context, boolean firstEdit, Song song, PlaylistDialogListener listener) {
        return createInvalid(context, firstEdit, () -> listener.showCreateNewPlaylistDialogForSong(context, song, ""));
    }

    public static AlertDialog createAlreadyAddedDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.Media_Add_To_Playlist)
                .setMessage(R.string.Media_Tracks_Already_In_Playlist)
                .setPositiveButton(R.string.OK, null)
                .create();
    }

    /** The already-added dialog under the name that the track lists use. */
    public static AlertDialog createAlreadyAddedTrackDialog(Context context) {
        return createAlreadyAddedDialog(context);
    }

    private interface Steps {
        void create();

        void alreadyAdded();
    }

    private interface NameListener {
        void onNameChanged(String name);
    }

    private interface InvalidListener {
        void onInvalid(boolean firstEdit);
    }

    /**
     * Lists the library's playlists after a leading create-new row, so rows are shifted by one
     * against the name list; names [Road, Gym] give rows [create-new, Road, Gym], and tapping row
     * 2 adds to names.get(1), Gym.
     */
    private static AlertDialog createChooser(Context context, List<Song> songs, Steps steps) {
        // The names are read once when the dialog is built and captured by the click handler, so a
        // playlist made later is not listed until the chooser is built again.
        final List<String> names = MediaLibrary.getInstance().getPlaylistNames();
        String[] items = new String[names.size() + 1];
        items[0] = context.getString(R.string.Create_New_Playlist);
        for (int i = 0; i < names.size(); i++) {
            items[i + 1] = names.get(i);
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.Media_Add_To_Playlist)
                .setItems(items, (dialog, which) -> {
                    // Row 0 is the create-new entry; returning here keeps the lookup below from
                    // indexing at -1.
                    if (which == 0) {
                        steps.create();
                        return;
                    }
                    int added = MediaLibrary.getInstance().addToPlaylist(names.get(which - 1), songs);
                    // A count of 0 means the songs were already in the playlist; a negative count
                    // gets neither the already-added step nor a toast.
                    if (added == 0) {
                        steps.alreadyAdded();
                    } else if (added > 0) {
                        Toast.makeText(context, R.string.Added_To_Playlist, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    /**
     * The field is prefilled with the given name, so a screen that kept the last reported name can
     * rebuild the dialog with it.
     */
    private static AlertDialog createNamer(Context context, List<Song> songs, String name, NameListener nameListener,
            InvalidListener invalidListener) {
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setHint(R.string.Playlist_Name);
        input.setText(name);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is attached after setText, so the prefilled name is not reported
                // back; only later edits are.
                nameListener.onNameChanged(s.toString());
            }
        });
        return new AlertDialog.Builder(context)
                .setTitle(R.string.Create_New_Playlist)
                .setView(input)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    // Trimming comes before the checks, so blanks alone count as empty and " Road
                    // " is checked and created as "Road".
                    String newName = input.getText().toString().trim();
                    if (newName.isEmpty()) {
                        // True means the name was empty; the next branch passes false for a name
                        // already in the list, compared with case-sensitive equality.
                        invalidListener.onInvalid(true);
                    } else if (MediaLibrary.getInstance().getPlaylistNames().contains(newName)) {
                        invalidListener.onInvalid(false);
                    } else if (MediaLibrary.getInstance().createPlaylist(newName, songs)) {
                        Toast.makeText(context, R.string.New_Playlist_Created, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    /**
     * firstEdit picks the message: the invalid-name text for an empty name, the already-exists
     * text for a taken one.
     */
    private static AlertDialog createInvalid(Context context, boolean firstEdit, Runnable retry) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.Create_New_Playlist)
                .setMessage(firstEdit ? R.string.Playlist_name_invalid : R.string.Name_Already_Exists)
                .setPositiveButton(R.string.OK, (dialog, which) -> retry.run())
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
