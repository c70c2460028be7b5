/*
 * Shows one browsable Sound Machine list whose content is chosen by a BrowseRequestType: genres,
 * stations, mixes, schedules, or the playlists of one genre. d takes the request type, genre id
 * and title from the Bundle returned by getArguments(), and c fetches the facade, player and application
 * singletons. createLoader hands those values to LoadDataSetTask, which fetches the matching data
 * from SoundMachineFacade and reports the outcome as an intent whose action embeds the request
 * type; handleResult caches the CommonDataSet in the CommonBrowseLoader and getItems2 turns it
 * into rows. Tapping a genre opens another instance of this fragment for that genre's playlists,
 * while tapping a playlist or mix either shows now playing or starts playback.
 */
package com.solrovia.playfi.soundmachine.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.ContentType;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.soundmachine.BrowseRequestType;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineFacade;
import com.solrovia.playfi.sdk.soundmachine.models.CommonDataSet;
import com.solrovia.playfi.sdk.soundmachine.models.Genre;
import com.solrovia.playfi.sdk.soundmachine.models.Mix;
import com.solrovia.playfi.sdk.soundmachine.models.Playlist;
import com.solrovia.playfi.sdk.soundmachine.models.SoundMachineException;
import com.solrovia.playfi.v.b.CommonBrowseLoader;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * CommonBrowseFragment is a single fragment that can support genres, stations, mixes,
 * scheduled mixes and genre playlists all in one place for SoundMachine.
 */
public class CommonBrowseFragment extends AbstractListFragment {

    /**
     * These three are set in c, and every load, play-state check and selection relies on them
     * being present.
     */
    private SoundMachineFacade soundMachineManager;
    private PlayerManager playerManager;
    private ApplicationSingleton appController;
    /**
     * Set from the Bundle in d or from saved state in restoreRequestType; one value picks the data
     * loaded, the CommonDataSet slot read in getItems2, the content type passed to playback and
     * the broadcast action names, so all of these stay consistent only while it is unchanged.
     */
    private BrowseRequestType requestType;
    /**
     * Read only by GENRE_PLAYLIST loads; d defaults it to an empty string when the Bundle lacks
     * the key.
     */
    private String genreId;
    private String actionBarTitle;

    /**
     * Loads one CommonDataSet and reports it through intents rather than handing it to the
     * fragment directly. Its fields copy the fragment's values when it is constructed, so a task
     * already created keeps loading the same request even if the fragment's fields change
     * afterwards.
     */
    private class LoadDataSetTask extends BackgroundTask<Void, Void, SoundMachineErrorCode> {

        private CommonDataSet dataSet;
        private String genreId, actionBarTitle;
        private BrowseRequestType requestType;

        public LoadDataSetTask(String genreId, String actionBarTitle, BrowseRequestType requestType) {
            this.genreId = genreId;
            this.actionBarTitle = actionBarTitle;
            this.requestType = requestType;
        }

