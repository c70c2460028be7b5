/*
 * Shows the device's local artists as a list tab, one text row per artist with a song count and a
 * play icon. The menuVisible flag recorded by setMenuVisibility is read by loadItems, onResume and
 * onListItemClick, so a media permission request is only attempted while the tab is visible.
 * loadItems fetches artist entries as Song objects from mediaProvider. buildListItems turns them
 * into rows tagged with the artist id. A tap looks up how many albums and songs the artist has and
 * broadcasts a request for the matching drill-down screen. isItemPlaying matches the row tag
 * against the selected zone's current local-media song.
 */
package com.solrovia.playfi.mediabrowser.ui.tabs;

import android.content.Intent;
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

public class ArtistsFragment extends MediaListFragment {

    /**
     * Last value passed to setMenuVisibility. It starts false, so no permission request or
     * visibility-driven load happens before the first visible report.
     */
    private boolean menuVisible;

    @NonNull
    @Override
    protected String getScreenName() {
        return "MediaArtistsFragment";
    }

    @NonNull
    @Override
    protected String getSourceKey() {
        // Passed to MediaController as the play source when loading in shuffle mode.
        return "com.solrovia.playfi.mediabrowser.ArtistsFragment";
    }

    @NonNull
    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.mediabrowser.artists_load_fail";
    }

    @NonNull
    @Override
    protected String getLoadSuccessAction() {
        return "com.solrovia.playfi.mediabrowser.artists_load_success";
    }

    @NonNull
    protected MediaCategory getCategory() {
        return MediaCategory.ARTISTS;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The layout's root is cast to TextView, so it must stay a TextView.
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
        // An existing grant is enough. Otherwise checkPermissions is only called while the tab is
        // visible. Without permission the method returns null.
        if(getPermissionsHelper().hasPermissions() || (menuVisible && getPermissionsHelper().checkPermissions(R.string.Runtime_Permission_Local_Media_Requirement))) {
            boolean shuffle = isShuffleMode();
            // In shuffle mode this tab becomes the play source before fetching, and the flag is
            // passed on to getArtists.
            if(shuffle){
                MediaController.getInstance().setPlaySource(getSourceKey());
            }

            return mediaProvider.getArtists(shuffle);
        }
        else {
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume, only a visible tab in shuffle mode reloads, and only when loading is allowed.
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
        // The flag is stored after the super call so the check below and later permission prompts
        // use the new value.
        menuVisible = visible;
        // Once visible and allowed, shuffle mode loads immediately; otherwise only the loading
        // state is turned on.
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
        ArrayList<Song> artists = getItems();
        // Null entries are skipped and produce no row.
        for(Object item : artists) {
            Song  mediaArtist = (Song)item;
            if (mediaArtist != null) {
                // This row layout has no art slot, unlike the album rows.
                ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);
                String infoString;
                int itemCount = mediaArtist.getNumberOfTracks();
                // Any count other than one takes the plural string. For example, 0 gives "0 " plus
                // Songs, 12 gives "12 " plus Songs, and exactly 1 gives "1 " plus Song.
                if(itemCount != 1) {
                    infoString = itemCount + " " + getResources()
                            .getString(R.string.Songs);
                }
                else {
                    infoString = "1 " + getResources().getString(R.string.Song);
                }

                listItem.setTitle((CharSequence) mediaArtist.getArtistName());
                listItem.setSubtitle(infoString);
                // isItemPlaying compares this artist id tag, ignoring case, with the playing
                // song's artist id.
                listItem.setTag((Object) mediaArtist.getArtistId());

                itemList.add(listItem);
            }
        }
        return itemList;
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        if(getPermissionsHelper().hasPermissions() || (menuVisible && getPermissionsHelper().checkPermissions(R.string.Runtime_Permission_Local_Media_Requirement))) {
            ArrayList<Song> artists = getItems();
            // A position outside the cached items is only logged.
            if (position >= 0 && position < artists.size()) {
                String artistName = artists.get(position).getArtistName();
                String artistId = artists.get(position).getArtistId();
                // The album count is queried fresh and picks the screen to open. With 0 albums the
                // code falls back to the artist's song count; 1 album opens that album's songs; 2
                // or more open the artist's album list.
                int numberOfAlbums = mediaProvider.getAlbumCountOfArtist(artistId);

                AppLog.info(logTag, "numberOfAlbums: " + numberOfAlbums);
                if(numberOfAlbums < 1) {
                    if(mediaProvider.getSongCountOfArtist(artistId) < 1) {
                        //If there are no songs along with albums then show toast
                        Toast.makeText(getActivity().getApplicationContext(), R.string.There_are_no_albums_for_this_artist,
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        //If there are no albums yet songs are there then launch 'songs by an artist' screen
                        Intent updateUIIntent = new Intent();
                        // The same name, id and category extras are read by every drill-down
                        // screen, whatever the action.
                        updateUIIntent.setAction("com.solrovia.playfi.mediabrowser.songs_of_an_artist_fragment");
                        updateUIIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", artistName);
                        updateUIIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", artistId);
                        updateUIIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.category",MediaCategory.ARTISTS);
                        getBroadcastManager().sendBroadcast(updateUIIntent);
                    }
                }
                else if (numberOfAlbums == 1) {
                    //If there is only 1 Album then launch 'songs of an album' screen directly
                    ArrayList<Song> albums = mediaProvider.getAlbumsOfArtist(artistId);
                    // If the lookup returns null or an empty list even though the count was 1,
                    // nothing opens and the result is only logged.
                    if (albums != null && albums.size() > 0) {
                        Song album = albums.get(0);
                        Intent updateUIIntent = new Intent();
                        updateUIIntent.setAction("com.solrovia.playfi.mediabrowser.songs_of_an_album_fragment");
                        updateUIIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", album.getAlbumName());
                        updateUIIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", album.getAlbumId());
                        // The category stays ARTISTS even though an album screen opens, so that
                        // screen sees that it was reached from the artist tab.
                        updateUIIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.category",MediaCategory.ARTISTS);
                        getBroadcastManager().sendBroadcast(updateUIIntent);
                    }
                    else {
                        AppLog.error(logTag, "Error with getAlbumsOfAnArtist " + albums);
                    }
                }
                else {
                    //If there are more than 1 albums then launch 'albums by an artist' screen
                    Intent updateUIIntent = new Intent();
                    // For two or more albums, the artist's id and name are sent, not an album's.
                    updateUIIntent.setAction("com.solrovia.playfi.mediabrowser.albums_of_an_artist_fragment");
                    updateUIIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.name", artistName);
                    updateUIIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.id", artistId);
                    updateUIIntent.putExtra("com.solrovia.playfi.mediabrowser.extra.category",MediaCategory.ARTISTS);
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
        // paused on local media, the current song's artist id equals the row tag ignoring case,
        // and the playing category is ARTISTS. Any null gives false.
        if(playbackManager.isPlaying(zone_m) || playbackManager.isPaused(zone_m)) {
            PlaybackSource source = playbackManager.getPlaybackSource(zone_m);
            if(source == PlaybackSource.LOCAL_MEDIA) {
                Song currentSong = playbackManager.getCurrentSong(zone_m);
                if(currentSong != null) {
                    String artistId = currentSong.getArtistId();
                    String itemId = ( String ) item.getTag();

                    if(artistId != null && itemId != null && artistId.equalsIgnoreCase(itemId) && getCategory() == playingCategory) {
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
