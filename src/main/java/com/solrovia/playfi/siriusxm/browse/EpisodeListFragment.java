/*
 * Builds a SiriusXM on-demand episode list. A background LoadEpisodesTask calls the subclass's
 * fetchData and broadcasts either the resulting AODShowDataSet under "ResultSet" or a failure
 * intent. setDataFromIntent then stores the data set in the SiriusXmChannelsState view model.
 * getItems2 walks each AODShow, and addEpisodeItems turns every non-null episode into a ListItem
 * whose label, icon and expiry text come from the episode and whose tag is an EpisodeItem. Clicks,
 * the options dialog and the now-playing check all read that tag back; playback goes through
 * SiriusXmPlaybackHelper, and dialogs are requested by broadcast intents. Subclasses supply
 * fetchData and may override hasContextMenu and isFavoritesList.
 */
package com.solrovia.playfi.siriusxm.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.siriusxm.ConsumptionState;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMBufferType;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMErrorCode;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmTimeUtils;
import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.sdk.siriusxm.models.AODShowDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.sdk.siriusxm.models.Show;
import com.solrovia.playfi.siriusxm.SiriusXmPlaybackHelper;
import com.solrovia.playfi.siriusxm.ui.PlayerActions;
import com.solrovia.playfi.siriusxm.ui.state.SiriusXmChannelsState;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A simple base class which is extended by fragments that have a list of episodes.
 */
public abstract class EpisodeListFragment extends AbstractListFragment {
    /** The SiriusXm manager object. */
    protected SiriusXmManager siriusXm;
    /** The PlayFi application singleton object. */
    private ApplicationSingleton appManager;
    /** The playerManager object */
    protected PlayerManager playerManager;

    /** The local broadcaster used to send and receive intents. */
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    /**
     * Built in onCreateView and handed to broadcastManager with a filter for the favorite-removal
     * and consumption-update actions; za passes it to broadcastManager again.
     */
    private BroadcastReceiver updateReceiver;

    // true when the fragment is resumed
    boolean resumed;
    /** Intents to be processed when the fragment is resumed. */
    public ArrayList<Intent> pendingIntents = new ArrayList<>();

    /**
     * Set in c(Context) from string resources, so formatAirDate only yields these labels after
     * c(Context) has run.
     */
    private String todayLabel;
    private String yesterdayLabel;

    /**
     * Runs inside LoadEpisodesTask.doInBackground; a thrown SiriusXMException does not propagate
     * but is returned and turned into the failure broadcast.
     */
    protected abstract AODShowDataSet fetchData() throws SiriusXMException;

