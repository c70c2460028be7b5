/*
 * Loads pages of music browse data through AmazonSession on a background BrowseTask, merges each
 * page into the BrowseSuperSet held by the BrowseState view model, and turns that merged set into
 * list rows. createLoadTask starts a BrowseTask, whose doInBackground calls requestBrowse with the
 * subclass's browse string and id and maps the outcome to an AmazonErrorCode. onPostExecute then
 * either broadcasts the page under getResultIntentAction with "ResultSet" and "NoMoreData" extras,
 * or routes the failure to login, error-dialog or failure broadcasts. onResultIntent appends a
 * received page to the view model's resultSet, and getListDataSet builds section headers, node
 * rows, track rows and a root-only Settings row from it. Row clicks either broadcast a request to
 * open a child browse screen or hand a playable to AmazonPlaybackLauncher; subclasses supply the
 * browse type, path, id and next-page handling.
 */
package com.solrovia.playfi.amazon.ui.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.amazon.ui.AmazonPlaybackLauncher;
import com.solrovia.playfi.amazon.ui.settings.SettingsItem;
import com.solrovia.playfi.model.browse.BrowseState;
import com.solrovia.playfi.sdk.amazon.AmazonErrorCode;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonSession;
import com.solrovia.playfi.sdk.amazon.BrowseSuperSet;
import com.solrovia.playfi.sdk.amazon.ContainerInfo2;
import com.solrovia.playfi.sdk.amazon.ItemDescription;
import com.solrovia.playfi.sdk.amazon.ItemDescriptions;
import com.solrovia.playfi.sdk.amazon.NavigationNodeDescription;
import com.solrovia.playfi.sdk.amazon.NavigationNodeSummary;
import com.solrovia.playfi.sdk.amazon.PlaybackCommand;
import com.solrovia.playfi.sdk.amazon.TrackDefinition;
import com.solrovia.playfi.sdk.amazon.TrackInstance;
import com.solrovia.playfi.sdk.amazon.TrackInstances;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.SearchMenuFragment;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/************************************************************************************************************************************************************
 * Abstract parent class for any fragment that displays Amazon's browse data, such as playlists, album and tracks.
 ************************************************************************************************************************************************************/
public abstract class AbstractBrowseFragment extends SearchMenuFragment {

    /**
     * Art URL passed in ContainerInfo2 with every playback launch from this screen; a clicked
     * radio station with an image replaces it, so later launches carry that image.
     */
    protected String albumImageUrl;

    /**
     * Fetched in onAttach; used for browsing, for parsing browse parameters, and for the current
     * track, station and container that isItemPlaying and station clicks compare against.
     */
    private AmazonSession amazonSession;

    /**
     * Set by requestBrowse on the background thread and read later on the main thread; true only
     * when both the browse string and id are blank. It chooses text-only rows, adds the Settings
     * row, and makes onPostExecute deliver a result even when the request failed.
     */
    private boolean isFirstCall = false;    //is this the first request to the amazon server

    /**
     * containerId comes from the fragment arguments and is compared with the session's current
     * container to mark the playing track; playlistName is taken from the loaded node's self
     * summary and shown as the action bar subtitle.
     */
    private String containerId, playlistName;
    /**
     * Defaults to the No_Content_Found string on a fresh create and is replaced by the label of an
     * inline item that has no navigation summary.
     */
    private String noContentMessage;
    /**
     * Together with playerHelper's current zone, answers whether that zone is playing or paused
     * and from which PlaybackSource.
     */
    private PlayerManager playerController;
    private ApplicationSingleton playerHelper;


    /**
     * Registered in createView and unregistered in onDestroyView, so there is one registration per
     * created view.
     */
    private BroadcastReceiver trackUrlExpiredReceiver;
    
    /**
     * True between onResume and onPause.
     */
    boolean isResumed = false;

    /**
     * Reads the keys saveState writes. playlistName is only overwritten when its key exists,
     * because saveState skips an empty name; a null containerId saved by saveState comes back as
     * "" through the getString default.
     */
    @Override
    protected void restoreState(Bundle inState, String intentAction) {
        noContentMessage = inState.getString("com.solrovia.playfi.amazon.ui.widget.extra.no_content_message");
        isFirstCall = inState.getBoolean("com.solrovia.playfi.amazon.ui.widget.extra_is_first_call");
        if (inState.containsKey("com.solrovia.playfi.amazon.ui.widget.extra_playlist_name")) {
            playlistName = inState.getString("com.solrovia.playfi.amazon.ui.widget.extra_playlist_name");
        }
        if (inState.containsKey("com.solrovia.playfi.amazon.extra.container_id")) {
            containerId = inState.getString("com.solrovia.playfi.amazon.extra.container_id", "");
        }
    }

    /**
     * containerId is written even when null, which restoreState turns into an empty string.
     */
    @Override
    protected void saveState(Bundle outState, String intentAction) {
        outState.putBoolean("com.solrovia.playfi.amazon.ui.widget.extra_is_first_call", isFirstCall);
        outState.putString("com.solrovia.playfi.amazon.ui.widget.extra.no_content_message", noContentMessage);
        if (StringUtils.isNotEmpty(playlistName)) {
            outState.putString("com.solrovia.playfi.amazon.ui.widget.extra_playlist_name", playlistName);
        }
        outState.putString("com.solrovia.playfi.amazon.extra.container_id", containerId);
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    /**
     * Each page asks for getPageSize rows, 150 unless a subclass overrides getPageLimit.
     */
    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected int getHeaderLayoutId() {
        return -1;
    }

    @Override
    protected String getSearchAction() {
        return "com.solrovia.playfi.amazon.launch_search_fragment";
    }

    /**
     * Every method that reads or writes resultSet casts viewModel to BrowseState, so this class
     * must stay BrowseState or a subclass of it.
     */
    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return BrowseState.class;
    }

