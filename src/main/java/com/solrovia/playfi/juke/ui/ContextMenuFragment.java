/*
 * Shows a list-style context menu for one Track, Album or Playlist, passed in the fragment
 * arguments with a menu type, playlist type and title. getStaticItems builds the rows for the menu
 * type. For TRACK and ALBUM menus, and for PLAYLIST menus whose playlist type is neither
 * BOOKMARKED nor CREATED_BY_ME, the favorite or bookmark row starts as a disabled loading row. A
 * FavoriteLoadTask then asks JukeManager for the state, rewrites that row and refreshes the list.
 * onItemClick shifts the tapped position so each menu layout lines up with one switch per item
 * class. It then calls a favorite updater or sends a local broadcast, and dismisses the menu.
 */
package com.solrovia.playfi.juke.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.favorites.AlbumFavoriteUpdater;
import com.solrovia.playfi.favorites.PlaylistFavoriteUpdater;
import com.solrovia.playfi.favorites.TrackFavoriteUpdater;
import com.solrovia.playfi.sdk.juke.Album;
import com.solrovia.playfi.sdk.juke.AlbumReference;
import com.solrovia.playfi.sdk.juke.JukeErrorCode;
import com.solrovia.playfi.sdk.juke.JukeException;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.sdk.juke.Playlist;
import com.solrovia.playfi.sdk.juke.Track;
import com.solrovia.playfi.widget.AbsStaticListViewAdapterFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

public class ContextMenuFragment extends AbsStaticListViewAdapterFragment {

    private String title;
    private ContextMenuType menuType;
    /**
     * The Track, Album or Playlist this menu acts on; onItemClick branches on its runtime class
     * while FavoriteLoadTask casts it according to the menu type, so the two must agree.
     */
    private Object itemInfo;
    private AlbumFavoriteUpdater albumActions;
    private TrackFavoriteUpdater trackActions;
    private PlaylistFavoriteUpdater playlistActions;

    /**
     * At most one lookup per fragment instance: set when the first loading row is built, cancelled
     * and cleared in onDestroy.
     */
    private FavoriteLoadTask favoriteTask;

    /**
     * favoriteLoaded turns true once the lookup ends, even on failure, and is restored from saved
     * state; favorite holds the answer and is only ever set to true.
     */
    private boolean favoriteLoaded;
    private boolean favorite;

    private LocalBroadcastManager broadcastManager;
    /**
     * Picks the PLAYLIST and PLAYLIST_CONTENTS layouts; BOOKMARKED and CREATED_BY_ME skip the
     * lookup, while any other value, null included, gets the loading row.
     */
    private PlaylistType playlistType;

    private JukeManager jukeManager;

