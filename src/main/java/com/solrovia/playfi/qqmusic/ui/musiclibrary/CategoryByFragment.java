/*
 * Hosts two tabs for one artist category: PopularityFragment at position 0 and
 * AlphabeticalFragment at position 1, both given this fragment's own arguments. Clicking the
 * alphabetical tab broadcasts the alpha_picker_dialog_fragment action. Once a character is picked,
 * AlphabeticalFragment's receiver calls onAlphabetSelected here, which rewrites the tab 1 title.
 * selectedAlphabet is kept across restores through f and d, and the action bar shows the
 * artist_name argument.
 */
package com.solrovia.playfi.qqmusic.ui.musiclibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.SlidingTabLayout;
import com.solrovia.playfi.qqmusic.ui.search.BaseSearchMenuFragment;
import com.solrovia.playfi.qqmusic.ui.widgets.AlphabetSelectListener;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * {@link BaseSearchMenuFragment} used in conjunction with other fragments to
 * display artists associated to the current artist category.
 * <p>
 * This fragment contains tabs and child fragments to show artists sorted by popularity
 * or alphabetically.
 */
public class CategoryByFragment extends BaseSearchMenuFragment implements SlidingTabLayout.OnTabClickListener, AlphabetSelectListener {

    /**
     * Read from the arguments in d; stays null when there are none, and the action bar title is
     * then null.
     */
    private String artistName;
    /**
     * Letter shown in the alphabetical tab title; it is separate from AlphabeticalFragment's own
     * selectedAlphabet and kept in step only through onAlphabetSelected.
     */
    private String selectedAlphabet;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected int getMenuResId() {
        return -1;
    }

    @Override
    protected int getTabThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // artist name if parcelled.
        return artistName;
    }

    @Override
    protected String getFragmentTag() {
        return "QQMusicCategoryByFragment";
    }

    @Override
    protected boolean isTabStripShown() {
        return true;
    }

    @Override
    protected SlidingTabLayout.OnTabClickListener getTabClickListener() {
        return this;
    }

    @Override
    protected boolean isTabClickListenerEnabled() {
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Obtained on attach so onTabClicked has a manager to broadcast through.
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // artist name
            artistName = getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_name");
        }

        if(savedInstanceState == null) {
            // The default letter comes from a string resource, while AlphabeticalFragment defaults
            // to a literal "A".
            selectedAlphabet = getResources().getString(R.string.QQMusic_A);
        } else {
            selectedAlphabet = savedInstanceState.getString("com.solrovia.playfi.qqmusic.ui.musiclibrary.alphabet");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under a key distinct from the one AlphabeticalFragment uses, so each restores its
        // own letter.
        outState.putString("com.solrovia.playfi.qqmusic.ui.musiclibrary.alphabet", selectedAlphabet);
    }

    @Override
    public void onAlphabetSelected(String alphabet) {
        selectedAlphabet = alphabet;
        // the letter has changed in the alphabet fragment so change the fragment tab
        addPage(1, String.format(getResources().getString(R.string.QQMusic_Alphabetical).toUpperCase(Locale.getDefault()), selectedAlphabet));
    }

    @Override
    protected List<FragmentTag> createTabs() {
        // create tabs for popularity, and A-Z
        List<FragmentTag> fragments = new ArrayList<>();

        // Popularity Fragment
        Fragment artistPopularityFragment = new PopularityFragment();

        // pass along arguments
        if (getArguments() != null) {
            // The same arguments bundle is handed to both children, so each sees the category
            // extras this fragment was given.
            artistPopularityFragment.setArguments(getArguments());
        }

        fragments.add(0, new FragmentTag(artistPopularityFragment, getResources().getString(R.string.QQMusic_Popularity).toUpperCase(Locale.getDefault())));

        // Alphabetical Fragment
        Fragment artistAlphabeticalFragment = new AlphabeticalFragment();

        // pass along arguments
        if(getArguments() != null) {
            artistAlphabeticalFragment.setArguments(getArguments());
        }

        // The title is built the same way as in onAlphabetSelected, so a rebuilt tab strip shows
        // the current letter.
        fragments.add(1, new FragmentTag(artistAlphabeticalFragment, String.format(getResources().getString(R.string.QQMusic_Alphabetical).toUpperCase(Locale.getDefault()), selectedAlphabet)));

        return fragments;
    }

    @Override
    public void onTabClicked(int position) {
        // Only the alphabetical tab reacts; clicking the popularity tab does nothing here.
        if (position == 1) {
            // alphabetical tab clicked, show the alphabet dialog
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.qqmusic.alpha_picker_dialog_fragment");
            localBroadcastManager.sendBroadcast(intent);
        }
    }


}
