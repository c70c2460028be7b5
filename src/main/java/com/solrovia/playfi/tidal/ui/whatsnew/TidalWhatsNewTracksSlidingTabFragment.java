/*
 * Builds the tab list for the tracks page of the "what's new" screen, with one
 * TidalWhatsNewTracksFragment for each inherited genre whose isHasTracks is true. Each tab gets
 * its Genre through arguments and is labelled with the genre name in upper case.
 */
package com.solrovia.playfi.tidal.ui.whatsnew;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.tidal.Genre;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TidalWhatsNewTracksSlidingTabFragment extends WhatsNewBaseFragment {

    @Override
    protected List<FragmentTag> createTabs() {
        ArrayList<FragmentTag> tabs = new ArrayList<>();
        int index = 0;
        // Missing genre data gives an empty list rather than null.
        if (genres != null && genres.getGenres() != null) {
            Genre[] genreList = genres.getGenres();
            for (Genre genre : genreList) {
                if (genre.isHasTracks()) {
                    Fragment tracks = new TidalWhatsNewTracksFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("com.solrovia.playfi.tidal.extra.genre_object", genre);
                    tracks.setArguments(bundle);
                    // Example: genres A (has tracks), B (none) and C (has tracks) give two tabs, A
                    // at index 0 and C at index 1, so genre order is kept.
                    tabs.add(index++, new FragmentTag(tracks, genre.getName().toUpperCase(Locale.getDefault())));
                }
            }
        }
        return tabs;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Tracks;
    }

    @Override
    protected String getFragmentTag() {
        return "TidalWhatsNewTracksSlidingTabFragment";
    }
}
