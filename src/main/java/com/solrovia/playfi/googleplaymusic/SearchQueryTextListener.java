/*
 * Debounces search as the user types: each text change resets the screen's pending state, and
 * non-blank text that differs from the last search is normalised and scheduled on a Timer to start
 * a search 100 ms later. Blank text cancels any pending search and clears results, while
 * submitting hands the raw text to the activity.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.dish.playfi.R;

import java.util.Timer;

class SearchQueryTextListener implements SearchView.OnQueryTextListener {
    final GooglePlayMusicSearchFragmentActivity activity;

    SearchQueryTextListener(GooglePlayMusicSearchFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        activity.dismissPopups();
        activity.statusView.setVisibility(View.GONE);
        activity.submittedQuery = new String();

        //see if the string is empty
        if(org.apache.commons.lang3.StringUtils.isBlank(s)){
            if(activity.searchTimer != null){
                activity.searchTimer.cancel();
            }
            activity.clearSearchResults();
        }
        else {

            // Text equal to the last scheduled search, ignoring case, keeps the pending timer and
            // schedules nothing new.
            if(activity.searchText != null && (activity.searchText.equalsIgnoreCase(s)||activity.searchText == s)){
                return true;
            }
            //check if previous search request can be cancelled
            if (activity.searchTimer != null){
                activity.searchTimer.cancel();
            }

            //initializing the entry string to search
            activity.searchText = s;

            /*
             *    Replacement logic for newlines and spaces, whitespace management
             */
            activity.searchText = activity.searchText.replaceAll("\n\n+", "\n\n");
            // Example: "a   b" becomes "a b", and three newlines in a row become two.
            activity.searchText = activity.searchText.replaceAll(" +", " ");

            if(org.apache.commons.lang3.StringUtils.isEmpty(activity.searchText))
            {
                Toast.makeText(activity, activity.getResources().getString(R.string.Enter_Search_Term), Toast.LENGTH_SHORT).show();
                return true;
            }

            activity.searchTimer = new Timer();
            int EDIT_DELAY = 100;
            activity.searchTimer.schedule(new SearchDelayTask(this), EDIT_DELAY);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {

        activity.submitSearch(s);
        return true;
    }
}