    @Override
    protected List<ListItem> getStaticItems() {
        List<ListItem> dynamicItems = new ArrayList<>();

        switch (menuType) {
            case TRACK:

                ListItem playlistItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                playlistItem.setText(getString(R.string.Add_To_My_Playlist));
                dynamicItems.add(playlistItem);

                ListItem favItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                // Once loaded, the label offers the opposite of the current state, e.g. Remove
                // from My Music for a favorite; until then a disabled row with a progress
                // indicator holds the same position.
                if (favoriteLoaded) {
                    if (favorite) {
                        favItem.setText(getString(R.string.Remove_From_My_Music));
                    } else {
                        favItem.setText(getString(R.string.Add_To_My_Music));
                    }
                    dynamicItems.add(favItem);
                } else {
                    favItem.setText(getString(R.string.Loading));
                    favItem.setEnabled(false);
                    favItem.setShowProgress(true);
                    dynamicItems.add(favItem);
                    // The null check stops a rebuilt list from starting a second lookup; the task
                    // keeps this exact row object and edits it in place when it finishes.
                    if (favoriteTask == null) {
                        favoriteTask = new FavoriteLoadTask(favItem, menuType);
                        favoriteTask.execute();
                    }

                }

                ListItem artistItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                artistItem.setText(getString(R.string.Juke_Go_To_Artist));
                dynamicItems.add(artistItem);

                ListItem albumItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                albumItem.setText(getString(R.string.Juke_Go_To_Album));
                dynamicItems.add(albumItem);

                break;


            case ALBUM:

                playlistItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                playlistItem.setText(getString(R.string.Add_To_My_Playlist));
                dynamicItems.add(playlistItem);

                favItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);

                if (favoriteLoaded) {
                    if (favorite) {
                        favItem.setText(getString(R.string.Remove_From_My_Music));
                    } else {
                        favItem.setText(getString(R.string.Add_To_My_Music));
                    }
                    dynamicItems.add(favItem);
                } else {
                    favItem.setText(getString(R.string.Loading));
                    favItem.setEnabled(false);
                    favItem.setShowProgress(true);
                    dynamicItems.add(favItem);
                    if (favoriteTask == null) {
                        favoriteTask = new FavoriteLoadTask(favItem, menuType);
                        favoriteTask.execute();
                    }

                }

                artistItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                artistItem.setText(getString(R.string.Juke_Go_To_Artist));
                dynamicItems.add(artistItem);

                break;
            case PLAYLIST:
                // A bookmarked playlist is already known to be followed, so its remove row needs
                // no lookup.
                if (playlistType == PlaylistType.BOOKMARKED) {
                    favItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    favItem.setText(getString(R.string.Remove_Bookmark));
                    dynamicItems.add(favItem);
                } else if (playlistType == PlaylistType.CREATED_BY_ME) {
                    favItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    favItem.setText(getString(R.string.Remove));
                    // Index 0 of the still-empty list, so the owner's menu is just the Remove row
                    // at position 0.
                    dynamicItems.add(0, favItem);
                } else {
                    favItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    if (favoriteLoaded) {
                        if (favorite) {
                            favItem.setText(getString(R.string.Remove_Bookmark));
                        } else {
                            favItem.setText(getString(R.string.Bookmark_Playlist));
                        }
                        dynamicItems.add(favItem);
                    } else {
                        favItem.setText(getString(R.string.Loading));
                        favItem.setEnabled(false);
                        favItem.setShowProgress(true);
                        favItem.setLoading(true);
                        dynamicItems.add(favItem);
                        if (favoriteTask == null) {
                            favoriteTask = new FavoriteLoadTask(favItem, menuType);
                            favoriteTask.execute();
                        }

                    }


                }

                // Owned playlists get no add-to-playlist row, giving the layouts [Remove] for
                // owned and [bookmark, add to playlist] for others.
                if (playlistType != PlaylistType.CREATED_BY_ME) {
                    playlistItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    playlistItem.setText(getString(R.string.Add_To_My_Playlist));
                    dynamicItems.add(playlistItem);
                }

                break;
            case NOW_PLAYING:
                playlistItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                playlistItem.setText(getString(R.string.Add_To_My_Playlist));
                dynamicItems.add(playlistItem);
                artistItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                artistItem.setText(getString(R.string.Juke_Go_To_Artist));
                dynamicItems.add(artistItem);

                albumItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                albumItem.setText(getString(R.string.Juke_Go_To_Album));
                dynamicItems.add(albumItem);
                break;

            case ALBUM_CONTENTS:

                playlistItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                playlistItem.setText(getString(R.string.Play_Album));
                dynamicItems.add(playlistItem);

                playlistItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                playlistItem.setText(getString(R.string.Add_To_My_Playlist));
                dynamicItems.add(playlistItem);

                artistItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                artistItem.setText(getString(R.string.Juke_Go_To_Artist));
                dynamicItems.add(artistItem);


                break;

            case PLAYLIST_CONTENTS:
                playlistItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                playlistItem.setText(getString(R.string.Play));
                dynamicItems.add(playlistItem);

                // The contents menu is [Play] for an owned playlist and [Play, add to playlist]
                // otherwise.
                if (playlistType != PlaylistType.CREATED_BY_ME) {
                    playlistItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    playlistItem.setText(getString(R.string.Add_To_My_Playlist));
                    dynamicItems.add(playlistItem);
                }

                break;

            default:
                break;
        }

