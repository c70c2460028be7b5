/*
 * Base fragment for KKBox lists that show a station section followed by a genre section.
 * AsyncLoaderTask calls the subclass's loadStations through a TrackListController, then broadcasts
 * the StationResultSet under the success action or an error under the failure action.
 * handleLoadResult stores the result in the KKBoxTrackState view model, and getItems2 turns it
 * into rows. Clicking a station plays it, or opens now playing if it is already the current radio
 * station. Clicking a genre broadcasts a request to open that genre's stations, and a long click
 * adds a favorite directly or asks to remove one. A local receiver for remove-favorite broadcasts
 * is registered in onCreateView and unregistered in onPause.
 */
package com.solrovia.playfi.kkbox.ui.widgets;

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
import android.widget.Toast;

import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.viewmodel.KKBoxTrackState;
import com.solrovia.playfi.kkbox.ui.KKBoxDialogs;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.KKBoxPlayRequest;
import com.solrovia.playfi.sdk.kkbox.RefreshListener;
import com.solrovia.playfi.sdk.kkbox.StationResultSet;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.ServiceBoundListFragment;
import com.solrovia.playfi.widget.WidgetCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbsMultiSectionFragment extends ServiceBoundListFragment implements StationLoader ,
        RefreshListener ,AsyncTaskExecutorService.IncrementalLoadListener{

    /**
     * Assigned in onAttach and used by the row builders, the favorite actions and the play checks,
     * so it must be set before any of them run.
     */
    protected KKBoxManager kkboxService;
    private PlayerManager player;
    private ApplicationSingleton appSession;
    private BroadcastReceiver removeFavoriteReceiver;
    /**
     * The only shown change clears this flag when an incremental load is cancelled.
     */
    protected boolean incrementalLoadActive;


    public enum SectionType {

        TYPE_RADIO,
    }




    /**
     * Loaded data is kept in the KKBoxTrackState view model rather than in the fragment. The
     * result is null before the first load and after a favorite is added.
     */
    protected StationResultSet getResultSet() {
        KKBoxTrackState ts = (KKBoxTrackState)viewModel;
        return ts.resultSet;
    }

    @Override
    protected boolean onItemLongClick(ListItem item, int position) {
        Station station = (Station) item.getData();

        if (station != null) {
            // A favorite is not removed here. The broadcast asks for a confirmation dialog that
            // carries the station id and the REMOVE_FAVORITE task, and returning true marks the
            // long click as handled.
            if (station.isFavorite()) {

                Intent i = new Intent();
                i.putExtra("com.solrovia.playfi.kkbox.alert_dialog_Id", station.getId());
                i.putExtra("com.solrovia.playfi.kkbox.alert_dialog_title", station.getName());
                i.putExtra("com.solrovia.playfi.kkbox.alert_dialog_message", String.format(getString(R.string.KKBOX_Remove_Favorite_Message), station.getName()));
                i.putExtra("com.solrovia.playfi.kkbox.alert_dialog_positive_button_text", requireContext().getString(R.string.Yes).toUpperCase());
                i.putExtra("com.solrovia.playfi.kkbox.alert_dialog_negative_button_text", requireContext().getString(R.string.No).toUpperCase());
                i.putExtra("com.solrovia.playfi.kkbox.alert_dialog_taskenum", KKBoxDialogs.AlertDialogTask.REMOVE_FAVORITE);
                i.setAction("com.solrovia.playfi.kkbox.launch_alert_dialog");
                getBroadcastManager().sendBroadcast(i);
                return true;
            } else {
                // A non-favorite is added at once. On success the stored result set is cleared and
                // the list reset, so the rows are rebuilt and every star icon is read again from
                // isFavoriteStation.
                if (kkboxService.addFavoriteStation(station.getId(), station.getName(), station.getCategory())) {
                    Toast.makeText(getContext(), String.format(getString(R.string.KKBox_Saved_Favorite), station.getName()), Toast.LENGTH_SHORT).show();
                    setDataSet( (StationResultSet) null);
                    resetList();
                } else {
                    Toast.makeText(getContext(), getString(R.string.Adding_Favorite_Failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // A null station, and a non-favorite station after the add attempt, both fall through to
        // the base handler.
        return super.onItemLongClick(item, position);
    }


    /**
     * Station rows come before genre rows, and a null result yields an empty list. For example, 2
     * stations and 3 genres give 7 items: a header, 2 stations, a header and 3 genres.
     */
    @Override
    protected List<ListItem> getItems2(Object result) {
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        if (result != null) {
            StationResultSet resultSet = (StationResultSet) result;
            StationDataSet stationDataSet = resultSet.getStationDataSet();
            ArrayList<String> genres = resultSet.getGenres();
            items.addAll(buildStationItems(stationDataSet));
            items.addAll(buildGenreItems(genres));
        }

        return items;
    }

    void setDataSet(StationResultSet resultSet) {
        KKBoxTrackState ts  = (KKBoxTrackState) viewModel;
        ts.resultSet = resultSet;
    }

    /**
     * The header goes in only before the first station, so a null or empty station list adds no
     * header at all.
     */
    private ArrayList<ListItem> buildStationItems(StationDataSet stationDataSet) {
        ArrayList<ListItem> items = new ArrayList<ListItem>();

        if (stationDataSet != null) {
            if (stationDataSet.getStations() != null) {
                boolean added = false;
                for (Station station : stationDataSet.getStations()) {
                    if (!added) {
                        ListItem headerItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER, KKBoxPlayRequest.ListItemType.TYPE_HEADER.ordinal());
                        headerItem.setEnabled(false);
                        headerItem.setText((CharSequence) getString(R.string.Mood_Stations).toUpperCase(Locale.getDefault()));


                        items.add(headerItem);
                        added = true;
                    }


                    String StationImageURl = station.getName();
                    String StationId = station.getId();
                    String StationURl = ImageUtility.getImageUrl(station.getImages(), ImageSize.SMALL);

                    AppLog.debug(TAG, "MOOD Station id = " + StationId + " \t StationImageURl = " + StationImageURl + " \t StationImageURl = " + StationURl);


                    ListItem item = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON_ICON, KKBoxPlayRequest.ListItemType.TYPE_MOOD_STATION.ordinal()  );
                    boolean isFavorite = false;
                    // Favorite state is looked up in KKBoxManager and copied onto the Station.
                    // onItemLongClick later reads it to choose between remove and add.
                    if (kkboxService.isFavoriteStation(StationId)) {
                        item.setIconResId(R.drawable.kk_list_icon_favorite_on);
                        isFavorite = true;
                    } else {
                        item.setIconResId(R.drawable.kk_list_icon_favorite_off);
                    }
                    item.setImageUrl(StationURl);
                    item.setThemeResId(R.style.Theme_KKBox);

                    item.setText((CharSequence) StationImageURl);
                    station.setFavorite(isFavorite);
                    item.setData(station);
                    items.add(item);
                }


            }
        }

        return items;
    }

    /**
     * Each genre name becomes a text row whose data is a GenreCategory, so onItemClick can tell
     * genre rows from station rows. The header is added before the section type check.
     */
    private ArrayList<ListItem> buildGenreItems(ArrayList<String> genres) {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        boolean added = false;

        SectionType type = getSectionType();

        if (genres != null) {
            for (String genreName : genres) {
                if (!added) {

                    ListItem headerItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER, KKBoxPlayRequest.ListItemType.TYPE_HEADER.ordinal());
                    headerItem.setText((CharSequence) getString(R.string.Genre_Stations).toUpperCase(Locale.getDefault()));



                    items.add(headerItem);
                    added = true;
                }
                if (type == SectionType.TYPE_RADIO) {

                    ListItem gi = new ListItem(ListItemLayout.LIST_ITEM_TEXT, KKBoxPlayRequest.ListItemType.TYPE_GENRE_STATION.ordinal() );
                    gi.setText((CharSequence) genreName);
                    gi.setThemeResId(R.style.Theme_KKBox);

                    gi.setData(new GenreCategory(genreName));
                    items.add(gi);
                }
            }
        }
        return items;
    }

    /**
     * The count is the ordinal of TYPE_INVALID. The view types used above are ordinals of the same
     * enum and must stay below it.
     */
    @Override
    protected int getViewTypeCount2() {

        return  KKBoxPlayRequest.ListItemType.TYPE_INVALID.ordinal();
    }

    /**
     * Station rows start playback. Genre rows broadcast a request, with the category name, to open
     * that genre's station list. Any other data is ignored.
     */
    @Override
    protected void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id, ListItem item) {
        Intent i = null;
        Object data = item.getData();

        if (data instanceof Station) {
            startTrack(item);
        } else if (data instanceof GenreCategory) {
            GenreCategory genre = (GenreCategory) data;
            i = new Intent();
            // GenreStationsFragment reads its category name from this same key.
            i.putExtra("com.solrovia.playfi.kkbox.extra.category.name", genre.getName());
            i.setAction("com.solrovia.playfi.kkbox.gener_station_fragment");
        }

        if (i != null) {
            getBroadcastManager().sendBroadcast(i);
        }
    }

    @Override
    protected boolean isSelectable(ListItem item, int position) {
       return true;
    }

    /**
     * The singletons are fetched here, before the row builders and click handlers need them.
     */
    @Override
    public void onAttach(Context activity) {
        AppLog.debug(TAG, "onAttach this [" + this + "]");
        super.onAttach(activity);
        player = PlayerManager.getInstance();
        appSession = ApplicationSingleton.getInstance();
        kkboxService = KKBoxManager.getInstance();

    }

    /**
     * Re-selecting the current station does not restart it. The station counts as already selected
     * when the current zone is playing or paused with KKBOX_RADIO as source and the station ids
     * match.
     */
    protected void startTrack(ListItem listItem) {

        if(listItem.getData() != null) {
            boolean selectingAlreadyPlayingStation = false;
            Station station = (Station) listItem.getData();
            if ((player.isPlaying(appSession.getCurrentZone()) || player.isPaused(appSession.getCurrentZone()))
                    && player.getPlaybackSource(appSession.getCurrentZone()) == PlaybackSource.KKBOX_RADIO) {



                if (kkboxService.getCurrentStation() != null && station.getId().equals(kkboxService.getCurrentStation().getId())) {

                    selectingAlreadyPlayingStation = true;
                }

            }

            AppLog.debug(TAG, "startTrack - selectingAlreadyPlayingStation: " + selectingAlreadyPlayingStation);
            if (!selectingAlreadyPlayingStation) {
                playStation(station);
            } else {
            launchNowPlayingStation();
            }
        }
    }

    private void playStation(Station station) {
        // Sends a RADIO play request for just this station, with zero positions and no extra
        // lists.
        KKBoxSingleton.getInstance().play( getBroadcastManager(),null, station, 0, 0, null, null, KKBoxPlayRequest.PlayRequestType.RADIO,false);

    }

    private void launchNowPlayingStation() {

        Intent i = new Intent("com.solrovia.playfi.kkbox.launch_now_playing_station_fragment");
        // Opens now playing marked as not cancellable.
        i.putExtra("com.solrovia.playfi.kkbox.extra.cancellable", false);
        getBroadcastManager().sendBroadcast(i);
    }


    /**
     * AsyncLoaderTask casts the object it gets in onItemSelected to KKBoxManager, which matches
     * what this returns.
     */
    @Override
    protected Object getTaskParam() {
        return  KKBoxManager.getInstance();
    }



    @Override
    protected Class<? extends WidgetCallback> getTaskClass() {
        return AsyncLoaderTask.class;
    }


    @Override
    protected Object getLoaderData() {
        return getResultSet();
    }


    /**
     * The controller carries this fragment as its StationLoader, so the task's doInBackground
     * calls the subclass's loadStations. AsyncLoaderTask casts onDataChanged's object to this
     * type.
     */
    @Override
    protected Object getTaskArgument() {
        TrackListController controller =  new TrackListController();
        controller.setLoader(this);
        return controller;

    }

    @Override
    protected void sendLoadFailed(Intent i) {
        i.setAction("com.solrovia.playfi.kkbox.load_failed");
        getBroadcastManager().sendBroadcast(i);
    }

    /**
     * Reads the "ResultSet" extra that AsyncLoaderTask puts on its success broadcast, stores it,
     * and returns its count, or 0 when it is null.
     */
    @Override
    protected int handleLoadResult(Intent loadResult) {
        setDataSet( (StationResultSet) loadResult.getSerializableExtra("ResultSet"));
        return getResultSet() != null ? getResultSet().getCount() : 0;
    }

    @Override
    protected void saveLoaderState(Bundle outState, String label) {
    }

    @Override
    protected void restoreLoaderState(Bundle state, String label) {
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {

        // The layout's root must be a TextView, because it is cast directly.
        View v = inflater.inflate( R.layout.generic_emptyview_text, null, false);
         ((TextView)v).setText(R.string.Tidal_No_Tracks_Found);
         return v;
    }




    /**
     * Only logs and returns true; the flag is left unchanged here.
     */
    @Override
    public boolean onIncrementalLoadFailure(String label, Intent loadResult) {

        AppLog.warn(getFragmentName(), "onIncrementalLoadFailure");
        return true;
    }



    @Override
    public void onIncrementalLoadCanceled(String param) {
        AppLog.warn(getFragmentName(), "onIncrementalLoadCanceled");
        incrementalLoadActive = false;
    }

    @Override
    protected String getTaskLabel() {
        return null;
    }

    @Override
    protected int getPageSize() {
        return 300;
    }

    @Override
    protected AsyncTaskExecutorService.IncrementalLoadListener getTaskListener() {
        return this;
    }

    /**
     * Returns 0 and leaves the result unused.
     */
    @Override
    public int onIncrementalLoadResult(String param,  Object result, Intent loadResult,
                                       boolean isComplete) {
        return 0;
    }

    @Override
    protected boolean isItemPlaying(ListItem item, int position) {


        boolean isPlaying = false;

        if (item.getData() instanceof Station) {

            Station station = (Station) item.getData();

            // Per this grouping, a station counts as playing when its id matches the current
            // station and the zone either is playing from any source or is paused with KKBOX_RADIO
            // as source.
            if ((player.isPlaying(appSession.getCurrentZone()) || (player.isPaused(appSession.getCurrentZone())
                    && player.getPlaybackSource(appSession.getCurrentZone()) == PlaybackSource.KKBOX_RADIO))) {



                if (kkboxService.getCurrentStation() != null && station.getId().equals(kkboxService.getCurrentStation().getId())) {

                    isPlaying = true;
                }

            }

        }
        return isPlaying;
    }


    /**
     * Wraps a genre name so it can be told apart from a Station by type.
     */
    public static class GenreCategory{
        final String name;

        public GenreCategory(String n){
            name = n;
        }
        public  String getName(){
            return name;
        }
    }






    @Override
    public void onRefresh() {

        reload();
    }

    /**
     * Pairs with the registration in onCreateView.
     */
    @Override
    public void onPause() {
        super.onPause();
        getBroadcastManager().unregisterReceiver(removeFavoriteReceiver);
    }

    protected abstract SectionType getSectionType();

    @Override
    protected int getMaxItems() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }

    /**
     * Each view creation builds a new receiver bound to this fragment for remove-favorite
     * broadcasts.
     */
    @Override
    protected View onCreateView(Context context,
                              ViewGroup container, Bundle savedInstanceState) {

        IntentFilter multiSectionFilter = new IntentFilter();
        multiSectionFilter.addAction("com.solrovia.playfi.kkbox.remove_favorite");

        removeFavoriteReceiver = new MultiSectionRemoveFavoriteReceiver(this);
        getBroadcastManager().registerReceiver(removeFavoriteReceiver, multiSectionFilter);

        return super.onCreateView(context, container, savedInstanceState);

    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return KKBoxTrackState.class;
    }

    /**
     * Its inputs arrive through the WidgetCallback setters below, and all of them must be set
     * before it runs. params and kkboxService are used in doInBackground; broadcaster, label and
     * reason are used in onPostExecute.
     */
    public static class AsyncLoaderTask extends BackgroundTask<Void, Void ,  KKBoxErrorCode > implements WidgetCallback {
        private LocalBroadcastManager broadcaster;
        private KKBoxManager kkboxService;
        private int cursor;
        private int limit;
        private StationResultSet resultSet;
        private String label;
        private String reason;
        private TrackListController params;
        private com.solrovia.playfi.sdk.kkbox.models.Error error;

        /**
         * Only a KKBoxException is turned into an error code plus error details; any other
         * exception is not caught here.
         */
        @Override
        protected KKBoxErrorCode doInBackground(Void... paramArrayOfObject) {
            KKBoxErrorCode errorCode = KKBoxErrorCode.SUCCESS;


            try {

                resultSet = params.getLoader().loadStations(kkboxService, cursor, limit ,
                        params.getArgument());
            } catch (KKBoxException e) {

                errorCode = e.getErrorEnum();
                error = e.getError();
            }
            return errorCode;
        }
        /**
         * On success, label is used as the broadcast action. On failure, reason is the action and
         * the error code and error travel as extras.
         */
        @Override
        protected void onPostExecute(KKBoxErrorCode errorCode) {

            if (errorCode==KKBoxErrorCode.SUCCESS) {


                Intent intent = new Intent();
                intent.setAction(label);
                intent.putExtra("ResultSet", resultSet);
                // Always true, so each load is reported as the last page.
                intent.putExtra("NoMoreData", true);
                broadcaster.sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(reason);
                intent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", errorCode);
                intent.putExtra("com.solrovia.playfi.kkbox.error", error);
                broadcaster.sendBroadcast(intent);
            }

        }


        @Override
        public void onEventReceived(LocalBroadcastManager caster) {
            broadcaster = caster;
        }

        @Override
        public void onDataChanged(Object data) {
            params = (TrackListController) data;
        }

        @Override
        public void onCountChanged(int count) {
            // cursor is passed to loadStations as the offset, and limit, set from onItemIdChanged,
            // as the page limit.
            cursor = count;
        }

        @Override
        public void onItemIdChanged(int id) {
            limit = id;
        }

        @Override
        public void onTitleChanged(String title) {
            reason = title;
        }

        @Override
        public void onMessageChanged(String message) {
            label = message;
        }

        @Override
        public void onItemSelected(Object t) {
            kkboxService = (KKBoxManager) t;
        }
    }



}
