/*
 * Building an instance shows the options dialog at once, so the constructor must run on the UI
 * thread with a context that can show dialogs. The options are string resource ids, chosen from
 * the item's type and the listener's interface type, and they serve as both labels and keys.
 * Queue, playlist and create work runs in OptionsTask subclasses. These call the listener's
 * onShowProgress and onHideProgress, which each interface routes to its own pair of methods, and
 * they end with a toast. The options dialog, the playlist picker and the name prompt are kept in
 * fields so dismiss and cancel can close them.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The options for a track, an album, an artist or a playlist: built, it shows them in a dialog.
 * Play next and add to queue put the item's tracks in the play queue, add to playlist offers the
 * user's playlists with "Create new playlist" first, and go to artist or search for the artist or
 * album hand the item back to the listener. The work runs in the background while the listener
 * shows its progress.
 */
public class GooglePlayTrackOptions {

    /**
     * Told when the background work starts and ends; a screen overrides one of the pairs.
     */
    public interface ProgressListener {
        /**
         * By default, show and hide go to onProgressStart and onProgressEnd, which do nothing. The
         * sub-interfaces below override show and hide to route elsewhere. A class that implements
         * two of them must override both methods, or Java reports the conflicting defaults.
         */
        default void onShowProgress() {
            onProgressStart();
        }

        default void onHideProgress() {
            onProgressEnd();
        }

        default void onProgressStart() {
        }

        default void onProgressEnd() {
        }
    }

    /**
     * Progress reaches an implementer of this interface as onTaskStarted and onTaskFinished.
     */
    public interface OptionsCallback extends ProgressListener {
        default void onShowProgress() {
            onTaskStarted();
        }

        default void onHideProgress() {
            onTaskFinished();
        }

        void onTaskStarted();

        void onTaskFinished();
    }

    /**
     * Progress reaches an implementer of this interface as showLoading when work starts and
     * showList when it ends.
     */
    public interface LoadingListener extends ProgressListener {
        default void onShowProgress() {
            showLoading();
        }

        default void onHideProgress() {
            showList();
        }

        void showLoading();

        void showList();
    }

    /**
     * Implementing this adds the Go to artist option for any item but an artist, and gets
     * onDismiss when the dialogs close. Progress still goes to onProgressStart and onProgressEnd.
     */
    public interface GooglePlayTrackOptionsCallback extends ProgressListener {
        default void onGoToArtist(GooglePlayArtist artist) {
        }

        default void onDismiss() {
        }
    }

    /**
     * For a track item, this type replaces Go to artist with the two search options and does the
     * queueing itself instead of a background task. For other items it is treated as the parent
     * callback.
     */
    public interface TrackDialogListener extends GooglePlayTrackOptionsCallback {
        default void addToQueue(GooglePlayTrack track, GooglePlayTrack.QueueType type) {
        }

        default void dialogFailed(Exception e) {
        }

        default void searchForAlbum(GooglePlayTrack track) {
        }

        default void search(GooglePlayTrack track) {
        }
    }

    private final Context context;
    /**
     * Only tracks, albums, artists and playlists are recognised. Any other object has no tracks,
     * so every queue or playlist action on it ends in the failure toast.
     */
    private final Object item;
    /**
     * When set, this playlist is left out of the add-to-playlist targets.
     */
    private final GooglePlayPlaylist sourcePlaylist;
    private final ProgressListener listener;
    private final GooglePlayMusicManager manager = GooglePlayMusicManager.getInstance();
    private List<GooglePlayPlaylist> playlists;
    private AlertDialog optionsDialog;
    /**
     * This stays null until the playlist picker opens. The options dialog's dismiss listener
     * checks it, so that onDismiss fires once, from the picker, when the user goes on to add to
     * playlist.
     */
    AlertDialog selectionDialog;
    private AlertDialog nameDialog;
    CreatePlaylistTask createPlaylistTask;
    private AddToPlaylistTask addTask;
    private AddToQueueTask queueTask;

    /**
     * The last argument is accepted and not used in this class. The source playlist is null, so
     * every playlist is offered as a target.
     */
    public GooglePlayTrackOptions(Context context, Object item, ProgressListener listener, Object unused) {
        this(context, item, null, listener, unused);
    }

    public GooglePlayTrackOptions(Context context, Object item, GooglePlayPlaylist sourcePlaylist,
                                  ProgressListener listener, Object unused) {
        this.context = context;
        this.item = item;
        this.sourcePlaylist = sourcePlaylist;
        this.listener = listener;
        showOptionsDialog();
    }

