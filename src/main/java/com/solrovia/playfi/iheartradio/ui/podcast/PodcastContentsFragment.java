/*
 * Shows the podcasts of one category as a list and hands a tapped podcast off to the details
 * screen. onCreate reads the category id and name from the arguments. createLoadTask then builds a
 * LoadPodcastsTask, which fetches that category and broadcasts either the result or the error
 * under this fragment's success or failure action. storeResultSet keeps each received set in the
 * shared ForYouViewModel podcastDataSet, getDataSet hands that back, and getItems2 turns it into
 * rows. A tap sends a broadcast carrying the podcast's id, title, image url and description as
 * extras.
 */
package com.solrovia.playfi.iheartradio.ui.podcast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.iheartradio.viewmodel.ForYouViewModel;
import com.solrovia.playfi.iheartradio.ui.search.StationListFragment;
import com.solrovia.playfi.iheartradio.ui.tasks.AddStationTask;
import com.solrovia.playfi.iheartradio.ui.tasks.ForYouUpdateListener;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.Podcast;
import com.solrovia.playfi.sdk.iheartradio.PodcastDataSet;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

public class PodcastContentsFragment extends StationListFragment implements ForYouUpdateListener {

    /**
     * Read from the arguments in onCreate and stays 0 when none were passed; it is the id
     * LoadPodcastsTask requests and the category a merged data set is tagged with.
     */
    private int categoryId;
    private String categoryName;
    private AddStationTask addStationTask;

    @Override
    protected String getLogTag() {
        return "IHeartRadioPodcastContentsFragment";
    }

    @Override
    protected String getFailureAction() {
        // LoadPodcastsTask sends its error result under this action string.
        return "com.solrovia.playfi.iheartradio.podcasts_contents_failure";
    }

    @Override
    protected String getSuccessAction() {
        // LoadPodcastsTask sends its successful result under this action string, with the data set
        // in the "ResultSet" extra.
        return "com.solrovia.playfi.iheartradio.podcasts_contents_success";
    }

