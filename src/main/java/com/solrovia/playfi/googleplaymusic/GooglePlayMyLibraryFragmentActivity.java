/*
 * Shows the signed-in user's library in four swipeable tabs backed by a pager adapter that gets
 * fragment classes, not instances. onCreate copies the manager's cached artist, album, track and
 * genre lists into fields. If the first three are all empty, it starts a background reload. A
 * successful LoadLibraryTask reads the lists again and tells the pager and the tab strip to
 * redraw. A timeout shows an alert, and any other failure closes the screen with result code 673.
 * refresh and onDestroy cancel the previous task, so at most one load is tracked.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.SlidingTabLayout;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayGenre;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayTrack;

import java.util.List;

/**
 * My library: the user's artists, albums, songs and genres, a tab each. The lists are the ones the
 * client loaded at sign-in; refresh loads them again.
 */
public class GooglePlayMyLibraryFragmentActivity extends PlayFiAppCompatActivityWithMasterVolume {

    /**
     * These four lists are replaced as a whole by readLibrary and never edited in place. TabCounts
     * reads their sizes, so they must be read before anything asks for a count.
     */
    List<GooglePlayArtist> artists;
    List<GooglePlayAlbum> albums;
    List<GooglePlayTrack> tracks;
    List<GooglePlayGenre> genres;
    /**
     * Inner class, so it reads this activity's pager and lists at the moment each count is asked
     * for.
     */
    final TabCounts tabCounts = new TabCounts();

    private final GooglePlayMusicManager manager = GooglePlayMusicManager.getInstance();
    private ViewPager pager;
    private TabsPagerAdapter pagerAdapter;
    private SlidingTabLayout tabs;
    /**
     * Only the latest load is kept, so refresh and onDestroy can cancel it.
     */
    private LoadLibraryTask loadTask;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.googleplaymusic_activity_tabs);
        findViews();
        getSupportActionBar().setTitle(R.string.My_Library);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This must run before the emptiness test below, which dereferences the lists.
        readLibrary();
        pager = findViewById(R.id.googleplaymusic_pager);
        // The titles and fragment classes are matched by index. TabCounts assumes the same order:
        // artists, albums, songs, genres.
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(),
                new String[]{getString(R.string.Artists), getString(R.string.Albums), getString(R.string.Songs), getString(R.string.Genres)},
                new Class[]{GooglePlayMusicArtistsListFragment.class, GooglePlayAlbumsListFragment.class,
                        GooglePlayMusicSongsListFragment2.class, GooglePlayGenresListFragment.class});
        pager.setAdapter(pagerAdapter);
        tabs = findViewById(R.id.googleplaymusic_tabs);
        tabs.setViewPager(pager);
        // Genres are not checked. A library whose artists, albums and tracks are empty triggers a
        // reload even if it has genres.
        if (artists.isEmpty() && albums.isEmpty() && tracks.isEmpty()) {
            refresh();
        }
    }

    private void readLibrary() {
        artists = manager.getArtists();
        albums = manager.getAlbums();
        tracks = manager.getTracks();
        genres = manager.getGenres();
    }

    /**
     * Loads the library again from the service and shows it.
     */
    void refresh() {
        // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so a superseded
        // load cannot overwrite the lists or finish the screen.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadLibraryTask();
        loadTask.execute();
    }

    /**
     * The network alert was confirmed: the library cannot be shown.
     */
    void onDialogConfirmed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.google_play_music_menu, menu);
        // Only search, settings and refresh are handled below, so the clear-search item is hidden.
        menu.findItem(R.id.action_clear_search).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Search and settings both use request code 0, so any returned result cannot be told
            // apart by its code.
            startActivityForResult(new Intent(this, GooglePlayMusicSearchFragmentActivity.class), 0);
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            startActivityForResult(new Intent(this, GooglePlayMusicSettingsFragmentActivity.class), 0);
            return true;
        } else if (item.getItemId() == R.id.action_refresh) {
            refresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps onPostExecute from touching the adapter, the tabs or a dialog after the
        // activity is destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * The counts of the items behind the tab shown.
     */
    class TabCounts {
        /**
         * No filter is applied on this screen, so the filtered count is the full count.
         */
        int getFilteredCount() {
            return getUnfilteredCount();
        }

        int getUnfilteredCount() {
            // Example: when the pager shows position 2, this returns tracks.size(). Position 3,
            // and any position past it, falls to genres.
            switch (pager.getCurrentItem()) {
                case 0:
                    return artists.size();
                case 1:
                    return albums.size();
                case 2:
                    return tracks.size();
                default:
                    return genres.size();
            }
        }
    }

    private class LoadLibraryTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set only when the manager throws. If refreshLibrary just returns false, this stays null
         * and the result goes to the finishing branch.
         */
        GooglePlayErrorCode errorEnum;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return manager.refreshLibrary();
            } catch (GooglePlayMusicException e) {
                errorEnum = e.getErrorEnum();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            // Success re-reads the manager's lists rather than using a result from the task.
            if (loaded) {
                readLibrary();
                // Both notifications are needed: the adapter rebuilds the pages, and the tab strip
                // redraws its titles.
                pagerAdapter.notifyDataSetChanged();
                tabs.notifyDataSetChanged();
            } else if (errorEnum == GooglePlayErrorCode.CONNECTION_TIMEOUT) {
                // This is the only failure that keeps the screen open. It offers a single OK
                // button and no negative button. The listener is built with this activity, and
                // onDialogConfirmed then finishes it.
                new AlertDialogHelper().show(GooglePlayMyLibraryFragmentActivity.this, getString(R.string.Network_Connection_Failure),
                        getString(R.string.Please_Try_Again_Later), getString(R.string.OK), null,
                        new MyLibraryDialogClickListener(GooglePlayMyLibraryFragmentActivity.this), false);
            } else {
                // Every other failure, including a thrown error other than a timeout, closes the
                // screen with result code 673.
                setResult(673);
                finish();
            }
        }
    }
}
