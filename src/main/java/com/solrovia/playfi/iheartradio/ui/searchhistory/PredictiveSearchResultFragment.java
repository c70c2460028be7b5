/*
 * Shows a short list of search results for the text typed so far, with each row being the single
 * top hit of one result group. When the query changes, setSearchQuery clears the list and reloads,
 * and createSearchTask supplies a SearchTask that runs the iHeartRadio search in the background
 * and broadcasts the outcome under the success or failure action. For each returned result set,
 * buildResultItem picks the entry that matches the set's top-hit id and turns it into a row,
 * bolding the query inside its title. Station, featured-station and podcast rows appear only when
 * the is_search argument was true. Clicking a row of certain tag types broadcasts a request for
 * more results of one browse type, carrying the current query.
 */
package com.solrovia.playfi.iheartradio.ui.searchhistory;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.iheartradio.ui.search.BaseSearchListFragment;
import com.solrovia.playfi.iheartradio.ui.search.StationListFragment;
import com.solrovia.playfi.list.adapter.ListItemAdapter;
import com.solrovia.playfi.sdk.iheartradio.Artist;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.ImageUtils;
import com.solrovia.playfi.sdk.iheartradio.Keywords;
import com.solrovia.playfi.sdk.iheartradio.Podcast;
import com.solrovia.playfi.sdk.iheartradio.SearchSuperSet;
import com.solrovia.playfi.sdk.iheartradio.Station;
import com.solrovia.playfi.sdk.iheartradio.Track;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.Locale;

/**
 * A fragment to display the predictive search results.
 */
public class PredictiveSearchResultFragment extends BaseSearchListFragment {

    /**
     * The current text to search for and to highlight. It is read from the arguments in onCreate
     * and replaced by setSearchQuery, and each SearchTask copies it when it is created.
     */
    private String searchQuery;
    /**
     * Taken from the is_search argument. When it is false, buildResultItem drops station,
     * featured-station and podcast hits.
     */
    private boolean isSearchMode;