    /**
     * True only for the PLAYLIST browse type; it makes onResultIntent refresh the action bar and
     * menu after each page.
     */
    @Override
    protected boolean isPlaylistView() {
        return this.getBrowseType() == AmazonPlaybackLauncher.BrowseType.PLAYLIST;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getHostActivity().getString(R.string.Amazon_Music);
    }

    @Override
    protected String getActionBarSubtitle() {
        return playlistName;
    }

    /**
     * Resolves the themed ab_main_icon attribute to a resource id and combines it with the small
     * back arrow; the themed context is used so the Theme_Amazon attributes apply.
     */
    @Override
    protected Drawable getActionBarIcon() {
        TypedValue resourceIdTv = new TypedValue();
        getThemedContext().getTheme().resolveAttribute(R.attr.ab_main_icon, resourceIdTv, true);
        int resourceId = resourceIdTv.resourceId;

        return ApplicationSingleton.getCombinedDrawable(getHostActivity(), ApplicationSingleton.resolveAttrResource(getThemedContext(), R.attr.ic_arrow_back_small), resourceId);
    }

    @Override
    protected boolean hasSearchMenu() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Amazon;
    }

    /**
     * Delegates to getPageLimit so a subclass changes the page size in one place.
     */
    @Override
    protected int getPageSize() {
        return getPageLimit();
    }

    /** The number of rows that one browse request asks for. */
    protected int getPageLimit() {
        return 150;
    }

    /**
     * Delegates to getSearchMenuResId so a subclass can swap or drop the search menu.
     */
    @Override
    protected int getMenuResId() {
        return getSearchMenuResId();
    }

    /** The search menu of the screen, -1 for none. */
    protected int getSearchMenuResId() {
        return R.menu.generic_search_menu;
    }

    /** The art of the browsed album, the action a browse screen also listens to, and its header's background. */
    protected String getAlbumImageUrl() {
        return albumImageUrl;
    }

    protected String getAdditionalAction() {
        return "";
    }

    protected int getHeaderBackgroundRes() {
        return 0;
    }

    /**
     * Returns the merged result set, or null before the first page; getListDataSet throws for
     * anything that is not a BrowseSuperSet.
     */
    @Override
    protected Object getCurrentExtra() {
        return ((BrowseState) viewModel).resultSet;
    }

    protected String getNoContentMessage(){
        return noContentMessage;
    }

    /**
     * Dropping the merged set first makes the reload start from an empty list; otherwise
     * onResultIntent would append the reloaded page to the old rows.
     */
    protected void clearBrowseData() {
        ((BrowseState) viewModel).resultSet = null;
        reload();
    }

    /**
     * Overwrites any action already on the intent before broadcasting it through the local
     * broadcast manager.
     */
    @Override
    protected void openBrowseFragment(Intent intent) {
        intent.setAction("com.solrovia.playfi.amazon.browse_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Merges the page in the intent's "ResultSet" extra into resultSet and returns the number of
     * rows the new page alone carried.
     */
    @Override
    protected int onResultIntent(Intent i) {
        int numItems = 0;

        // Put there by BrowseTask.onPostExecute, either as the fetched set, as an empty
        // BrowseSuperSet for an empty root call, or as an empty set after a request error.
        final BrowseSuperSet browseSet = (BrowseSuperSet) i.getSerializableExtra("ResultSet");

        // The first page is stored as it is; later pages are appended to it.
        if (((BrowseState) viewModel).resultSet != null) {

            // If the stored set has no node description, the new page's description is taken
            // whole; if the new page has none, the stored one is left unchanged.
            if (((BrowseState) viewModel).resultSet.getNodeDescription() != null) {
                if (browseSet.getNodeDescription() != null) {
                    // A fresh description keeps the stored self and parent summaries, so the
                    // screen's title source stays that of the first page.
                    final NavigationNodeDescription navigationNodeDescription = new NavigationNodeDescription();
                    navigationNodeDescription.setSelfSummary(((BrowseState) viewModel).resultSet.getNodeDescription().getSelfSummary());
                    navigationNodeDescription.setParentSummary(((BrowseState) viewModel).resultSet.getNodeDescription().getParentSummary());

                    final ItemDescriptions itemDescriptions = new ItemDescriptions();
                    ItemDescription[] combinedItems;
                    // ArrayUtils.addAll puts the stored items first and the new ones after,
                    // returning a copy of the other array if one side is null. With 150 stored and
                    // 150 new items the list becomes 300 long, while the count is taken from the
                    // new page.
                    if (browseSet.getNodeDescription().getItems() != null) {
                        combinedItems = (ItemDescription[]) ArrayUtils.addAll(((BrowseState) viewModel).resultSet.getNodeDescription().getItems().getItemsList(),
                                browseSet.getNodeDescription().getItems().getItemsList());
                        itemDescriptions.setItemDescCount(browseSet.getNodeDescription().getItems().getItemDescCount());
                    }
                    else {
                        // The new page has no items, so the stored list is kept and no item count
                        // is set on the rebuilt descriptions.
                        combinedItems = ((BrowseState) viewModel).resultSet.getNodeDescription().getItems().getItemsList();
                    }
                    itemDescriptions.setItemsList(combinedItems);

                    navigationNodeDescription.setItems(itemDescriptions);
                    ((BrowseState) viewModel).resultSet.setNodeDescription(navigationNodeDescription);
                }
            }
            else {
                ((BrowseState) viewModel).resultSet.setNodeDescription(browseSet.getNodeDescription());
            }

            // Same append rule for track chunks: stored instances first, new instances after, and
            // the instance count from the new page.
            if (((BrowseState) viewModel).resultSet.getTrackChunkDesc() != null) {
                if (browseSet.getTrackChunkDesc() != null) {
                    final TrackInstances trackInstancesObj = new TrackInstances();

                    final TrackInstance[] combinedItems = (TrackInstance[]) ArrayUtils.addAll(((BrowseState) viewModel).resultSet.getTrackChunkDesc().getTrackInstances().getInstanceList(),
                            browseSet.getTrackChunkDesc().getTrackInstances().getInstanceList());
                    trackInstancesObj.setInstanceCount(browseSet.getTrackChunkDesc().getTrackInstances().getInstanceCount());
                    trackInstancesObj.setInstanceList(combinedItems);

                    ((BrowseState) viewModel).resultSet.getTrackChunkDesc().setTrackInstances(trackInstancesObj);
                }
            }
            else {
                ((BrowseState) viewModel).resultSet.setTrackChunkDesc(browseSet.getTrackChunkDesc());
            }
        }
        else {
            ((BrowseState) viewModel).resultSet = browseSet;
        }

        // playlistName was already set by onPostExecute before the broadcast, so the refreshed
        // action bar shows it.
        if (isPlaylistView()) {
            refreshPlaylistView();
        }

        // Counts only the new page: node items win over track instances. A page with 40 node items
        // returns 40; one with no node description and 25 track instances returns 25; a null page
        // or missing arrays return 0.
        if (browseSet != null) {
            if (browseSet.getNodeDescription() != null) {
                final ItemDescription[] itemArray = browseSet.getNodeDescription().getItems() != null ? browseSet.getNodeDescription().getItems().getItemsList() : null;
                numItems = itemArray != null ? itemArray.length : 0;
            }
            else if (browseSet.getTrackChunkDesc() != null) {
                final TrackInstance[] itemArray = browseSet.getTrackChunkDesc().getTrackInstances() != null ? browseSet.getTrackChunkDesc().getTrackInstances().getInstanceList() : null;
                numItems = itemArray != null ? itemArray.length : 0;
            }
        }
        return numItems;
    }

    /**
     * Each load gets a new BrowseTask, which requests whatever requestBrowse builds from
     * getBrowseString2 and getBrowseId at that moment.
     */
    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int startPosition, int requestAmount) {
        return new BrowseTask();
    }

    /**
     * The singletons are taken here so that they exist before any browse, click or now-playing
     * check runs.
     */
    @Override
    public void onAttach(Context c) {
        AppLog.log(TAG, "onAttach this [" + this + "]");
        super.onAttach(c);
        playerController = PlayerManager.getInstance();
        playerHelper = ApplicationSingleton.getInstance();
        amazonSession = AmazonSession.getInstance();
    }

    /**
     * Only a fresh creation reads the arguments; on recreation the values come back through
     * restoreState. Without arguments both containerId and noContentMessage stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            if (getArguments() != null) {
                containerId = getArguments().getString("com.solrovia.playfi.amazon.extra.container_id");
                noContentMessage = getString(R.string.No_Content_Found);
            }
        }

    }

    /**
     * Marks the row that matches what the current zone is playing or has paused: a track when the
     * source is AMAZON_TRACK, a station when it is AMAZON_RADIO.
     */
    @Override
    protected boolean isItemPlaying(ListItem item, int position) {
        if (playerController.isPlaying(playerHelper.getCurrentZone()) || playerController.isPaused(playerHelper.getCurrentZone())) {
            if (playerController.getPlaybackSource(playerHelper.getCurrentZone()) == PlaybackSource.AMAZON_TRACK && amazonSession.getCurrentTrack() != null && amazonSession.getCurrentTrack().getTrackDefinition() != null){
                if (item.getData() instanceof ItemDescription) {
                    final ItemDescription itemDescription = (ItemDescription) item.getData();
                    if (itemDescription.getPlayable() != null && itemDescription.getPlayable().getTrackDefinition() != null && itemDescription.getPlayable().getTrackDefinition().getTrackTag() != null) {
                        // A track matches when its track tag equals the session's current tag, its
                        // title equals the current title ignoring case (a null current title
                        // counts as a match), and this screen's non-empty containerId equals the
                        // session's current container id.
                        boolean matchTracktag = itemDescription.getPlayable().getTrackDefinition().getTrackTag().equals(amazonSession.getCurrentTrack().getTrackDefinition().getTrackTag());

                        boolean matchTitle = false;
                        if(amazonSession.getCurrentTrack().getTrackDefinition().getTitle() == null) {
                            matchTitle = true;
                        }else{
                            if(amazonSession.getCurrentTrack().getTrackDefinition().getTitle().equalsIgnoreCase(itemDescription.getPlayable().getTrackDefinition().getTitle())){
                                matchTitle = true;
                            }
                        }
                        // An empty containerId never matches, so the same track shown on another
                        // screen is not marked as playing.
                        boolean matchPlaylistName = StringUtils.isNotEmpty(containerId) ? containerId.equals(amazonSession.getCurrentContainerId()) : false;

                        return matchTracktag && matchTitle && matchPlaylistName;
                    }
                }

            }else if(playerController.getPlaybackSource(playerHelper.getCurrentZone()) == PlaybackSource.AMAZON_RADIO && amazonSession.getCurrentStation()!= null && amazonSession.getCurrentStation().getSelf() != null){

                if(item.getData() instanceof ItemDescription) {
                    final ItemDescription itemDescription = (ItemDescription) item.getData();
                    if(itemDescription.getPlayable() != null && itemDescription.getPlayable().getBrowsePath() != null){

                        // The station's self string is compared with a value rebuilt from the
                        // row's browse path and its playable's self.
                        String stationSelf = amazonSession.getCurrentStation().getSelf();

                        // Example: path "a/b?q=1" and self "c#d" become "a/b", then "a/bc#d", then
                        // "a/bc", which is compared with the station's self ignoring case.
                        String browsePath = itemDescription.getPlayable().getBrowsePath();
                        if(browsePath.contains("?")) {
                            browsePath = browsePath.substring(0,browsePath.indexOf("?"));
                        }

                        if(itemDescription.getPlayable().getSelf() != null){
                            browsePath = browsePath + itemDescription.getPlayable().getSelf();
                        }

                        // Only a '#' after position 0 cuts the string; one at index 0 leaves it
                        // whole.
                        int hashTagPos = browsePath.indexOf("#");
                        final String selfFromDesc = hashTagPos > 0 ? browsePath.substring(0, hashTagPos) : browsePath;
                        return stationSelf.equalsIgnoreCase(selfFromDesc);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Three outcomes: a row with a navigation summary opens a child browse screen, a playable row
     * without one starts track or radio playback, and the Settings row opens settings.
     */
    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        if (item.getData() instanceof ItemDescription) {
            final ItemDescription itemDescription = (ItemDescription) item.getData();

            // Logs the clicked node's description next to this screen's browse string.
            if (itemDescription.getNavigationNodeSummary() != null) {
                AppLog.log("AMAZON", " CLICKED PRODUCTION PATH  getBrowseString() = " + getBrowseString2() + " getDescription() = " + itemDescription.getNavigationNodeSummary().getDescription());
            }

            if (itemDescription.getNavigationNodeSummary() != null) {
                // Builds the broadcast that asks the host to open the child browse node.
                final Intent openBrowseNodeIntent = new Intent();

                String description = itemDescription.getNavigationNodeSummary().getDescription();
                String path = itemDescription.getNavigationNodeSummary().getBrowsePath();
                AtomicReference<String> outputRef = new AtomicReference<String>();
                // parseBrowseParameter returns a replacement parameter and writes a title into
                // outputRef. A non-empty parameter replaces everything from "?keywords=" onward,
                // or is appended to the whole path when the path has no "?keywords=".
                String newParam = amazonSession.parseBrowseParameter(description, outputRef);
                if (StringUtils.isNotEmpty(newParam)) {
                    String base = "";
                    if(path.contains("?keywords=")) {
                        base = path.substring(0, path.indexOf("?keywords="));
                    }else {
                        base = path;
                    }
                    path = base + newParam;
                }

                // Holds whatever title parseBrowseParameter stored, null if it stored none.
                openBrowseNodeIntent.putExtra("com.solrovia.playfi.amazon.extra.desc_item_title", outputRef.get());

                openBrowseNodeIntent.putExtra("com.solrovia.playfi.amazon.extra.browse_node_path", path);
                // The same path serves as both browse path and container id, so the child screen's
                // containerId is its browse path.
                openBrowseNodeIntent.putExtra("com.solrovia.playfi.amazon.extra.container_id", path);

                // The subtitle is preferred over the artist name; when both are empty the artist
                // extra is left out.
                if(StringUtils.isNotEmpty(itemDescription.getSubTitle())){
                    openBrowseNodeIntent.putExtra("com.solrovia.playfi.amazon.extra.artist_name",itemDescription.getSubTitle());
                }else if(StringUtils.isNotEmpty(itemDescription.getArtistName())){
                    openBrowseNodeIntent.putExtra("com.solrovia.playfi.amazon.extra.artist_name",itemDescription.getArtistName());
                }

                // A node that is also playable opens as a PLAYLIST, which gives the child screen
                // its play menu and track layout; otherwise it opens as NODE.
                AmazonPlaybackLauncher.BrowseType browseType = AmazonPlaybackLauncher.BrowseType.NODE;
                if (itemDescription.getPlayable() != null) {
                    browseType = AmazonPlaybackLauncher.BrowseType.PLAYLIST;
                }

                // Station extras are sent blank because a browse node is not a station.
                openBrowseNodeIntent.putExtra("com.solrovia.playfi.amazon.extra.skip_this_fragment",false);
                openBrowseNodeIntent.putExtra("com.solrovia.playfi.amazon.extra.station_name","");
                openBrowseNodeIntent.putExtra("com.solrovia.playfi.amazon.extra.station_id","");

                openBrowseNodeIntent.putExtra("com.solrovia.playfi.amazon.extra.browse_type", browseType);
                // An item without image info sends an empty URL.
                openBrowseNodeIntent.putExtra("com.solrovia.playfi.amazon.extra.album_image_url", itemDescription.getImageInfo() != null ? itemDescription.getImageInfo().getUri() : "");
                openBrowseNodeIntent.putExtra("com.solrovia.playfi.amazon.action_bar_title", item.getText());
                openBrowseNodeIntent.setAction("com.solrovia.playfi.amazon.item.browse_node");
                getBroadcastManager().sendBroadcast(openBrowseNodeIntent);
            } else if (itemDescription.getNavigationNodeSummary() == null && itemDescription.getPlayable() != null) {
                AppLog.log("AMAZON", " NavigationNodeSummary() is null ");
                if (itemDescription.getPlayable() != null) {
                    if (itemDescription.getPlayable().getTrackDefinition() != null) { // playable track without navigation summary
                        AppLog.log("AMAZON", " Seems Track data is clicked ");
                        final Bundle bundle=new Bundle();
                        // The track is launched with this screen's playlist name, container id and
                        // art as its container.
                        bundle.putSerializable("com.solrovia.playfi.amazon.extra.playable",itemDescription.getPlayable());
                        bundle.putSerializable("com.solrovia.playfi.amazon.extra.container_info",new ContainerInfo2(playlistName, containerId, albumImageUrl));
                        AmazonPlaybackLauncher.getInstance().launch(PlaybackCommand.PlaybackType.PLAYABLE, bundle, getBroadcastManager());
                    } else if(itemDescription.getPlayable().getNaturalTrackPointer() != null) {    // radio station
                        AppLog.log("AMAZON", " Seems Stations data is clicked ");

                        // If this exact station (self compared ignoring case) is already playing
                        // or paused on the current zone, the radio now-playing screen opens
                        // instead of restarting the station.
                        if ((playerController.isPaused(playerHelper.getCurrentZone()) || playerController.isPlaying(playerHelper.getCurrentZone())) && playerController.getPlaybackSource(playerHelper.getCurrentZone()) == PlaybackSource.AMAZON_RADIO) {

                            String currentStation = amazonSession.getCurrentStation()!= null ? amazonSession.getCurrentStation().getSelf() : null;
                            String clickedStation = itemDescription.getPlayable().getSelf();
                            if(currentStation != null && currentStation.equalsIgnoreCase(clickedStation)){
                                openRadioNowPlayingFragment();
                                return;
                            }
                        }

                        final Bundle bundle = new Bundle();
                        bundle.putSerializable("com.solrovia.playfi.amazon.extra.playable", itemDescription.getPlayable());

                        // The station's image, when present, becomes this screen's art, so it
                        // rides along in this launch and any later one.
                        albumImageUrl = itemDescription.getImageInfo() != null ? itemDescription.getImageInfo().getUri() : albumImageUrl ;

                        bundle.putSerializable("com.solrovia.playfi.amazon.extra.container_info", new ContainerInfo2(playlistName, containerId, albumImageUrl));
                        AmazonPlaybackLauncher.getInstance().launch(PlaybackCommand.PlaybackType.RADIO, bundle, getBroadcastManager());

                    }
                }
            }
        } else if (item.getData() instanceof SettingsItem) {
            // Settings rows exist only on the root screen, where getListDataSet adds them.
            AppLog.log("AMAZON", " SettingsFragment is clicked ");
            final Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.amazon.settings_fragment");
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * getBrowseType chooses the track row layout and the play menu; getBrowseString2 names the
     * path that requestBrowse sends.
     */
    protected abstract AmazonPlaybackLauncher.BrowseType getBrowseType();
    protected abstract String getBrowseString2();

    /**
     * Together with getBrowseString2, an empty or blank value for both marks the root browse call.
     */
    protected abstract String getBrowseId();

    /**
     * Runs on the BrowseTask's background thread. Blank values become "", and isFirstCall becomes
     * true only when both are empty; the third browse argument is always "".
     */
    protected BrowseSuperSet requestBrowse() throws AmazonException {
        String browseString = StringUtils.isNotBlank(getBrowseString2()) ? getBrowseString2() : "";
        String browseId = StringUtils.isNotBlank(getBrowseId()) ? getBrowseId() : "";
        isFirstCall = browseString.equalsIgnoreCase("") && browseId.equalsIgnoreCase("");
        final BrowseSuperSet browseSet = amazonSession.browse(browseString, browseId, "");
        return browseSet;
    }

    /**
     * Requires nodeDescription.getItems() to be non-null. A first pass checks whether any item has
     * image info or an image URL, so every row in the node shares either an art layout or a text
     * layout.
     */
    private void addItemsFromNode(NavigationNodeDescription nodeDescription, ArrayList<ListItem> listDataSet) {
        final ItemDescription[] items = nodeDescription.getItems().getItemsList();
        if (items != null) {
            boolean hasImage = false;
            for (ItemDescription item : items) {
                if (item != null && (item.getImageInfo() != null || item.getImageUrl() != null)) {
                    hasImage = true;
                    break;
                }
            }

            // Items carrying a track definition become track rows through addTrackItem; all other
            // non-null items become node rows.
            for (ItemDescription item : items) {
                if (item != null) {
                    boolean hasSubText = StringUtils.isNotEmpty(item.getSubTitle()) || StringUtils.isNotEmpty(item.getArtistName());
                    String mainText = item.getItemLabel();

                    if (item.getPlayable() != null && item.getPlayable().getTrackDefinition() != null){      //This is a call for Tracks of Playlist.
                        addTrackItem(item, listDataSet);
                    }else{
                        ListItem aListItem;
                        // Root rows are plain text with no art or subtext.
                        if (isFirstCall) {
                            aListItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                        }
                        else {
                            if (hasImage) {
                                aListItem = hasSubText ? new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON) : new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON);
                                // Placeholder: a playable without a navigation summary is a
                                // station, a node that is also playable gets the track icon, and
                                // anything else gets the genre/container icon.
                                if (item.getNavigationNodeSummary() == null && item.getPlayable() != null) {
                                    aListItem.setPlaceholderImage(R.drawable.amazon_station_small);       //Station container
                                } else if (item.getNavigationNodeSummary() != null && item.getPlayable() != null) {
                                    aListItem.setPlaceholderImage(R.drawable.amazon_track_small);
                                } else {
                                    aListItem.setPlaceholderImage(R.drawable.amazon_genre_container_small);
                                }

                                // Image source order: image info URI, then image URL, then "".
                                aListItem.setImageUrl(item.getImageInfo() != null ? item.getImageInfo().getUri() : item.getImageUrl() != null ? item.getImageUrl() : "");
                            } else {
                                aListItem = hasSubText ? new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_PLAYICON) : new ListItem(ListItemLayout.LIST_ITEM_TEXT_PLAYICON);
                            }

                            // The subtitle is shown in preference to the artist name.
                            if (hasSubText) {
                                String displayText = item.getSubTitle();
                                if (StringUtils.isEmpty(displayText)) {
                                    displayText = item.getArtistName();
                                }
                                aListItem.setSubText(displayText);
                            }
                        }

                        aListItem.setText((CharSequence) mainText);

                        // De-emphasized items are still listed and keep their data, but the row is
                        // disabled.
                        if (item.isDeEmphasize()) {
                            aListItem.setEnabled(false);
                        }

                        aListItem.setData(item);

                        listDataSet.add(aListItem);
                    }
                }
            }
        }
    }

    /**
     * When the node's first display tag is INLINE, each inline item becomes a header row followed
     * by the rows of its own node description. Plain rows are built only when the node has no
     * display tags.
     */
    @Override
    protected List<ListItem> getListDataSet(Object currentExtra) {
        if (!(currentExtra instanceof BrowseSuperSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than BrowseSuperSet");
        }

        final ArrayList<ListItem> listDataSet = new ArrayList<>();

        final BrowseSuperSet browseSet = (BrowseSuperSet) currentExtra;
        NavigationNodeDescription node1 = browseSet.getNodeDescription();

        if (node1 != null && node1.getItems() != null) {
            if (node1.getDisplayTagArray() != null && node1.getDisplayTagArray().length > 0) {
                if (node1.getDisplayTagArray()[0].equals(AmazonPlaybackLauncher.DisplayTag.INLINE.name())) {

                    final ItemDescription[] inlineItems = node1.getItems().getItemsList();

                    for (ItemDescription item : inlineItems) {
                        final NavigationNodeSummary node2 = item.getNavigationNodeSummary();

                        // An inline item without a navigation summary ends the build: its label
                        // becomes the empty-view message, the rows built so far are returned, and
                        // the Settings row is not added.
                        if (node2 == null) {
                            noContentMessage = item.getItemLabel();
                            refreshEmptyView();
                            return listDataSet;
                        }

                        ListItem headerListItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                        headerListItem.setText((CharSequence) node2.getTitle());
                        listDataSet.add(headerListItem);

                        addItemsFromNode(node2.getNavigationNodeDescription(), listDataSet);
                    }
                }
            }
            else {
                addItemsFromNode(node1, listDataSet);
            }
        }

        // On the root call the Settings row is appended last, even when no other rows were built,
        // for example after an empty root response.
        if (isFirstCall) {  //settings only on root browse node..
            ListItem settingsListItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            settingsListItem.setText((CharSequence) getHostActivity().getString(R.string.Settings));
            settingsListItem.setData(new SettingsItem());
            listDataSet.add(settingsListItem);
        }

        return listDataSet;
    }

    /**
     * On PLAYLIST screens tracks are text rows with the artist as subtext. Elsewhere they are art
     * rows with the track placeholder; with artist "A" and album "B" the subtext is "A / B", and
     * with only one of them it is that one.
     */
    private void addTrackItem(ItemDescription item, ArrayList<ListItem> listDataSet){
        final TrackDefinition trackItem = item.getPlayable().getTrackDefinition();
        String mainText = trackItem.getTitle();
        String iconUrl = trackItem.getImageInfo() != null ? trackItem.getImageInfo().getUri() : (trackItem.getImageUrl() != null ? trackItem.getImageUrl() : "");
        String artistName = trackItem.getArtistName();
        String albumName = trackItem.getAlbumName();
        ListItem aListItem;
        boolean hasArtistName = StringUtils.isNotEmpty(artistName);

        if (getBrowseType() == AmazonPlaybackLauncher.BrowseType.PLAYLIST) {  // tracks in an node playlist

            if (hasArtistName) {
                aListItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_PLAYICON);
                aListItem.setSubText(artistName);        //Artist name as sub-text
            } else {
                aListItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_PLAYICON);
            }
        }
        else {

            if (hasArtistName || albumName.trim().length() > 0) {
                aListItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
                if (artistName.trim().length() > 0 && albumName.trim().length() > 0) {     // Artist Name and Album Name
                    aListItem.setSubText(artistName + " / " + albumName);
                } else if (artistName.trim().length() > 0) {     //Only Artist name
                    aListItem.setSubText(artistName);
                } else if (albumName.trim().length() > 0) {   //Only album name
                    aListItem.setSubText(albumName);
                }
            } else {
                aListItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON);
            }

            aListItem.setPlaceholderImage(R.drawable.amazon_track_small);
            aListItem.setImageUrl(iconUrl);

        }
        aListItem.setText((CharSequence) mainText);
        aListItem.setData(item);
        listDataSet.add(aListItem);
    }


    /**
     * Used when the browse fails with PLAYFI_AMAZON_AUTHENTICATION_REQUIRED.
     */
    private void openLoginFragment() {
        final Intent loginIntent = new Intent();
        loginIntent.setAction("com.solrovia.playfi.amazon.login_fragment");
        getBroadcastManager().sendBroadcast(loginIntent);
    }


    /**
     * Opened instead of relaunching a station that is already playing or paused.
     */
    private void openRadioNowPlayingFragment() {
        final Intent nowPlayingIntent = new Intent();
        nowPlayingIntent.setAction("com.solrovia.playfi.amazon.radio_now_playing_fragment");
        nowPlayingIntent.putExtra("com.solrovia.playfi.amazon.extra.skip_this_fragment", false);
        getBroadcastManager().sendBroadcast(nowPlayingIntent);
    }

    /**
     * Receives the parsed next-page parameter, or "" when parsing gives null, after a page that
     * names a next page.
     */
    protected abstract void loadNextPage(String nextPage);

    /**
     * The browseSet field carries the fetched set from doInBackground to onPostExecute; it stays
     * null when requestBrowse throws.
     */
    private class BrowseTask extends BackgroundTask<Void, Void, AmazonErrorCode> {

        private BrowseSuperSet browseSet;

        @Override
        protected AmazonErrorCode doInBackground(Void... params) {

            // The result stays SUCCESS for a set without a server error or base URL change, and
            // also when requestBrowse returns null without throwing.
            AmazonErrorCode errMessage = AmazonErrorCode.SUCCESS;

            try {
                browseSet = requestBrowse();

                if (browseSet != null) {
                    // A server error counts only when its brief or its error string is non-empty.
                    if(browseSet.getServerError() != null && (browseSet.getServerError().getBrief().length() > 0 || browseSet.getServerError().getErrorString().length() > 0) ){
                        errMessage =  AmazonErrorCode.AMAZON_REQ_ERROR_FAILED;
                    } else if (browseSet.getIsBaseUrlChanged()) {   // base URL changed
                        errMessage = AmazonErrorCode.PLAYFI_AMAZON_BASEURL_CHANGED;
                    }
                }

            }
            catch (AmazonException e) {
                // The exception's own code is used, so it reaches the error routing in
                // onPostExecute.
                errMessage = e.getErrorEnum();
            }

            return errMessage;
        }

        /**
         * Success, or any outcome of the root call, broadcasts a page; other codes go to one
         * handler each.
         */
        @Override
        protected void onPostExecute(AmazonErrorCode errMessage) {

            boolean isEmptyOnFirstCall = false;
            boolean noMoreData = true;
            // Because isFirstCall also passes here, errors on the root call are not routed to the
            // handlers below.
            if (errMessage == AmazonErrorCode.SUCCESS || isFirstCall) {
                final Intent browseIntent = new Intent();
                browseIntent.setAction(AbstractBrowseFragment.this.getResultIntentAction());

                // A failed or empty root call still delivers an empty set, so the list shows just
                // the Settings row.
                if (browseSet == null && isFirstCall) {
                    browseSet = new BrowseSuperSet();
                    isEmptyOnFirstCall = true;
                }

                browseIntent.putExtra("ResultSet", browseSet);

                if (browseSet != null && browseSet.getNodeDescription() != null && browseSet.getNodeDescription().getItems() != null) {
                    // Set before the broadcast so that onResultIntent's playlist refresh shows the
                    // name.
                    playlistName = browseSet.getNodeDescription().getSelfSummary().getTitle();

                    // A node page with a next page passes its parsed title to onTitleReceived and
                    // its parameter to loadNextPage, and reports NoMoreData false unless it is an
                    // empty root result.
                    if (browseSet.getNodeDescription().getNextPage() != null) {

                        final AtomicReference<String> title = new AtomicReference<>();
                        final String nextPage = amazonSession.parseBrowseParameter(browseSet.getNodeDescription().getNextPage(), title);
                        onTitleReceived(title.get());
                        loadNextPage(nextPage == null ? "" : nextPage);
                        noMoreData = isEmptyOnFirstCall;
                    }
                } else {
                    // A page without node items, such as a track chunk, reports NoMoreData false
                    // unless it is an empty root result; a node page with no next page keeps it
                    // true.
                    noMoreData = isEmptyOnFirstCall;
                }

                browseIntent.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(browseIntent);
            }
            else {
                // Broadcasts the base-URL-changed action so listeners can clean up and request
                // again.
                if (errMessage == AmazonErrorCode.PLAYFI_AMAZON_BASEURL_CHANGED) {      // base URL changed
                    AppLog.log(TAG, "AMAZON  PLAYFI_AMAZON_BASEURL_CHANGED .. cleanup urself and make a fresh Amazon request");

                    final Intent updateRecentContainerIntent = new Intent();
                    updateRecentContainerIntent.setAction("com.solrovia.playfi.amazon.baseurl_changed_intent_action");
                    getBroadcastManager().sendBroadcast(updateRecentContainerIntent);
                }
                else if (errMessage == AmazonErrorCode.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED) {
                    // An authentication error opens the login screen.
                    AppLog.log(TAG, "AMAZON PLAYFI_AMAZON_AUTHENTICATION_REQUIRED ");
                    openLoginFragment();
                }
                else if(errMessage == AmazonErrorCode.AMAZON_REQ_ERROR_FAILED){

                    // A server error on the set is reported first; otherwise an error on the first
                    // item's track definition, and then one on the first track instance's, is
                    // reported under the on_browse_failure action.
                    if(browseSet.getServerError() != null){     // server error

                        final Intent intent = new Intent();
                        intent.putExtra("com.solrovia.playfi.amazon.playback_error_reporting_dialog", browseSet.getServerError());
                        intent.setAction("com.solrovia.playfi.amazon.on_browse_failure");
                        getBroadcastManager().sendBroadcast(intent);

                    }else if(browseSet.getNodeDescription() != null && browseSet.getNodeDescription().getItems() != null && browseSet.getNodeDescription().getItems().getItemsList() != null
                            && browseSet.getNodeDescription().getItems().getItemsList()[0].getPlayable() != null && browseSet.getNodeDescription().getItems().getItemsList()[0].getPlayable().getTrackDefinition() != null
                            && browseSet.getNodeDescription().getItems().getItemsList()[0].getPlayable().getTrackDefinition().getError() != null){        // error on the first item's track definition

                        final com.solrovia.playfi.sdk.amazon.Error err = browseSet.getNodeDescription().getItems().getItemsList()[0].getPlayable().getTrackDefinition().getError();
                        final Intent intent = new Intent();
                        intent.putExtra("com.solrovia.playfi.amazon.playback_error_reporting_dialog", err);
                        intent.setAction("com.solrovia.playfi.amazon.on_browse_failure");
                        getBroadcastManager().sendBroadcast(intent);


                    }else if(browseSet.getTrackChunkDesc() != null && browseSet.getTrackChunkDesc().getTrackInstances() != null && browseSet.getTrackChunkDesc().getTrackInstances().getInstanceList() != null
                            && browseSet.getTrackChunkDesc().getTrackInstances().getInstanceList()[0].getTrackDefinition() != null
                            && browseSet.getTrackChunkDesc().getTrackInstances().getInstanceList()[0].getTrackDefinition().getError() != null){       // error on the first track instance

                        final com.solrovia.playfi.sdk.amazon.Error err = browseSet.getTrackChunkDesc().getTrackInstances().getInstanceList()[0].getTrackDefinition().getError();
                        final Intent intent = new Intent();
                        intent.putExtra("com.solrovia.playfi.amazon.playback_error_reporting_dialog", err);
                        intent.setAction("com.solrovia.playfi.amazon.on_browse_failure");
                        getBroadcastManager().sendBroadcast(intent);
                    }
                }
                else if (errMessage == AmazonErrorCode.AMAZON_REQ_ERROR_BAD_REQ || errMessage == AmazonErrorCode.AMAZON_REQ_METHOD_NOT_ALLOWED || errMessage == AmazonErrorCode.AMAZON_REQ_ERROR_FORBIDDEN ||
                        errMessage == AmazonErrorCode.AMAZON_REQ_ERROR_UN_AUTH || errMessage == AmazonErrorCode.PLAYFI_AMAZON_INVALID_REQUEST || errMessage == AmazonErrorCode.AMAZON_REQ_ERROR_SERVER_ERR) {
                    // Request errors: if pages are already shown, an empty page with NoMoreData
                    // true ends paging and keeps the rows; otherwise the error code goes out under
                    // the browse_fragment action.
                    if (((BrowseState) viewModel).resultSet != null) {
                        final Intent browseIntent = new Intent(getResultIntentAction());
                        browseIntent.putExtra("ResultSet", new BrowseSuperSet());
                        browseIntent.putExtra("NoMoreData", true);
                        getBroadcastManager().sendBroadcast(browseIntent);
                    } else {
                        final Intent errorIntent = new Intent();
                        errorIntent.setAction("com.solrovia.playfi.amazon.browse_fragment");
                        errorIntent.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", errMessage);
                        getBroadcastManager().sendBroadcast(errorIntent);
                    }
                }
                else if (errMessage == AmazonErrorCode.OPERATION_TIMED_OUT || errMessage == AmazonErrorCode.SSL_ERROR || errMessage == AmazonErrorCode.CONNECTION_FAILED
                        || errMessage == AmazonErrorCode.COULD_NOT_RESOLVE_HOST || errMessage == AmazonErrorCode.PLAYFI_AMAZON_BROWSE_REQUEST_FAILED) {

                    // Network and connection failures go to the error dialog action with their
                    // code.
                    final Intent errorIntent = new Intent();
                    errorIntent.setAction("com.solrovia.playfi.amazon.error_dialog_fragment_intent_action");
                    errorIntent.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", errMessage);
                    getBroadcastManager().sendBroadcast(errorIntent);
                }
                else {
                    // Every other code goes to the failure action, which a subclass can change
                    // through getFailAction.
                    final Intent errorIntent = new Intent();
                    errorIntent.setAction(AbstractBrowseFragment.this.getErrorIntentAction());
                    errorIntent.putExtra("com.solrovia.playfi.amazon.extra.error_code_enum", errMessage);
                    getBroadcastManager().sendBroadcast(errorIntent);
                }
            }

        }

    }

    /**
     * Called with the title parsed from a page's next-page parameter, possibly null.
     */
    protected void onTitleReceived(String title) {
        //default implementation does nothing
    }

    /**
     * Each created view registers its own expired-track-URL receiver before the parent builds the
     * view; onDestroyView unregisters it.
     */
    @Override
    protected View createView(Context inflaterContext, final ViewGroup container, Bundle savedInstanceState) {
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.solrovia.playfi.amazon.track_url_expired");
        trackUrlExpiredReceiver = new TrackUrlExpiredReceiver(this);
        getBroadcastManager().registerReceiver(trackUrlExpiredReceiver,actionFilter);
        return super.createView(inflaterContext, container, savedInstanceState);
    }

    /** The actions that the browse task broadcasts its page and its failure under. */
    String getResultIntentAction() {
        return getSuccessAction();
    }

    /**
     * Failure action for error codes not handled by BrowseTask itself.
     */
    String getErrorIntentAction() {
        return getFailAction();
    }

    /** Shows the playlist's name and its play menu once its tracks are loaded. */
    private void refreshPlaylistView() {
        setUpActionBar();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /** Shows the current no-content message in the list's empty view. */
    private void refreshEmptyView() {
        if (getListView() != null && getListView().getEmptyView() instanceof TextView) {
            ((TextView) getListView().getEmptyView()).setText(getNoContentMessage());
        }
    }

    /**
     * The empty view is a TextView, which refreshEmptyView relies on to update the message later.
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        TextView emptyView = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyView.setText(getNoContentMessage());
        return emptyView;
    }

    /**
     * The play menu is added only on PLAYLIST screens; refreshPlaylistView invalidates the menu so
     * this runs again once tracks are loaded.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getBrowseType() == AmazonPlaybackLauncher.BrowseType.PLAYLIST) {
            inflater.inflate(R.menu.amazon_playlist_play_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_play:
                // Play all collects the playables of the merged node items in list order, skipping
                // items without one, and launches them as PLAYALL with this screen's container
                // info.
                if (((BrowseState) viewModel).resultSet != null && ((BrowseState) viewModel).resultSet.getNodeDescription() != null && ((BrowseState) viewModel).resultSet.getNodeDescription().getItems() != null && ((BrowseState) viewModel).resultSet.getNodeDescription().getItems().getItemsList() != null) {

                    final ArrayList<Object> playables = new ArrayList<>();
                    for (ItemDescription itemDesc : ((BrowseState) viewModel).resultSet.getNodeDescription().getItems().getItemsList()) {
                        if (itemDesc != null && itemDesc.getPlayable() != null) {
                            playables.add(itemDesc.getPlayable());
                        }
                    }

                    Bundle bundle= new Bundle();
                    bundle.putSerializable("com.solrovia.playfi.amazon.extra.playable", playables);
                    bundle.putSerializable("com.solrovia.playfi.amazon.extra.container_info", new ContainerInfo2(playlistName, containerId, albumImageUrl));
                    AmazonPlaybackLauncher.getInstance().launch(PlaybackCommand.PlaybackType.PLAYALL, bundle, getBroadcastManager());
                }

                // The play action is consumed even when nothing has loaded yet and no playback
                // starts.
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume() {
        AppLog.log(TAG,"onResume this ["+this+"]");
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onPause() {
        AppLog.log(TAG,"onPause this ["+this+"]");
        isResumed = false;
        super.onPause();
    }

    /**
     * Pairs with the registration in createView, so a recreated view does not leave an extra
     * receiver behind.
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        getBroadcastManager().unregisterReceiver(trackUrlExpiredReceiver);
    }

}
