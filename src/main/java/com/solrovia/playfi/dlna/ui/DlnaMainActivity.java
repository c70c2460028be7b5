/*
 * Each screen is a fragment swapped into one container by show(). That call uses the same string
 * as the fragment tag and the back stack entry name, and commits at once. isTopActivity and the
 * named pops then find screens by that name. The receiver is registered for ACTIONS in onCreate
 * and removed in onDestroy. onResume replays what was queued while paused before clearing the
 * queue. Whether back pops a screen or finishes depends on the stack depth and on the search
 * screen.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.common.intent.IntentQueue;
import com.solrovia.playfi.nowplaying.DlnaNowPlayingFragment;
import com.solrovia.playfi.nowplaying.DlnaNowPlayingLoadingFragment;
import com.solrovia.playfi.nowplaying.NowPlayingQueueFragment;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.dlna.DlnaErrorEnum;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;

/**
 * The media server screens: it searches for DLNA media servers, lets the user choose one, browses
 * it and shows what plays. The screens send local broadcasts that DlnaIntentReceiver turns into the
 * show and pop calls here; broadcasts that come while the activity is paused wait in intentQueue
 * and are sent again on resume.
 */
public class DlnaMainActivity extends PlayFiAppCompatActivityWithOptions {

    /**
     * What a DLNA screen reports; its ordinal travels in the broadcasts' extra.
     */
    public enum DlnaResult {
        /**
         * Because the ordinal is sent, inserting or reordering constants shifts every later value.
         * Senders and receivers must be built from the same order.
         */
        FOUNDSAVEDSERVER,
        FOUNDSERVERS,
        FOUNDSINGLESERVER,
        NOSERVERSFOUND,
        CONNECTEDTOSERVER,
        CONNECTIONLOST,
        CONNECTIONCANCELLED,
        ONSEARCH,
        ONSELECTANOTHERSERVER,
        ONSEARCHFORMEDIASERVER,
        ONWIFISETTINGS,
        SERVERSELECTED
    }

    /**
     * Only actions listed here reach the receiver, and each must match the sender's string
     * exactly, prefix included.
     */
    private static final String[] ACTIONS = {
            "com.solrovia.playfi.dlna.track.content_fragment",
            "com.solrovia.playfi.dlna.no_connection_to_media_server_fragment",
            "com.solrovia.playfi.dlna.search_for_server_success",
            "com.solrovia.playfi.dlna.connection_to_server_success",
            "com.solrovia.playfi.dlna.no_connection_to_media_server_success",
            "com.solrovia.playfi.dlna.no_media_server_found_success",
            "com.solrovia.playfi.dlna.server_selection_success",
            "com.solrovia.playfi.dlna.server_selection_fragment",
            "com.solrovia.playfi.dlna.server_unavailable",
            "com.solrovia.playfi.dlna.track_url_expired",
            "com.solrovia.playfi.dlna.now_playing_loading_fragment",
            "com.solrovia.playfi.dlna.now_playing_fragment",
            "com.solrovia.playfi.dlna.now_playing_queue_fragment",
            "com.solrovia.playfi.dlna.content_fragment",
            "com.solrovia.playfi.dlna.now_playing_failure",
            "com.solrovia.playfi.dlna.pop_now_playing_fragment",
            "pop_now_playing_queue_now_playing_fragment",
            "com.solrovia.playfi.dlna.pop_now_playing_queue_fragment",
            "com.solrovia.playfi.dlna.pop_now_playing_queue_transit_to_now_playing_fragment",
            "com.solrovia.playfi.dlna.show_saved_preset_dialog"
    };

    /**
     * These strings are both fragment tags and back stack names, so they must stay distinct.
     * Otherwise isTopActivity and the named pops would confuse screens.
     */
    private static final String SEARCH = "SearchForServerFragment";
    private static final String SERVERS = "ServerSelectionFragment";
    private static final String CONTENT = "ContentFragment";
    private static final String NO_SERVER = "NoConnectionFragment";
    private static final String NO_CONNECTION = "NoConnectionToMediaServerFragment";
    private static final String NOW_PLAYING_LOADING = "NowPlayingLoadingFragment";
    private static final String NOW_PLAYING = "NowPlayingFragment";
    private static final String NOW_PLAYING_QUEUE = "NowPlayingQueueFragment";