    /**
     * Finds the first case-insensitive occurrence of searchQuery in the text and bolds it. For the
     * text "Rock Classics" and the query "clas", the lowercased index is 5 and end is 9, so "Clas"
     * is bolded. If the query does not occur, start is -1 and the text comes back unstyled; end is
     * then not used.
     */
    @Override
    protected CharSequence highlightQuery(String text) {
        Spannable spannable = new SpannableString(text);
        String query = searchQuery;
        int start = text.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault()));
        int end = start + query.length();

        if (start != -1) {
            // Only the bold style is applied here; the size of -1 and the null family and colors
            // leave those attributes of the text unchanged.
            TextAppearanceSpan appearanceSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, null, null);
            spannable.setSpan(appearanceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Gates the STATION, FEATUREDSTATION and PODCAST cases in buildResultItem.
     */
    @Override
    protected boolean allowsStationResults() {
        return isSearchMode;
    }

    /**
     * Broadcast action that SearchTask uses after a successful search; its intent carries the
     * result set.
     */
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.iheartradio.search_success";
    }

    /**
     * Broadcast action that SearchTask uses after a failed search; its intent carries the error
     * code.
     */
    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.iheartradio.search_fail";
    }

    @Override
    protected int getProgressLayout() {
        return R.layout.rhapsody_list_search_progress;
    }

    @Override
    protected String getFragmentTag() {
        return "IHeartRadioPredictiveSearchResultFragment";
    }

    /**
     * Loads the initial query and mode from the arguments bundle. With no arguments, both fields
     * keep their defaults, so searchQuery stays null and station results are off.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(TAG, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);


        if (getArguments() != null) {
            Bundle args = getArguments();
            searchQuery = args.getString("com.solrovia.playfi.iheartradio.extra.search_query");
            isSearchMode = args.getBoolean("com.solrovia.playfi.iheartradio.extra.is_search");
        }

    }

    /**
     * Restarts the search for a new query. Old rows are cleared, and the adapter's cached result
     * is dropped so that it is not reused. The query is stored before reloadResults so that the
     * next task is built with the new text.
     */
    public void setSearchQuery(String query) {
        clearResults();
        searchQuery = query;
        ((ListItemAdapter) adapter).cachedResult = null;
        reloadResults();

    }

    /**
     * The empty view is a single TextView that says no results were found.
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View empty = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) empty).setText(R.string.IHeartRadio_No_Results_Found);
        return empty;
    }

    /**
     * Ignores offset and passes count as the result limit, so every task searches from the first
     * result.
     */
    @Override
    protected BackgroundTask2<Void, Void, ?> createSearchTask(int offset, int count) {
        return new SearchTask(count, searchQuery);
    }

    /**
     * Runs one search in the background and reports it by broadcast. The result set is kept in a
     * field between doInBackground and onPostExecute, because only the error code is passed
     * between them.
     */
    private class SearchTask extends BackgroundTask<Void, Void, IHeartRadioErrorCode> {
        private SearchSuperSet searchResult;
        private int resultLimit;
        private String query;


        /**
         * Copies the query so that a later setSearchQuery call does not change what this task
         * searches for.
         */
        SearchTask(int limit, String query) {
            super();

            this.resultLimit = limit;
            this.query = query;
        }

        /**
         * Returns SUCCESS unless the search throws an IHeartRadioException. In that case the
         * exception's error code becomes the result and searchResult stays null.
         */
        @Override
        protected IHeartRadioErrorCode doInBackground(Void... params) {
            IHeartRadioErrorCode ret = IHeartRadioErrorCode.SUCCESS;
            try {
                searchResult = iHeartRadio.search(query, "0", "0", "0",
                        resultLimit, true, true, true, true, true, false, false, true, true, iHeartRadio.getSearchSetting(),
                        true);
            } catch (IHeartRadioException e) {
                ret = e.getIHeartRadioErrorEnum();
            }

            return ret;
        }

        /**
         * Builds one intent per run. On success it carries the result set and a NoMoreData flag
         * set to true; on failure it carries only the error code.
         */
        @Override
        protected void onPostExecute(IHeartRadioErrorCode result) {
            Intent intent = new Intent();
            if (result == IHeartRadioErrorCode.SUCCESS) {
                intent.setAction(getSuccessAction());
                // A successful search that returned null still sends an empty SearchSuperSet, so
                // the ResultSet extra is never null on success.
                if (searchResult == null) {
                    searchResult = new SearchSuperSet();
                }
                intent.putExtra("ResultSet", searchResult);
                intent.putExtra("NoMoreData", true);
            } else {
                intent.setAction(getFailureAction());
                intent.putExtra("com.solrovia.playfi.iheartradio.error_code", result);
            }
            // The intent goes out through the result handler instead of being handled here.
            getResultHandler().sendBroadcast(intent);
        }
    }

    /**
     * After the base handling, a tag of one of six StationListFragment types becomes a
     * more-results broadcast with a browse type and the current query. StationItem maps to
     * station, ErrorItem to track, SectionHeader to artist, DividerItem to featured station,
     * LoadingItem to podcast and EmptyStateItem to playlist.
     */
    @Override
    protected void onResultClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        super.onResultClick(parent, view, position, id, listItem);

        final Object tag = listItem.getTag();
        Intent intent = null;
        if (tag instanceof StationListFragment.StationItem) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", BrowseItemType.TYPE_STATION);
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        } else if (tag instanceof StationListFragment.ErrorItem) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", BrowseItemType.TYPE_TRACK);
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        } else if (tag instanceof StationListFragment.SectionHeader) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", BrowseItemType.TYPE_ARTIST);
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        } else if (tag instanceof StationListFragment.DividerItem) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", BrowseItemType.TYPE_FEATURED_STATION);
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        } else if (tag instanceof StationListFragment.LoadingItem) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", BrowseItemType.TYPE_PODCAST);
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        } else if (tag instanceof StationListFragment.EmptyStateItem) {
            intent = new Intent();
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.more_result_item", BrowseItemType.TYPE_PLAYLIST);
            intent.putExtra("com.solrovia.playfi.iheartradio.extra.search_query", searchQuery);
            intent.setAction("com.solrovia.playfi.iheartradio.more_results_fragment");
        }
        // intent stays null for any other tag, including null, so nothing is sent for those rows.
        if (intent != null) {
            getResultHandler().sendBroadcast(intent);
        }
    }

    /**
     * Builds at most one row per result set. The format string picks the group, and only the entry
     * whose id equals getTopHitId becomes a row. A null or unknown format, a group with no
     * matching id, or a gated group all give null. For example, a STATION set with top hit 42 and
     * stations with ids 7 and 42 yields a row for the second station, whose small live-station
     * image URL is built from "42".
     */
    @Override
    protected ListItem buildResultItem(SearchSuperSet superSet) {
        String type = superSet.getFormat();
        if (type == null) {
            return null;
        }

        ListItem item = null;

        switch (type) {
            case "STATION":
                // Station hits need both a station array and allowsStationResults; null entries in
                // the array are skipped.
                if ((superSet.getStations() != null) && allowsStationResults()) {
                    Station[] stations = superSet.getStations();
                    for (Station station : stations) {
                        if (station != null && station.getStationId() == superSet.getTopHitId()) {
                            item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, BrowseItemType.TYPE_STATION.ordinal());
                            item.setTitle(highlightQuery(station.getName()));
                            item.setLabel(station.getDescription());
                            String imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(station.getStationId()), ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_SMALL);
                            item.setTooltip(imageUrl);
                            // The tag holds the station id, name and image URL that the click
                            // handling works with.
                            item.setTag(new StationListFragment.LiveStationItem(station.getStationId(), station.getName(), imageUrl));
                            // This break leaves only the for loop, so matching stops at the first
                            // hit; the break after the loop leaves the switch.
                            break;
                        }
                    }
                }
                break;
            // Artist rows have no subtext, and their tag carries the artist's link in addition to
            // the id and name.
            case "ARTIST": {
                //artist
                if (superSet.getArtists() != null) {
                    Artist[] artists = superSet.getArtists();
                    for (Artist artist : artists) {
                        if (artist != null && artist.getArtistId() == superSet.getTopHitId()) {
                            item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON, BrowseItemType.TYPE_ARTIST.ordinal());
                            item.setTitle(highlightQuery(artist.getArtistName()));
                            item.setTooltip(ImageUtils.getScaledImageUrl(String.valueOf(artist.getArtistId()),
                                    ImageUtils.ImageType.TYPE_ARTIST, ImageUtils.ImageSize.SIZE_SMALL));
                            item.setTag(new StationListFragment.ArtistItem(artist.getArtistId(), artist.getArtistName(),
                                    artist.getLink()));
                            break;
                        }
                    }
                }
            }
            break;
            // A keyword row always uses the artist browse type. Its content type then decides the
            // image and tag, which are built from the set's content id rather than the keyword's
            // own id.
            case "KEYWORDS": {
                //keyword
                Keywords[] keywords = superSet.getKeywords();
                for (Keywords keyword : keywords) {
                    if (keyword.getId() == superSet.getTopHitId()) {
                        item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON, BrowseItemType.TYPE_ARTIST.ordinal());
                        item.setTitle(highlightQuery(keyword.getName()));

                        final String contentType = keyword.getContentType();
                        // Content types are compared without regard to case. live gives a
                        // live-station tag, track gives a track tag with an empty artist name, and
                        // custom gives an artist tag with the keyword's own image URL. link, any
                        // other type or a null type leaves a row with only a title.
                        if ((contentType != null) && contentType.equalsIgnoreCase("live")) {
                            String imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(superSet.getContentId()),
                                    ImageUtils.ImageType.TYPE_LIVE_STATION, ImageUtils.ImageSize.SIZE_SMALL);
                            item.setTooltip(imageUrl);
                            item.setTag(new StationListFragment.LiveStationItem(superSet.getContentId(), keyword.getName(),
                                    imageUrl));
                        } else if ((contentType != null) && contentType.equalsIgnoreCase("track")) {
                            String imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(superSet.getContentId()),
                                    ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_SMALL);
                            item.setTooltip(imageUrl);
                            item.setTag(new StationListFragment.TrackItem((int) superSet.getContentId(), keyword.getName(),
                                    imageUrl, ""));
                        } else if ((contentType != null) && contentType.equalsIgnoreCase("custom")) {
                            String imageUrl = keyword.getImageUrl();
                            item.setTooltip(imageUrl);
                            item.setTag(new StationListFragment.ArtistItem((int) superSet.getContentId(), keyword.getName(),
                                    imageUrl));
                        } else if ((contentType != null) && contentType.equalsIgnoreCase("link")) {
                            // links get no image or tag
                        }
                        break;
                    }
                }
            }
            break;
            // Track rows show the artist as subtext. The row image URL is built from the track id,
            // while the tag keeps the track's own image path and artist name.
            case "TRACK": {
                //track
                if (superSet.getTracks() != null) {
                    Track[] tracks = superSet.getTracks();
                    for (Track track : tracks) {
                        if (track != null && track.getTrackId() == superSet.getTopHitId()) {
                            item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, BrowseItemType.TYPE_TRACK.ordinal());
                            item.setTitle(highlightQuery(track.getTitle()));
                            item.setLabel(track.getArtist());
                            item.setTooltip(ImageUtils.getScaledImageUrl(String.valueOf(track.getTrackId()),
                                    ImageUtils.ImageType.TYPE_TRACK, ImageUtils.ImageSize.SIZE_SMALL));
                            item.setTag(new StationListFragment.TrackItem(track.getTrackId(), track.getTitle(),
                                    track.getImagePath(), track.getArtistName()));
                            break;
                        }
                    }
                }
            }
            break;
            // Featured stations are gated in the same way as live stations, and their image URL
            // uses the featured-station image type.
            case "FEATUREDSTATION": {
                //featured item
                if ((superSet.getFeaturedStations() != null) && allowsStationResults()) {
                    Station[] stations = superSet.getFeaturedStations();
                    for (Station station : stations) {
                        if (station != null && station.getStationId() == superSet.getTopHitId()) {
                            item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, BrowseItemType.TYPE_FEATURED_STATION.ordinal());
                            item.setTitle(highlightQuery(station.getName()));
                            item.setLabel(station.getDescription());
                            String imageUrl = ImageUtils.getScaledImageUrl(String.valueOf(station.getStationId()),
                                    ImageUtils.ImageType.TYPE_FEATURED_STATION, ImageUtils.ImageSize.SIZE_SMALL);
                            item.setTooltip(imageUrl);
                            // The tag receives the station id both as a number and as a string,
                            // followed by the name, image URL and station type.
                            item.setTag(new StationListFragment.FeaturedStation(station.getStationId(), String.valueOf(station.getStationId()),
                                    station.getName(), imageUrl, station.getStationType(), -1L, false));
                            break;
                        }
                    }
                }
            }
            break;
            // Podcasts are also gated by allowsStationResults, and both the subtext and the tag
            // carry the podcast description.
            case "PODCAST": {
                //podcast
                if (superSet.getPodcasts() != null && allowsStationResults()) {
                    Podcast[] podcasts = superSet.getPodcasts();
                    for (Podcast podcast : podcasts) {
                        if (podcast != null && podcast.getPodcastId() == superSet.getTopHitId()) {
                            item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON, BrowseItemType.TYPE_PODCAST
                                    .ordinal());
                            item.setTitle(highlightQuery(podcast.getTitle()));
                            item.setLabel(podcast.getDescription());
                            item.setTooltip(ImageUtils.getScaledImageUrl(String.valueOf(podcast.getPodcastId()),
                                    ImageUtils.ImageType.TYPE_PODCASTS, ImageUtils.ImageSize.SIZE_SMALL));
                            item.setTag(new StationListFragment.PodcastItem(podcast.getPodcastId(), podcast.getTitle(),
                                    podcast.getImage(), podcast.getDescription()));
                            break;
                        }
                    }
                }
            }
            break;
            // Formats that are not listed leave item null, so no row is built.
            default:

                break;
        }

        return item;
    }

    @Override
    protected int getMaxResultRows() {
        return 4;
    }

    @Override
    protected int getItemsPerPage() {
        return 3;
    }
}
