/*
 * Searches the library held by GooglePlayMusicManager and shows the matches in three ViewPager
 * tabs: artists, albums and songs. Listener classes on the search view call back into
 * submitSearch, onSuggestionSelected, onListScrolled and the clearing methods. A submitted query
 * is normalised and posted to the search view as a DelayedSearchRunnable, while SearchTask filters
 * the manager's lists off the main thread. showResults swaps the three result lists held on the
 * activity and refreshes both the pager and the tab strip. searchTimer is cancelled on each
 * submit, searchTask on each clear, and both on destroy.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.SlidingTabLayout;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Searches the user's library while the user types: the artists, albums and songs whose names
 * hold the text, a tab each.
 */
public class GooglePlayMusicSearchFragmentActivity extends PlayFiAppCompatActivityWithMasterVolume {

    SearchView searchView;
    SearchView.SearchAutoComplete mSearchAutoComplete;
    TextView statusView;
    String searchText;
    String searchQuery;
    String submittedQuery = "";
    Timer searchTimer;
    SearchTask searchTask;
    /**
     * The result lists start empty, so the tabs have lists before any search. showResults replaces
     * them and never appends.
     */
    List<GooglePlayArtist> searchArtists = new ArrayList<>();
    List<GooglePlayAlbum> albumResults = new ArrayList<>();
    List<GooglePlayTrack> trackResults = new ArrayList<>();
    ColorScheme colorScheme;

