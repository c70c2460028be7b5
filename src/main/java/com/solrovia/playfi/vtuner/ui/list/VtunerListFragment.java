package com.solrovia.playfi.vtuner.ui.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.vtuner.VtunerCategory;
import com.solrovia.playfi.sdk.vtuner.VtunerException;
import com.solrovia.playfi.sdk.vtuner.VtunerLaunchMode;
import com.solrovia.playfi.sdk.vtuner.VtunerManager;
import com.solrovia.playfi.sdk.vtuner.VtunerPlaceholder;
import com.solrovia.playfi.sdk.vtuner.VtunerPlayable;
import com.solrovia.playfi.sdk.vtuner.VtunerPodcast;
import com.solrovia.playfi.sdk.vtuner.VtunerResultCode;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;
import com.solrovia.playfi.vtuner.VtunerResultSet;
import com.solrovia.playfi.vtuner.viewmodel.VtunerViewModel;
import com.solrovia.playfi.vtuner.ui.VtunerNavigator;
import com.solrovia.playfi.vtuner.ui.helper.VtunerNavigationHelper;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base fragment for lists of vTuner categories, stations, podcasts and podcast episodes.
 */
public abstract class VtunerListFragment extends VtunerSearchMenuFragment {

    /**
     * Private implementation of {@link Comparator} used to sort a list of {@link VtunerStation}
     * objects belonging to the FM section.
     */
    private class FmStationComparator implements Comparator<VtunerStation> {

        @Override
        public int compare(VtunerStation o1, VtunerStation o2) {
            // Only FM stations reach this comparator, so the band checks just push anything else
            // to the end. Frequencies compare as numbers, so 88.5 sorts before 101.7, which plain
            // string order would not do.
            if (o1.getBand() == null || !o1.getBand().equalsIgnoreCase(getString(R.string.FM_Frequency_Modulation))) {
                return 1;
            }
            if (o2.getBand() == null || !o2.getBand().equalsIgnoreCase(getString(R.string.FM_Frequency_Modulation))) {
                return -1;
            }
            return parseFrequency(o1.getFrequency()).compareTo(parseFrequency(o2.getFrequency()));
        }
    }

    /**
     * Private implementation of {@link Comparator} used to sort a list of {@link VtunerStation}
     * objects belonging to the AM section.
     */
    private class AmStationComparator implements Comparator<VtunerStation> {

        @Override
        public int compare(VtunerStation o1, VtunerStation o2) {
            // Same as the FM comparator, with numeric order such as 540 before 1010.
            if (o1.getBand() == null || !o1.getBand().equalsIgnoreCase(getString(R.string.AM_Amplitude_Modulation))) {
                return 1;
            }
            if (o2.getBand() == null || !o2.getBand().equalsIgnoreCase(getString(R.string.AM_Amplitude_Modulation))) {
                return -1;
            }
            return parseFrequency(o1.getFrequency()).compareTo(parseFrequency(o2.getFrequency()));
        }
    }

    /**
     * Parses a string containing a frequency value from both FM or AM stations such as "101.7", or "101.7 FM"
     *
     * @param optionalFm The string representation of the station's frequency
     * @return The frequency as a Float
     * @throws NumberFormatException if the string contains no number
     */
    private Float parseFrequency(String optionalFm) {
        // Takes the first run of digits and dots, with an optional leading minus. For example
        // "101.7 FM" gives 101.7 and "AM 1010" gives 1010.0. A run such as "1.2.3" matches, but
        // Float.valueOf then throws NumberFormatException.
        Pattern pattern = Pattern.compile("-?[\\d\\.]+");
        Matcher matcher = pattern.matcher(optionalFm);
        // A string with no digits at all is also reported as NumberFormatException, so callers
        // handle both kinds of parse failure in one catch.
        if (!matcher.find()) {
            throw new NumberFormatException("For input string [" + optionalFm + "]");
        }
        return Float.valueOf(matcher.group());
    }

    /**
     * Private implementation of {@link Comparator} used to sort a list of {@link VtunerStation}
     * objects belonging to the Internet section.
     */
    private class InternetStationComparator implements Comparator<VtunerStation> {

        @Override
        public int compare(VtunerStation o1, VtunerStation o2) {
            // Stations without a name sort last; the rest are ordered by name, ignoring case.
            if (o1.getName() == null) {
                return 1;
            }
            if (o2.getName() == null) {
                return -1;
            }
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }

