/*
 * Shows a paged list of Deezer radio stations that a subclass fetches through fetchRadios. Each
 * page is loaded by the inner RadioLoadTask off the main thread and broadcast with the success or
 * failure action. onResultReceived appends each page to the radio set held in the DataAdapter view
 * model, and getItems2 turns that set into rows. Tapping a station opens now playing when it is
 * already the current Deezer radio in the current zone, and otherwise asks the playback launcher
 * to play it. onAttach sets the managers that startRadio reads, so clicks rely on attach having
 * run.
 */
package com.solrovia.playfi.deezer.ui.browse;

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
import com.solrovia.playfi.data.adapter.DataAdapter;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.sdk.deezer.DeezerErrorCode;
import com.solrovia.playfi.sdk.deezer.DeezerManager;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Radio;
import com.solrovia.playfi.sdk.deezer.models.RadioDataSet;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BaseBackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class contains the underlying logic to display a list of {@link Radio Deezer radio stations}.
 *
 */
public abstract class RadioContentFragment extends DeezerContextMenu{

    protected DeezerManager deezerManager;

    /**
     * Supplies the current zone for the checks in startRadio.
     */
    private ApplicationSingleton playerHolder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.deezerManager = DeezerManager.getInstance();
        playerHolder = ApplicationSingleton.getInstance();
    }

    @Override
    protected int getHeaderResId() {
        //No Header
        return -1;
    }

    @Override
    protected Object getResultSet() {
        return ((DataAdapter)viewModel).radioDataSet;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItemClicked) {
        // Rows without data are ignored; startRadio further ignores data that is not a Radio.
        if(listItemClicked != null && listItemClicked.getData() != null){
            startRadio(position, listItemClicked);
        }
    }

    /**
     * Retrieves the context menu resource id used for the radio items of this fragment.
     *
     * @return {@code int} The context menu resource id used for the radio items of this fragment.
     */
    protected abstract int getRadioTypeId();

    /**
     * A row is highlighted only while the current zone's player is ready or playing a Deezer radio
     * source and the row's radio id equals DeezerManager's current radio id.
     */
    @Override
    protected boolean isItemSelected(ListItem listItem, int position) {
        boolean selected = false;
        if (PlayerManager.getInstance().isReady(ApplicationSingleton.getInstance().getCurrentZone()) || PlayerManager.getInstance().isPlaying(ApplicationSingleton.getInstance().getCurrentZone())) {
            if (PlayerManager.getInstance().getPlaybackSource(ApplicationSingleton.getInstance().getCurrentZone()) == PlaybackSource.DEEZER_RADIO) {
                if (DeezerManager.getInstance().getCurrentRadio() != null) {
                    Radio radio = (Radio) listItem.getData();
                    if (radio != null) {
                        selected = (radio.getRadioId() == DeezerManager.getInstance().getCurrentRadio().getRadioId());
                    }
                }
            }
        }
        return selected;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createLoadTask(int startIndex, int pageSize) {
        // Each task loads the page that begins at startIndex; the page size itself is left to
        // fetchRadios.
        return new RadioLoadTask(startIndex);
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        // The failing task's intent is reused, so its error code extra goes out with the failure
        // broadcast.
        intent.setAction("com.solrovia.playfi.deezer.on_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Runs fetchRadios in the background and reports the outcome in onPostExecute by broadcast.
     * radioSet is read there only when the fetch succeeded.
     */
    private class RadioLoadTask extends BackgroundTask<Void, Void, DeezerErrorCode>{
        private int startIndex;
        private RadioDataSet radioSet;

        public RadioLoadTask(int startIndex){
            this.startIndex = startIndex;
        }

        @Override
        protected DeezerErrorCode doInBackground(Void... voidInput) {
            DeezerErrorCode deezerErrorCode = DeezerErrorCode.PLAYFI_DEEZER_SUCCESS;

            try {
                radioSet = fetchRadios(startIndex);
            } catch (DeezerException e) {
                e.printStackTrace();
                // A DeezerException becomes its error code, which sends onPostExecute down the
                // failure branch.
                deezerErrorCode = e.getErrorEnum();
            }
            return deezerErrorCode;
        }

        @Override
        protected void onPostExecute(DeezerErrorCode deezerErrorCode) {
            if(deezerErrorCode == DeezerErrorCode.PLAYFI_DEEZER_SUCCESS){
                Intent intent = new Intent();
                intent.setAction(getSuccessAction());
                intent.putExtra("ResultSet", radioSet);
                int currentCount = radioSet.getRadios() != null ? radioSet.getRadios().size() : 0;
                // Paging stops on an empty page, a zero total, or when offset plus page size
                // reaches the total exactly: offset 20 with 15 radios and a total of 35 gives 35,
                // so NoMoreData is true.
                intent.putExtra("NoMoreData", currentCount == 0 || radioSet.getTotal() == 0 || currentCount + radioSet.getOffset() == radioSet.getTotal() ? true : false);

                getBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getFailAction());
                intent.putExtra("com.solrovia.playfi.deezer.extra.error_code_enum", deezerErrorCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * Fetches a {@link RadioDataSet} associated with this fragment.
     *
     * @param startIndex {@code int} The start index to begin fetching.
     * @return {@link RadioDataSet} A {@code RadioDataSet} associated with this fragment
     * @throws DeezerException A Deezer Exception that was encountered while fetching the data set.
     */
    protected abstract RadioDataSet fetchRadios(int startIndex) throws DeezerException;

    @Override
    protected List<ListItem> getItems2(Object resultSet) {
        ArrayList<ListItem> items = new ArrayList<>();

        //Verify the parameter object is of the correct data type
        if(resultSet instanceof RadioDataSet) {
            RadioDataSet radioSet = (RadioDataSet)resultSet;
            List<Radio> radioItems = radioSet.getRadios();
            int count = radioItems != null ? radioItems.size() : 0;

            if (count > 0) {
                for (Radio radio : radioItems) {
                    if(radio != null){
                        String title = radio.getRadioTitle();
                        String iconUrl = radio.getThumbnailUrl();

                        ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU);
                        listItem.setTitle(title);
                        listItem.setImageUrl(iconUrl);
                        // The context menu comes from the subclass, so each radio type can offer
                        // its own actions.
                        listItem.setMenuResId(getRadioTypeId());
                        listItem.setData(radio);
                        items.add(listItem);
                    }
                }
            }
        } else {
            throw new IllegalStateException("getListDataSet invoked with a type other than RadioDataSet");
        }
        return items;
    }

    /**
     * Appends pages: the first page becomes the stored set; later pages are added to its list. The
     * count of the newest page is returned.
     */
    @Override
    protected int onResultReceived(Intent backgroundTaskIntent) {
        int numberReceived = 0;
        RadioDataSet radioSet;

        //Handle Append Result Sets
        Serializable resultReceived = backgroundTaskIntent.getSerializableExtra("ResultSet");
        if(resultReceived instanceof RadioDataSet){
            resultReceived = backgroundTaskIntent.getSerializableExtra("ResultSet");
            radioSet = (RadioDataSet)resultReceived;
            if(((DataAdapter)viewModel).radioDataSet != null) {
                // The combined set takes checksum, limit, offset and total from the newest page
                // but keeps the accumulated list: with 20 stored and a page of 20 at offset 20, it
                // holds 40 radios with offset 20.
                RadioDataSet combinedSet = new RadioDataSet();

                combinedSet.setChecksum(radioSet.getChecksum());
                combinedSet.setLimit(radioSet.getLimit());
                combinedSet.setOffset(radioSet.getOffset());
                combinedSet.setTotal(radioSet.getTotal());

                ((DataAdapter)viewModel).radioDataSet.getRadios().addAll(radioSet.getRadios());
                combinedSet.setRadios(((DataAdapter)viewModel).radioDataSet.getRadios());

                ((DataAdapter)viewModel).radioDataSet = combinedSet;
            } else {
                ((DataAdapter)viewModel).radioDataSet = radioSet;
            }

            numberReceived = radioSet.getRadios() != null ? radioSet.getRadios().size() : 0;
        }

        return numberReceived;
    }

    @Override
    protected int getPageSize(){ return 20; }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Deezer;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return DataAdapter.class;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key) { }

    @Override
    protected void saveState(Bundle savedState, String key) { }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)emptyView).setText(R.string.No_Radio_Channel_Available);
        return emptyView;
    }

    /**
     * Play state is checked the same way as in isItemSelected, so tapping a highlighted station
     * opens now playing instead of restarting it.
     */
    private void startRadio(int locationSelected, ListItem listItemSelected){
        PlayerManager player = PlayerManager.getInstance();

        if(listItemSelected.getData() instanceof Radio) {
            Radio radio = (Radio) listItemSelected.getData();

            boolean selectingAlreadyPlayingTrack = false;
            if (player.isPlaying(playerHolder.getCurrentZone()) || player.isReady(playerHolder.getCurrentZone())) {
                if (player.getPlaybackSource(playerHolder.getCurrentZone()) == PlaybackSource.DEEZER_RADIO) {
                    if (deezerManager.getCurrentRadio() != null && deezerManager.getCurrentRadio().getRadioId() == radio.getRadioId()) {
                        selectingAlreadyPlayingTrack = true;
                    }
                }
            }

            AppLog.log(logTag, "startRadio - selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);

            //If the radio has already been queued, go to now playing
            if (selectingAlreadyPlayingTrack) {
                showNowPlayingRadio();
            } else {
                playRadio(radio);
            }
        }
    }

    private void playRadio(Radio radio){
        // Playback starts through the launcher shared with the other Deezer screens.
        DeezerSingleton.getPlaybackLauncher().playRadio(radio, getBroadcastManager());
    }

    private void showNowPlayingRadio(){
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.deezer.now_playing_radio_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }
}