    /** True while resumed; DlnaIntentReceiver queues what comes otherwise. */
    boolean canHandleIntents;
    /**
     * Declared as Object but cast to IntentQueue in onResume. Storing anything else there throws
     * ClassCastException on resume.
     */
    Object intentQueue = new IntentQueue();
    DlnaServerManager dlnaServerManager;

    private FragmentManager fragmentManager;
    private LocalBroadcastManager broadcastManager;
    private DlnaIntentReceiver receiver;

    /**
     * The message shown when playback could not start.
     */
    public static int toErrorCode(PlayerError error) {
        // A missing error still gets a message, the generic one.
        if (error == null) {
            return R.string.File_Format_Error_Generic;
        }
        switch (error) {
            // Both too-short cases fall through to the same message. The connection and URL cases
            // below share one the same way.
            case FILE_SIZE_TOO_SMALL:
            case AUDIO_DURATION_TOO_SHORT:
                return R.string.File_Format_Error_Too_Short;
            case SAMPLE_RATE_NOT_SUPPORTED:
                return R.string.File_Format_Error_Sample_Rate;
            case BIT_DEPTH_NOT_SUPPORTED:
                return R.string.File_Format_Error_Bit_Depth;
            case NUMBER_OF_CHANNELS_NOT_SUPPORTED:
                return R.string.File_Format_Error_Channels;
            case UNKNOWN_FILE_FORMAT:
                return R.string.File_Format_Error_Unknown;
            case UNSUPPORTED_FILE_FORMAT:
                return R.string.File_Format_Error_Unsupported;
            case COULD_NOT_CONNECT_TO_STREAMING_SERVER:
            case INVALID_URL:
                return R.string.No_Connection_To_Media_Server;
            default:
                return R.string.File_Format_Error_Generic;
        }
    }

    @Override
    protected String getServiceName() {
        return ApplicationSingleton.getInstance().getActivityName(ApplicationSingleton.ServiceType.DLNA);
    }

    @Override
    protected ApplicationSingleton.ServiceType getServiceType() {
        return ApplicationSingleton.ServiceType.DLNA;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_no_footer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.Media_Servers);

        fragmentManager = getSupportFragmentManager();
        dlnaServerManager = DlnaServerManager.getInstance();
        // Done before the receiver is registered and the search screen shown, so broadcasts and
        // screens find the manager ready.
        dlnaServerManager.initialize(getApplicationContext());

        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new DlnaIntentReceiver(this);
        broadcastManager.registerReceiver(receiver, filter);