    private TabsPagerAdapter pagerAdapter;
    private SlidingTabLayout tabs;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.googleplaymusic_activity_search);
        findViews();
        getSupportActionBar().setTitle(R.string.Search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        colorScheme = new ColorScheme(this);
        statusView = findViewById(R.id.googleplaymusic_search_status);
        searchView = findViewById(R.id.googleplaymusic_search_view);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchQueryTextListener(this));
        searchView.setOnSuggestionListener(new SuggestionClickListener(this));
        // This is the text field inside the SearchView, found by appcompat's search_src_text id.
        // It is needed to close its drop-down and to catch clicks on its suggestions.
        mSearchAutoComplete = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        mSearchAutoComplete.setOnItemClickListener(new SearchItemClickListener(this));
        ViewPager pager = findViewById(R.id.googleplaymusic_pager);
        // Titles and fragment classes are paired by index: Artists with the artists list, Albums
        // with the albums list, and Songs with the songs list.
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(),
                new String[]{getString(R.string.Artists), getString(R.string.Albums), getString(R.string.Songs)},
                new Class[]{GooglePlayMusicSearchArtistsListFragment.class, GooglePlayMusicSearchAlbumsListFragment.class,
                        GooglePlayMusicSongsListFragment.class});
        pager.setAdapter(pagerAdapter);
        tabs = findViewById(R.id.googleplaymusic_tabs);
        tabs.setCustomTabColorizer(new TabColorizer(this));
        tabs.setViewPager(pager);
    }

    /**
     * The search key was pressed: searches at once for the text, or asks for one.
     */
    void submitSearch(String query) {
        if (searchTimer != null) {
            // Cancelling the Timer discards its scheduled task, so a pending timed search cannot
            // run after this explicit one.
            searchTimer.cancel();
        }
        // isBlank is true for null, empty or whitespace-only text, so a query of only spaces just
        // shows the toast and changes nothing else.
        if (org.apache.commons.lang3.StringUtils.isBlank(query)) {
            Toast.makeText(this, R.string.Enter_Search_Term, Toast.LENGTH_SHORT).show();
            return;
        }
        submittedQuery = query;
        hideKeyboard();
        // The query is trimmed and runs of spaces are collapsed, so "  miles   davis " is sent as
        // "miles davis". submittedQuery keeps the raw text.
        searchView.post(new DelayedSearchRunnable(this, query.trim().replaceAll(" +", " ")));
    }

    void onSuggestionSelected() {
        hideKeyboard();
    }

    void onListScrolled() {
        hideKeyboard();
    }

    void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        // Clearing focus stops the field from reopening the keyboard right away.
        searchView.clearFocus();
    }

    /**
     * Closes the suggestions shown under the search field.
     */
    void dismissPopups() {
        mSearchAutoComplete.dismissDropDown();
    }

    void clearSearchResults() {
        if (searchTask != null) {
            // A cancelled AsyncTask never reaches onPostExecute, so a running search cannot
            // overwrite the emptied results.
            searchTask.cancel(true);
        }
        searchText = null;
        showResults(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    private void showResults(List<GooglePlayArtist> artists, List<GooglePlayAlbum> albums, List<GooglePlayTrack> tracks) {
        searchArtists = artists;
        albumResults = albums;
        trackResults = tracks;
        // Both notifications are needed: the pager refreshes its pages and the tab strip redraws
        // its tabs.
        pagerAdapter.notifyDataSetChanged();
        tabs.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.google_play_music_menu, menu);
        // Search and refresh are hidden because this screen is the search itself.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        // The clear item asks first through SearchDialogListener instead of clearing at once.
        menu.findItem(R.id.action_clear_search).setOnMenuItemClickListener(new SearchDialogListener(this));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // Settings is started for a result with request code 0.
            startActivityForResult(new android.content.Intent(this, GooglePlayMusicSettingsFragmentActivity.class), 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The timer and the task are both stopped, so neither touches the views after the activity
        // is gone.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Asks before clearing the search; yes closes the search field, which empties it.
     */
    static class SearchDialogListener implements MenuItem.OnMenuItemClickListener {
        final GooglePlayMusicSearchFragmentActivity activity;

        SearchDialogListener(GooglePlayMusicSearchFragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // One listener serves both buttons and tells them apart by the button code it
            // receives.
            SearchClearOnClickListener listener = new SearchClearOnClickListener(this);
            new AlertDialog.Builder(activity).setMessage(R.string.Clear_Search)
                    .setPositiveButton(R.string.OK, listener).setNegativeButton(R.string.Cancel, listener).show();
            return true;
        }
    }

    /**
     * The colours of the tabs: the theme's primary colour for the selection line, its accent for
     * the dividers.
     */
    static class ColorScheme {
        private final int primaryColor;
        private final int secondaryColor;

        ColorScheme(Context context) {
            TypedValue value = new TypedValue();
            // resolveAttribute follows references. data is read before the same TypedValue is
            // reused for the accent colour.
            context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
            primaryColor = value.data;
            context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorAccent, value, true);
            secondaryColor = value.data;
        }

        int getPrimaryColor() {
            return primaryColor;
        }

        int getSecondaryColor() {
            return secondaryColor;
        }
    }

    /**
     * Finds the library's artists, albums and songs whose names hold the text, ignoring case.
     */
    class SearchTask extends AsyncTask<String, Void, Void> {
        private final List<GooglePlayArtist> artists = new ArrayList<>();
        private final List<GooglePlayAlbum> albums = new ArrayList<>();
        private final List<GooglePlayTrack> tracks = new ArrayList<>();

        @Override
        protected Void doInBackground(String... query) {
            // Both sides are lowercased with Locale.ROOT, so matching does not change with the
            // device language. For example, "Beat" becomes "beat" and matches "The Beatles".
            String text = query[0].trim().toLowerCase(Locale.ROOT);
            GooglePlayMusicManager manager = GooglePlayMusicManager.getInstance();
            for (GooglePlayArtist artist : manager.getArtists()) {
                if (holds(artist.getArtistName(), text)) {
                    artists.add(artist);
                }
            }
            for (GooglePlayAlbum album : manager.getAlbums()) {
                // An album matches on its title or its artist. A track matches on its name, artist
                // or album, so searching an album name also lists its tracks. Each item is added
                // at most once, however many of its fields match.
                if (holds(album.getAlbumTitle(), text) || holds(album.getArtistName(), text)) {
                    albums.add(album);
                }
            }
            for (GooglePlayTrack track : manager.getTracks()) {
                if (holds(track.getTrackName(), text) || holds(track.getArtistNameForCurrentTrack(), text)
                        || holds(track.getAlbumNameForCurrentTrack(), text)) {
                    tracks.add(track);
                }
            }
            return null;
        }

        private boolean holds(String name, String text) {
            // A null name never matches.
            return name != null && name.toLowerCase(Locale.ROOT).contains(text);
        }

        @Override
        protected void onPostExecute(Void unused) {
            boolean none = artists.isEmpty() && albums.isEmpty() && tracks.isEmpty();
            // The status text is always set, but it is shown only when all three lists are empty.
            statusView.setText(R.string.No_Results_Found);
            statusView.setVisibility(none ? View.VISIBLE : View.GONE);
            // Empty results are shown too, replacing whatever the previous search found.
            showResults(artists, albums, tracks);
        }
    }
}
