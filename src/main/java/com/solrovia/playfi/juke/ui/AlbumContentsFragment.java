/*
 * Shows an album's tracks in a paged list built by TrackListFragment, with the album's title,
 * artist and 256-pixel cover as the header. The album comes from the arguments, from saved state
 * or from a received page; when only an AlbumReference is given, its ID is sent in the tracks
 * request. A TrackEventReceiver is registered in onCreateView and unregistered in onDestroyView,
 * and on favorite and start-track broadcasts it edits trackDataSet or starts playback. The options
 * menu, offered once tracks are loaded, toggles the album's favorite state or broadcasts a request
 * for the album context menu.
 */
package com.solrovia.playfi.juke.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dish.playfi.R;
import com.solrovia.playfi.favorites.FavoriteMenuHandler;
import com.solrovia.playfi.juke.ui.browse.TrackListFragment;
import com.solrovia.playfi.juke.ui.browse.TracksProviderType;
import com.solrovia.playfi.juke.ui.browse.TracksRequest;
import com.solrovia.playfi.juke.ui.common.Refreshable;
import com.solrovia.playfi.sdk.juke.Album;
import com.solrovia.playfi.sdk.juke.AlbumReference;
import com.solrovia.playfi.sdk.juke.JukeConstants;

/**
 * <p>
 * This view displays the Tracks for a particular Album in a paged listView in the order of its Album.
 * </p>
 */
public class AlbumContentsFragment extends TrackListFragment implements Refreshable {

    /**
     * Obtained in onAttach and used to load and toggle the album's favorite state.
     */
    private FavoriteMenuHandler favoriteManager;
    private Album album;
    private AlbumReference albumReference;
    /**
     * Package-private so TrackEventReceiver can tell whether favorite removals affect this list;
     * read from the arguments and false by default.
     */
    boolean isMyMusic;
    /**
     * Kept so that onDestroyView unregisters the same instance that onCreateView registered.
     */
    private BroadcastReceiver receiver;

    @Override
    protected int getMenuResId() {
        // No menu until the first page of tracks has arrived.
        return trackDataSet != null ? R.menu.juke_albums_options_menu : -1;
    }

