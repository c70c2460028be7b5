/*
 * Artist list for the alphabetical tab of CategoryByFragment. It sets artistIndex to the ALPHABET
 * value and keeps selectedAlphabet, which starts at "A" and is restored from saved state. It
 * registers an AlphabetSelectionReceiver on the local broadcast manager, so a character picked in
 * AlphaPickerDialogFragment changes the list. The receiver is registered in c and unregistered in
 * Ba, so those two overrides must stay paired.
 */
package com.solrovia.playfi.qqmusic.ui.musiclibrary;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.solrovia.playfi.qqmusic.ui.widgets.AbsArtistsFragment;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;

/**
 * This {@link AbsArtistsFragment} implementation is used in conjunction with a
 * {@link CategoryByFragment} to show a list of items based upon the currently selected letter in the parent fragment.
 */
public class AlphabeticalFragment extends AbsArtistsFragment {

    private BroadcastReceiver alphabetReceiver;

    @Override
    protected String getActionName() {
        // Same action name as PopularityFragment, so both tabs report one action.
        return "com.solrovia.playfi.qqmusic.music_library_artist_tracks_fragment";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.qqmusic.music_library_alphabetical_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qqmusic.music_library_alphabetical_success";
    }

    @Override
    protected String getLogTag() {
        return "QQMusicAlphabeticalFragment";
    }

    @Override
    public void onDestroyView() {
        // unregister our receiver
        getLocalBroadcastManager().unregisterReceiver(alphabetReceiver);

        // The receiver is removed before delegating, so no further selection broadcasts reach this
        // fragment.
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // register the Alphabet select broadcast listener
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.qqmusic.reload_listview_on_alphabet_selected");
        alphabetReceiver = new AlphabetSelectionReceiver(this);
        getLocalBroadcastManager().registerReceiver(alphabetReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        artistIndex = QQMusicManager.ArtistIndex.ALPHABET.getValue();

        if(savedInstanceState == null) {
            // A fresh start shows artists under "A"; after a restore the letter comes from what
            // saveState wrote under the same key.
            selectedAlphabet = "A";
        } else {
            selectedAlphabet = savedInstanceState.getString("com.solrovia.playfi.qqmusic.extra.selected_alphabet");
        }
    }

    @Override
    protected void saveState(Bundle outState, String key) {
        super.saveState(outState, key);
        // Stored under the same key that the picker uses as its broadcast extra, and read back in
        // d.
        outState.putString("com.solrovia.playfi.qqmusic.extra.selected_alphabet", selectedAlphabet);
    }
}
