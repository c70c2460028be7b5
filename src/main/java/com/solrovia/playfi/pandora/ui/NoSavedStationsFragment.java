package com.solrovia.playfi.pandora.ui;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.pandora.ui.stations.PandoraBaseFragment;

/**
 * Shown instead of the stations list when the account has no stations yet: leads to creating a
 * station or browsing the genre stations.
 */
public class NoSavedStationsFragment extends PandoraBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.pandora_no_saved_stations;
    }

    @Override
    protected String getSubtitle() {
        return getString(R.string.Pandora);
    }

    @Override
    protected void initViews() {
        View view = getView();
        view.findViewById(R.id.menu_create_station).setOnClickListener(v -> send(v, "com.solrovia.playfi.pandora.create_station_fragment"));
        view.findViewById(R.id.menu_browse_genres).setOnClickListener(v -> send(v, "com.solrovia.playfi.pandora.genre_stations_fragment"));
    }

    private static void send(View view, String action) {
        LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(new Intent(action));
    }
}
