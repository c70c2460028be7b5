/*
 * Runs the favorites screen as a small state machine on top of the stateful navigation base class.
 * Each enum constant carries the string label that the base class uses as its state key. The
 * initial state is initializing, and once the activity exists the fragment moves forward to the
 * tabs state. From the tabs, showShowDetails pushes a details fragment built from the show's guid
 * and title, and the back map routes both details states back to the tabs and the tabs back to
 * initializing.
 */
package com.solrovia.playfi.siriusxm.favorites;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.widget.StatefulNavigationFragment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link Fragment} for SiriusXM Favorites Main {@link com.solrovia.playfi.widget.StatefulNavigationFragment}.
 */
public class FavoritesMainFragment extends StatefulNavigationFragment {

    /**
     * Labels must be unique because they serve as state keys and as keys in the back-navigation
     * HashMap.
     */
    private enum FavoritesState {

        STATE_INITIALIZING("FavoriteInitializingFragment"),
        STATE_CHANNELS_SHOWS("FavoritesFragment"),
        STATE_SHOW_DETAILS("FavoritesShowDetailsFragment"),
        STATE_NOW_PLAYING_DETAILS("FavoritesShowNowPlayingDetailsFragment");


        private final String label;

        FavoritesState(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }


    }

    @Override
    protected String getInitialState2() {
        return FavoritesState.STATE_INITIALIZING.getLabel();
    }

    @Override
    protected List<String> getStates2() {
        List<String> states = new ArrayList<>();
        // EnumSet.allOf iterates in declaration order, so the states list starts with
        // initializing.
        for(FavoritesState state : EnumSet.allOf(FavoritesState.class)) {
            states.add(state.getLabel());
        }
        return states;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // It moves forward only from the initializing state, so a fragment whose current state is
        // already another one keeps that state.
        if(getCurrentState().contentEquals(FavoritesState.STATE_INITIALIZING.getLabel())){
             forwardNavigateToState(FavoritesState.STATE_CHANNELS_SHOWS.getLabel(), createFavoritesTabsFragment());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(logTag, "onCreate this [" + this + "]");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.log(logTag, "onCreateOptionsMenu [" + this + "]");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected Map<String, String> getBackNavigationMap2() {
        Map<String, String> backNavigationMap = new HashMap<>();
        // No state maps back from initializing. The now-playing details state appears only as a
        // back-map source, since nothing in this class navigates forward to it.
        backNavigationMap.put(FavoritesState.STATE_SHOW_DETAILS.getLabel(), FavoritesState.STATE_CHANNELS_SHOWS.getLabel());
        backNavigationMap.put(FavoritesState.STATE_NOW_PLAYING_DETAILS.getLabel(), FavoritesState.STATE_CHANNELS_SHOWS.getLabel());
        backNavigationMap.put(FavoritesState.STATE_CHANNELS_SHOWS.getLabel(), FavoritesState.STATE_INITIALIZING.getLabel());
        return backNavigationMap;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }

    @Override
    protected String getLogTag() {
        return "SiriusXmFavoritesMainFragment";
    }

    // Navigates back when the show details are open on their second tab
    public boolean validateStates(){
        // Returns true only when a details state is current and the found fragment reports initial
        // item 1; otherwise it returns false without navigating.
        if(getCurrentState().contentEquals(FavoritesState.STATE_SHOW_DETAILS.getLabel()) ||
                getCurrentState().contentEquals(FavoritesState.STATE_NOW_PLAYING_DETAILS.getLabel())){
            Fragment f = findFragment(getCurrentState());
            if(f instanceof FavoriteShowDetailsFragment && ((FavoriteShowDetailsFragment) f).getInitialItem() == 1){
                return backNavigate();
            }
        }
        return false;
    }

    public void showShowDetails(AODShow aodShow) {
        // The call is ignored unless the tabs state is current, so repeated clicks cannot stack
        // details on top of details.
        if(getCurrentState().contentEquals(FavoritesState.STATE_CHANNELS_SHOWS.getLabel())){
            forwardNavigateToState(FavoritesState.STATE_SHOW_DETAILS.getLabel(), createShowDetailsFragment(aodShow));
        }
    }

    private FavoriteShowDetailsFragment createShowDetailsFragment(AODShow aodShow){
        AppLog.log(logTag, "FavoritesMainFragment this [" + this + "]");

        FavoriteShowDetailsFragment fragment = new FavoriteShowDetailsFragment();
        Bundle args = new Bundle();
        // The show must have non-null show metadata here; the show list checks this before
        // calling.
        args.putString("com.solrovia.playfi.siriusxm.show_id", aodShow.getShow().getGuid());
        args.putString("com.solrovia.playfi.siriusxm.show_name", aodShow.getShow().getShowTitle());
        // The whole bundle, this flag included, is handed on to the shows tab of
        // FavoriteShowDetailsFragment.
        args.putBoolean("com.solrovia.playfi.siriusxm.extra.is_from_favorites", true);
        fragment.setArguments(args);
        return fragment;
    }

    private FavoritesTabsFragment createFavoritesTabsFragment(){
        AppLog.log(logTag, "getFavoritesFragment this [" + this + "]");
        FavoritesTabsFragment fragment = new FavoritesTabsFragment();
        return fragment;
    }
}