    private void showOptionsDialog() {
        // Example: a track with a TrackDialogListener gives Play next, Add to queue, Add to
        // playlist, Search for artist, Search for album. An album with a
        // GooglePlayTrackOptionsCallback gives Add to queue, Add to playlist, Go to artist. An
        // artist, or a null listener, gives only the two add options.
        final List<Integer> options = new ArrayList<>();
        if (item instanceof GooglePlayTrack) {
            options.add(R.string.Play_Next);
        }
        options.add(R.string.Add_To_Queue);
        options.add(R.string.Add_To_Playlist);
        if (listener instanceof TrackDialogListener && item instanceof GooglePlayTrack) {
            options.add(R.string.Search_For_Artist);
            options.add(R.string.Search_For_Album);
        } else if (listener instanceof GooglePlayTrackOptionsCallback && !(item instanceof GooglePlayArtist)) {
            options.add(R.string.Go_To_Artist);
        }
        String[] names = new String[options.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = context.getString(options.get(i));
        }
        // The tapped index maps back through options to its resource id. Cancel passes no listener
        // and just dismisses.
        optionsDialog = new AlertDialog.Builder(context)
                .setItems(names, (dialog, which) -> onOption(options.get(which)))
                .setNegativeButton(R.string.Cancel, null)
                .setOnDismissListener(dialog -> {
                    // Picking Add to playlist sets selectionDialog in the click handler, before
                    // AlertDialog dismisses this list. So only a cancel or a different option
                    // calls onDismiss here.
                    if (listener instanceof GooglePlayTrackOptionsCallback && selectionDialog == null) {
                        ((GooglePlayTrackOptionsCallback) listener).onDismiss();
                    }
                })
                .show();
    }

