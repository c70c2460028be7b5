/*
 * Shows either the user's own Tidal playlists or their favorite playlists, as chosen from an
 * options menu. The choice is kept in preferences under MyMusicIsOwnPlaylists. The selection field
 * drives which search runs, which empty text and item menu apply, and which pending-update key
 * reload and PlaylistsReceiver act on. onCreate must run first, since it sets preferences and
 * selection and, on a fresh start, marks both lists as pending. onCreateView registers a
 * PlaylistsReceiver for the playlist edit actions and for the private removal action that
 * onActionComplete sends.
 */
package com.solrovia.playfi.tidal.ui.mymusic;

import com.solrovia.playfi.sdk.tidal.TidalException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.tidal.PlaylistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalFilter;
import com.solrovia.playfi.sdk.tidal.TidalPlaylistSortField;
import com.solrovia.playfi.sdk.tidal.TidalSortOrder;
import com.solrovia.playfi.tidal.ui.MyMusicTab;
import com.solrovia.playfi.tidal.ui.TidalManager;
import com.solrovia.playfi.tidal.ui.TidalReloadable;
import com.solrovia.playfi.tidal.ui.listeners.ItemActionListener;
import com.solrovia.playfi.tidal.ui.widgets.PlaylistListFragment;

/**
 * This class extends the {@link PlaylistListFragment} and implements {@link ItemActionListener}
 * <p>
 * The class fetches and displays a list of Tidal Playlists in "My Music".
 * The playlists of user's own Playlists and own Favorite playlists are displayed based on the user's
 * selection from the option menu.
 */
public class MyMusicPlaylistsFragment extends PlaylistListFragment implements TidalReloadable, ItemActionListener {

    /**
     * Sent by onActionComplete and handled by PlaylistsReceiver, which refetches only while
     * FAVORITES is selected.
     */
    private final String removedAction = "com.solrovia.playfi.tidal.my_music_playlist_removed";
    private BroadcastReceiver receiver;
    private PreferenceStore preferences;
    /**
     * Package-private so PlaylistsReceiver can read it; it is null until onCreate runs.
     */
    MyMusicTab selection;

    @Override
    public void unregisterReceiver() {
        getBroadcastManager ().unregisterReceiver (receiver);
        super.unregisterReceiver ();
    }

    @Override
    public void onActionComplete() {
        // Nothing is broadcast while OWN is selected.
        if (selection == MyMusicTab.FAVORITES) {
            Intent intent = new Intent();
            intent.setAction(removedAction);
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.my_music_playlists_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.my_music_playlists_success";
    }

    @Override
    protected String getTagName() {
        return "TidalMyMusicPlaylistsFragment";
    }


    @Override
    protected PlaylistResultSet fetchPlaylists(int offset, int limit) throws TidalException {
        // OWN uses the search overload without a filter, and FAVORITES adds TidalFilter.ALL. With
        // any other selection, including null, no search runs and null is returned.
        if (selection == MyMusicTab.OWN) {
            return tidalService.searchPlaylists(TidalSortOrder.ASC, TidalPlaylistSortField.NAME, offset, limit);
        }
        else if (selection == MyMusicTab.FAVORITES) {
            return tidalService.searchPlaylists(TidalSortOrder.ASC, TidalPlaylistSortField.NAME, TidalFilter.ALL, offset, limit);
        }

        return null;
    }

    @Override
    protected int getEmptyTextResId() {
        // Every selection other than OWN gets the favorites message.
        if (selection == MyMusicTab.OWN) {
            return R.string.Tidal_Empty_Playlists_Message;
        }
        else {
            return R.string.Tidal_No_Favorite_Playlists_Found;
        }
    }

    @Override
    protected boolean isUserPlaylist () {
        return selection == MyMusicTab.OWN;
    }

    @Override
    public ItemActionListener createPlaylistFavoritesCallback() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        preferences = PreferenceStore.getInstance(getContext());

        // Only a fresh creation marks both lists as pending, so the first reload fetches whichever
        // list is selected. A restored fragment keeps the library manager's existing flags.
        if (savedInstanceState == null) {
            TidalManager.getInstance().getLibraryManager().setPendingUpdate("MyMusicPlaylistsFragment", MyMusicTab.OWN.toString ());
            TidalManager.getInstance().getLibraryManager().setPendingUpdate("MyMusicPlaylistsFragment", MyMusicTab.FAVORITES.toString ());
        }

        // valueOf needs a stored name that matches a MyMusicTab constant; the only values written
        // here are OWN and FAVORITES, with OWN as the default.
        selection = MyMusicTab.valueOf(preferences.getString("MyMusicIsOwnPlaylists", MyMusicTab.OWN.toString()));
    }

