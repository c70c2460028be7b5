/*
 * Lists the user's favorite KKBOX stations on the shared station list screen, reading them from
 * the KKBoxManager singleton rather than from the session. The manager is looked up in onAttach,
 * so fetchStations works only after attachment. When the list is empty, a custom view shows a
 * no-favorites message and a Radio Stations button wired to RadioButtonClickListener.
 */
package com.solrovia.playfi.kkbox.ui.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.kkbox.ui.widgets.KKBoxStationListFragment;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;

public class FavoriteStationsFragment extends KKBoxStationListFragment {
    /**
     * Null until onAttach stores the singleton.
     */
    private KKBoxManager kkboxManager;

    @Override
    protected KKBoxPlayRequest.StationType getStationType() {
        return KKBoxPlayRequest.StationType.TYPE_FAVORITE_STATION;
    }

    @Override
    protected String getTagName() {
        return "FavoriteStationsFragment";
    }

    @Override
    public void onAttach(Context context) {
        AppLog.log(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        kkboxManager = KKBoxManager.getInstance();
    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Favorite_Stations);
    }

    @Override
    public StationDataSet fetchStations(KKBoxPlayRequest.Territory territory, int pageNumber, int pageSize) {
        // Ignores the station type, page number and page size, so every call returns the manager's
        // full favorites set even though isPaged reports true.
        return kkboxManager.getFavoriteStations();
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.kkbox.favorites_load_fail";
    }

    @Override
    protected String getPassAction() {
        return "com.solrovia.playfi.kkbox.favorites_load_success";
    }

    @Override
    protected boolean isPaged() {
        return true;
    }

    @Override
    protected int getNoMoreDataMessageId() {
        return R.string.No_More_Data;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with no parent and without attaching, so the caller decides where the view
        // goes.
        View emptyView = inflater.inflate(R.layout.kkbox_emptyview_playlists, null, false);
        // The message view is looked up with butterknife.R.id.text2, not with an id from the app's
        // own R class.
        final TextView emptyPlaylistsTextView = emptyView.findViewById(butterknife.R.id.text2);
        emptyPlaylistsTextView.setText(R.string.No_Favorite_Stations_Saved);

        final Button favoriteButton = emptyView.findViewById(R.id.kkbox_button);
        favoriteButton.setText(R.string.Radio_Stations);
        RadioButtonClickListener listener = new RadioButtonClickListener(this);
        favoriteButton.setOnClickListener(listener);

        return emptyView;
    }
}
