/*
 * When a search suggestion is tapped, its text is placed in the activity's search view as a
 * submitted query, and the activity is told a suggestion was chosen.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;
import android.widget.AdapterView;

class SearchItemClickListener implements AdapterView.OnItemClickListener {

    final GooglePlayMusicSearchFragmentActivity activity;

    SearchItemClickListener(GooglePlayMusicSearchFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The text is toString() of the adapter item at the tapped position.
        String selection = activity.mSearchAutoComplete.getAdapter().getItem(position).toString();
        activity.searchView.setQuery(selection, true);
        activity.onSuggestionSelected();
    }
}
