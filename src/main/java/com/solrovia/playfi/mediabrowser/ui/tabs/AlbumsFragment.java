/*
 * Shows the device's local albums as a list tab, one row per album with art, album name, artist
 * and a play icon. The menuVisible flag recorded by setMenuVisibility is read by loadItems,
 * onResume and onListItemClick, so a media permission request is only attempted while the tab is
 * visible. loadItems fetches album entries as Song objects from mediaProvider. buildListItems
 * turns the cached items into rows tagged with the album id. A tap broadcasts a request to open
 * that album's songs, and isItemPlaying compares the row tag with the selected zone's current
 * local-media song.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.media.MediaController;
import com.solrovia.playfi.mediabrowser.ui.MediaListFragment;
import com.solrovia.playfi.library.model.MediaCategory;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

public class AlbumsFragment extends MediaListFragment {

    /**
     * Last value passed to setMenuVisibility. It starts false, so no permission request or
     * visibility-driven load happens before the first visible report.
     */
    private boolean menuVisible;

    @NonNull
    @Override
    protected String getScreenName() {
        return "MediaAlbumsFragment";
    }

    @NonNull
    @Override
    protected String getSourceKey() {
        // Passed to MediaController as the play source when loading in shuffle mode.
        return "com.solrovia.playfi.mediabrowser.AlbumsFragment";
    }

    @NonNull
    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.albums_load_fail";
    }

    @NonNull
    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.albums_load_success";
    }

    @NonNull
    protected MediaCategory getCategory() {
        return MediaCategory.ALBUMS;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The view is inflated without a parent, and its root is cast to TextView, so the layout's
        // root must stay a TextView.
        final View emptyView = inflater.inflate(R.layout.mediabrowser_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_songs_are_loaded_on_this_device);
        return emptyView;
    }

    /**
     * @return whether this tab was last reported as visible
     */
    @Override
    protected boolean isTabVisible() {
        return menuVisible;
    }

    @Override
    protected ArrayList<Song> loadItems() {
        // An existing grant is enough. Otherwise the short-circuit means checkPermissions is only
        // called while the tab is visible. Without permission the method returns null rather than
        // an empty list.
        if(getPermissionsHelper().hasPermissions() || (menuVisible && getPermissionsHelper().checkPermissions(R.string.Runtime_Permission_Local_Media_Requirement))) {
            boolean shuffle = isShuffleMode();
            // In shuffle mode this tab is registered as the play source before fetching, and the
            // same flag is passed on to getAlbums.
            if(shuffle){
                MediaController.getInstance().setPlaySource(getSourceKey());
            }

            return mediaProvider.getAlbums(shuffle);
        }
        else {
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume, only a visible tab in shuffle mode reloads, and only if loading is currently
        // allowed.
        if(menuVisible && isShuffleMode()){
            if(isLoadAllowed()) {
                loadData();
            }
        }
    }

    /**
     * Called when the visibility of this tab's menu changes; starts loading once the tab is visible.
     * @param visible Boolean containing the visibility of the tab.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        AppLog.debug(logTag, "setMenuVisibility this [" + this + "], visible: " + visible);
        super.setMenuVisibility(visible);
        // The flag is stored after the super call so the load decision below, and later permission
        // checks, see the new value.
        menuVisible = visible;
        // Once the tab is visible and loading is allowed, shuffle mode loads at once; otherwise
        // only the loading state is switched on.
        if(menuVisible && isLoadAllowed()) {
            if (isShuffleMode()) {
                loadData();
            } else {
                setLoading(true);
            }
        }
    }

    @Override
    protected List<ListItem> buildListItems(Object callbackItem) {
        List<ListItem> itemList = new ArrayList<>();
        ArrayList<Song> albums = getItems();

        // Null entries are skipped and produce no row.
        for(Object item : albums) {
            Song mediaAlbum = (Song)item;
            
            if (mediaAlbum != null) {
                ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
                listItem.setTitle((CharSequence) mediaAlbum.getAlbumName());
                listItem.setSubtitle(mediaAlbum.getArtistName());
                // isItemPlaying compares this album id tag, ignoring case, with the playing song's
                // album id.
                listItem.setTag((Object) mediaAlbum.getAlbumId());
                // Up to API 28 the album art is a local file path
                String source = Build.VERSION.SDK_INT > 28 ? mediaAlbum.getAlbumArtURI() : "file://" + mediaAlbum.getAlbumArtURI();
                listItem.setImageUrl(source);
                itemList.add(listItem);
            }
        }
        return itemList;
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        if(getPermissionsHelper().hasPermissions() || (menuVisible && getPermissionsHelper().checkPermissions(R.string.Runtime_Permission_Local_Media_Requirement))) {
            AppLog.debug(logTag, "Permission - checkSelfPermission - GRANTED");

            ArrayList<Song> albums = getItems();
            // A position outside the cached items is only logged.
            if (position >= 0 && position < albums.size()) {
                // The song count is fetched fresh from mediaProvider. An album with zero songs
                // shows a toast instead of opening an empty list.
                int numberOfItems = mediaProvider.getSongCountOfAlbum(albums.get(position).getAlbumId());
                AppLog.info(logTag, "numberOfItems - " + numberOfItems);

                if (numberOfItems < 1) {
                    Toast.makeText(getActivity().getApplicationContext(), "There are no songs for this album. Select a different album.",
                            Toast.LENGTH_LONG).show();
                } else {
                    // The request to open the album's songs goes out as a local broadcast carrying
                    // the album name, the album id and ALBUMS as the category.
                    Intent updateUIIntent = new Intent();
                    updateUIIntent.setAction("com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment");
                    updateUIIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", albums.get(position).getAlbumName());
                    updateUIIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", albums.get(position).getAlbumId());
                    updateUIIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.category",MediaCategory.ALBUMS);
                    getBroadcastManager().sendBroadcast(updateUIIntent);
                }
            } else {
                AppLog.debug(logTag, " Invalid item position " + position);
            }
        }
    }
    @Override
    protected boolean isItemPlaying(@NonNull ListItem item, int itemPosition) {
        final MediaCategory playingCategory = mediaProvider.getPlayingCategory();
        Zone zone_m = zoneProvider.getSelectedZone();
        // A row counts as playing only when all of these hold: the selected zone is playing or
        // paused on local media, the current song's album id equals the row tag ignoring case, and
        // the playing category is ALBUMS. A null song or a null id gives false.
        if(playbackManager.isPlaying(zone_m) || playbackManager.isPaused(zone_m)) {
            PlaybackSource source = playbackManager.getPlaybackSource(zone_m);
            if(source == PlaybackSource.LOCAL_MEDIA) {
                Song currentSong = playbackManager.getCurrentSong(zone_m);
                if(currentSong != null) {
                    String albumId = currentSong.getAlbumId();
                    String itemId = ( String ) item.getTag();

                    if(albumId != null && itemId != null && albumId.equalsIgnoreCase(itemId) && getCategory() == playingCategory) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    protected boolean isPlayable() {
        return true;
    }
}