    private void onOption(int option) {
        // Ids are compared, not labels. The final else therefore takes both Play next and Add to
        // queue.
        if (option == R.string.Add_To_Playlist) {
            showSelectionDialog();
        } else if (option == R.string.Search_For_Artist) {
            ((TrackDialogListener) listener).search((GooglePlayTrack) item);
        } else if (option == R.string.Search_For_Album) {
            ((TrackDialogListener) listener).searchForAlbum((GooglePlayTrack) item);
        } else if (option == R.string.Go_To_Artist) {
            GooglePlayArtist artist = findArtist();
            if (artist != null) {
                ((GooglePlayTrackOptionsCallback) listener).onGoToArtist(artist);
            } else {
                Toast.makeText(context, R.string.Artist_Not_Found, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Play next is offered only for tracks. Every other item reaches this point as Add to
            // queue.
            GooglePlayTrack.QueueType type = option == R.string.Play_Next
                    ? GooglePlayTrack.QueueType.PLAY_NEXT : GooglePlayTrack.QueueType.ADD_TO_QUEUE;
            if (listener instanceof TrackDialogListener && item instanceof GooglePlayTrack) {
                ((TrackDialogListener) listener).addToQueue((GooglePlayTrack) item, type);
            } else {
                // The task is kept so cancel can stop it. Starting a second one replaces the
                // reference.
                queueTask = new AddToQueueTask();
                queueTask.execute(type);
            }
        }
    }

    /**
     * The library's artist of the album or track, by name.
     */
    private GooglePlayArtist findArtist() {
        // Playlists, artists and unknown items give a null name. equals(null) is false for every
        // artist, so a playlist's Go to artist ends in the not-found toast.
        String name = item instanceof GooglePlayAlbum ? ((GooglePlayAlbum) item).getArtistName()
                : item instanceof GooglePlayTrack ? ((GooglePlayTrack) item).getArtistNameForCurrentTrack() : null;
        for (GooglePlayArtist artist : manager.getArtists()) {
            // The match is exact and case-sensitive, and the first artist in the manager's order
            // wins.
            if (artist.getArtistName() != null && artist.getArtistName().equals(name)) {
                return artist;
            }
        }
        return null;
    }

    private void showSelectionDialog() {
        // Removal uses the playlist's equals, and it is applied to the list the manager returns.
        playlists = manager.getPlaylists();
        if (sourcePlaylist != null) {
            playlists.remove(sourcePlaylist);
        }
        // Slot 0 is the create entry, so the picked index is shifted by one. With two playlists,
        // names has 3 entries, and which 2 adds to playlists.get(1).
        String[] names = new String[playlists.size() + 1];
        names[0] = context.getString(R.string.Create_New_Playlist);
        for (int i = 0; i < playlists.size(); i++) {
            names[i + 1] = playlists.get(i).getPlaylistName();
        }
        selectionDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.Add_To_Playlist)
                .setItems(names, (dialog, which) -> {
                    if (which == 0) {
                        // The first prompt passes true, so no blank-name message is shown yet.
                        showCreatePlaylistDialog(true);
                    } else {
                        addTask = new AddToPlaylistTask();
                        addTask.execute(playlists.get(which - 1));
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .setOnDismissListener(dialog -> {
                    // This fires whenever the picker closes, including right after a pick, while
                    // the add task may still be running.
                    if (listener instanceof GooglePlayTrackOptionsCallback) {
                        ((GooglePlayTrackOptionsCallback) listener).onDismiss();
                    }
                })
                .show();
    }

    /**
     * Asks for the new playlist's name; after a blank name (valid false) it says so.
     */
    void showCreatePlaylistDialog(boolean valid) {
        // Each prompt gets a new input, and the OK listener reads from that input.
        EditText nameInput = new EditText(context);
        nameInput.setHint(R.string.Playlist_Name);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.Create_New_Playlist)
                .setView(nameInput)
                .setPositiveButton(R.string.OK, new CreatePlaylistClickListener(this, nameInput))
                .setNegativeButton(R.string.Cancel, null);
        // The blank-name message appears only when valid is false.
        if (!valid) {
            builder.setMessage(R.string.Playlist_name_blank);
        }
        // Each call overwrites the reference, so dismiss closes only the latest prompt.
        nameDialog = builder.show();
    }

    /**
     * The tracks the item stands for: the track itself, an album's, an artist's or a playlist's.
     */
    private List<GooglePlayTrack> tracks() throws GooglePlayMusicException {
        // The single track is wrapped without a network call. The other cases ask the manager,
        // which runs inside the background tasks.
        if (item instanceof GooglePlayTrack) {
            return Collections.singletonList((GooglePlayTrack) item);
        } else if (item instanceof GooglePlayAlbum) {
            return manager.getAlbumTracks((GooglePlayAlbum) item);
        } else if (item instanceof GooglePlayArtist) {
            return manager.getArtistTracks((GooglePlayArtist) item);
        } else if (item instanceof GooglePlayPlaylist) {
            return manager.getPlaylistTracks((GooglePlayPlaylist) item);
        }
        // An unrecognised item yields an empty list, which the queue task reports as a failure.
        return new ArrayList<>();
    }

    /**
     * Each dialog is closed only if it exists and is showing, so calling this repeatedly does
     * nothing further.
     */
    public void dismiss() {
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
        if (selectionDialog != null && selectionDialog.isShowing()) {
            selectionDialog.dismiss();
        }
        if (nameDialog != null && nameDialog.isShowing()) {
            nameDialog.dismiss();
        }
    }

    /**
     * Dismisses the dialogs and stops the work still running.
     */
    public void cancel() {
        dismiss();
        // A task reference is null if that action never started. Each running task ends in
        // onCancelled, which hides the progress without a toast.
        if (createPlaylistTask != null) {
            createPlaylistTask.cancel(true);
        }
        if (addTask != null) {
            addTask.cancel(true);
        }
        if (queueTask != null) {
            queueTask.cancel(true);
        }
    }

    public void release() {
        cancel();
    }

    private abstract class OptionsTask<P> extends AsyncTask<P, Void, Boolean> {
        /**
         * AddToQueueTask changes this in doInBackground. AsyncTask makes writes in doInBackground
         * visible to onPostExecute on the UI thread.
         */
        int doneMessage = R.string.Added_To_Playlist;

        @Override
        protected void onPreExecute() {
            // The listener may be null, as when the playlist list builds this with no listener.
            if (listener != null) {
                listener.onShowProgress();
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            if (listener != null) {
                listener.onHideProgress();
            }
            // A false result, including a caught exception, shows the same try-again text for
            // every task.
            Toast.makeText(context, done ? doneMessage : R.string.Please_Try_Again_Later,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onCancelled() {
            if (listener != null) {
                listener.onHideProgress();
            }
        }
    }

    class CreatePlaylistTask extends OptionsTask<String> {
        @Override
        protected Boolean doInBackground(String... names) {
            try {
                // The item's tracks are gathered in the background with the name. Success means
                // the manager returned a playlist object.
                return manager.createPlaylist(names[0], tracks()) != null;
            } catch (GooglePlayMusicException e) {
                return false;
            }
        }
    }

    /**
     * Puts the item's tracks in the play queue: right after the playing track, or at its end.
     */
    class AddToQueueTask extends OptionsTask<GooglePlayTrack.QueueType> {
        @Override
        protected Boolean doInBackground(GooglePlayTrack.QueueType... type) {
            // The success text is set before the work, so any success shows the queue message.
            doneMessage = R.string.Add_To_Queue;
            try {
                List<GooglePlayTrack> list = tracks();
                // Play next applies only to a single track. An album of 10 tracks asked to play
                // next is appended to the end of the queue like Add to queue.
                if (type[0] == GooglePlayTrack.QueueType.PLAY_NEXT && list.size() == 1) {
                    manager.addNext(list.get(0));
                } else {
                    manager.addTracksToQueue(list);
                }
                // An empty list counts as a failure, though addTracksToQueue was still called with
                // it.
                return !list.isEmpty();
            } catch (GooglePlayMusicException e) {
                return false;
            }
        }
    }

    class AddToPlaylistTask extends OptionsTask<GooglePlayPlaylist> {
        @Override
        protected Boolean doInBackground(GooglePlayPlaylist... target) {
            try {
                // The manager's boolean is passed through as is, and a thrown error becomes false.
                return manager.addToPlaylist(target[0], tracks());
            } catch (GooglePlayMusicException e) {
                return false;
            }
        }
    }
}