    /**
     * Nothing is saved or restored per instance; the category id and name come back from the
     * arguments in onCreate.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState, String namespace) {

    }

    @Override
    protected void onSaveState(Bundle outState, String namespace) {

    }

    /**
     * Highlights a row only when the current zone is playing or paused on a custom talk source and
     * the current episode belongs to this row's podcast. Any other state, including no current
     * episode, gives false. The row's data must be a Podcast, as getItems2 sets it.
     */
    @Override
    protected boolean isItemSelected(ListItem selectedItem, int position) {
        boolean isItemSelected = false;

        if (playerManager.isPlaying(deviceSettings.getCurrentZone())
                || playerManager.isPaused(deviceSettings.getCurrentZone())) {
            if (playerManager.getPlaybackSource(deviceSettings.getCurrentZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_TALK) {
                if (iHeartRadio.getCurrentEpisode() != null) {

                    Podcast podcast = (Podcast) selectedItem.getData();
                    if (podcast.getPodcastId() == iHeartRadio.getCurrentEpisode().getPodcastId()) {
                        isItemSelected = true;
                    }
                }
            }
        }

        return isItemSelected;
    }

    @Override
    protected CharSequence getTitle() {
        return categoryName == null ? "" : categoryName;
    }

    @Override
    protected Object getDataSet() {
        // Gives the base class the set that storeResultSet keeps in the view model; it is null
        // until the first result is stored.
        return ((ForYouViewModel)viewModel).podcastDataSet;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, final int position, long id, final ListItem item) {
        Object object = item.getData();

        // Rows whose data is not a Podcast are ignored.
        if (object instanceof Podcast) {
            Podcast podcast = (Podcast) object;

            // Build the podcast's image url for passing to the podcast details view
            String UpsizedImageUrl = ImageUtils.getScaledImageUrl(
                    String.valueOf(podcast.getPodcastId()),
                    ImageUtils.ImageType.TYPE_PODCASTS,
                    ImageUtils.ImageSize.SIZE_SMALL);

            // The details screen is opened by broadcast, and PodcastDetailsFragment.onCreate reads
            // its arguments under these same extra keys.
            Intent intent = new Intent("com.solrovia.playfi.iheartradio.podcasts_details_fragment");
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_id", podcast.getPodcastId());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_name", podcast.getTitle());
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_image_url", UpsizedImageUrl);
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.podcast_description", podcast.getDescription());

            getBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * The starting index and list size are not used; each call requests the whole category by id.
     */
    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int startingIndex, int listSize) {
        return new LoadPodcastsTask(categoryId);
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return ForYouViewModel.class;
    }

    /**
     * Builds one art, text and subtext row per non-null podcast, and a null data set or podcast
     * array gives an empty list. The image url is derived from the podcast id at small size, the
     * same way onItemClick builds it. The Podcast itself is attached so onItemClick and
     * isItemSelected can read it back.
     */
    @Override
    protected List<ListItem> getItems2(Object data) {
        List<ListItem> listItems = new ArrayList<>();

        if (data != null) {
            PodcastDataSet podcastDataSet = (PodcastDataSet) data;
            Podcast[] podcasts = podcastDataSet.getPodcasts();

            if (podcasts != null) {
                for (Podcast podcast : podcasts) {
                    if (podcast != null) {
                        String podcastTitle = podcast.getTitle();
                        String podcastDescription = podcast.getDescription();
                        String UpsizedImageUrl = ImageUtils.getScaledImageUrl(
                                String.valueOf(podcast.getPodcastId()),
                                ImageUtils.ImageType.TYPE_PODCASTS,
                                ImageUtils.ImageSize.SIZE_SMALL);

                        ListItem podcastItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
                        podcastItem.setTitle((CharSequence) podcastTitle);
                        podcastItem.setSubtitle(podcastDescription);
                        podcastItem.setImageUrl(UpsizedImageUrl);
                        podcastItem.setData(podcast);
                        listItems.add(podcastItem);
                    }
                }
            }
        }

        return listItems;
    }

    /**
     * Called back through ForYouUpdateListener; it only drops the reference.
     */
    @Override
    public void releaseTask() {
        if (addStationTask != null) {
            addStationTask = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt("com.solrovia.playfi.iheartradio.extra.category_id");
            categoryName = getArguments().getString("com.solrovia.playfi.iheartradio.extra.category_name");
        }
    }

    /**
     * Appends the received page to any set already in the view model instead of replacing it, and
     * returns only the new page's count. For example, 10 stored podcasts plus a result of 5 leave
     * a set of 15 and return 5. A missing extra, or one that is not a PodcastDataSet, leaves the
     * view model untouched and returns 0.
     */
    @Override
    protected int storeResultSet(Intent intent) {
        int searchResultsTotal = 0;

        if (intent.getSerializableExtra("ResultSet") instanceof PodcastDataSet) {
            PodcastDataSet podcastDataSet = (PodcastDataSet) intent.getSerializableExtra("ResultSet");

            if (((ForYouViewModel)viewModel).podcastDataSet != null) {
                // A merged set is rebuilt with its count taken from the combined array and is
                // tagged with this fragment's category; a first result is stored as received.
                PodcastDataSet concatenatedPodcastDataSet = new PodcastDataSet();
                concatenatedPodcastDataSet.setPodcast((Podcast[]) org.apache.commons.lang3.ArrayUtils.addAll(((ForYouViewModel)viewModel).podcastDataSet.getPodcasts(), podcastDataSet.getPodcasts()));
                concatenatedPodcastDataSet.setPodcastsCount(concatenatedPodcastDataSet.getPodcasts().length);
                concatenatedPodcastDataSet.setCategoryId(categoryId);
                concatenatedPodcastDataSet.setCategoryName(categoryName);

                ((ForYouViewModel)viewModel).podcastDataSet = concatenatedPodcastDataSet;
            } else {
                ((ForYouViewModel)viewModel).podcastDataSet = podcastDataSet;
            }

            if (podcastDataSet.getPodcasts() != null) {
                searchResultsTotal = podcastDataSet.getPodcasts().length;
            }
        }

        return searchResultsTotal;
    }

    /**
     * Runs the category request with the id captured at creation and reports the outcome by
     * broadcast instead of touching the list directly.
     */
    private class LoadPodcastsTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode> {

        private PodcastDataSet podcastDataSet;
        private final int categoryId;
        private com.solrovia.playfi.sdk.iheartradio.Error[] errors;

        public LoadPodcastsTask(int categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... baseActivityParameters) {
            IHeartRadioErrorCode errorCode = IHeartRadioErrorCode.SUCCESS;

            // An IHeartRadioException is turned into its error code and error array so
            // onPostExecute can forward both; podcastDataSet stays null in that case.
            try {
                podcastDataSet = iHeartRadio.getPodcastsByCategory(categoryId);
            } catch (IHeartRadioException e) {
                errors = e.getErrors();
                errorCode = e.getIHeartRadioErrorEnum();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode errorCode) {
            if (errorCode == IHeartRadioErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", podcastDataSet);
                // The whole category comes from one request, so a successful load always marks the
                // list as complete.
                intent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", errorCode);
                intent.putExtra("com.solrovia.playfi.iheartradio.error_object", errors);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
