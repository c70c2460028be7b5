/*
 * Lists QQ Music artists for the region, gender, index and alphabet taken from the fragment
 * arguments, and pages through them with the base list fragment. createLoader starts an
 * ArtistsLoaderTask, which broadcasts its result on the success or error action. handleResult
 * appends each new page to the artist result set held in the shared QQMusicViewModel, and
 * getItems2 turns that set into list rows. Each artist row starts an ArtistImageTask that later
 * fills in an image URL and asks for a redraw, and tapping a row broadcasts the artist id and name
 * on the action the subclass supplies.
 */
package com.solrovia.playfi.qqmusic.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.qqmusic.viewmodel.QQMusicViewModel;
import com.solrovia.playfi.sdk.qqmusic.Artist2;
import com.solrovia.playfi.sdk.qqmusic.ArtistResultSet2;
import com.solrovia.playfi.sdk.qqmusic.QQMusicException;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicResult;
import com.solrovia.playfi.sdk.qqmusic.TrackResultSet2;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbsArtistsFragment extends AbstractListFragment {

    /**
     * Static, so every instance shares the page size of 20; the loader task also compares it with
     * the returned limit to decide whether more pages remain.
     */
    private static int pageSize = 20;
    /**
     * Keeps the header row to at most one per adapter; onAdapterCreated resets it so that a
     * rebuilt list gets its header again.
     */
    protected boolean headerAdded;
    /**
     * Passed unchanged to fetchArtists as the alphabet filter; it stays null when the arguments
     * did not carry one.
     */
    public String selectedAlphabet;
    protected QQMusicManager qqMusicManager;
    protected int artistIndex;
    /**
     * Region, gender and index are read from the arguments in onCreate and sent with every fetch;
     * gender also picks the icon for every row.
     */
    private int artistRegion;
    private int artistGender;

    @Override
    protected void onAdapterCreated() {
        super.onAdapterCreated();
        // Clearing the flag here lets getItems2 put the header back at the top of the new
        // adapter's list.
        headerAdded = false;
    }

    @Override
    protected Object getResultSet() {
        ArtistResultSet2 resultSet;
        // The accumulated pages live in the view model rather than in the fragment, so they are
        // read from there.
        resultSet = ((QQMusicViewModel) viewModel).artistResultSet;
        return resultSet;
    }

    @Override
    protected int getPageSize() {
        return pageSize;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return QQMusicViewModel.class;
    }

    @Override
    protected void showLoadError(Intent action) {
        // An error intent whose error code extra equals QQMUSIC_UNAVAILABLE gets the specific
        // message; any other failure, including one with no extras, gets the generic load-failure
        // toast.
        if (action.getExtras() != null && QQMusicResult.QQMUSIC_UNAVAILABLE.equals(
                action.getSerializableExtra("com.solrovia.playfi.qqmusic.extra.error_code"))) {
            //  Display QQMUSIC unavailable error.
            Toast.makeText(getHostContext(), getResources().getString(R.string.QQMusic_Unavailable_Message), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getHostContext(), getResources().getString(R.string.QQMusic_Load_Failure), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched once at attach time and used by both background tasks below.
        qqMusicManager = QQMusicManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys that are absent leave region, gender and index at 0 and the alphabet at null, which
        // are the Bundle getter defaults.
        if (getArguments() != null) {
            artistRegion = getArguments().getInt("com.solrovia.playfi.qqmusic.extra.artist_region");
            artistGender = getArguments().getInt("com.solrovia.playfi.qqmusic.extra.artist_gender");
            artistIndex = getArguments().getInt("com.solrovia.playfi.qqmusic.extra.artist_index");
            selectedAlphabet = getArguments().getString("com.solrovia.playfi.qqmusic.extra.artist_selected_alphabet");
        }
    }

    /**
     * Replaces the view model's set outright; handleResult does the merging before calling this.
     */
    public void setResultSet(ArtistResultSet2 resultSet) {
        ((QQMusicViewModel) viewModel).artistResultSet = resultSet;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView;
        emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyTextResId());
        return emptyView;
    }

    @Override
    protected List<ListItem> getItems2(Object data) {
        List<ListItem> items;
        if (data != null) {
            items = new ArrayList<ListItem>();
            ArtistResultSet2 resultSet;
            resultSet = (ArtistResultSet2) data;
            Artist2[] artists;
            artists = resultSet.getArtists();

            int count;
            count = artists != null ? artists.length : 0;

            // The header needs at least one artist, a subclass that opts in through
            // shouldShowHeader, and no header yet; the first page adds it and later pages skip it
            // because headerAdded stays true.
            if (!headerAdded && count > 0 && shouldShowHeader()) {
                ListItem header;
                header = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                header.setTitle((CharSequence) getResources().getString(getTitleResId()).toUpperCase(Locale.getDefault()));
                header.setSelectable(false);
                items.add(header);
                headerAdded = true;
            }
            for (int i = 0; i < count; i++) {
                String name, artistId;
                name = artists[i].getName();
                artistId = "" + artists[i].getArtistId();
                ListItem item;
                item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
                item.setTitle((CharSequence) name);
                // The icon follows the gender filter of the whole list, not each artist, so on a
                // male list every row gets the male icon; any value other than male or female gets
                // the group icon.
                if (artistGender == QQMusicManager.Gender.MALE.getValue()) {
                    item.setIconResId(R.drawable.qqmusic_artist_male);
                } else if (artistGender == QQMusicManager.Gender.FEMALE.getValue()) {
                    item.setIconResId(R.drawable.qqmusic_artist_female);
                } else {
                    item.setIconResId(R.drawable.qqmusic_artist_group);
                }

                // One image lookup is started for every artist row built here; it completes later
                // and updates this same item.
                new ArtistImageTask(item, artists[i].getArtistId()).execute();
                // The id is kept as a string so onItemClick can put it straight into the
                // broadcast.
                item.setData(new ArtistItem(artistId, name));

                items.add(item);
            }
        } else {
            items = new ArrayList<ListItem>();
        }
        return items;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoader(int load, int limit) {
        // Pages count from 1, so a request for page 0 is moved to page 1 and the page offset is reset
        // to match.
        if (load == 0) {
            load = 1;
            offset = 1;
        }
        // load is a page number and becomes the task's offset; for example, a request for page 0
        // fetches page 1 with limit as the page length.
        return new ArtistsLoaderTask(load, limit);
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Only artist rows carry an ArtistItem; the header is given no data, so taps on it are
        // ignored.
        if (item.getData() instanceof ArtistItem) {
            ArtistItem artistItem;
            artistItem = (ArtistItem) item.getData();
            Intent intent;
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.qqmusic.extra.artist_id", artistItem.artistId);
            intent.putExtra("com.solrovia.playfi.qqmusic.extra.artist_name", artistItem.getName());
            // The subclass's action decides which receiver handles the tapped artist.
            intent.setAction(getActionName());
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected int handleResult(Intent action) {
        ArtistResultSet2 resultSet;
        // Each new page is appended to what the view model holds; for example, 20 held artists
        // plus a page of 20 give a merged set of 40 whose offset and limit come from the new page.
        resultSet = (ArtistResultSet2) action.getSerializableExtra("ResultSet");
        if (resultSet != null) {
            ArtistResultSet2 currentResultSet;
            currentResultSet = ((QQMusicViewModel) viewModel).artistResultSet;
            if (currentResultSet != null) {
                ArtistResultSet2 newResultSet;
                newResultSet = new ArtistResultSet2();

                newResultSet.setOffset(resultSet.getOffset());
                newResultSet.setLimit(resultSet.getLimit());
                // ArrayUtils.addAll keeps the held artists first and returns a copy of the other
                // array when one side is null.
                newResultSet.setArtists((Artist2[]) org.apache.commons.lang3.ArrayUtils.addAll(currentResultSet.getArtists(), resultSet.getArtists()));
                setResultSet(newResultSet);
            } else {
                setResultSet(resultSet);
            }
            // Returns 1 when the page carried an artist array, even an empty one, and 0 when it
            // carried none or no result set arrived.
            return (resultSet.getArtists() != null ? 1 : 0);
        } else {
            return 0;
        }
    }

    protected abstract String getActionName();

    protected int getEmptyTextResId() {
        return R.string.Tidal_No_Artists_Found;
    }

    protected int getTitleResId() {
        return R.string.Tidal_Artists;
    }

    /**
     * The header is off by default; subclasses return true to show the uppercased title row.
     */
    protected boolean shouldShowHeader() {
        return false;
    }

    @Override
    protected int getNoMoreDataResId() {
        return R.string.QQMusic_No_More_Data;
    }

    @Override
    protected void saveState(Bundle outState, String fragmentState) {

    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String fragmentState) {

    }

    /**
     * Runs one artist fetch with the fragment's filters and reports the outcome by local
     * broadcast; its offset field holds the page number chosen in createLoader.
     */
    private class ArtistsLoaderTask extends BackgroundTask<Void, Void, QQMusicResult> {

        private final int offset;
        private final int limit;
        private ArtistResultSet2 resultSet;

        public ArtistsLoaderTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected QQMusicResult doInBackground(Void... params) {
            QQMusicResult apiResult;
            apiResult = QQMusicResult.SUCCESS;
            try {
                //  Fetch the artists
                resultSet = qqMusicManager.fetchArtists(artistRegion, artistGender, offset, limit, 1, artistIndex, selectedAlphabet);
            } catch (QQMusicException e) {
                // On failure resultSet stays unset and the exception's result is returned, so
                // onPostExecute sends it on the error action.
                apiResult = e.getResult();
            }
            return apiResult;
        }

        @Override
        protected void onPostExecute(QQMusicResult result) {
            Intent action;
            if (result == QQMusicResult.SUCCESS) {
                action = new Intent();
                action.setAction(getSuccessAction());
                action.putExtra("ResultSet", resultSet);
                // More data is expected only when the returned limit equals pageSize; for example,
                // a limit of 20 keeps paging, while any other limit or a null set marks the end.
                action.putExtra("NoMoreData", (resultSet == null || (pageSize != resultSet.getLimit())));
                getBroadcastManager().sendBroadcast(action);
            } else {
                action = new Intent();
                action.setAction(getErrorAction());
                action.putExtra("com.solrovia.playfi.qqmusic.extra.error_code", result);
                getBroadcastManager().sendBroadcast(action);
            }
        }
    }

    /**
     * Looks up one track of the artist only to borrow that track's artist image URL for the row.
     */
    private class ArtistImageTask extends BackgroundTask2<Void, Void, QQMusicResult> {

        private ListItem item;
        private TrackResultSet2 resultSet;
        private String artistId;

        ArtistImageTask(ListItem item, String artistId) {
            this.item = item;
            this.artistId = artistId;
        }

        @Override
        protected QQMusicResult doInBackground(Void... params) {
            QQMusicResult apiResult = QQMusicResult.SUCCESS;
            try {
                // Asks for at most one track, starting at 0.
                resultSet = qqMusicManager.fetchArtistTracks(artistId, 0, 1);
            } catch (QQMusicException e) {
                apiResult = e.getResult();
            }
            return apiResult;
        }

        @Override
        protected void onPostExecute(QQMusicResult result) {
            if (result == QQMusicResult.SUCCESS) {
                if (resultSet != null && resultSet.getTracks() != null && resultSet.getTracks().length > 0) {
                    if (item != null) {
                        // The first track's artist image URL is stored as the row's text; a
                        // missing URL leaves the row as built, with no redraw.
                        String imageUrl = resultSet.getTracks()[0].getArtistImageUrl();
                        if (imageUrl != null) {
                            item.setText(imageUrl);
                            notifyItemsChanged(true);
                        }
                    }
                }
            }
        }

        @Override
        protected int getPriority() {
            return 3;
        }
    }

    /**
     * Payload of each artist row; the outer class reads artistId directly and the name through
     * getName.
     */
    private static class ArtistItem {
        private final String artistId;
        private final String artistName;

        ArtistItem(String artistId, String artistName) {
            this.artistId = artistId;
            this.artistName = artistName;
        }

        public String getName() {
            return artistName;
        }
    }
}
