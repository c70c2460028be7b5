/*
 * Shows one artist's albums as a paged list with a header image and an album-count subtitle, on
 * top of AlbumListFragment. Each fetchAlbums page call asks qobuzApi for the artist details and
 * refreshes the image URL and count text, which are saved and restored with the artist. The artist
 * menu appears only once albums exist, and its favorites item is loaded, toggled and cancelled
 * through favoritesManager using the artist ID as a string. A FavoriteArtistReceiver made with
 * each content view lets a favorites change close this screen when it was opened from favorites.
 */
package com.solrovia.playfi.qobuz.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.favorites.FavoriteActions;
import com.solrovia.playfi.qobuz.ui.widgets.AlbumListFragment;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.Artist;
import com.solrovia.playfi.sdk.qobuz.models.ArtistDetails;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.widget.ListItem;

/**
 * This class is used to display artist details and albums.
 */
public class ArtistContentsFragment extends AlbumListFragment {
    /**
     * Taken from the arguments on first creation and from the saved state afterwards;
     * onRestoreState may set it again from the same key.
     */
    private Artist artist;
    private String albumImageUrl;
    private String albumsCountText;
    /**
     * Read only from the arguments, never from saved state; FavoriteArtistReceiver checks it
     * before asking for this screen to be popped.
     */
    boolean isFavoriteArtist;
    private BroadcastReceiver favoritesReceiver;
    private FavoriteActions favoritesManager;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Passes the receiver built in createContentView back to the broadcast manager; a new
        // receiver is created each time createContentView runs.
        getBroadcastManager().unregisterReceiver(favoritesReceiver);
    }

    @Override
    protected int getMenuResId() {
        // No action overflow menu until albums are loaded.
        return getAlbumDataSet() != null ? R.menu.qobuz_artist_menu : -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        favoritesManager = QobuzFactory.getInstance().getFavoriteActions(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Get the arguments we were started with.
        Bundle args = getArguments();

        if (args != null) {
            // A saved artist wins over the argument one, so a recreated screen keeps the artist it
            // already had.
            if (savedInstanceState == null) {
                artist = (Artist) args.getSerializable("com.solrovia.playfi.qobuz.extra.artist");
            } else {
                artist = (Artist) savedInstanceState.getSerializable("com.solrovia.playfi.qobuz.extra.artist");
            }

            isFavoriteArtist = args.getBoolean("com.solrovia.playfi.qobuz.extra.is_favorite_artist");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // The Artist should NOT be null when we're about to be using this method, but just to be safe:
        return artist != null ? artist.getName() : "";
    }

    @Override
    protected String getHeaderImageUrl() {
        return albumImageUrl;
    }

    @Override
    protected String getBackgroundImageUrl() {
        return albumImageUrl;
    }

    @Override
    protected String getSubtitle() {
        // Before the first page arrives the count text is null, so the subtitle is empty rather
        // than null.
        String subtitle = albumsCountText;
        if (albumsCountText == null) {
            subtitle = "";
        }

        return subtitle;
    }

    @Override
    protected View createContentView(Context ctx, ViewGroup parent, Bundle savedInstanceState) {
        View contentView = super.createContentView(ctx, parent, savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        // Only the update action is filtered in; the receiver still checks the action and the
        // favorite flag itself.
        intentFilter.addAction("com.solrovia.playfi.qobuz.update_favorite_artists");

        // Listen for favorite artist updates.
        favoritesReceiver = new FavoriteArtistReceiver(this);

        // Register the receiver
        getBroadcastManager().registerReceiver(favoritesReceiver, intentFilter);

        return contentView;
    }

    @Override
    protected void onSaveState(Bundle outState, String tag) {
        // The artist key is the same one used for the arguments, and all three keys must match
        // those read in onRestoreState.
        outState.putSerializable("com.solrovia.playfi.qobuz.extra.artist", artist);
        outState.putString("com.solrovia.playfi.qobuz.extra.album_image_url", albumImageUrl);
        outState.putString("com.solrovia.playfi.qobuz.extra.artist_albums_number", albumsCountText);

        super.onSaveState(outState, tag);
    }

    @Override
    protected int handleResult(Intent intent) {
        int intentFlags = super.handleResult(intent);

        if (getActivity() != null) {
            // Only after the first page of albums has been loaded.
            if (getAlbumDataSet() != null && getAlbumDataSet().getOffset() == 0) {
                getActivity().supportInvalidateOptionsMenu();

                refreshOptionsMenu();
            }
        }

        return intentFlags;
    }

    @Override
    protected void preparePopupMenu(PopupMenu popup, ListItem item, int index) {
        // Every album row's popup hides its see-artist entry, since the whole list is already this
        // artist's albums.
        MenuItem artistMenuItem = popup.getMenu().findItem(R.id.seeArtist);
        if (artistMenuItem != null) {
            artistMenuItem.setVisible(false);
        }

        super.preparePopupMenu(popup, item, index);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String tag) {
        artist = (Artist) savedInstanceState.getSerializable("com.solrovia.playfi.qobuz.extra.artist");
        albumImageUrl = savedInstanceState.getString("com.solrovia.playfi.qobuz.extra.album_image_url");
        albumsCountText = savedInstanceState.getString("com.solrovia.playfi.qobuz.extra.artist_albums_number");

        super.onRestoreState(savedInstanceState, tag);
    }

    @Override
    protected AlbumDataSet fetchAlbums(int offset, int limit) throws QobuzException {
        // offset and limit page through the albums; each call also replaces the header image and
        // count text with those from the latest response.
        ArtistDetails details = qobuzApi.getArtistDetails(String.valueOf(artist.getID()), offset, limit);

        if (details != null) {
            albumImageUrl = details.getAlbumArtURI();
            // getQuantityString picks the plural form for the album count and formats the same
            // count into it, so 1 and 12 can read differently.
            albumsCountText = getResources().getQuantityString(R.plurals.Albums, details.getAlbumsCount(), details.getAlbumsCount());

            return details.getAlbumDataSet();
        }

        // A null response yields no data set, and the image and count text keep their earlier
        // values.
        return null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem addToMenuItem = menu.findItem(R.id.addToFavorites);

        // Only initiate if the item exists and if the albums are already fetched.
        if (addToMenuItem != null && getAlbumDataSet() != null) {
            // The item is disabled and given a loading title before being handed, with the artist
            // ID string, to loadFavoriteState.
            addToMenuItem.setEnabled(false);
            addToMenuItem.setTitle(getString(R.string.Tidal_Loading));
            favoritesManager.loadFavoriteState(String.valueOf(artist.getID()), addToMenuItem, FeaturedCategory.FavoriteType.USER_FAVORITES_ARTISTS);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        // Cancels any favorite request for this artist, keyed by the same ID string used when
        // loading and the type's toString value.
        favoritesManager.cancelFavoriteStateRequest(String.valueOf(artist.getID()), FeaturedCategory.FavoriteType.USER_FAVORITES_ARTISTS.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including those passed to the superclass, whose own result
        // is ignored.
        switch (item.getItemId()) {
            case R.id.addToFavorites:
                favoritesManager.toggleFavorite(item, String.valueOf(artist.getID()), artist.getName(), FeaturedCategory.FavoriteType.USER_FAVORITES_ARTISTS);
                break;

            default:
                super.onOptionsItemSelected(item);
                break;
        }

        return true;
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Override
    protected int getItemMenuResId() {
        return R.menu.qobuz_album_menu;
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qobuz.artist_albums_failed";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qobuz.artist_albums_success";
    }

    @Override
    protected String getFragmentTag() {
        return "ArtistContentsFragment";
    }

    @Override
    protected int getDefaultArtResId() {
        return R.drawable.qobuz_alrtist_art_default;
    }

    @Override
    protected boolean isServiceScreen() {
        return true;
    }
}