        // Runs only on first creation. After recreation the fragment manager restores the back
        // stack, and a new search would stack a second search screen on it.
        if (savedInstanceState == null) {
            searchForServers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the replay so the replayed intents are handled rather than queued again.
        canHandleIntents = true;
        IntentQueue queue = (IntentQueue) intentQueue;
        for (Intent intent : queue.pendingIntents) {
            broadcastManager.sendBroadcast(intent);
        }
        // Cleared after the loop instead of per item, because the list must not change while it is
        // iterated.
        queue.pendingIntents.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        canHandleIntents = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        // Requires more than one entry, since popping the last screen would leave the container
        // empty. With one entry, or with the search screen on top, back closes the activity. For
        // example, a content screen left alone after hideLoading popped the search has a count of
        // 1, so back finishes.
        if (fragmentManager.getBackStackEntryCount() > 1 && !isTopActivity(SEARCH)) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    // === the screens ===

    void searchForServers() {
        show(new SearchForServerFragment(), SEARCH, null);
    }

    /** Leaves the search screen, which stands while servers are looked for. */
    void hideLoading() {
        if (isTopActivity(SEARCH)) {
            // The pop is immediate so that a show() right after it stacks the next screen where
            // the search stood.
            fragmentManager.popBackStackImmediate();
        }
    }

    void showServerSelectionFragment(boolean switchServer) {
        Bundle args = new Bundle();
        args.putBoolean("com.solrovia.playfi.dlna.extras.switch_server", switchServer);
        show(new ServerSelectionFragment(), SERVERS, args);
    }

    /** One server was found and chosen by the search: browse it. */
    void connectToSingleServer() {
        // Uses the same container id that BrowseAsyncTask falls back to when given none. The name
        // is null when no server is current.
        showContentFragment("0", dlnaServerManager.getCurrentServer() != null ? dlnaServerManager.getCurrentServer().getDeviceName() : null, null, false);
    }

    void showContentFragment(String containerId, String containerName, String art, boolean isAlbum) {
        Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.dlna.extras.content_id", containerId);
        args.putString("com.solrovia.playfi.dlna.extras.content_name", containerName);
        args.putString("com.solrovia.playfi.dlna.extras.content_thumbnail", art);
        args.putBoolean("com.solrovia.playfi.dlna.extras.is_album", isAlbum);
        show(new ContentFragment(), CONTENT, args);
    }

    void showNoServerFoundFragment() {
        show(new NoConnectionFragment(), NO_SERVER, null);
    }

    void showNoConnectionFragment() {
        show(new NoConnectionToMediaServerFragment(), NO_CONNECTION, null);
    }

    void onConnectionCancelled() {
        finish();
    }

    void showNowPlayingLoadingFragment() {
        show(new DlnaNowPlayingLoadingFragment(), NOW_PLAYING_LOADING, null);
    }

    void showNowPlayingFragment() {
        // The loading screen is removed first, so back from now playing skips it.
        if (isTopActivity(NOW_PLAYING_LOADING)) {
            fragmentManager.popBackStackImmediate();
        }
        show(new DlnaNowPlayingFragment(), NOW_PLAYING, null);
    }

    void showNowPlayingQueueFragment() {
        show(new NowPlayingQueueFragment(), NOW_PLAYING_QUEUE, null);
    }

    void popNowPlayingFragment() {
        // Inclusive pops the named entry and every entry above it.
        fragmentManager.popBackStackImmediate(NOW_PLAYING, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    void popNowPlayingQueueFragment() {
        fragmentManager.popBackStackImmediate(NOW_PLAYING_QUEUE, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    void popNowPlayingQueueToNowPlayingFragment() {
        // When now playing is not on the stack, it falls back to removing just the queue screen.
        if (!returnToNowPlayingFragment()) {
            popNowPlayingQueueFragment();
        }
    }

    /**
     * @return whether now playing was on the back stack and is on top again
     */
    boolean returnToNowPlayingFragment() {
        // Flags of 0 pop only the entries above now playing and keep it. The tag lookup avoids the
        // pop when that screen was never added.
        return fragmentManager.findFragmentByTag(NOW_PLAYING) != null
                && fragmentManager.popBackStackImmediate(NOW_PLAYING, 0);
    }

    void onNowPlayingFailure(int messageId, DlnaErrorEnum errorEnum, boolean isQueueShowing) {
        if (isTopActivity(NOW_PLAYING_LOADING)) {
            fragmentManager.popBackStackImmediate();
        }
        // Any messageId of 0 or below becomes the generic message.
        int text = messageId > 0 ? messageId : R.string.File_Format_Error_Generic;
        if (!isFinishing()) {
            // Skipped while finishing. The application context lets the toast outlive the
            // activity.
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    void showSavedPresetDialog(PlaybackSource source, String albumArtUrl, int serviceIcon, String titleText, String subText) {
        Bundle args = new Bundle();
        args.putSerializable("audio_content_source_enum", source);
        args.putString("album_art_url_string", albumArtUrl);
        args.putInt("service_icon_drawable_res", serviceIcon);
        args.putString("title_text_string", titleText);
        args.putString("sub_text_string", subText);
        SavePresetDialogFragment fragment = new SavePresetDialogFragment();
        fragment.setArguments(args);
        // The dialog is shown by tag, not through show(), so it gets no back stack entry and
        // isTopActivity never reports it.
        fragment.show(fragmentManager, "Dlna.SavedPresetsAlertDialogFragmentTag");
    }

    /**
     * @return whether the screen on top is the one with this tag
     */
    boolean isTopActivity(String tag) {
        int count = fragmentManager.getBackStackEntryCount();
        // Compares the top back stack entry's name, not a fragment tag. An empty stack gives false
        // for every tag.
        return count > 0 && tag.equals(fragmentManager.getBackStackEntryAt(count - 1).getName());
    }

    private void show(Fragment fragment, String tag, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces whatever is in the container. addToBackStack under the same tag lets back bring
        // the previous screen back and lets the named pops find this one.
        transaction.replace(R.id.fragment_container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
        // commit() only schedules the change. Running it now lets isTopActivity and the pops that
        // follow see the new entry.
        fragmentManager.executePendingTransactions();
    }
}