    /**
     * Helper method to appropriately format air dates.
     * @param originalAirDate original air date in yyyy-MM-dd format
     * @return the air date formatted
     */
    private String formatAirDate(String originalAirDate) {
        // Stays empty when the input fails the check below, fails to parse, or lies after today,
        // because no branch then assigns it.
        String formattedAirDate = "";

        if (org.apache.commons.lang3.StringUtils.isNotBlank(originalAirDate)) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Calendar cal = Calendar.getInstance();
                Date airDate = simpleDateFormat.parse(originalAirDate);
                // Formatting the current time and parsing it back drops the time of day, so both
                // dates sit at midnight and compareTo compares whole days.
                Date currentDate = simpleDateFormat.parse(simpleDateFormat.format(cal.getTime()));

                // If the air date is today...
                if (airDate.compareTo(currentDate) == 0) {
                    formattedAirDate = todayLabel;
                }

                // If the air date is some day other than today...
                else if (airDate.compareTo(currentDate) < 0) {
                    // If the air date is yesterday...
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    // cal now points at yesterday; the same format-and-parse round trip drops its
                    // time of day.
                    currentDate = simpleDateFormat.parse(simpleDateFormat.format(cal.getTime()));
                    if (airDate.compareTo(currentDate) == 0) {
                        formattedAirDate = yesterdayLabel;
                    }

                    // If the air date is before yesterday...
                    else {
                        // go back another week
                        cal.add(Calendar.DAY_OF_MONTH, -7);
                        // cal is now eight days before today, and only air dates strictly before
                        // that go to SiriusXmTimeUtils.formatDate. Example: an air date three days
                        // back, or exactly eight days back, is not before it and shows as an
                        // upper-cased weekday name; nine days back uses formatDate.
                        currentDate = simpleDateFormat.parse(simpleDateFormat.format(cal.getTime()));
                        if (airDate.compareTo(currentDate) < 0) {
                            formattedAirDate = SiriusXmTimeUtils.formatDate(originalAirDate);
                        }

                        // If the air date is more recent than a week ago with respect to yesterday...
                        else {
                            // Get the day of the week
                            formattedAirDate = new SimpleDateFormat("EEEE", Locale.getDefault()).format(airDate)
                                    .toUpperCase(Locale.getDefault());
                        }
                    }
                }
            } catch (ParseException e) {
                // Every assignment comes after the parse calls, so a parse failure is only logged
                // and the empty label is returned.
                e.printStackTrace();
            }
        }
        return formattedAirDate;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with Ea: resumed stays false from here until Ea runs again.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Sends the intents queued in pendingIntents in insertion order, then clears the list so
        // none is sent a second time on a later Ea.
        for (Intent intent : pendingIntents) {
            broadcastManager.sendBroadcast(intent);
        }
        pendingIntents.clear();
    }

    protected AODShowDataSet getDataSet() {
        // The cast relies on the view model being the SiriusXmChannelsState type that
        // getViewModelClass names.
        return ((SiriusXmChannelsState) viewModel).aodShowDataSet;
    }

    @Override
    protected Object getContentData() {
        return getDataSet();
    }

    protected void openNowPlayingEpisode() {
        Intent intent = new Intent();
        // Used by onItemClick when the tapped episode is already playing, so it is not restarted.
        intent.setAction("com.solrovia.playfi.siriusxm.now_playing_episode_fragment");
        getBroadcaster().sendBroadcast(intent);
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return SiriusXmChannelsState.class;
    }

    @Override
    protected boolean isEpisodePlaying(ListItem listItem, int position) {
        // Only rows built by addEpisodeItems carry an EpisodeItem tag; any other row, or one whose
        // episode is null, counts as not playing.
        Object tag = listItem.getTag();
        if (tag instanceof EpisodeItem) {
            final EpisodeItem episodeItem = (EpisodeItem) tag;
            final Episode episode = episodeItem.getEpisode();
            if (episode != null) {
                return SiriusXmPlaybackHelper.getInstance().isCurrentMedia(episode);
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands updateReceiver to broadcastManager again, pairing with the two-argument call in
        // onCreateView that attached it with its filter.
        broadcastManager.unregisterReceiver(updateReceiver);
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoader(int id, int type) {
        // id and type are ignored: every load runs the same fetchData-based task.
        return new LoadEpisodesTask(getBroadcaster());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The singletons, broadcaster and labels are fetched here, and onItemClick,
        // addEpisodeItems and formatAirDate use them, so they depend on this method having run
        // first.
        siriusXm = SiriusXmManager.getInstance();
        appManager = ApplicationSingleton.getInstance();
        playerManager = PlayerManager.getInstance();
        broadcastManager = getBroadcaster();

        todayLabel = getString(R.string.AirDate_Today);
        yesterdayLabel = getString(R.string.AirDate_Yesterday);
    }

    @Override
    protected View onCreateView(Context context, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(context, container, savedInstanceState);

        // create the intent filter to receive updates
        IntentFilter updateFilter = new IntentFilter();
        // Action for when the Remove Favorite action has completed.
        updateFilter.addAction("com.solrovia.playfi.siriusxm.remove_favorite_show_success");
        // Action for updating the consumption meter.
        updateFilter.addAction("com.solrovia.playfi..sdk.siriusxm.update_episode_consumption_icon");

        // create the broadcast receiver.
        updateReceiver = new FavoriteUpdateReceiver(this);
        // A new FavoriteUpdateReceiver, holding a reference to this fragment, is created and
        // attached each time the view is built.
        broadcastManager.registerReceiver(updateReceiver, updateFilter);

        return v;
    }

    @Override
    protected void sendLoadFailure(Intent failureIntent) {
        // Only the action is replaced, so any extras the caller already put on the intent are sent
        // unchanged.
        failureIntent.setAction("com.solrovia.playfi.siriusxm.on_load_failure");
        getBroadcaster().sendBroadcast(failureIntent);
    }

    @Override
    protected void showItemOptions(View view, ListItem item, int position) {
        Object tag = item.getTag();

        // Only episode rows open a dialog; rows with any other tag are ignored.
        if (tag instanceof EpisodeItem) {
            EpisodeItem episodeItem = (EpisodeItem) tag;

            // set up the dialog type
            int actionType = isFavoritesList() ? PlayerActions.ChannelDialogType.REMOVE_FROM_FAVORITE.ordinal() :
                    PlayerActions.ChannelDialogType.CHANNEL_FAVORITE.ordinal();

            // The dialog type travels as the enum ordinal, so the receiving side must read it with
            // the same ChannelDialogType order.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
            // set the type of dialog to show
            intent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", actionType);
            // Marks the dialog as being about an on-demand episode and passes the EpisodeItem
            // itself as the payload.
            intent.putExtra("com.solrovia.playfi.siriusxm.extra.is_on_demand_episode", true);
            intent.putExtra("com.solrovia.playfi.siriusxm.show_episode_info", episodeItem);
            getBroadcaster().sendBroadcast(intent);
        }
    }

    @Override
    @NonNull
    protected List<ListItem> getItems2(Object dataSet) {
        // Never returns null: the list is empty when the data set is missing, of another type, or
        // has no shows, and null shows or shows without episodes are skipped.
        List<ListItem> list = new ArrayList<>();

        if (dataSet instanceof AODShowDataSet) {
            // iterate through show objects
            AODShowDataSet data = (AODShowDataSet) dataSet;
            if (data.getAodShows() != null) {
                for (AODShow show : data.getAodShows()) {
                    if (show != null && show.getEpisodes() != null) {
                        addEpisodeItems(show, show.getEpisodes(), list);
                    }
                }
            }
        }
        return list;
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @StyleRes
    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM_Episodes;
    }

    /**
     * Nothing is kept in the bundle; the data set lives in the view-model field written by
     * setDataFromIntent and setDataSet.
     */
    @Override
    protected void onRestoreState(Bundle savedInstanceState, String prefix) {
    }

    @Override
    protected void onSaveState(Bundle outState, String prefix) {
    }

    @Override
    protected int setDataFromIntent(Intent data) {
        // Get the data set object for the episode objects to be displayed in the UI by this Activity/Fragment.
        AODShowDataSet returnedDataSet = (AODShowDataSet) data.getSerializableExtra("ResultSet");
        // set the data set to be used to populate the Episodes UI.
        ((SiriusXmChannelsState) viewModel).aodShowDataSet = returnedDataSet;
        // The stored data set is the "ResultSet" extra written by LoadEpisodesTask.onPostExecute;
        // 0 is returned for every intent.
        return 0;
    }

    /**
     * Appends one ListItem per non-null episode, in array order. Each episode is also changed in
     * place: it takes the show title and, only when it has no channels of its own, the show's
     * channels. Label precedence is: special episodes use the long description, favorites lists
     * use the medium title, otherwise air date plus duration when both are present; when none
     * applies the label is left unset.
     */
    protected void addEpisodeItems(AODShow aodShow, Episode[] episodes, List<ListItem> list) {
        for (Episode episode : episodes) {
            if (null != episode) {
                Show show = null;
                if (null != aodShow) {
                    show = aodShow.getShow();
                }
                if (null != show) {
                    episode.setShowTitle(show.getShowTitle());
                }
                if (episode.getChannels() == null && show != null && show.getChannels() != null) {
                    episode.setChannels(show.getChannels());
                }
                ListItem listItem;
                // Subclasses that return false from hasContextMenu get the same layout without the
                // context-menu control.
                if (hasContextMenu()) {
                    listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_INFO_PLAYICON_CONTEXT_MENU);
                } else {
                    listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_INFO_PLAYICON);
                }

                // If the episode is for a special show...
                if (episode.getSpecial()) {
                    listItem.setLabel(episode.getLongDescription());
                }
                // If it's a show but not special...
                // If favorite shows, set the label to the show medium title.
                else if (isFavoritesList()) {
                    // Format the label.
                    String label = episode.getMediumTitle();
                    listItem.setLabel(label);
                } else if (episode.getOriginalAirDate() != null &&
                        episode.getDuration() != null) {
                    String airDate = formatAirDate(episode.getOriginalAirDate());
                    long hms = SiriusXmTimeUtils.parseDurationSeconds(episode.getDuration());
                    // hours is taken modulo 12, so it stays in 0 to 11. Example: 5400 seconds
                    // gives hours 1 and minutes 30, so the label is the air date, a space and
                    // "1hrs 30min"; 3600 gives "1h" and 2700 gives "45min".
                    long hours = hms / 3600 % 12;
                    long minutes = hms / 60 % 60;

                    // The space is always added, even when formatAirDate returned no text.
                    airDate += " ";
                    String duration;
                    if (hours == 0) {
                        duration = airDate + minutes + "min";
                    } else {
                        if (minutes == 0) {
                            duration = airDate + hours + "h";
                        } else {
                            duration = airDate + String.format(Locale.getDefault(), "%1dhrs %2dmin", hours, minutes);
                        }
                    }
                    listItem.setLabel(duration);
                }
                // The title is set for every episode, whichever label branch ran.
                listItem.setTitle((CharSequence) episode.getLongTitle());

                // The manager maps percentConsumed to a ConsumptionState. Never-played and partly
                // played episodes get a meter icon, fully played ones get no icon but an indent of
                // 4, and any other state leaves the item unchanged.
                ConsumptionState state = siriusXm.getSourceAt(episode.getPercentConsumed());

                switch (state) {
                    case NEVER_PLAYED: {
                        listItem.setIcon(ContextCompat.getDrawable(getContext(),
                                R.drawable.sirius_consumption_meter_half_unlistened));
                        break;
                    }
                    case PARTIALLY_PLAYED: {
                        listItem.setIcon(ContextCompat.getDrawable(getContext(),
                                R.drawable.sirius_consumption_meter_half_listened));
                        break;
                    }
                    case FULLY_PLAYED: {
                        listItem.setIndent(4);
                        break;
                    }
                    default:
                        break;
                }

                // Create expiry string
                String strExpDuration = "";

                // Expiry text and colour are applied only when the episode has publication info
                // with an expiry date; otherwise strExpDuration keeps its initial value.
                if (episode.getPublicationInfo() != null && episode.getPublicationInfo().getExpiryDate() != null) {
                    ArrayList<Object> expiredData = SiriusXmTimeUtils.getRemainingTime(episode.getPublicationInfo()
                            .getExpiryDate(), System.currentTimeMillis());

                    // This returns day field.
                    int nDays = (int) Long.parseLong(expiredData.get(0).toString());
                    // Example: 45 days picks the plural form for 45 but shows "30+"; 12 days shows
                    // 12; 0 or fewer days falls through to hours, and 0 or fewer hours to the
                    // minutes string.
                    if (nDays > 30) {
                        strExpDuration = getResources().getQuantityString(R.plurals.SiriusXm_Episode_Expiry_Duration, nDays,
                                "30+");
                    } else if (nDays > 0) {
                        strExpDuration = getResources().getQuantityString(R.plurals.SiriusXm_Episode_Expiry_Duration, nDays,
                                nDays);
                    } else if (nDays < 1) {
                        // This returns hours field.
                        int nHrs = (int) Long.parseLong(expiredData.get(2).toString());
                        if (nHrs > 0) {
                            strExpDuration = getResources().getQuantityString(R.plurals.SiriusXm_Episode_Expiry_Duration_Hrs, nHrs,
                                    nHrs);
                        } else {
                            // This returns the minute field.
                            int nMinutes = (int) Long.parseLong(expiredData.get(3).toString());
                            strExpDuration = String.format(getResources().getString(R.string.SiriusXm_Episode_Expiry_Duration_Mins),
                                    String.valueOf(nMinutes));
                        }
                    }
                    // The colour depends on getExpiringSoon: siriusxm_red when true, otherwise the
                    // generic list title colour, both resolved through the application context.
                    listItem.setPrimaryState(false
                            , episode.getExpiringSoon() ? ContextCompat.getColor(getActivity().getApplicationContext()
                                    , R.color.siriusxm_red) : ContextCompat.getColor(getActivity().getApplicationContext()
                                    , R.color.generic_noskin_textview_list_item_title_color));
                }

                // Set expiry
                listItem.setDescription(strExpDuration.toUpperCase(Locale.getDefault()));
                // isEpisodePlaying, showItemOptions and onItemClick read this tag back, so every
                // row built here carries its episode and AODShow.
                listItem.setTag(new EpisodeItem(episode, aodShow));
                list.add(listItem);
            }
        }
    }

    @Override
    protected void onItemClick(AdapterView<?> adapterView, View view, int i, long l, ListItem item) {
        // Rows without an EpisodeItem tag, and items whose episode is null, do nothing.
        if (null != item && item.getTag() instanceof EpisodeItem) {
            EpisodeItem episodeItem = (EpisodeItem) item.getTag();
            final Episode episode = episodeItem.getEpisode();

            if (episode != null) {
                if(SiriusXmPlaybackHelper.getInstance().isCurrentMedia(episodeItem.getEpisode())) {
                    // If the user chose the episode is already playing, just bring the user to the Now Playing Episode page.
                    openNowPlayingEpisode();
                } else {
                    // check the user's selection and start the appropriate service
                    PlaybackSource playbackSource = playerManager.getPlaybackSource(appManager.getCurrentZone());

                    // Starting a new episode is blocked only when the current zone is playing,
                    // SiriusXmPlaybackHelper reports no saved pause point, and the source is
                    // SiriusXM radio or an episode. In that case the pause-point-lost dialog is
                    // shown and nothing is played; with any other source the episode plays
                    // straight away.
                    if (playerManager.isPlaying(appManager.getCurrentZone())
                            && !SiriusXmPlaybackHelper.getInstance().canKeepPausePoint()
                            && (playbackSource == PlaybackSource.SIRIUSXM_RADIO
                            || playbackSource == PlaybackSource.SIRIUSXM_EPISODE)) {
                        showPausePointLostDialog(episodeItem);
                        return;
                    }
                    final Bundle playParams = new Bundle();
                    // The episode travels to SiriusXmPlaybackHelper.startBuffering inside a Bundle as a
                    // Serializable, under the episode key.
                    playParams.putSerializable("com.solrovia.playfi.siriusxm.episode", episode);

                    SiriusXmPlaybackHelper.getInstance().startBuffering(broadcastManager, playParams, SiriusXMBufferType.EPISODE);
                }
            }
        }
    }

    /**
     * Uses the same generic dialog action as showItemOptions, with the PAUSE_POINT_LOST ordinal
     * and without the on-demand flag.
     */
    private void showPausePointLostDialog(EpisodeItem episode) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.siriusxm.generic_dialog_fragment");
        // set the type of dialog to show
        intent.putExtra("com.solrovia.playfi.siriusxm.dialog_type", PlayerActions.ChannelDialogType.PAUSE_POINT_LOST.ordinal());
        intent.putExtra("com.solrovia.playfi.siriusxm.show_episode_info", episode);
        getBroadcaster().sendBroadcast(intent);
    }

    /**
     * The cast to TextView requires the root view of generic_emptyview_text to be a TextView.
     */
    @NonNull
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Create the empty view.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getString(R.string.No_Content_Found));
        return emptyView;
    }

    /**
     * Writes the same view-model field that setDataFromIntent fills and getDataSet reads.
     */
    protected void setDataSet(AODShowDataSet dataSet) {
        ((SiriusXmChannelsState) viewModel).aodShowDataSet = dataSet;
    }

    /**
     * Default that subclasses may override; true selects the context-menu row layout in
     * addEpisodeItems.
     */
    protected boolean hasContextMenu() {
        return true;
    }

    /**
     * When true, rows use the episode's medium title as their label, and the options dialog offers
     * REMOVE_FROM_FAVORITE instead of CHANNEL_FAVORITE.
     */
    protected boolean isFavoritesList() {
        return false;
    }

    /**
     * Handles the loading of episodes in the background.
     */
    private class LoadEpisodesTask extends BackgroundTask2<Void, Void, SiriusXMException> {
        // the list of returned episodes
        private AODShowDataSet dataSet;

        /**
         * Creates a new instance of the task.
         * @param broadcastManager the broadcaster to send intents
         */
        public LoadEpisodesTask(androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager) {
            // The broadcaster is stored in the enclosing fragment's field, not in the task, and
            // onPostExecute sends through that field.
            EpisodeListFragment.this.broadcastManager = broadcastManager;
        }

        /**
         * Loads the episodes from SiriusXM.
         * @param params unused parameters
         * @return the results of the loading operation.
         */
        @Override
        protected SiriusXMException doInBackground(Void... params) {
            try {
                // dataSet is filled only on success; it stays null when fetchData throws.
                dataSet = fetchData();
            } catch (SiriusXMException ex) {
                return ex;
            }
            // Success is reported as a SiriusXMException carrying PLAYFI_SIRIUSXM_SUCCESS, so
            // doInBackground never returns null and onPostExecute decides by the error code alone.
            return new SiriusXMException(SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS);
        }

        /**
         * Process the results and sends the UI the intent that we're done loading.
         * @param exception the results of loading from the background
         */
        @Override
        protected void onPostExecute(SiriusXMException exception) {
            Intent intent = new Intent();
            if (exception.getErrorEnum() == SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS) {
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", dataSet);
                // NoMoreData is always true: each run of the task fetches the set once, with no
                // paging.
                intent.putExtra("NoMoreData", true);
            } else {
                intent.setAction(getFailureAction());
                // A failure intent carries the exception, with its error code, instead of a data
                // set.
                intent.putExtra("com.solrovia.playfi.siriusxm.extra.exception", exception);
            }
            broadcastManager.sendBroadcast(intent);
        }

        /**
         * Returns the appropriate priority of this background task.
         * @return the background task's priority
         */
        @Override
        protected int getPriority() {
            return 3;
        }
    }

    @Override
    protected int getHeaderResId() {
        return -1;
    }
}
