/*
 * Base for the TuneIn browse and favorites list screens: it loads a CommonDataSet on a background
 * task, turns it into list rows and routes taps through local broadcasts. LoadBrowseTask asks
 * loadCommonDataSet for data, either the favorites or a browse by the subclass's browse string and
 * content type. It then broadcasts the load success action, carrying a "ResultSet" and a
 * "NoMoreData" flag, or the load fail action. mergeResult reads that ResultSet into the
 * BrowseViewModel, appending paged children to those already held, and buildListItems flattens the
 * held set into ListItems. onAttach must run before any load or tap handling, because the manager
 * and session fields it sets are used throughout.
 */
package com.solrovia.playfi.tunein.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.tunein.Action;
import com.solrovia.playfi.sdk.tunein.Behaviors;
import com.solrovia.playfi.sdk.tunein.BrowseDataSet;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sdk.tunein.CommonDataSet;
import com.solrovia.playfi.sdk.tunein.Item;
import com.solrovia.playfi.sdk.tunein.MoreDataSet;
import com.solrovia.playfi.sdk.tunein.TuneInContent.ContentType;
import com.solrovia.playfi.sdk.tunein.TuneInEvent;
import com.solrovia.playfi.sdk.tunein.TuneInException;
import com.solrovia.playfi.sdk.tunein.TuneInManager;
import com.solrovia.playfi.tunein.ui.TuneInActions;
import com.solrovia.playfi.tunein.ui.TuneInAlertDialog.AlertDialogTask;
import com.solrovia.playfi.viewmodels.tunein.BrowseViewModel;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base implementation for all browse screens for TuneIn.
 */
public abstract class AbsTuneInBrowseFragment extends AbsTuneInFragment {
    /**
     * Set in onAttach and shared with subclasses; loadCommonDataSet and isCurrentlyPlaying call
     * it, so it must be set before either runs.
     */
    protected TuneInManager tuneInManager;
    /**
     * Supplies the current zone that every playback-state check in this class is asked about.
     */
    private ApplicationSingleton session;
    /**
     * Text of the empty view. It is chosen in onCreate on a fresh start, saved and restored
     * through onSaveState and onRestoreState, and shown by onCreateEmptyView.
     */
    protected String emptyMessage;
    /**
     * Asked for playing, paused and playback-source state when deciding row highlighting and what
     * a Play tap opens.
     */
    private PlayerManager playerManager;

    /**
     * Maps a TuneIn image key to a local drawable, or -1 if there is none.
     */
    private int getMenuIcon(String iconName) {
        // Stays -1 for a null or empty key; otherwise the switch result replaces it, and that
        // result is also -1 for any key not listed. Example: "clock" gives the recents drawable,
        // while "Clock" gives -1 because the matching is case-sensitive.
        int iconResource = -1;

        // The emptiness check also keeps null out of the string switch below, which would throw a
        // NullPointerException on a null key.
        if (StringUtils.isNotEmpty(iconName)) {
            int drawable = -1;
            switch (iconName) {
                case "note":
                    drawable = R.drawable.tunein_main_menu_music;
                    break;
                case "local":
                    drawable = R.drawable.tunein_main_menu_local;
                    break;
                case "trophy":
                    drawable = R.drawable.tunein_main_menu_sports;
                    break;
                case "news":
                    drawable = R.drawable.tunein_main_menu_news;
                    break;
                case "hot":
                    drawable = R.drawable.tunein_main_menu_trending;
                    break;
                case "microphone":
                    drawable = R.drawable.tunein_main_menu_talk;
                    break;
                case "location":
                    drawable = R.drawable.tunein_main_menu_location;
                    break;
                case "podcasts":
                    drawable = R.drawable.tunein_main_menu_podcasts;
                    break;
                case "bubble":
                    drawable = R.drawable.tunein_main_menu_language;
                    break;
                case "heart":
                    drawable = R.drawable.tunein_main_menu_favorites;
                    break;
                case "clock":
                    drawable = R.drawable.tunein_main_menu_recents;
                    break;
                default:
                    break;
            }
            iconResource = drawable;
        }

        return iconResource;
    }