    /**
     * Private implementation of {@link Comparator} used to sort a list of {@link VtunerPodcast}
     * objects.
     */
    private class PodcastComparator implements Comparator<VtunerPodcast> {

        @Override
        public int compare(VtunerPodcast o1, VtunerPodcast o2) {
            // Podcasts without a title sort last; the rest are ordered by title, ignoring case.
            if (o1.getTitle() == null) {
                return 1;
            }
            if (o2.getTitle() == null) {
                return -1;
            }
            return o1.getTitle().compareToIgnoreCase(o2.getTitle());
        }
    }

    /**
     * Marker for a list entry that opens the full station search results.
     */
    public class StationSearchLink {
    }

    /**
     * Marker for a list entry that opens the full podcast search results.
     */
    public class PodcastSearchLink {
    }

    /**
     * Implementation of {@link BackgroundTask} which loads the items of this Fragment and broadcasts
     * either the loaded result set or the error code.
     */
    private class LoadDataTask extends BackgroundTask<Void, Void, VtunerResultCode> {

        /**
         * Results of this background task (if successful).
         */
        private ArrayList<Object> items;

        LoadDataTask() {
        }

        /**
         * Runs loadItems off the UI thread. A VtunerException is turned into its result code, and
         * items stays null in that case.
         */
        @Override
        protected VtunerResultCode doInBackground(Void... voids) {

            VtunerResultCode code = VtunerResultCode.SUCCESS;

            try {
                items = loadItems();
            } catch (VtunerException vtunerException) {
                vtunerException.printStackTrace();
                code = vtunerException.getResultCode();
            }

            return code;
        }

        @Override
        protected void onPostExecute(VtunerResultCode vtunerResultCode) {
            super.onPostExecute(vtunerResultCode);

            if (vtunerResultCode == VtunerResultCode.SUCCESS) {

                VtunerResultSet results = new VtunerResultSet();
                results.setItems(items);

                Intent successIntent = new Intent();
                successIntent.setAction(getLoadSuccessAction());
                // This "ResultSet" key must match the one read in handleLoadResult.
                successIntent.putExtra("ResultSet", results);
                successIntent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(successIntent);

            } else {

                Intent errorIntent = new Intent();
                errorIntent.setAction(getLoadFailAction());
                // Failures carry only the result code, under the vTuner error_code extra.
                errorIntent.putExtra("com.solrovia.playfi.vtuner.extras.error_code", vtunerResultCode);
                getBroadcastManager().sendBroadcast(errorIntent);

            }
        }
    }

    /**
     * Empty text to display when a Vtuner request returns zero results.
     */
    private String emptyText;

    /**
     * Instance of our {@link VtunerManager} to be used by this fragment
     */
    protected VtunerManager vtunerManager;

    /**
     * Provides navigation methods tied to this fragment.
     */
    public VtunerNavigationHelper navigatorHelper;

    /**
     * Instance of our {@link PlayerManager} to be used by this fragment
     */
    private PlayerManager playerManager;