        @Override
        protected SoundMachineErrorCode runInBackground(Void... params) {
            // Starts as success and is replaced only when the facade throws, so a request type
            // absent from the switch reports success with an empty data set.
            SoundMachineErrorCode errorCode = SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_SUCCESS;
            dataSet = new CommonDataSet();
            try {
                switch (requestType) {
                    case GENRES:
                        dataSet.setGenreDataSet(soundMachineManager.loadGenres());
                        break;
                    case STATIONS:
                        dataSet.setPlaylistDataSet(soundMachineManager.loadPlaylists());
                        break;
                    case GENRE_PLAYLIST:
                        // Only this branch passes the genre id and title, and the playlists it
                        // fetches go into the same playlist slot that stations use.
                        dataSet.setPlaylistDataSet(soundMachineManager.loadPlaylistDetails(genreId, null));
                        break;
                    case MIXES:
                        dataSet.setMixDataSet(soundMachineManager.loadMixes());
                        break;
                    case SCHEDULES:
                        dataSet.setMixDataSet(soundMachineManager.loadSchedules());
                        break;
                }
            } catch (SoundMachineException e) {
                e.printStackTrace();
                // The exception's own error code becomes the result so the failure intent can
                // carry it.
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(SoundMachineErrorCode soundMachineErrorCode) {
            super.onPostExecute(soundMachineErrorCode);
            // Success and failure each use an action built from the request type, so the two
            // outcomes and each browse kind get distinct actions.
            if (soundMachineErrorCode == SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getLoadSuccessAction());
                // The data set goes under ResultSet, the key handleResult reads back; NoMoreData
                // is always true, and loadDataSet makes a single facade call per load with no
                // paging parameters.
                intent.putExtra("ResultSet", dataSet);
                intent.putExtra("NoMoreData", true);
                getLocalBroadcastManager().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(getLoadFailureAction());
                intent.putExtra("com.solrovia.playfi.soundmachine.extra.error_code_enum", soundMachineErrorCode);
                getLocalBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    /**
     * STATIONS and GENRE_PLAYLIST both map to PLAYLIST, MIXES to MIX and SCHEDULES to SCHEDULE,
     * while anything else, including GENRES, keeps NO_CONTENT. For example, a mix chosen from the
     * schedules list is played as SCHEDULE, not MIX.
     */
    private ContentType mapRequestTypeToMediaType() {
        ContentType mediaType = ContentType.NO_CONTENT;
        switch (this.requestType) {
            case STATIONS:
                mediaType = ContentType.PLAYLIST;
                break;
            case MIXES:
                mediaType = ContentType.MIX;
                break;
            case SCHEDULES:
                mediaType = ContentType.SCHEDULE;
                break;
            case GENRE_PLAYLIST:
                mediaType = ContentType.PLAYLIST;
                break;
        }
        return mediaType;
    }

    private void sendNowPlayingIntent() {
        // If the model is the currently playing model, send the
        // intent to show the NowPlayingFragment
        Intent nowPlayingIntent = new Intent();
        nowPlayingIntent.setAction("com.solrovia.playfi.soundmachine.now_playing_fragment");
        getLocalBroadcastManager().sendBroadcast(nowPlayingIntent);
    }

    @Override
    @SuppressWarnings("all")
    protected BackgroundTask2<Void, Void, ?> createLoader(int taskId, int subId) {
        // taskId and subId are ignored; every task is built from the fragment's current genre id,
        // title and request type.
        return new LoadDataSetTask(genreId, actionBarTitle, requestType);
    }

    @Override
    protected Class<? extends ViewModel> getLoaderClass() {
        // getCachedDataSet and setCachedDataSet cast the inherited loader field to this class, so
        // they rely on the loader being created from it.
        return CommonBrowseLoader.class;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object getCachedData() {
        return ((CommonBrowseLoader) viewModel).dataSet;
    }

    /**
     * Not an override; handleResult calls it to store each successful result where
     * getCachedDataSet will read it.
     */
    protected void setCachedDataSet(CommonDataSet dataSet) {
        ((CommonBrowseLoader) viewModel).dataSet = dataSet;
    }

    @Override
    protected void sendLoadFailure(Intent resultIntent) {
        // Replaces whatever action the intent had with one fixed action that, unlike
        // getLoadFailureAction, does not include the request type.
        resultIntent.setAction("com.solrovia.playfi.soundmachine.load_failure_intent_action");
        getLocalBroadcastManager().sendBroadcast(resultIntent);
    }

    @Override
    protected boolean isFilterEnabled() {
        return true;
    }

    protected int getDefaultSortIndex() {
        return -1;
    }

    @Override
    protected boolean isPlayingItem(ListItem data, int position) {
        boolean playing = false;
        // An item counts as playing only while the current zone is playing or paused, its source
        // is SOUNDMACHINE_MEDIA, and the facade's playing id equals the id of the row's Playlist
        // or Mix.
        if ((playerManager.isPlaying(appController.getCurrentZone()) ||
                playerManager.isPaused(appController.getCurrentZone()))
                && playerManager.getPlaybackSource(appController.getCurrentZone()) == PlaybackSource.SOUNDMACHINE_MEDIA) {
            // Get the playing mix or playlist id
            String playingId = soundMachineManager.getStationId();
            // initialize the id of the item to be compared with the playing id
            String currentId = "";
            // A row whose tag is neither a Playlist nor a Mix, such as a genre row, keeps its
            // initial currentId.
            if (data.getTag() instanceof Playlist) {
                Playlist playlist = (Playlist) data.getTag();
                currentId = playlist.getId();
            } else if (data.getTag() instanceof Mix) {
                Mix mix = (Mix) data.getTag();
                currentId = mix.getId();
            }
            if (StringUtils.isNotEmpty(playingId) && playingId.equals(currentId)) {
                playing = true;
            }
        }
        return playing;
    }

    @Override
    public String getTitle() {
        return actionBarTitle;
    }

    @Override
    protected String getLoadSuccessAction() {
        // Built from requestType.toString(), so each type gets its own action; if toString gives
        // STATIONS, the action is
        // com.solrovia.playfi.soundmachine.STATIONS_load_success_intent_action, the same one
        // LoadDataSetTask uses on success.
        return "com.solrovia.playfi.soundmachine." + this.requestType.toString() + "_load_success_intent_action";
    }

    @Override
    protected String getLoadFailureAction() {
        return "com.solrovia.playfi.soundmachine." + this.requestType.toString() + "_load_failure_intent_action";
    }

    @Override
    protected int handleResult(Intent resultIntent) {
        // Reads the ResultSet extra written by LoadDataSetTask.onPostExecute and caches it in the
        // loader; the return value is always 0 whatever the data.
        CommonDataSet intentDataSet = (CommonDataSet) resultIntent.getSerializableExtra("ResultSet");
        setCachedDataSet(intentDataSet);
        return 0;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView tv = (TextView) emptyView;
        tv.setText(getString(R.string.Rhapsody_No_Stations_Found));
        return emptyView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        soundMachineManager = SoundMachineFacade.getInstance();
        playerManager = PlayerManager.getInstance();
        appController = ApplicationSingleton.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the arguments passed into the fragment
        Bundle arguments = getArguments();
        if (arguments != null) {
            // With the empty-string default genreId is not null after this whenever the Bundle
            // exists, while actionBarTitle and requestType have no default and stay null if their
            // keys are missing.
            genreId = arguments.getString("com.solrovia.playfi.soundmachine.extra.genre_id", "");
            actionBarTitle = arguments.getString("com.solrovia.playfi.soundmachine.extra.action_bar_title");
            requestType = (BrowseRequestType) arguments.getSerializable("com.solrovia.playfi.soundmachine.extra.request_type");
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String key) {
        // The key parameter is ignored; the same fixed extra name written by saveRequestType is
        // read, so the value round-trips only while both methods use that name.
        requestType = (BrowseRequestType) savedInstanceState.getSerializable("com.solrovia.playfi.soundmachine.extra.request_type");
    }

    @Override
    protected void saveState(Bundle outState, String key) {
        outState.putSerializable("com.solrovia.playfi.soundmachine.extra.request_type", requestType);
    }

    @Override
    protected void onListItemSelected(AdapterView<?> parent, View view, int position, long id, ListItem data) {
        if (data != null && data.getTag() != null) {
            // We can get the tag and determine how to handle it
            final Object tag = data.getTag();
            // A genre opens another CommonBrowseFragment in GENRE_PLAYLIST mode with the genre's
            // id and name as genreId and title, so that screen's task calls getGenrePlaylists for
            // this genre.
            if (tag instanceof Genre) {
                // This is a genre object
                Genre genre = (Genre) tag;
                // Create a new intent to indicate launching of a new
                // CommonBrowseFragment
                Intent launchCommonBrowseFragment = new Intent("com.solrovia.playfi.soundmachine.common_browse_fragment");
                launchCommonBrowseFragment.putExtra("com.solrovia.playfi.soundmachine.extra.genre_id", genre.getId());
                launchCommonBrowseFragment.putExtra("com.solrovia.playfi.soundmachine.extra.action_bar_title",
                        genre.getName());
                launchCommonBrowseFragment.putExtra("com.solrovia.playfi.soundmachine.extra.request_type",
                        BrowseRequestType.GENRE_PLAYLIST);
                getLocalBroadcastManager().sendBroadcast(launchCommonBrowseFragment);
            } else if (tag instanceof Playlist) {
                // This is a playlist object
                Playlist playlist = (Playlist) tag;
                // Initiate stream handling
                openItem(playlist, playlist.getId(), position, mapRequestTypeToMediaType());
            } else if (tag instanceof Mix) {
                // This is a mix object
                Mix mix = (Mix) tag;
                // Initiate stream handling
                openItem(mix, mix.getId(), position, mapRequestTypeToMediaType());
            }
        }
    }

    @Override
    protected List<ListItem> getItems2(Object object) {
        ArrayList<ListItem> listItems = new ArrayList<ListItem>();
        // The type check runs before any cast so a wrong cached object fails with this message
        // instead of a ClassCastException.
        if (!(object instanceof CommonDataSet)) {
            //should not happen
            throw new IllegalStateException(("getListDataSet invoked with a type other than CommonDataSet"));
        }
        CommonDataSet dataSet = (CommonDataSet) object;
        // Reads the slot that loadDataSet filled for the same request type; a null or empty array
        // leaves the list empty, and rows keep the order of the returned array.
        switch (requestType) {
            case GENRES:
                Genre[] genres = dataSet.getGenreDataSet().getGenres();
                if (genres != null && genres.length > 0) {
                    // Add genre items to the list
                    for (Genre genre : genres) {
                        addListItem(genre.getName(), genre, listItems);
                    }
                }
                break;
            case STATIONS:
            case GENRE_PLAYLIST:
                Playlist[] playlists = dataSet.getPlaylistDataSet().getPlaylists();
                if (playlists != null && playlists.length > 0) {
                    for (Playlist playlist : playlists) {
                        addListItem(playlist.getName(), playlist, listItems);
                    }
                }
                break;
            case MIXES:
            case SCHEDULES:
                Mix[] mixes = dataSet.getMixDataSet().getMixes();
                if (mixes != null && mixes.length > 0) {
                    for (Mix mix : mixes) {
                        addListItem(mix.getName(), mix, listItems);
                    }
                }
                break;
        }
        return listItems;
    }

    private void addListItem(String name, Object tag, ArrayList<ListItem> listItems) {
        // Every row uses the play-icon layout and keeps the model object as its tag, which
        // isPlayingItem and onListItemSelected later read back to get the id or decide what to
        // open.
        ListItem data = new ListItem(ListItemLayout.LIST_ITEM_TEXT_PLAYICON);
        data.setTitle(name);
        data.setTag(tag);
        listItems.add(data);
    }

    @Override
    protected Drawable getBackIcon() {
        return getResources().getDrawable(R.drawable.soundmachine_arrow_back);
    }

    @Override
    protected int getHeaderLayoutId() {
        return 0;
    }

    /*
     * Util method to help open up stations, mixes and schedules
     */
    private void openItem(Object playObject, String playObjectId, int objectIndex, ContentType mediaType) {
        // If the selected item is already the one playing, show the now playing
        // screen instead of starting it again
        boolean matchesPlayingObject = (playerManager.isPlaying(
                ApplicationSingleton.getInstance().getCurrentZone()) || playerManager.isPaused(
                ApplicationSingleton.getInstance().getCurrentZone())) && soundMachineManager.getStationId() != null &&
                soundMachineManager.getStationId().equals(playObjectId);
        // matchesPlayingObject holds only when the current zone is playing or paused and the
        // facade's non-null playing id equals playObjectId; for example, choosing the mix already
        // paused in the current zone sends the now-playing intent rather than calling play again.
        if (matchesPlayingObject) {
            sendNowPlayingIntent();
        } else {
            // Otherwise start playback of the selected item
            PlaybackLauncher.getInstance().play(playObject, objectIndex, mediaType, false, getLocalBroadcastManager());
        }
    }

    @Override
    protected String getFragmentTag() {
        return "CommonBrowseFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SoundMachine;
    }
}