        return dynamicItems;
    }

    @Override
    protected CharSequence getTitle() {
        return title;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Juke_DialogStyle;
    }

    @Override
    protected String getFragmentTag() {
        return "JukeContextMenuDialogFragment";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns a bare AppCompatDialog styled with getThemeResId instead of an AlertDialog.
        return new androidx.appcompat.app.AppCompatDialog(getActivity(), getThemeResId());
    }

    @Override
    public void onDestroy() {
        // A lookup that has not finished is cancelled before the fragment goes away, and the
        // reference is dropped either way.
        if (favoriteTask != null) {
            if (favoriteTask.getStatus() != BackgroundTask2.TaskStatus.FINISHED) {
                favoriteTask.cancel(true);
            }
            favoriteTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The three updaters are taken from JukeSingleton on each attach and used by onItemClick
        // for the favorite, bookmark and delete actions.
        albumActions = JukeSingleton.getInstance().getDataCache(context);
        trackActions = JukeSingleton.getInstance().getArtCache(context);
        playlistActions = JukeSingleton.getInstance().getThumbCache(context);

        broadcastManager = LocalBroadcastManager.getInstance(context);

        jukeManager = JukeManager.getInstance();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The title falls back to an empty string; the menu type, item and playlist type stay
            // null when their keys are missing.
            this.title = getArguments().getString("com.solrovia.playfi.juke.extra.context_menu_title", "");
            this.menuType = (ContextMenuType) getArguments().getSerializable("com.solrovia.playfi.juke.extra.context_menu_type");
            this.itemInfo = getArguments().getSerializable("com.solrovia.playfi.juke.extra.item_info");
            this.playlistType = (PlaylistType) getArguments().getSerializable("com.solrovia.playfi.juke.extra.playlist_type");
        }
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(context, container, savedInstanceState);

        // button1 may be absent from the inherited layout; when present it gets the accent color,
        // keeps its own letter case because the transformation method is cleared, spans the full
        // width and is right-aligned.
        Button btn = v.findViewById(R.id.button1);
        if (btn != null) {
            btn.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.juke_material_colorAccent));
            btn.setTransformationMethod(null);


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


            btn.setLayoutParams(params);
            btn.setGravity(Gravity.END);
            // Raw pixel padding, not scaled by density: left 0, top 30, right 50, bottom 0.
            btn.setPadding(0, 30, 50, 0);
        }

        return v;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState, String tag) {
        super.onSaveInstanceState(outState, tag);
        // Both flags are saved only after the lookup has ended, so a restored menu either shows
        // the final label at once or starts a new lookup.
        if (favoriteLoaded) {
            outState.putBoolean("com.solrovia.playfi.juke.favorite_load_task_finished", favoriteLoaded);

            outState.putBoolean("com.solrovia.playfi.juke.favorite", favorite);
        }

    }

    private void openArtistFragment(String artistId, String artistName) {
        Intent intent = new Intent("com.solrovia.playfi.juke.artist_fragment");
        intent.putExtra("com.solrovia.playfi.juke.extra.artist_id", artistId);
        intent.putExtra("com.solrovia.playfi.juke.extra.artist_name", artistName);

        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState, String tag) {
        super.onRestoreInstanceState(savedInstanceState, tag);
        // The finished key is present only if the lookup had ended; otherwise both fields keep
        // their false defaults.
        if (savedInstanceState.containsKey("com.solrovia.playfi.juke.favorite_load_task_finished")) {
            favoriteLoaded = savedInstanceState.getBoolean("com.solrovia.playfi.juke.favorite_load_task_finished");

            favorite = savedInstanceState.getBoolean("com.solrovia.playfi.juke.favorite");
        }
    }

    /**
     * The favorite and bookmark updaters receive the row's current label text, which reflects the
     * state the user saw when tapping.
     */
    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id,
                               ListItem item) {
        Intent intent;
        if (this.itemInfo instanceof Track) {

            Track info = (Track) this.itemInfo;

            // NOW_PLAYING has no favorite row: its rows are add to playlist, artist, album, so
            // positions 1 and 2 become 2 and 3 to reach the artist and album cases.
            if (menuType == ContextMenuType.NOW_PLAYING && position > 0) {
                position++;
            }

            switch (position) {
                case 0:
                    intent = new Intent();
                    intent.setAction("com.solrovia.playfi.juke.add_to_playlist_dialog_fragment");
                    intent.putExtra("com.solrovia.playfi.juke.extra.name", info.getTitle());
                    intent.putExtra("com.solrovia.playfi.juke.extra.common_id", info.getId());
                    // Sent as an int ordinal, the same key AlertDialogFragment reads with getInt,
                    // so TRACK arrives as 0.
                    intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type",
                            ContextMenuType.TRACK.ordinal());

                    broadcastManager.sendBroadcast(intent);
                    break;
                case 1:
                    CharSequence msg = item.getText();
                    trackActions.setTrackFavorite(info.getId(), info.getTitle(),
                            msg.toString());


                    break;
                case 2:
                    openArtistFragment(info.getArtistId(), info.getArtistName());
                    break;
                case 3:
                    // Opens the album's contents screen by broadcasting the track's album
                    // reference.
                    AlbumReference album = info.getAlbumReference();
                    LocalBroadcastManager sBroadcaster = getBroadcastManager();

                    openAlbumContents(album, sBroadcaster);

                default:
                    break;
            }
        } else if (this.itemInfo instanceof Album) {

            Album info = (Album) this.itemInfo;

            // ALBUM rows (add to playlist, favorite, artist) shift to cases 1, 2 and 3;
            // ALBUM_CONTENTS rows (play, add to playlist, artist) stay at 0, 1 and 2.
            if (menuType != ContextMenuType.ALBUM_CONTENTS) {
                position++;
            }

            switch (position) {
                case 0:
                    intent = new Intent();
                    intent.setAction("com.solrovia.playfi.juke.start_track");
                    broadcastManager.sendBroadcast(intent);
                    break;
                case 1:
                    intent = new Intent();
                    intent.setAction("com.solrovia.playfi.juke.add_to_playlist_dialog_fragment");
                    intent.putExtra("com.solrovia.playfi.juke.extra.name", info.getTitle());
                    intent.putExtra("com.solrovia.playfi.juke.extra.common_id", info.getId());
                    intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type",
                            ContextMenuType.ALBUM.ordinal());

                    broadcastManager.sendBroadcast(intent);
                    break;
                case 2:

                    // Case 2 is the favorite row for ALBUM but the artist row for ALBUM_CONTENTS.
                    if (menuType != ContextMenuType.ALBUM_CONTENTS) {

                        CharSequence msg = item.getText();

                        albumActions.setAlbumFavorite(info.getId(), info.getTitle(),
                                msg.toString());
                    } else {
                        openArtistFragment(info.getArtistId(), info.getArtistName());
                    }
                    break;
                case 3:
                    openArtistFragment(info.getArtistId(), info.getArtistName());
                    break;
                default:
                    break;
            }
        } else if (this.itemInfo instanceof Playlist) {
            Playlist info = (Playlist) this.itemInfo;

            // Owned playlists only have row 0: Play in the contents menu, otherwise Remove, which
            // deletes the playlist by its ID.
            if (playlistType == PlaylistType.CREATED_BY_ME) {
                switch (position) {
                    case 0:
                        if (menuType == ContextMenuType.PLAYLIST_CONTENTS) {
                            intent = new Intent();
                            intent.setAction("com.solrovia.playfi.juke.start_track");
                            broadcastManager.sendBroadcast(intent);
                        } else {
                            playlistActions.deletePlaylist(info.getID());
                        }
                        break;
                    default:
                        break;
                }

            } else {

                // For other playlists the PLAYLIST rows (bookmark, add to playlist) shift to cases
                // 1 and 2, while PLAYLIST_CONTENTS rows (play, add to playlist) stay at 0 and 1.
                if (menuType != ContextMenuType.PLAYLIST_CONTENTS) {
                    position++;
                }


                switch (position) {
                    case 0:

                        intent = new Intent();
                        intent.setAction("com.solrovia.playfi.juke.start_track");
                        broadcastManager.sendBroadcast(intent);
                        break;
                    case 1:

                        if (menuType != ContextMenuType.PLAYLIST_CONTENTS) {

                            CharSequence msg = item.getText();
                            playlistActions.setPlaylistBookmark(info.getID(), msg.toString());
                            break;
                        }
                        // In playlist contents, position 1 is "add to playlist"
                    case 2:
                        intent = new Intent();
                        intent.setAction("com.solrovia.playfi.juke.add_to_playlist_dialog_fragment");
                        // The name sent is the menu title, whereas the track and album branches
                        // send the item's own title.
                        intent.putExtra("com.solrovia.playfi.juke.extra.name", title);
                        intent.putExtra("com.solrovia.playfi.juke.extra.common_id", info.getID());
                        intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type",
                                ContextMenuType.PLAYLIST.ordinal());

                        broadcastManager.sendBroadcast(intent);
                        break;
                    default:
                        break;
                }

            }
        }


        // Every tap closes the menu, including positions that match no case.
        dismiss();

    }


    private void openAlbumContents(AlbumReference reference,
                                   LocalBroadcastManager broadcaster) {
        Intent intent;
        intent = new Intent("com.solrovia.playfi.juke.album_contents_fragment");
        intent.putExtra("com.solrovia.playfi.juke.extra.album_reference_object", reference);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * doInBackground makes the JukeManager call chosen by the menu type, and onPostExecute turns
     * the result into the row's label; the two share the answer through isFavorite.
     */
    private class FavoriteLoadTask extends BackgroundTask<Void, Void, JukeErrorCode> {
        private final ListItem item;
        private final ContextMenuType type;
        /**
         * Stays false if the call throws or the type matches no case.
         */
        boolean isFavorite;

        FavoriteLoadTask(ListItem item, ContextMenuType type) {
            this.item = item;
            this.type = type;
        }

        @Override
        protected JukeErrorCode doInBackground(Void... params) {
            JukeErrorCode success = JukeErrorCode.SUCCESS;
            try {
                // The menu type must match the class of itemInfo, since each case casts it
                // directly.
                switch (this.type) {
                    case TRACK:
                        Track track = (Track) ContextMenuFragment.this.itemInfo;
                        this.isFavorite = jukeManager.validateToken(track.getId());
                        break;
                    case ALBUM:
                        Album album = (Album) ContextMenuFragment.this.itemInfo;
                        this.isFavorite = jukeManager.isFavorite(album.getId());
                        break;
                    case PLAYLIST:
                        Playlist playlist = (Playlist) ContextMenuFragment.this.itemInfo;
                        this.isFavorite = jukeManager.isFollowing(playlist.getID());
                        break;
                    default:
                        break;
                }
            } catch (JukeException e) {
                // A JukeException becomes its error code, which onPostExecute treats as a failed
                // lookup.
                success = e.getErrorEnum();
            }

            return success;
        }

        @Override
        protected void onPostExecute(JukeErrorCode result) {
            // Marked loaded even on failure, so a rebuilt list shows the add or bookmark label
            // instead of loading again.
            favoriteLoaded = true;

            if (result == JukeErrorCode.SUCCESS) {
                switch (this.type) {
                    case TRACK:
                    case ALBUM:

                        if (isFavorite) {
                            favorite = true;
                            item.setText(ContextMenuFragment.this.getString(R.string.Remove_From_My_Music));
                        } else {
                            item.setText(ContextMenuFragment.this.getString(R.string.Add_To_My_Music));
                        }
                        break;
                    case PLAYLIST:
                        if (isFavorite) {
                            favorite = true;
                            item.setText(ContextMenuFragment.this.getString(R.string.Remove_Bookmark));
                        } else {
                            item.setText(ContextMenuFragment.this.getString(R.string.Bookmark_Playlist));
                        }
                        break;
                    default:
                        break;
                }


            } else {

                // On failure the row falls back to the not-favorite label, e.g. Bookmark playlist
                // for a PLAYLIST menu, and the toast is shown only while the fragment still has an
                // activity.
                if (this.type == ContextMenuType.PLAYLIST) {
                    item.setText(ContextMenuFragment.this.getString(R.string.Bookmark_Playlist));
                } else {
                    item.setText(ContextMenuFragment.this.getString(R.string.Add_To_My_Music));
                }

                ContextMenuFragment.this.refreshSelection(true);

                if (ContextMenuFragment.this.getActivity() != null) {
                    Toast.makeText(ContextMenuFragment.this.getActivity(), ContextMenuFragment.this.getString(R.string.Failed_To_Update_Fav_Info), Toast.LENGTH_SHORT).show();
                }

            }

            // In both outcomes the row is re-enabled and its progress hidden, then the list is
            // refreshed so the edited row object is redrawn.
            item.setEnabled(true);
            item.setLoading(false);
            item.setShowProgress(false);

            ContextMenuFragment.this.refreshSelection(true);
        }

    }

    /**
     * Order matters because ordinal() values are sent in broadcasts: TRACK is 0, ALBUM 1, PLAYLIST
     * 2.
     */
    public enum ContextMenuType {
        TRACK, ALBUM, PLAYLIST, NOW_PLAYING, ALBUM_CONTENTS, PLAYLIST_CONTENTS
    }


}