    @Override
    public void reload() {

        // Each pending key is acted on only for the list on screen; a flag for the other list is
        // left for a later reload.
        if (TidalManager.getInstance().getLibraryManager().hasPendingUpdate("MyMusicPlaylistsFragment", MyMusicTab.OWN.toString ()) && (selection == MyMusicTab.OWN)) {
            setPlaylistResultSet(null);
            // pageOffset is reset along with the result set, so the refetch starts at the first
            // page.
            offset = 0;
            loadFirstPage();
        }

        if (TidalManager.getInstance().getLibraryManager().hasPendingUpdate("MyMusicPlaylistsFragment", MyMusicTab.FAVORITES.toString ()) && (selection == MyMusicTab.FAVORITES)) {
            setPlaylistResultSet(null);
            offset = 0;
            loadFirstPage();
        }
    }

    @Override
    public void onItemAction(String itemText, String joinText, String removeText) {
        // No use for this callback here
    }

    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(context, container, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        // These five actions are the ones PlaylistsReceiver checks for the OWN list; removedAction
        // feeds its FAVORITES branch.
        filter.addAction("com.solrovia.playfi.tidal.add_to_playlist_success");
        filter.addAction("com.solrovia.playfi.tidal.rename_playlist_success");
        filter.addAction("com.solrovia.playfi.tidal.delete_playlist_success");
        filter.addAction("com.solrovia.playfi.tidal.delete_playlist_track_success");
        filter.addAction("com.solrovia.playfi.tidal.playlist_not_found");
        filter.addAction(removedAction);

        receiver = new PlaylistsReceiver (this);

        getBroadcastManager().registerReceiver(receiver, filter);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.tidal_search_eyeicon_menu, menu);

        // The favorites item is checked only when FAVORITES is stored; otherwise the check state
        // from the inflated menu stands.
        if (preferences.getString("MyMusicIsOwnPlaylists", MyMusicTab.OWN.toString()).equals(MyMusicTab.FAVORITES.toString())) {
            menu.findItem(R.id.menu_favorites).setChecked(true);
        }
    }

    @Override
    protected int isPlaybackActive() {
        // Returns a menu resource id: the OWN list gets the My Music item menu, and favorites use
        // the base class value.
        return selection == MyMusicTab.OWN
                ? R.menu.tidal_playlist_mymusic_list_item_menu
                : super.isPlaybackActive();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_own:
            case R.id.menu_favorites:
                item.setChecked(true);

                if (item.getItemId() == R.id.menu_own) {
                    // Compares against the stored preference rather than the field, so tapping the
                    // option that is already chosen triggers no reload.
                    if (!preferences.getString("MyMusicIsOwnPlaylists", MyMusicTab.OWN.toString()).equals(MyMusicTab.OWN.toString())) {
                        // selection is set before reloadList because fetchPlaylists and
                        // getEmptyTextResId read it; the preference is written afterwards.
                        selection = MyMusicTab.OWN;
                        reloadList();
                        preferences.putString("MyMusicIsOwnPlaylists", MyMusicTab.OWN.toString());
                    }
                } else {
                    if (!preferences.getString("MyMusicIsOwnPlaylists", MyMusicTab.OWN.toString()).equals(MyMusicTab.FAVORITES.toString())) {
                        selection = MyMusicTab.FAVORITES;
                        reloadList();
                        preferences.putString("MyMusicIsOwnPlaylists", MyMusicTab.FAVORITES.toString());
                    }
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void reloadList () {
        // Clears the paging state and the held result set, so the newly selected list is fetched
        // from scratch.
        resetState();
        setPlaylistResultSet(null);

        // The empty view is swapped only when the list, the root view and the container all exist;
        // otherwise only the fetch below runs.
        if ((getListView() != null) && (getView() != null)) {
            LinearLayout listViewContainer = (LinearLayout)getView().findViewById(R.id.list_view_container);

            // Replace the list's empty view with a fresh one for the newly selected playlists
            LayoutInflater inflater = (LayoutInflater)getHostActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyViewGroup = createEmptyView(inflater);
            if (listViewContainer != null) {
                listViewContainer.removeView(getListView().getEmptyView());
                listViewContainer.addView(emptyViewGroup);
                getListView().setEmptyView(emptyViewGroup);
            }
        }

        loadFirstPage();
    }
}