    /**
     * Browse URL or key that loadCommonDataSet passes to tuneInManager.browse whenever the screen
     * is not in favorites mode.
     */
    protected abstract String getBrowseString();

    /**
     * Decides the empty message, whether favorites or a browse is loaded, the row layout and icon,
     * the long-press action, and that favorites rows get no item menu.
     */
    protected abstract boolean isFavoritesMode();

    /**
     * Content type sent together with getBrowseString to tuneInManager.browse.
     */
    protected abstract ContentType getContentType();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched here rather than at construction so the singletons are in place before any load
        // task, row build or tap handler uses them.
        tuneInManager = TuneInManager.getInstance();
        playerManager = PlayerManager.getInstance();
        session = ApplicationSingleton.getInstance();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh creation picks the message; on recreation it is left to onRestoreState,
        // which reads back the value onSaveState stored.
        if (savedInstanceState == null) {
            emptyMessage = isFavoritesMode()
                    ? getString(R.string.No_Favorites_Found)
                    : getString(R.string.No_Results_Found);
        }
    }

    private int getItemMenuRes() {
        // -1 means no item popup menu; favorites rows use the icon layout instead of a context
        // menu.
        return isFavoritesMode() ? -1 : R.menu.tunein_list_item_menu;
    }

    @Override
    protected String getLoadSuccessAction() {
        // Action that LoadBrowseTask.onPostExecute broadcasts when the load succeeds.
        return "com.solrovia.playfi.tunein.browse_load_success_intent_action";
    }

    @Override
    protected String getLoadFailAction() {
        // Action broadcast on a failed load; onLoadFailed reacts to a failure intent.
        return "com.solrovia.playfi.tunein.browse_load_fail_intent_action";
    }

    @Override
    protected int getThemeRes() {
        return R.style.Theme_TuneIn;
    }

    @Override
    protected String getFragmentName() {
        return "AbsBrowseFragment";
    }

    @Override
    protected boolean isFilterEnabled() {
        return true;
    }

    @Override
    protected boolean isSectionIndexerEnabled() {
        return true;
    }

    @Override
    protected int getEmptyViewResId() {
        return -1;
    }

    @Override
    protected int getHeaderCount() {
        return 0;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return BrowseViewModel.class;
    }

    @Override
    protected Object getDataSet() {

        // The cast relies on getViewModelClass naming BrowseViewModel; the returned set is null
        // until setCommonDataSet or mergeResult has stored one.
        BrowseViewModel browseViewModel = (BrowseViewModel)viewModel;

        return browseViewModel.commonDataSet;
    }

    @Override
    protected boolean isSelectable(ListItem listItem, int position) {
        return true;
    }

    private void launchNowPlaying(boolean isStation) {
        // Opens the now-playing screen for whatever is already playing, instead of opening the
        // item and starting it again.
        Intent intent = new Intent();
        if (isStation) {
            intent.setAction("com.solrovia.playfi.tunein.launch_now_playing_station");
        } else {
            intent.setAction("com.solrovia.playfi.tunein.launch_now_playing_podcast");
        }
        getLocalBroadcaster().sendBroadcast(intent);
    }

    /**
     * True when one of the child's actions is Play.
     */
    private static boolean canPlay(Action[] actions) {
        // Null entries are skipped and an empty array gives false; the caller checks for a null
        // array before calling.
        for (Action action : actions) {
            if (action != null && "Play".equals(action.getActionName())) {
                return true;
            }
        }
        return false;
    }

    private void openChild(Child child) {
        // The type is passed through unchanged to TuneInActions.openItem when the child is not the
        // one already playing.
        String type = child.getType();
        boolean isPlayingStation = false;
        boolean isPlayingPodcast = false;

        // A paused zone counts as active too, so tapping the paused item opens now playing rather
        // than opening it afresh.
        if (playerManager.isPlaying(session.getCurrentZone()) || playerManager.isPaused(session.getCurrentZone())) {
            // Stations are matched on the now-playing station's primary guide id and podcasts on
            // the now-playing podcast's secondary guide id. Example: station "s1" is playing;
            // tapping child "s1" opens the station now-playing screen, while tapping "s2" falls
            // through to openItem.
            if ((playerManager.getPlaybackSource(session.getCurrentZone()) == PlaybackSource.TUNEIN_STATION) &&
                    (TuneInManager.getInstance().getNowPlayingStation() != null) &&
                    (TuneInManager.getInstance().getNowPlayingStation().getPrimary().getGuideId().equals(child.getGuideId()))) {
                isPlayingStation = true;
            } else if ((playerManager.getPlaybackSource(session.getCurrentZone()) == PlaybackSource.TUNEIN_PODCAST) &&
                    (TuneInManager.getInstance().getNowPlayingPodcast() != null) &&
                    (TuneInManager.getInstance().getNowPlayingPodcast().getSecondary().getGuideId().equals(child.getGuideId()))) {
                isPlayingPodcast = true;
            }
        }
        if (isPlayingStation) {
            launchNowPlaying(true);
        } else if (isPlayingPodcast) {
            launchNowPlaying(false);
        } else {
            TuneInActions.getInstance().openItem(child, type, getLocalBroadcaster());
        }
    }

    @Override
    protected boolean isCurrentlyPlaying(ListItem listItem, int position) {

        Child child = (Child)listItem.getData();
        boolean isPlaying = false;

        // Only a TuneIn station or podcast that is playing or paused in the current zone can mark
        // a row; any other source leaves every row unmarked.
        if ((playerManager.isPlaying(session.getCurrentZone()) || playerManager.isPaused(session.getCurrentZone())) &&
                (playerManager.getPlaybackSource(session.getCurrentZone()) == PlaybackSource.TUNEIN_PODCAST ||
                        (playerManager.getPlaybackSource(session.getCurrentZone()) == PlaybackSource.TUNEIN_STATION))) {
            Child tuneInChild = tuneInManager.getCurrentChild();
            // Besides the matching guide id, the row's default behavior must be Play, so a browse
            // row sharing the guide id is not highlighted.
            if (tuneInChild != null && child.getGuideId().equals(tuneInChild.getGuideId()) && child.getBehaviors() != null &&
                    child.getBehaviors().getDefaultBehaviourActionString().equals("Play")) {
                isPlaying = true;
            }
        }
        return isPlaying;
    }

    @Override
    protected boolean onItemLongClicked(ListItem listItem, int position) {
        // Long press shows the unfavorite dialog in favorites mode and details for Topic and
        // AudioClip rows; every other case goes to the base handling.
        Child child = (Child)listItem.getData();
        if (child != null) {
            if (isFavoritesMode()) {
                showUnfavoriteDialog(String.valueOf(listItem.getTitle()), child);
                return true;
            } else if (child.getType().equals("Topic") ||
                    child.getType().equals("AudioClip")) {
                showItemDetails(child);
                return true;
            }
        }
        return super.onItemLongClicked(listItem, position);
    }

    @Override
    protected List<ListItem> buildListItems(Object data) {
        // The data takes one of two shapes: browse items, each an optional header row followed by
        // its children, or a flat list of "more" children. Rows keep the order they appear in the
        // arrays.
        ArrayList<ListItem> datasource = new ArrayList<>();

        Item[] items = null;
        Child[] childs = null;
        if (data instanceof CommonDataSet) {
            CommonDataSet dataSet = (CommonDataSet)data;
            BrowseDataSet browseDataSet = dataSet.getBrowseDataSet();
            MoreDataSet moreDataSet = dataSet.getMoreDataSet();

            if (browseDataSet != null && browseDataSet.getItems() != null) {
                items = browseDataSet.getItems();
            }
            if (moreDataSet != null && moreDataSet.getChilds() != null) {
                childs = moreDataSet.getChilds();
            }

            // A non-null items array takes precedence, even an empty one, so the more data set's
            // children are shown only when there are no items at all.
            if (items != null) {
                if (items.length > 0) {
                    for (Item item : items) {
                        String key = item.getTitle();
                        // An item with an empty title gets no header row, but its children are
                        // still added below.
                        if (StringUtils.isNotEmpty(key)) {
                            ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_INFO);
                            // A Prompt with no children is styled as a prompt and has no data
                            // attached, so onItemClicked, which needs data, ignores a tap on it.
                            if (StringUtils.isNotEmpty(item.getType()) && item.getType().equals("Prompt") && item.getChildCount() < 1) {
                                listItem.setStyle(R.style.Theme_TuneIn_PromptStyle);
                            } else if (item.getPivots() != null && item.getPivots().getMore() != null && StringUtils.isNotEmpty(item.getPivots().getMore().getUrl())) {
                                listItem.setInfoText(item.getPivots().getMore().getDisplayName());
                                listItem.setData(item);
                            } else {
                                // Any other header gets blank info text and no data, so it is not
                                // clickable.
                                listItem.setInfoText("");
                            }
                            listItem.setTitle((CharSequence) key);
                            datasource.add(listItem);
                        }
                        if (item.getChilds() != null && item.getChildCount() > 0) {
                            Child[] itemChildArray = item.getChilds();
                            for (Child child : itemChildArray) {
                                addChildToList(child, datasource);
                            }
                        }
                    }
                }
            } else if (childs != null && childs.length > 0) {
                for (Child child : childs) {
                    addChildToList(child, datasource);
                }
            }
        } else {
            // Null data also lands here, since instanceof is false for null; this happens when
            // getDataSet returns a view model that has no data set yet.
            throw new IllegalStateException("getListDataSet invoked with a type other than CommonDataSet");
        }

        return datasource;
    }


    /**
     * Station, Program, Topic and AudioClip children get the art, subtitle and play-icon layout.
     * Other types get a text-only row, or an art row when they have an image key or URL.
     */
    protected void addChildToList(Child child, ArrayList<ListItem> datasource) {
        String key = child.getTitle();
        String subtitle = child.getSubtitle();
        String imageUrl = child.getImage();
        ListItem listItem;

        if (StringUtils.isNotEmpty(child.getType()) && (child.getType().equals("Station") || child.getType().equals("Program")
                || child.getType().equals("Topic") || child.getType().equals("AudioClip"))) {
            // In favorites mode every playable-type row shows the filled favorite icon; otherwise
            // Topic and AudioClip rows show an info icon, and Station and Program rows get the
            // item popup menu.
            if (isFavoritesMode()) {
                listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_ICON);
                listItem.setIcon(R.drawable.list_item_context_favorite_on);
            } else if (child.getType().equals("Topic") ||
                    child.getType().equals("AudioClip")) {
                listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_ICON);
                listItem.setIcon(R.drawable.list_item_context_info);
            } else {
                listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                listItem.setContextMenu(getItemMenuRes());
            }
            // A child whose default action is Play but which is not playable is disabled and its
            // menu removed; onItemClicked ignores disabled rows.
            if(child.getBehaviors() != null && child.getBehaviors().getDefaultBehaviourActionString().equals("Play")
                    && !child.isPlayable()){
                listItem.setDisabled(true);
                listItem.setPlayIconEnabled(true);
                listItem.setContextMenu(-1);
            }
            listItem.setImageUrl(imageUrl);
            listItem.setDetails(subtitle);

        } else if(StringUtils.isEmpty(child.getImageKey()) && StringUtils.isEmpty(imageUrl)){
            listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        } else {
            listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT);
            // A local image key takes precedence over the image URL; the key is mapped through
            // getMenuIcon.
            if (StringUtils.isNotEmpty(child.getImageKey())) {
                listItem.setArt(ContextCompat.getDrawable(getHostContext(), getMenuIcon(child.getImageKey())));
            } else {
                listItem.setImageUrl(child.getImage());
            }
        }

        listItem.setTitle((CharSequence) key);
        // Every child row carries its Child, which the click, long-press, menu and highlight
        // handlers cast back.
        listItem.setData(child);
        datasource.add(listItem);
    }

    @Override
    protected void onPrepareItemMenu(PopupMenu menu, ListItem listItem, int position) {
        super.onPrepareItemMenu(menu, listItem, position);
        MenuItem favItem = menu.getMenu().findItem(R.id.favorite);

        if (favItem != null && listItem.getData() != null && listItem.getData() instanceof Child) {
            Child child = (Child) listItem.getData();
            // Topic and AudioClip rows have their Favorite entry hidden; every other row keeps it.
            if (child.getType().equals("Topic") ||
                    child.getType().equals("AudioClip")) {
                favItem.setVisible(false);
            }
        }
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createLoadTask(int what, int arg2) {
        // Each load gets a new task; the what and arg2 arguments are not used.
        return new LoadBrowseTask();
    }

    /**
     * Called from LoadBrowseTask.onPostExecute with the paging's next URL whenever a loaded page
     * reports one.
     */
    protected abstract void loadNextPage(String nextPageUrl);

    @Override
    protected void onSaveState(Bundle state, String objectIdentifier) {
        // Paired with onRestoreState under the same key, so the empty message survives recreation
        // without being chosen again in onCreate.
        state.putString("com.solrovia.playfi.tunein.empty_string_message", emptyMessage);
    }

    @Override
    protected void onRestoreState(Bundle state, String objectIdentifier) {
        emptyMessage = state.getString("com.solrovia.playfi.tunein.empty_string_message");
    }

    @Override
    protected void onLoadFailed(Intent intent) {
        // A non-null TuneInEvent under the error_code_enum extra is shown by its enum name, except
        // for a timeout, which is silent. Otherwise the generic load-failure text is shown.
        if (intent != null && intent.hasExtra("com.solrovia.playfi.tunein.extras.error_code_enum")
                && intent.getSerializableExtra("com.solrovia.playfi.tunein.extras.error_code_enum") != null) {
            TuneInEvent errorCode = (TuneInEvent) intent.getSerializableExtra(
                    "com.solrovia.playfi.tunein.extras.error_code_enum");
            if (errorCode != TuneInEvent.OPERATION_TIMED_OUT) {
                Toast.makeText(getHostContext(), errorCode.name(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getHostContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
        }
        // getController is this fragment (see AbsTuneInFragment); its current task, if there is
        // one, is reset after the failure.
        if (getController() != null && getController().getTask() != null) {
            getController().getTask().reset();
        }
    }

    /**
     * This method creates a confirmation dialog to remove a favorite item
     *
     * @param title The favorite item title (the dialog uses the child's own title)
     * @param child The {@link Child} object to create the confirmation dialog for
     */
    protected void showUnfavoriteDialog(String title, Child child) {
        Intent intent = new Intent();
        // The dialog title is filled from the child's own title; the Remove label is upper-cased
        // for the positive button.
        intent.putExtra("alert_dialog_title",
                String.format(getString(R.string.Unfavorite), child.getTitle()));
        intent.putExtra("alert_dialog_positive_button_text", getHostActivity().getString(
                R.string.Remove).toUpperCase());
        intent.putExtra("alert_dialog_negative_button_text",
                getHostActivity().getString(R.string.Cancel));
        intent.putExtra("alert_dialog_taskenum", AlertDialogTask.REMOVE_FAVORITE);
        // The child travels as the dialog object, so the REMOVE_FAVORITE task receives the entry
        // that was long-pressed.
        intent.putExtra("alert_dialog_object", child);

        intent.setAction("com.solrovia.playfi.tunein.launch_alert_dialog");
        getLocalBroadcaster().sendBroadcast(intent);
    }

    /**
     * A background task that can call TuneInManager browse APIs
     */
    private class LoadBrowseTask extends BackgroundTask<Void, Void, TuneInEvent> {
        /**
         * Written on the worker thread in doInBackground and read back in onPostExecute; it stays
         * null when loading threw.
         */
        private CommonDataSet commonDataSet;

        public LoadBrowseTask() {
            super();
        }

        @Override
        protected TuneInEvent doInBackground(Void... params) {
            // Starts as success, and only a TuneInException replaces it with that exception's
            // enum; other exceptions are not caught here.
            TuneInEvent errorCode = TuneInEvent.PLAYFI_TUNEIN_SUCCESS;

            try {
                commonDataSet = loadCommonDataSet();
            } catch (TuneInException e) {
                e.printStackTrace();
                errorCode = e.getTuneInErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(TuneInEvent result) {
            super.onPostExecute(result);
            // On success the broadcast carries the data set and a NoMoreData flag, which is false
            // only when the more data set has paging with a non-empty next URL. Example: next ""
            // or paging absent gives NoMoreData true.
            if (result == TuneInEvent.PLAYFI_TUNEIN_SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getLoadSuccessAction());
                intent.putExtra("ResultSet", commonDataSet);

                if (commonDataSet != null && commonDataSet.getMoreDataSet() != null) {
                    if (commonDataSet.getMoreDataSet().getPaging() != null) {
                        if (!TextUtils.isEmpty(commonDataSet.getMoreDataSet().getPaging().getNext())) {
                            // The next-page request is made before this page's success broadcast
                            // is sent.
                            loadNextPage(commonDataSet.getMoreDataSet().getPaging().getNext());
                            intent.putExtra("NoMoreData", false);
                        } else {
                            intent.putExtra("NoMoreData", true);
                        }
                    } else {
                        intent.putExtra("NoMoreData", true);
                    }
                } else {
                    intent.putExtra("NoMoreData", true);
                }
                getLocalBroadcaster().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getLoadFailAction());
                // On failure only the TuneInEvent is sent, under the error_code extra.
                intent.putExtra("com.solrovia.playfi.tunein.extras.error_code", result);
                getLocalBroadcaster().sendBroadcast(intent);
            }
        }
    }

    protected CommonDataSet loadCommonDataSet() throws TuneInException {
        // In favorites mode the favorites fill the browse slot of a new set, so buildListItems
        // takes its items path; otherwise the browse call's set replaces this one entirely.
        CommonDataSet commonDataSet = new CommonDataSet();
        if (isFavoritesMode()) {
            commonDataSet.setBrowseDataSet(tuneInManager.getFavorites());
        } else {
            commonDataSet = tuneInManager.browse(getBrowseString(), getContentType());
        }
        return commonDataSet;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int menuResId = getMenuResId();
        // A negative resource id means no options menu is inflated.
        if (menuResId >= 0) {
            inflater.inflate(menuResId, menu);
        }
    }

    public void setCommonDataSet(CommonDataSet commonDataSet) {

        BrowseViewModel browseViewModel = (BrowseViewModel)viewModel;

        // Replaces the held data set outright; buildListItems reads it back through getDataSet.
        browseViewModel.commonDataSet = commonDataSet;
    }

    @Override
    protected int mergeResult(Intent intent) {
        // Reads the same ResultSet extra that LoadBrowseTask puts on its success broadcast.
        CommonDataSet commonDataSet = (CommonDataSet)intent.getSerializableExtra("ResultSet");
        CommonDataSet viewModelCommonDataSet = ((BrowseViewModel)viewModel).commonDataSet;
        // With nothing held yet, or no more data set to extend, the loaded page simply becomes the
        // held data.
        if (viewModelCommonDataSet == null || viewModelCommonDataSet.getMoreDataSet() == null) {
            setCommonDataSet(commonDataSet);
            return 0;
        }

        // Append the newly loaded page to the children already shown
        MoreDataSet moreDataSet = new MoreDataSet();
        // Existing children come first, then the new page's. Example: 20 shown plus 20 loaded
        // gives 40 children, a child count of 40, and the second page's paging; addAll treats a
        // null array as empty.
        Child[] allChilds = (Child[])ArrayUtils.addAll(viewModelCommonDataSet.getMoreDataSet().getChilds(), commonDataSet.getMoreDataSet().getChilds());
        moreDataSet.setChilds(allChilds);
        // The held browse data set is kept; only the more data set is replaced, and 0 is returned
        // on both paths.
        moreDataSet.setChildCount(allChilds.length);
        moreDataSet.setPaging(commonDataSet.getMoreDataSet().getPaging());
        ((BrowseViewModel)viewModel).commonDataSet.setMoreDataSet(moreDataSet);

        return 0;
    }

    protected void showItemDetails(Child child) {
        // A null child is ignored; otherwise the title, subtitle, description and image are sent
        // to the details dialog with an OK button.
        if (child != null) {
            Intent intent = new Intent("com.solrovia.playfi.tunein.launch_item_details");
            intent.putExtra("alert_dialog_title", child.getTitle());
            intent.putExtra("alert_dialog_subtitle", child.getSubtitle());
            intent.putExtra("alert_dialog_message", child.getDescription());
            intent.putExtra("alert_dialog_image_url", child.getImage());
            intent.putExtra("alert_dialog_positive_button_text", getString(R.string.OK));
            intent.putExtra("alert_dialog_taskenum", AlertDialogTask.ITEM_DETAILS);
            getLocalBroadcaster().sendBroadcast(intent);
        }
    }

    @Override
    protected View onCreateEmptyView(LayoutInflater inflater) {

        // The layout's root is cast straight to a TextView, so it must be one; it shows
        // emptyMessage.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView emptyTextView = (TextView)emptyView;
        emptyTextView.setText(emptyMessage);
        return emptyView;
    }

    @Override
    protected boolean onItemMenuSelected(PopupMenu menu, MenuItem item, ListItem listItem, int position) {
        switch (item.getItemId()) {
            case R.id.details:
                // Builds the same details intent as showItemDetails.
                if (listItem.getData() != null && listItem.getData() instanceof Child) {
                    Child child = (Child) listItem.getData();
                    if (child != null) {
                        Intent intent = new Intent("com.solrovia.playfi.tunein.launch_item_details");
                        intent.putExtra("alert_dialog_title", child.getTitle());
                        intent.putExtra("alert_dialog_subtitle", child.getSubtitle());
                        intent.putExtra("alert_dialog_message", child.getDescription());
                        intent.putExtra("alert_dialog_image_url", child.getImage());
                        intent.putExtra("alert_dialog_positive_button_text", getString(R.string.OK));
                        intent.putExtra("alert_dialog_taskenum", AlertDialogTask.ITEM_DETAILS);
                        getLocalBroadcaster().sendBroadcast(intent);
                    }
                }
                // Both handled ids report the selection as consumed, even when the row holds no
                // Child; any other id returns false.
                return true;
            case R.id.favorite:
                if (listItem.getData() != null && listItem.getData() instanceof Child) {
                    Child child = (Child) listItem.getData();
                    // Toggles the favorite state through TuneInActions, bound to the host context.
                    TuneInActions.getInstance().forContext(getHostContext()).toggleFavorite(null, child, false, getHostContext());
                }
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Handles clicks on the TuneIn browse list items.
     *
     * @param adapterView adapter view click event originated from.
     * @param view        the view clicked
     * @param position    the position of the view clicked
     * @param id          adapter id of the view clicked
     * @param listItem    actual item clicked
     */
    @Override
    protected void onItemClicked(AdapterView<?> adapterView, View view, int position, long id, ListItem listItem) {
        // Disabled rows and rows without data, such as headers and prompts, do nothing.
        if (listItem != null && listItem.getData() != null) {
            if (!listItem.isDisabled()) {
                if (listItem.getData() instanceof Child) {
                    Child child = (Child) listItem.getData();
                    Behaviors behaviors = child.getBehaviors();
                    if (behaviors != null) {

                        // A child with no behaviors or no default behavior does nothing when
                        // tapped.
                        String defaultaction = behaviors.getDefaultBehavior() != null ? behaviors.getDefaultBehavior().getActionName() : null;

                        if (defaultaction != null) {
                            Intent intent;
                            switch (defaultaction) {
                                // Browse, Profile and BrowseLocalRecents each broadcast the child
                                // with a matching content type to open the next screen.
                                case "Browse":
                                    intent = new Intent("com.solrovia.playfi.tunein.launch_common_fragment");
                                    intent.putExtra("com.solrovia.playfi.tunein.extras.child", child);
                                    intent.putExtra("com.solrovia.playfi.tunein.extras.content_type", ContentType.BROWSE);
                                    getLocalBroadcaster().sendBroadcast(intent);
                                    break;
                                case "Profile":
                                    intent = new Intent("com.solrovia.playfi.tunein.launch_common_fragment");
                                    intent.putExtra("com.solrovia.playfi.tunein.extras.child", child);
                                    intent.putExtra("com.solrovia.playfi.tunein.extras.content_type", ContentType.PROFILE);
                                    getLocalBroadcaster().sendBroadcast(intent);
                                    break;
                                case "BrowseLocalRecents":
                                    intent = new Intent("com.solrovia.playfi.tunein.launch_recents_fragment_intent_action");
                                    intent.putExtra("com.solrovia.playfi.tunein.extras.child", child);
                                    intent.putExtra("com.solrovia.playfi.tunein.extras.content_type", ContentType.BROWSE_RECENTS);
                                    getLocalBroadcaster().sendBroadcast(intent);
                                    break;
                                case "Search":
                                    // A search child uses its own title as the search query.
                                    intent = new Intent("com.solrovia.playfi.tunein.launch_search");
                                    intent.putExtra("com.solrovia.playfi.tunein.extras.search_query", child.getTitle());
                                    getLocalBroadcaster().sendBroadcast(intent);
                                    break;
                                case "Play":
                                    // Play needs a Play entry among the child's actions; a child
                                    // without one only gets the unavailable-station message.
                                    if (child.getActions() != null && canPlay(child.getActions())) {
                                        openChild(child);
                                    } else {
                                        Toast.makeText(getHostContext(), getString(R.string.Station_Is_Unavailable), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                default:
                                    break;
                            }

                        }
                    }
                    // Returns for every Child row, so the Item branch below handles only header
                    // rows that carry an Item.
                    return;
                } else if (listItem.getData() instanceof Item) {
                    // An Item row acts only when its title is the TuneIn More label or its info
                    // text equals the More string.
                    if (listItem.getTitle().equals(getString(R.string.TuneIn_More)) ||
                            (StringUtils.isNotEmpty(listItem.getInfoText()) && listItem.getInfoText().equals(getString(R.string.More)))) {
                        Intent intent = new Intent("com.solrovia.playfi.tunein.launch_common_fragment");
                        Item item = (Item) listItem.getData();
                        // A More pivot URL is sent as the browse string; without one, the whole
                        // Item is passed as the list to show.
                        if (item.getPivots() != null && item.getPivots().getMore() != null && StringUtils.isNotEmpty(item.getPivots().getMore().getUrl())) {
                            intent.putExtra("com.solrovia.playfi.tunein.extras.browse_string", item.getPivots().getMore().getUrl());
                        } else {
                            intent.putExtra("com.solrovia.playfi.tunein.extras.more_item_list", item);
                        }

                        intent.putExtra("com.solrovia.playfi.tunein.extras.content_type", ContentType.MORE);
                        intent.putExtra("com.solrovia.playfi.tunein.extras.action_bar_title", item.getTitle());
                        getLocalBroadcaster().sendBroadcast(intent);
                    }
                }
            }
        }
    }
}
