/*
 * Lists the user's favorite Deezer radio channels, reusing the radio list from its parent with the
 * favorites endpoint as the source and deletion enabled. A receiver registered in onCreateView
 * listens for the update-favorite-radios broadcast. FavoriteRadiosReceiver then clears the cached
 * radio set on the view model and calls onDestroyView, which unregisters that same receiver.
 */
package com.solrovia.playfi.deezer.ui.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dish.playfi.R;
import com.solrovia.playfi.deezer.ui.browse.RadioContentFragment;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.RadioDataSet;

public class FavoriteRadiosFragment extends RadioContentFragment {

    private BroadcastReceiver favoritesReceiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver registered in onCreateView; a new receiver is created each time the
        // view is created, so each one is unregistered here.
        getBroadcastManager().unregisterReceiver(favoritesReceiver);
    }

    @Override
    protected RadioDataSet fetchRadios(int pageOffset) throws DeezerException {
        // Pages through favorite radios by offset, and a DeezerException propagates to the caller.
        return deezerManager.getFavoriteRadios(pageOffset);
    }

    @Override
    protected boolean canDeleteRadio() {
        // Allows removing a radio from this list; RadioCategoryContentsFragment does not override
        // this method.
        return true;
    }

    @Override
    protected View onCreateView(Context context, ViewGroup parent, Bundle savedInstanceState) {
        View view = super.onCreateView(context, parent, savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.deezer.update_favorite_radios");
        favoritesReceiver = new FavoriteRadiosReceiver(this);
        getBroadcastManager().registerReceiver(favoritesReceiver, intentFilter);

        return view;
    }

    @Override
    protected String getLoadFailedAction() {
        return "com.solrovia.playfi.deezer.favorite_radio_load_failed";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.deezer.favorite_radio_load_success";
    }

    @Override
    protected int getRadioTypeId() {
        return R.menu.deezer_artist_menu;
    }

    @Override
    protected String getFragmentName() {
        return "DeezerFavoriteRadioChannelsFragment";
    }
}
