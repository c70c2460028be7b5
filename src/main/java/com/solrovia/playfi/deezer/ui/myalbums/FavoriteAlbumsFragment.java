/*
 * Shows the user's Deezer favorite albums on top of the shared album list fragment, loading each
 * page with getFavoriteAlbums. An AlbumsUpdateReceiver is registered when the content view is
 * built and unregistered in onPause. That receiver, and refreshIfFavoritesChanged, reset the album
 * data and the view while this screen is shown. Album deletion is enabled, and the list is
 * searchable and refreshable.
 */
package com.solrovia.playfi.deezer.ui.myalbums;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dish.playfi.R;
import com.solrovia.playfi.data.adapter.DataAdapter;
import com.solrovia.playfi.deezer.ui.DeezerRefreshListener;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.browse.DeezerAlbumListFragment;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;

public class FavoriteAlbumsFragment extends DeezerAlbumListFragment implements DeezerRefreshListener {
    private BroadcastReceiver updateReceiver;

	/**
	 * Pairs with the registration in createContentView; update broadcasts sent after pausing no
	 * longer reach this fragment.
	 */
	@Override public void onPause() {
	    getLocalBroadcaster().unregisterReceiver(updateReceiver);
	    super.onPause();
		
	}

    @Override protected View createContentView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        View view = super.createContentView(context, parent, savedInstanceState);

        // Only update_favorite_albums is subscribed, and the receiver also checks that this screen
        // is shown before it resets anything.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.deezer.update_favorite_albums");
        updateReceiver = new AlbumsUpdateReceiver(this);
        getLocalBroadcaster().registerReceiver(updateReceiver, filter);

        return view;
    }

    @Override protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.ui.myalbums.albums_success";
    }
	
	@Override protected String getFailAction() {
		return "com.solrovia.playfi.deezer.ui.myalbums.albums_fail";
	}

	@Override protected boolean canDeleteAlbum() {
		return true;
	}

    /**
     * The page index comes from the base class; a DeezerException propagates to it unchanged.
     */
    @Override protected AlbumDataSet loadAlbums(int page) throws DeezerException {
        return deezerManager.getFavoriteAlbums(page);
    }

    /**
     * Performs the same reset as AlbumsUpdateReceiver, but through a direct DeezerRefreshListener
     * call instead of a broadcast.
     */
    @Override public void refreshIfFavoritesChanged() {
        if (DeezerSingleton.getInstance().getNavigator().isFragmentShown("FavoriteAlbumsFragment")) {
            ((DataAdapter) viewModel).albumDataSet = null;
            onDestroyView();
        }
    }

	@Override protected int getMenuResId() {
		return R.menu.deezer_album_menu;
	}

    @Override protected boolean isSearchable() {
        return true;
    }

    @Override protected String getFragmentTag() {
        return "DeezerFavoriteAlbumsFragment";
    }

    @Override protected CharSequence getTitle() {
        return getString(R.string.Favorite_Albums);
    }

    @Override protected boolean isRefreshable() {
        return true;
    }
}