    /**
     * Instance of {@link ApplicationSingleton} to be used by this fragment
     */
    private ApplicationSingleton app;

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isNowPlayingIndicatorEnabled() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        // These fields are set only here, so code that runs before c(Context) sees them as null.
        super.onAttach(context);
        vtunerManager = VtunerManager.getInstance();
        playerManager = PlayerManager.getInstance();
        navigatorHelper = VtunerNavigator.getInstance().getNavigationHelper(context);
        app = ApplicationSingleton.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // Favorites lists get their own empty message. It is chosen only on first creation,
            // and a String item in the data can replace it later.
            emptyText = isFavorite() ? getString(R.string.No_Favorites_Saved) : getString(R.string.No_Songs_Found);
        }
    }

    @Override
    protected Object getListData() {
        return ((VtunerViewModel) viewModel).resultSet;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return VtunerViewModel.class;
    }

    /**
     * Prepares the loaded result set for display: favorites and station lists are split into
     * sections with headers, "Public" and "Internet Only" categories are dropped for location
     * lists, and {@link VtunerPlaceholder} items are always removed.
     *
     * @param resultSet The loaded items.
     * @return The items to be shown within the UI.
     */
    private ArrayList<Object> filterItems(ArrayList<Object> resultSet) {
        ArrayList<Object> filteredResultSet = new ArrayList<>();

        // Null or empty input returns an empty list.
        if (resultSet != null && resultSet.size() > 0) {

            //In case of favorites we show two sections one for stations and one for podcasts
            if (isFavorite() && (resultSet.get(1) instanceof VtunerStation
                    || resultSet.get(1) instanceof VtunerPodcast)) {
                // Only the type of the second item decides whether favorites are split into
                // sections. Items that are neither stations nor podcasts are left out of the split
                // list.
                List<Object> stations = new ArrayList<>();
                List<VtunerPodcast> podcasts = new ArrayList<>();
                for (Object o : resultSet) {
                    if (o instanceof VtunerStation) {
                        stations.add(o);
                    } else if (o instanceof VtunerPodcast) {
                        podcasts.add((VtunerPodcast) o);
                    }
                }
                //If we have stations in our list, add section headers for AM, FM, Internet stations
                if (stations.size() > 0) {
                    // Station sections always come before the Podcasts section.
                    filteredResultSet.addAll(buildStationSections(stations));
                }
                //If we have podcasts in our list, add section header podcasts
                if (podcasts.size() > 0) {
                    ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                    listItem.setTitle(getString(R.string.Podcasts).toUpperCase(Locale.getDefault()));
                    filteredResultSet.add(listItem);
                    Collections.sort(podcasts, new PodcastComparator());
                    filteredResultSet.addAll(podcasts);
                }
            // For stations who are not favorites, add section headers too
            } else if (containsOnlyStationsOrPlaceholders(resultSet)) {
                // Lists of only stations and placeholders also get FM/AM/Internet sections;
                // placeholders are skipped while building them.
                filteredResultSet.addAll(buildStationSections(resultSet));
            } else {
                if (isLocation()) {
                    // Iterates a copy, because removing from resultSet while looping over it would
                    // throw ConcurrentModificationException. The removals change resultSet itself,
                    // the list passed in.
                    ArrayList<Object> clone = (ArrayList<Object>) resultSet.clone();
                    for (Object item : clone) {
                        if (item instanceof VtunerCategory) {
                            // The types "Public" and "Internet Only" are matched ignoring case. A
                            // category with no type is kept.
                            VtunerCategory vtCategory = (VtunerCategory) item;
                            if (vtCategory.getType() != null &&
                                    (vtCategory.getType().equalsIgnoreCase("Public") || vtCategory.getType().equalsIgnoreCase("Internet Only"))) {
                                resultSet.remove(item);
                            }
                        }
                    }

                    filteredResultSet.addAll(resultSet);
                } else {
                    filteredResultSet.addAll(resultSet);
                }
            }

            // Placeholders are never shown
            ArrayList<Object> clone = (ArrayList<Object>) filteredResultSet.clone();
            // Same copy-then-remove pattern. It runs after every branch, so placeholders never
            // reach the UI, even in unsectioned lists.
            for (Object item : clone) {
                if (item instanceof VtunerPlaceholder) {
                    filteredResultSet.remove(item);
                }
            }
        }

        return filteredResultSet;
    }

    /**
     * Helper method that inspects whether a list contains only VtunerStations or VtunerPlaceholders.
     *
     * @param resultSet The current list of Objects to verify
     * @return True if all items in resultSet are VtunerStation or VtunerPlaceholder, False otherwise
     */
    private static boolean containsOnlyStationsOrPlaceholders(List<Object> resultSet) {
        // An empty list counts as containing only stations or placeholders.
        for (Object o : resultSet) {
            if (!(o instanceof VtunerStation) && !(o instanceof VtunerPlaceholder)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits and sorts all the stations in the given list as AM, FM or Internet stations
     *
     * @param stations List of VTuner stations
     * @return list where stations are separated by sections (FM, AM, Internet)
     * and headers are added for each section.
     */
    private List<Object> buildStationSections(List<Object> stations) {
        List<VtunerStation> amStations = new ArrayList<>();
        List<VtunerStation> fmStations = new ArrayList<>();
        List<VtunerStation> internetStations = new ArrayList<>();
        List<Object> stationList = new ArrayList<>();

        // Loop through each element passed in and add stations to the appropriate list
        for (Object obj : stations) {
            if (obj instanceof VtunerStation) {
                AppLog.log(logTag, "Station");
                VtunerStation station = (VtunerStation) obj;
                // parseFrequency never returns null, so its clause below only checks the format. A
                // frequency it cannot parse throws, and the catch files the station under
                // Internet. Stations with a missing or blank frequency, or a band that is neither
                // AM nor FM, also land in Internet. Bands are matched case-insensitively against
                // the same localized strings used as the section titles.
                try {
                    // Check for modulation and that it is formatted properly
                    if (station.getBand() != null
                            && station.getBand().equalsIgnoreCase(getString(R.string.AM_Amplitude_Modulation))
                            && station.getFrequency() != null
                            && !station.getFrequency().equals("")
                            && parseFrequency(station.getFrequency()) != null) {
                        AppLog.log(logTag, "Adding station in AM list as " + station.getFrequency());
                        amStations.add(station);
                    } else if (station.getBand() != null
                            && station.getBand().equalsIgnoreCase(getString(R.string.FM_Frequency_Modulation))
                            && station.getFrequency() != null
                            && !station.getFrequency().equals("")
                            && parseFrequency(station.getFrequency()) != null) {
                        AppLog.log(logTag, "Adding station in FM list as " + station.getFrequency());
                        fmStations.add(station);
                    } else {
                        // Otherwise add to Internet stations
                        AppLog.log(logTag, "Adding station in Internet list as " + station.getName());
                        internetStations.add(station);
                    }
                } catch (NumberFormatException nfe) {
                    AppLog.log(logTag, "Adding station in Internet list as " + station.getName());
                    internetStations.add(station);
                }
            }
        }
        // Sort and add the stations with headers
        if (fmStations.size() > 0) {
            ListItem fmHeader = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
            fmHeader.setTitle(getString(R.string.FM_Frequency_Modulation));
            stationList.add(fmHeader);
            Collections.sort(fmStations, new FmStationComparator());
            stationList.addAll(fmStations);
        }

        if (amStations.size() > 0) {
            ListItem amHeader = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
            amHeader.setTitle(getString(R.string.AM_Amplitude_Modulation));
            stationList.add(amHeader);
            Collections.sort(amStations, new AmStationComparator());
            stationList.addAll(amStations);
        }

        if (internetStations.size() > 0) {
            ListItem internetHeader = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
            // Only the Internet header is upper-cased, using the default locale. The FM and AM
            // titles are used as they are.
            internetHeader.setTitle(getString(R.string.Internet_Radio).toUpperCase(Locale.getDefault()));
            stationList.add(internetHeader);
            Collections.sort(internetStations, new InternetStationComparator());
            stationList.addAll(internetStations);
        }

        return stationList;
    }

    /**
     * Offset and limit are ignored, so every load fetches the whole list through loadItems. This
     * is why the success broadcast always sets NoMoreData.
     */
    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int offset, int limit) {
        return new LoadDataTask();
    }

    /**
     * Returns the {@link VtunerResultSet} of items held by this fragment's view model.
     *
     * @return The {@link VtunerResultSet} of items to be shown in this fragment.
     */
    public VtunerResultSet getResultSet() {
        return ((VtunerViewModel) viewModel).resultSet;
    }

    /**
     * Returns the text to be shown in place of list items if no results are available.
     *
     * @return The empty text for this fragment's associated result list.
     */
    protected String getEmptyText() {
        return emptyText;
    }

    /**
     * Returns whether the station or episode of the given item is the one currently active
     * on the player.
     *
     * @param listItem  {@link ListItem} to be checked
     * @param position  The position of this item in the adapter.
     * @return True if the item's content is active, false otherwise.
     */
    @Override
    protected boolean isItemActive(ListItem listItem, int position) {

        // A row is marked active only while the current zone is playing or paused from vTuner
        // radio or a vTuner podcast.
        if ((playerManager.isPlaying(app.getCurrentZone()) || playerManager.isPaused(app.getCurrentZone())) &&
                (playerManager.getPlaybackSource(app.getCurrentZone()) == PlaybackSource.VTUNER_RADIO
                        || playerManager.getPlaybackSource(app.getCurrentZone()) == PlaybackSource.VTUNER_PODCAST)) {
            Object obj = listItem.getData();

            // Stations are matched by id against the current station, and other playables against
            // the current episode.
            if (obj instanceof VtunerStation && vtunerManager.getCurrentStation() != null) {
                return ((VtunerStation) obj).getId().equals(vtunerManager.getCurrentStation().getId());
            } else if (obj instanceof VtunerPlayable && vtunerManager.getCurrentEpisode() != null) {
                return ((VtunerPlayable) obj).getId().equals(vtunerManager.getCurrentEpisode().getId());
            }
        }

        return false;
    }

    /**
     * Loads the vtuner items to display in this {@link VtunerListFragment}.
     *
     * @return A list of vtuner items to be displayed with this {@link VtunerListFragment}
     * @throws VtunerException if loading fails
     */
    protected abstract ArrayList<Object> loadItems() throws VtunerException;

    /**
     * Returns the {@link VtunerPodcast} associated with the current {@link VtunerListFragment}.
     *
     * @return The podcast, or null by default.
     */
    protected VtunerPodcast getPodcast() {
        // Whatever this returns is sent with every launched playable under the podcast_object
        // extra.
        return null;
    }

    /**
     * Nothing is written to the bundle; the list data is held in the view model.
     */
    @Override
    protected void saveListState(Bundle args, String key) {
        // intentionally empty
    }

    @Override
    protected void restoreListState(Bundle args, String key) {
        // intentionally empty
    }

    /**
     * Stores the broadcast result set in the view model.
     *
     * @param intent Broadcast carrying the result set
     * @return 0
     */
    @Override
    protected int handleLoadResult(Intent intent) {
        ((VtunerViewModel) viewModel).resultSet = (VtunerResultSet) intent.getSerializableExtra("ResultSet");
        return 0;
    }

    /**
     * Helper method to set the result set for the UI.
     *
     * @param resultSet The {@link VtunerResultSet} of items to be shown within the {@link VtunerListFragment}.
     */
    protected void setResultSet(VtunerResultSet resultSet) {
        ((VtunerViewModel) viewModel).resultSet = resultSet;
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Songs_Found;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Vtuner;
    }

    /**
     * Broadcasts the vtuner list load failure.
     *
     * @param intent {@link Intent} carrying the failure information.
     */
    @Override
    protected void onLoadFailure(Intent intent) {
        // Re-broadcasts the same intent, extras included, under the vTuner load failure action.
        intent.setAction("com.solrovia.playfi.vtuner.load_failure_intent_action");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Handles a click on a station or podcast episode.
     *
     * @param o Object which was clicked on.
     */
    private void handleItemClick(Object o) {
        boolean clickedSameStation = false;
        boolean clickedSamePodcast = false;

        VtunerStation station = null;
        VtunerPlayable podcast = null;
        // Determine if the object clicked on is of station type or podcast media
        if (o instanceof VtunerStation) {
            station = (VtunerStation) o;
        } else if (o instanceof VtunerPlayable) {
            podcast = (VtunerPlayable) o;
        }

        // Check whether the clicked station or episode is the one already active on the player
        if ((playerManager.isPaused(app.getCurrentZone()) || playerManager.isPlaying(app.getCurrentZone()))) {
            // A match counts only when the player's source is the same kind as the clicked object
            // and the ids agree, ignoring case.
            if (playerManager.getPlaybackSource(app.getCurrentZone()) == PlaybackSource.VTUNER_RADIO
                    && vtunerManager.getCurrentStation() != null
                    && vtunerManager.getCurrentStation().getId() != null
                    && vtunerManager.getCurrentStation().getId().equalsIgnoreCase(station != null ? station.getId() : "")) {
                clickedSameStation = true;
            } else if (playerManager.getPlaybackSource(app.getCurrentZone()) == PlaybackSource.VTUNER_PODCAST
                    && vtunerManager.getCurrentEpisode() != null
                    && vtunerManager.getCurrentEpisode().getId() != null
                    && vtunerManager.getCurrentEpisode().getId().equalsIgnoreCase(podcast != null ? podcast.getId() : "")) {
                clickedSamePodcast = true;
            }
        }
        /*
         If the user clicks what is already active, go to the Now Playing screen
         instead of launching the item again
        */
        if (clickedSameStation) {
            launchNowPlayingStation();
        } else if (clickedSamePodcast) {
            launchNowPlayingPodcast();
        } else {
            Bundle itemExtras = new Bundle();
            // The clicked object travels as a Serializable extra. Whatever getPodcast returns is
            // sent alongside it; the base class returns null.
            itemExtras.putSerializable("com.solrovia.playfi.vtuner.extras.general_object", (Serializable) o);
            itemExtras.putSerializable("com.solrovia.playfi.vtuner.extras.podcast_object", getPodcast());
            VtunerNavigator.getInstance().launch(getBroadcastManager(), itemExtras, VtunerLaunchMode.PLAYABLE);
        }
    }

    /**
     * Helper method to launch now playing podcast.
     */
    private void launchNowPlayingPodcast() {
        Intent nowPlayingIntent = new Intent("com.solrovia.playfi.vtuner.launch_now_playing_podcast");
        getBroadcastManager().sendBroadcast(nowPlayingIntent);
    }

    /**
     * Helper method to launch now playing station.
     */
    private void launchNowPlayingStation() {
        Intent nowPlayingIntent = new Intent("com.solrovia.playfi.vtuner.launch_now_playing_station");
        getBroadcastManager().sendBroadcast(nowPlayingIntent);
    }

    @Override
    public List<ListItem> getListDataSet(Object data) {

        // Null data also fails this check and throws.
        if (!(data instanceof VtunerResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than VtunerCommonResultSet");
        }

        ArrayList<ListItem> items = new ArrayList<>();
        ArrayList<Object> resultSet = filterItems((ArrayList<Object>) ((VtunerResultSet) data).getItems());

        if (resultSet.size() > 0) {

            for (Object o : resultSet) {

                ListItem li = null;

                // A String in the data is taken as a message. It replaces the empty text and stops
                // the build, returning only the rows made before it.
                if (o instanceof String) {
                    emptyText = o.toString();
                    updateEmptyView();
                    return items;

                } else if (o instanceof ListItem) {
                    // Prebuilt rows, such as section headers, pass through unchanged.
                    li = (ListItem) o;

                } else if (o instanceof VtunerCategory) {

                    VtunerCategory vtCategory = (VtunerCategory) o;
                    li = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    li.setTitle(vtCategory.getName());
                    li.setData(vtCategory);

                } else if (o instanceof VtunerStation) {

                    VtunerStation vtStation = (VtunerStation) o;

                    // Favorites use a layout with an extra icon, set to the favorite-on drawable.
                    if (isFavorite()) {
                        li = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON_ICON);
                        li.setIconResId(R.drawable.internet_radio_favorite_on);
                    } else {
                        li = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_SUBTEXT_PLAYICON);
                    }

                    // Without a usable frequency, the title is the bare name. Otherwise both go
                    // through the Station_Name format, frequency first.
                    if (vtStation.getFrequency() == null || StringUtils.isBlank(vtStation.getFrequency())) {
                        li.setTitle(vtStation.getName());
                    } else {
                        li.setTitle(String.format(getString(R.string.Station_Name),
                                vtStation.getFrequency(), vtStation.getName()));
                    }
                    li.setSubtitle(vtStation.getSubtitle());
                    li.setSecondarySubtitle(vtStation.getSecondarySubtitle());
                    li.setData(vtStation);

                } else if (o instanceof VtunerPodcast) {
                    VtunerPodcast vtPodcast = (VtunerPodcast) o;

                    if (isFavorite()) {
                        li = new ListItem(ListItemLayout.LIST_ITEM_TEXT_ICON);
                        li.setIconResId(R.drawable.internet_radio_favorite_on);
                    } else {
                        li = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                    }
                    li.setTitle(vtPodcast.getTitle());
                    li.setData(vtPodcast);

                } else if (o instanceof VtunerPlayable) {
                    VtunerPlayable podcastEpisode = (VtunerPlayable) o;

                    // The subtitle layout is used only when f_2.d accepts the subtitle.
                    if (StringUtils.isNotEmpty(podcastEpisode.getSubtitle())) {
                        li = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);
                        li.setSubtitle(podcastEpisode.getSubtitle());
                    } else {
                        li = new ListItem(ListItemLayout.LIST_ITEM_TEXT_PLAYICON);
                    }

                    li.setStatus(vtunerManager.getEpisodeStatus(podcastEpisode));
                    li.setTitle(podcastEpisode.getTitle());
                    li.setData(podcastEpisode);
                }

                // Types not handled above produce no row. StationSearchLink and PodcastSearchLink
                // markers therefore only appear when they arrive already wrapped in a ListItem.
                if (li != null) {
                    items.add(li);
                }
            }
        }

        return items;
    }

    /**
     * Inflates the view shown for an empty list.
     *
     * @param inflater The {@link LayoutInflater} used to inflate the content of the empty view.
     * @return The {@link View} instance of empty view content.
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent. The text is whatever getEmptyText returns at inflation time.
        TextView emptyView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyView.setText(getEmptyText());
        return emptyView;
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id, ListItem item) {

        if (item != null && item.getData() != null) {
            Object o = item.getData();

            // Categories and podcasts need getArguments() to be non-null, since is_local is read from it.
            // Otherwise the click does nothing.
            if (o instanceof VtunerCategory && getArguments() != null) {
                VtunerCategory vtItem = (VtunerCategory) o;

                /*
                If an item has been clicked, we need to broadcast a launch request for the next fragment to open.
                 */
                Intent nextPageLaunchIntent = new Intent("com.solrovia.playfi.vtuner.launch_common_list_fragment");
                // The next list inherits this list's favorite, local and location flags.
                nextPageLaunchIntent.putExtra("com.solrovia.playfi.vtuner.extras.general_object", vtItem);
                nextPageLaunchIntent.putExtra("com.solrovia.playfi.vtuner.extras.is_favorite", isFavorite());
                nextPageLaunchIntent.putExtra("com.solrovia.playfi.vtuner.extras.is_local",
                        getArguments().getBoolean("com.solrovia.playfi.vtuner.extras.is_local"));
                nextPageLaunchIntent.putExtra("com.solrovia.playfi.vtuner.extras.is_location", isLocation());
                getBroadcastManager().sendBroadcast(nextPageLaunchIntent);
            } else if (o instanceof VtunerPodcast && getArguments() != null) {
                VtunerPodcast vtPodcast = (VtunerPodcast) o;

                /*
                If an item has been clicked, we need to broadcast a launch request for the next fragment to open.
                 */
                Intent nextPageLaunchIntent = new Intent("com.solrovia.playfi.vtuner.launch_common_list_fragment");
                nextPageLaunchIntent.putExtra("com.solrovia.playfi.vtuner.extras.general_object", vtPodcast);
                nextPageLaunchIntent.putExtra("com.solrovia.playfi.vtuner.extras.is_favorite", isFavorite());
                nextPageLaunchIntent.putExtra("com.solrovia.playfi.vtuner.extras.is_local",
                        getArguments().getBoolean("com.solrovia.playfi.vtuner.extras.is_local"));
                nextPageLaunchIntent.putExtra("com.solrovia.playfi.vtuner.extras.is_location", isLocation());
                // Podcast pages also show the fragment header, carrying the podcast title.
                nextPageLaunchIntent.putExtra("com.solrovia.playfi.vtuner.extras.is_fragment_header_visible", true);
                nextPageLaunchIntent.putExtra("com.solrovia.playfi.vtuner.extras.podcast_title", vtPodcast.getTitle());
                getBroadcastManager().sendBroadcast(nextPageLaunchIntent);
            } else if (o instanceof StationSearchLink || o instanceof PodcastSearchLink) {

                Intent launchIntent = new Intent("com.solrovia.playfi.vtuner.launch_full_search_results");
                // One action serves both links. is_podcast tells which results to open, and the
                // query is whatever getSearchQuery returns.
                launchIntent.putExtra("com.solrovia.playfi.vtuner.extras.is_podcast", o instanceof PodcastSearchLink);
                launchIntent.putExtra("com.solrovia.playfi.vtuner.extras.search_query", getSearchQuery());
                getBroadcastManager().sendBroadcast(launchIntent);

            } else if (o instanceof VtunerStation || o instanceof VtunerPlayable) {
                handleItemClick(o);
            }
        }
    }

    /**
     * Returns the search query of this fragment.
     * @return the search query String, or null by default.
     */
    protected String getSearchQuery() {
        return null;
    }

    /**
     * Indicates whether the list fragment displays the user's favorites.
     *
     * @return True if the fragment displays favorites, false by default.
     */
    protected boolean isFavorite() {
        return false;
    }

    /**
     * Indicates whether this list fragment shows location results.
     *
     * @return True if the fragment shows location results, false by default.
     */
    protected boolean isLocation() {
        return false;
    }

    @Override
    protected int getPageSize() {
        // The load task created here never receives this value.
        return 20;
    }

}
