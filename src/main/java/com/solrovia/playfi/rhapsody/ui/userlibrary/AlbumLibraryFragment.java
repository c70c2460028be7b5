/*
 * Lists the albums in the user's library through the album list base, 20 at a time and with
 * search. The list is cleared and reloaded when the fragment navigator reports it as stale. Each
 * created view registers a receiver for the albums-removed broadcast, and onDestroyView
 * unregisters it.
 */
package com.solrovia.playfi.rhapsody.ui.userlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.rhapsody.ui.RhapsodyFragment;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbumResultSet;

/**
 * Shows a paged list of albums in the Rhapsody library.
 *
 */
public class AlbumLibraryFragment extends SearchMenuListFragment
        implements RhapsodyFragment {

    /**
     * Set in onCreateView, so onDestroyView expects a view to have been created first.
     */
    private BroadcastReceiver removedReceiver;

    @Override
    public void onDestroyView() {
        getBroadcastManager().unregisterReceiver(removedReceiver);
        super.onDestroyView();
    }

    @Override
    protected String getAlbumContentsAction() {
        return "com.solrovia.playfi.rhapsody.user_library_album_contents_fragment";
    }

    /**
     * The refresh check is keyed by the albums screen name with no id. Clearing the result set
     * drops the loaded pages, so the reload starts from the first page.
     */
    @Override
    public void refresh() {
        if (RhapsodySingleton.getInstance().getFragmentNavigator().shouldRefresh("MyMusicAlbumsFragment", null)) {
            setResultSet((RhapsodyAlbumResultSet) null);
            reloadListView();
        }
    }

    @Override
    protected String getFragmentTag() {
        return "RhapsodyUserLibraryAlbumsFragment";
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected CharSequence getToolbarTitle() {
        return getResources().getString(R.string.Albums);
    }

    /**
     * Each album row uses the library album menu.
     */
    @Override
    protected int getAlbumMenuResource() {
        return R.menu.rhapsody_library_album_list_item_menu;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    /**
     * A new receiver is registered with each view, matching the unregister in onDestroyView.
     */
    @Override
    protected View onCreateView(Context context, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(context, container, savedInstanceState);

        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("com.solrovia.playfi.rhapsody.library_albums_removed");
        removedReceiver = new AlbumsRemovedReceiver(this);
        getBroadcastManager().registerReceiver(removedReceiver, refreshFilter);

        return view;
    }

    /**
     * The empty message is formatted with the lowercased albums word.
     */
    @Override
    protected View createEmptyView(LayoutInflater layoutInflater) {
        TextView emptyTextView = (TextView) layoutInflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyTextView.setText(String.format(getString(R.string.Rhapsody_Empty_Text_Message), getString(R.string.Rhapsody_Albums).toLowerCase()));
        return emptyTextView;
    }
}
