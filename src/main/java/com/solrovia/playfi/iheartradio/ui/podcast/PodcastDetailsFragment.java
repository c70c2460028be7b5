/*
 * Shows the episodes of one podcast under a header with its name, image and description, and
 * starts or reopens playback when an episode is tapped. onCreate reads those podcast fields from
 * the arguments. onActivityCreated fetches the manager singletons that isItemSelected and
 * onItemClick depend on, so they are null before then. The list is paged: createLoadTask passes
 * the next link from the view model's episodeDataSet to LoadEpisodesTask, and storeResultSet
 * appends the broadcast result back into that same set. A tapped episode either opens the now
 * playing screen or becomes a TalkStation handed to AddStationTask.
 */
package com.solrovia.playfi.iheartradio.ui.podcast;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.viewmodel.ForYouViewModel;
import com.solrovia.playfi.iheartradio.ui.FragmentStackManager;
import com.solrovia.playfi.iheartradio.ui.tasks.AddStationTask;
import com.solrovia.playfi.iheartradio.ui.tasks.ForYouUpdateListener;
import com.solrovia.playfi.sdk.iheartradio.Episode;
import com.solrovia.playfi.sdk.iheartradio.EpisodeDataSet;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.iheartradio.Link;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PodcastDetailsFragment extends AbstractListFragment implements ForYouUpdateListener {

    /**
     * Set in onActivityCreated; it supplies the current episode and station and fetches the
     * episode pages.
     */
    protected IHeartRadioManager2 iHeartRadioManager;
    protected PlayerManager playerManager;
    private int podcastId;
    private String podcastName;
    private String podcastImageUrl;
    private String podcastDescription;
    /**
     * Non-null while an add is held, so startAddStation won't start another until releaseTask
     * clears it.
     */
    private AddStationTask addStationTask;
    private ApplicationSingleton playerHelper;

    @Override
    protected boolean hasSearchBar() {
        return true;
    }

    @Override
    protected boolean hasPaging() {
        return true;
    }

    @Override
    protected int getPageSize() {
        // Page size for the paged list; createLoadTask forwards its listSize argument as the count
        // LoadEpisodesTask requests.
        return 20;
    }

    @Override
    protected String getLogTag() {
        return "IHeartRadioPodcastDetailsFragment";
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.podcasts_details_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.podcasts_details_success";
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState, String namespace) {

    }

    @Override
    protected void onSaveState(Bundle outState, String namespace) {

    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    /**
     * Marks a row as current only when the zone is playing or paused on a custom talk source and
     * both this fragment's podcast id and the row's episode id match the current episode. This is
     * stricter than the category list, which matches on the podcast alone.
     */
    @Override
    protected boolean isItemSelected(ListItem selectedItem, int position) {
        boolean isItemSelected = false;

        if (playerManager.isPlaying(playerHelper.getCurrentZone())
                || playerManager.isPaused(playerHelper.getCurrentZone())) {
            if (playerManager.getPlaybackSource(playerHelper.getCurrentZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_TALK) {
                if (iHeartRadioManager.getCurrentEpisode() != null) {
                    Episode episode = (Episode) selectedItem.getData();
                    if (podcastId == iHeartRadioManager.getCurrentEpisode().getPodcastId() && episode.getEpisodeId() == iHeartRadioManager.getCurrentEpisode().getEpisodeId()) {
                        isItemSelected = true;
                    }
                }
            }
        }

        return isItemSelected;
    }

    @Override
    protected CharSequence getTitle() {
        // The header getters fall back to empty strings when the arguments lacked a value.
        return podcastName == null ? "" : podcastName;
    }

    @Override
    protected String getImageUrl() {
        return podcastImageUrl == null ? "" : podcastImageUrl;
    }

    @Override
    protected String getSubtitle() {
        return podcastDescription == null ? "" : podcastDescription;
    }

    @Override
    protected Drawable getHomeIcon() {
        return ApplicationSingleton.combineArtDrawables(getResources(),
                ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),
                R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected int getDefaultIndex() {
        return -1;
    }

    @Override
    protected boolean isPaged() {
        return true;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return ForYouViewModel.class;
    }

    @Override
    protected Object getDataSet() {
        return ((ForYouViewModel)viewModel).episodeDataSet;
    }

    /**
     * Does nothing unless the row holds an Episode, the fragment is attached and
     * FragmentStackManager allows playback.
     */
    @Override
    protected void onItemClick(AdapterView<?> parent, View view, final int position, long id, final ListItem item) {
        if (item.getData() instanceof Episode && getActivity() != null && FragmentStackManager.canStartPlayback(getActivity().getApplicationContext())) {
            Episode episode = (Episode) item.getData();

            // If the tapped episode is already playing or paused, and the current station is
            // seeded by this podcast, the now playing screen is shown instead of restarting
            // playback. Any mismatch starts a new station.
            if ((playerManager.isPaused(playerHelper.getCurrentZone())
                    || playerManager.isPlaying(playerHelper.getCurrentZone()))
                    && playerManager.getPlaybackSource(playerHelper.getCurrentZone()) == PlaybackSource.IHEARTRADIO_CUSTOM_TALK
                    && iHeartRadioManager.getCurrentEpisode() != null
                    && iHeartRadioManager.getCurrentTalkStation().getSeedShow() == episode.getPodcastId()
                    && iHeartRadioManager.getCurrentEpisode().getEpisodeId() == episode.getEpisodeId()) {
                broadcastCustomTalkNowPlaying();
            } else {
                startAddStation(episode, position);
            }
        }
    }

    /**
     * Opens the custom talk now playing screen by a broadcast with no extras.
     */
    private void broadcastCustomTalkNowPlaying() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.iheartradio.now_playing_custom_talk_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * The first load has no stored set and sends an empty next link; later loads continue from the
     * link kept by the latest storeResultSet. The starting index is not used because the link
     * carries the position.
     */
    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int startingIndex, int listSize) {
        String nextLink = "";
        if (((ForYouViewModel)viewModel).episodeDataSet != null && ((ForYouViewModel)viewModel).episodeDataSet.getLink() != null) {
            nextLink = ((ForYouViewModel)viewModel).episodeDataSet.getLink().getNext();
        }

        return new LoadEpisodesTask(podcastId, nextLink, listSize);
    }

    /**
     * Replaces the action on the failure intent it is given with a general load failure action
     * instead of this fragment's own failure action.
     */
    @Override
    protected void sendLoadFailure(Intent intent) {
        intent.setAction("com.solrovia.playfi.iheartradio.load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        iHeartRadioManager = IHeartRadioManager2.getInstance();
        playerManager = PlayerManager.getInstance();
        playerHelper = ApplicationSingleton.getInstance();

        // Restyles the shared list header for podcasts: it hides the album art background and its
        // gradient, uses a solid podcast color, and lets the description wrap to four black lines.
        if (getView() != null) {
            RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.list_header_container);
            if (layout != null) {
                ImageView background = (ImageView) layout.findViewById(R.id.header_album_art_background);
                if (background != null) {
                    background.setVisibility(View.GONE);
                }
                ImageView gradient = (ImageView) layout.findViewById(R.id.header_album_art_background_gradient);
                if (gradient != null) {
                    gradient.setVisibility(View.GONE);
                }
                layout.setBackgroundColor(getResources().getColor(R.color.iheartradio_podcast_header_background_color));
                TextView description = (TextView) layout.findViewById(butterknife.R.id.text2);
                description.setTextColor(Color.BLACK);
                description.setSingleLine(false);
                description.setMaxLines(4);
            }
        }
    }

    /**
     * Called back through ForYouUpdateListener; clearing the reference lets the next tap in
     * startAddStation start a new task.
     */
    @Override
    public void releaseTask() {
        if (addStationTask != null) {
            addStationTask = null;
        }
    }

    /**
     * Builds a station seeded with this podcast that starts at the tapped episode and carries the
     * episodes loaded so far. The tap is dropped while a previous AddStationTask is still held.
     */
    private void startAddStation(Episode episode, int position) {
        TalkStation station = new TalkStation();
        station.setName(podcastName);
        station.setSeedShow(podcastId);
        station.setStartEpisodeId(episode.getEpisodeId());
        station.setEpisodeDataSet(((ForYouViewModel)viewModel).episodeDataSet);

        if (addStationTask == null) {
            // This fragment is passed as the ForYouUpdateListener, so its releaseTask is what
            // frees the slot for the next add.
            addStationTask = new AddStationTask(station,
                    position,
                    getBroadcastManager(),
                    this,
                    AddStationTask.AddMode.ADD);
            addStationTask.execute(new Integer[0]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // Without arguments, podcastId stays 0 and the text fields stay null, which the header
        // getters turn into empty strings.
        if (bundle != null) {
            podcastId = bundle.getInt("com.solrovia.playfi.iheartradio.extra.podcast_id");
            podcastName = bundle.getString("com.solrovia.playfi.iheartradio.extra.podcast_name");
            podcastImageUrl = bundle.getString("com.solrovia.playfi.iheartradio.extra.podcast_image_url");
            podcastDescription = bundle.getString("com.solrovia.playfi.iheartradio.extra.podcast_description");
        }
    }

    /**
     * Builds one text row per non-null episode, with the title and a subtitle of start date and
     * run time. Anything other than an EpisodeDataSet gives an empty list.
     */
    @Override
    protected List<ListItem> getItems2(Object data) {
        List<ListItem> listItems = new ArrayList<>();

        if (data instanceof EpisodeDataSet) {
            EpisodeDataSet episodeDataSet = (EpisodeDataSet) data;
            Episode[] episodes = episodeDataSet.getEpisodes();

            if (episodes != null) {
                for (Episode episode : episodes) {
                    if (episode != null) {
                        String episodeTitle = episode.getTitle();

                        ListItem epiosodeItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);
                        epiosodeItem.setTitle((CharSequence) episodeTitle);

                        SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM d, yyyy");
                        // SimpleDateFormat formats a Long as milliseconds since the epoch, so
                        // getStartDate is read that way, in the default time zone and locale.
                        String showDate = dateFormatter.format(Long.valueOf(episode.getStartDate()));

                        // Divides getDuration by 60, adds 0.5 and rounds, so a value of 125 gives
                        // "3 min".
                        int duration = (int) Math.round((episode.getDuration() / 60) + 0.5);
                        String runTime = duration + " min";
                        epiosodeItem.setSubtitle(showDate + " | " + runTime);
                        epiosodeItem.setData(episode);
                        listItems.add(epiosodeItem);
                    }
                }
            }
        }

        return listItems;
    }

    protected String getEmptyMessage() {
        return "";
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The layout's root must be a TextView, since it is cast directly.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);

        TextView emptyText = (TextView) emptyView;
        emptyText.setText(R.string.Rhapsody_No_Stations_Found);

        return emptyView;
    }

    /**
     * Appends the new page to the stored episodes and takes meta and link from the newest page, so
     * the next createLoadTask continues after it; it returns only the new page's count. For
     * example, 20 stored plus 20 received leave 40 and return 20. A missing or wrong-typed extra
     * changes nothing and returns 0.
     */
    @Override
    protected int storeResultSet(Intent intent) {
        int searchResultsTotal = 0;

        if (intent.getSerializableExtra("ResultSet") instanceof EpisodeDataSet) {
            EpisodeDataSet episodeDataSet = (EpisodeDataSet) intent.getSerializableExtra("ResultSet");

            if (((ForYouViewModel)viewModel).episodeDataSet != null) {
                EpisodeDataSet concatenatedEpisodeDataSet = new EpisodeDataSet();
                concatenatedEpisodeDataSet.setEpisode((Episode[]) org.apache.commons.lang3.ArrayUtils.addAll(((ForYouViewModel)viewModel).episodeDataSet.getEpisodes(), episodeDataSet.getEpisodes()));
                concatenatedEpisodeDataSet.setMeta(episodeDataSet.getMeta());
                concatenatedEpisodeDataSet.setLink(episodeDataSet.getLink());

                ((ForYouViewModel)viewModel).episodeDataSet = concatenatedEpisodeDataSet;
            } else {
                ((ForYouViewModel)viewModel).episodeDataSet = episodeDataSet;
            }

            if (episodeDataSet.getEpisodes() != null) {
                searchResultsTotal = episodeDataSet.getEpisodes().length;
            }
        }

        return searchResultsTotal;
    }

    /**
     * Fetches one page of episodes for the podcast from the given next link and count, and reports
     * it by broadcast.
     */
    private class LoadEpisodesTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode> {

        private EpisodeDataSet episodeDataSet;
        private int count;
        private final int podcastId;
        private final String next;
        private com.solrovia.playfi.sdk.iheartradio.Error[] errors;

        public LoadEpisodesTask(int podcastId, String next, int count) {
            this.podcastId = podcastId;
            this.next = next;
            this.count = count;
        }

        @Override
        protected IHeartRadioErrorCode doInBackground(Void... baseActivityParameters) {
            IHeartRadioErrorCode errorCode = IHeartRadioErrorCode.SUCCESS;

            // On IHeartRadioException the error code and error array are kept for onPostExecute,
            // and episodeDataSet stays null.
            try {
                episodeDataSet = iHeartRadioManager.getPodcastEpisodes(podcastId, count, next);
            } catch (IHeartRadioException e) {
                errors = e.getErrors();
                errorCode = e.getIHeartRadioErrorEnum();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(IHeartRadioErrorCode errorCode) {
            if (errorCode == IHeartRadioErrorCode.SUCCESS) {
                boolean noMoreData = false;
                Intent intent = new Intent();

                // A page whose link is absent or has an empty next ends paging; a null data set on
                // success leaves noMoreData false.
                if (episodeDataSet != null) {
                    Link link = episodeDataSet.getLink();

                    if (link == null || TextUtils.isEmpty(link.getNext())) {
                        noMoreData = true;
                    }
                }

                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", episodeDataSet);
                intent.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailureAction());
                // The failure broadcast carries the error code and the exception's error array
                // under the shared extra keys.
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", errorCode);
                intent.putExtra("com.solrovia.playfi.iheartradio.error_object", errors);
                getBroadcastManager().sendBroadcast(intent);
            }
        }

    }
}