    @Override
    public void refresh() {
        // Reloads only when the player helper reports a refresh for this tag and data was already
        // loaded; clearing trackDataSet first makes the reload start over.
        if (JukeSingleton.getInstance().getPlayerHelper().needsRefresh("AlbumContentsFragment")) {
            if (trackDataSet != null) {
                trackDataSet = null;
                reload();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        switch (pItem.getItemId()) {
            case R.id.addToFavorite:
                // onPrepareOptionsMenu shows this item only when album is set, so album.getId()
                // has an album to read.
                favoriteManager.toggleFavorite(album.getId(), pItem, FavoriteMenuHandler.FavoriteType.ALBUM, isMyMusic, getActivity());
                return true;
            case R.id.icon_actionOverfow:
                // The overflow action does nothing until tracks are loaded.
                if (trackDataSet != null) {
                    showContextMenu();
                }
                return true;
        }
        return super.onOptionsItemSelected(pItem);
    }

    @Override
    protected int onDataReceived(Intent pIntent) {
        int size = super.onDataReceived(pIntent);
        // A page may carry the album object; a page without one keeps the current album.
        Album receivedAlbum = (Album) pIntent.getSerializableExtra("com.solrovia.playfi.juke.extra.album_object");
        if (receivedAlbum != null) {
            album = receivedAlbum;
        }

        //if we are on the first page and the activity is not null refresh the action bar menu
        if (getActivity() != null) {
            // Header and menu are refreshed only for the first page (offset 0), not for each
            // appended page.
            if (trackDataSet != null && trackDataSet.getOffset() == 0) {
                updateHeader();
                getActivity().supportInvalidateOptionsMenu();
            }
        }
        return size;
    }

    @Override
    protected View onCreateView(Context pContext, ViewGroup pContainer, Bundle pSavedInstanceState) {
        final View view = super.onCreateView(pContext, pContainer, pSavedInstanceState);

        //Register the receiver to listen for favorite track updates and track starts.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.update_favorite_tracks");
        filter.addAction("com.solrovia.playfi.juke.start_track");
        this.receiver = new TrackEventReceiver(this);
        // Registered once per view and matched by the unregister in onDestroyView.
        getLocalBroadcastManager().registerReceiver(receiver, filter);

        return view;
    }

    @Override
    public void onDestroyView() {
        getLocalBroadcastManager().unregisterReceiver(receiver);
        super.onDestroyView();

    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.juke.album_tracks_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.juke.album_tracks_success";
    }

    @Override
    protected String getFragmentTag() {
        return "JukeAlbumContentsFragment";
    }

    @Override
    public void onPrepareOptionsMenu(Menu pMenu) {
        MenuItem menuItem = pMenu.findItem(R.id.addToFavorite);
        if (menuItem != null) {
            if (trackDataSet != null && album != null) {
                menuItem.setVisible(true);
                // Shown but disabled while favoriteManager.loadFavoriteState works out the state
                // for this album ID.
                menuItem.setEnabled(false);
                favoriteManager.loadFavoriteState(album.getId(), menuItem, FavoriteMenuHandler.FavoriteType.ALBUM, getActivity());
            } else {
                // Hidden until both tracks and album are known, which keeps onOptionsItemSelected
                // from reaching a null album.
                menuItem.setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(pMenu);
    }

    @Override
    protected void saveState(Bundle pBundle, String pKey) {
        super.saveState(pBundle, pKey);
        // Uses the same key that onCreate reads from savedInstanceState after rotation.
        pBundle.putSerializable("com.solrovia.playfi.juke.extra.album_object", album);
    }

    @Override
    protected void restoreState(Bundle pBundle, String pKey) {
        super.restoreState(pBundle, pKey);
        album = (Album) pBundle.getSerializable("com.solrovia.playfi.juke.extra.album_object");
    }

    @Override
    public void onAttach(final Context pContext) {
        super.onAttach(pContext);
        // Taken from the shared JukeSingleton cache.
        favoriteManager = JukeSingleton.getInstance().getListCache(pContext);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            // The saved instance state is consulted only when the arguments hold an album;
            // otherwise album is left unset here.
            if (bundle.containsKey("com.solrovia.playfi.juke.extra.album_object")) {
                // On rotation, saved instance has priority
                if (savedInstanceState == null) {
                    album = (Album) bundle.getSerializable("com.solrovia.playfi.juke.extra.album_object");
                } else {
                    album = (Album) savedInstanceState.getSerializable("com.solrovia.playfi.juke.extra.album_object");
                }
            }

            if (bundle.containsKey("com.solrovia.playfi.juke.extra.album_reference_object")) {
                albumReference = (AlbumReference) bundle.getSerializable("com.solrovia.playfi.juke.extra.album_reference_object");
            }

            isMyMusic = bundle.getBoolean("com.solrovia.playfi.juke.extra.is_My_music_album", false);
        }
    }

    @Override
    protected Object getTracksRequest() {
        final TracksRequest tracksRequest = (TracksRequest) super.getTracksRequest();
        // The parameter is the Album when one is known, otherwise the reference's ID, so either
        // album or albumReference must be set before a request is built.
        tracksRequest.setParameter(album != null ? album : albumReference.getId()); // Support album or album reference
        return tracksRequest;
    }

    @Override
    protected boolean shouldShowOptionsMenu() {
        return true;
    }

    @Override
    protected CharSequence getTitle() {
        // Uses the album title first; without an album, the reference title if it is non-empty;
        // otherwise an empty string.
        return album == null ? albumReference != null && org.apache.commons.lang3.StringUtils.isNotEmpty(albumReference.getTitle()) ? albumReference.getTitle() : "" : album.getTitle();
    }

    @Override
    protected String getImageUrl() {
        // Header image and thumbnail use the same 256x256 image, and both are empty without an
        // album.
        return album != null ? album.getImageUrl(JukeConstants.ImageSize.LARGE_IMAGE_256X256) : "";
    }

    @Override
    protected String getThumbnailUrl() {
        return album != null ? album.getImageUrl(JukeConstants.ImageSize.LARGE_IMAGE_256X256) : "";
    }

    @Override
    protected String getSubtitle() {
        return album != null ? album.getArtistName() : "";
    }

    @Override
    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    protected TracksProviderType getTracksProvider() {
        return TracksProviderType.ALBUM;
    }

    @Override
    protected TrackListType getListType() {
        return TrackListType.TYPE_ALBUM;
    }

    private void showContextMenu() {
        final Intent intent = new Intent("com.solrovia.playfi.juke.launch_context_menu_dialog_intent_action");
        intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_title", album.getTitle());
        // Carries the album, its ID and its title under ALBUM_CONTENTS; it needs a non-null album
        // and is called only once tracks are loaded.
        intent.putExtra("com.solrovia.playfi.juke.extra.context_menu_type", ContextMenuFragment.ContextMenuType.ALBUM_CONTENTS);
        intent.putExtra("com.solrovia.playfi.juke.extra.album_id", album.getId());
        intent.putExtra("com.solrovia.playfi.juke.extra.item_info", album);
        getLocalBroadcastManager().sendBroadcast(intent);
    }
}
