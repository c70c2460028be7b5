/*
 * Hosts the vTuner screens in one fragment container. It starts on the root directory list. After
 * that it moves only when a local broadcast arrives whose action is one of the prefixed names
 * registered in onCreate. Lists ask to browse, search or play through such broadcasts. play()
 * starts playback on a worker thread and answers with another broadcast, which opens Now Playing
 * or reports a failure. The receiver is registered in onCreate and unregistered in onDestroy. If
 * the launching intent carries an SDK error and the external-dialog flag, the error's name is
 * shown once and the manager's error is then cleared.
 */
package com.solrovia.playfi.vtuner.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.vtuner.VtunerManager;
import com.solrovia.playfi.sdk.vtuner.VtunerPlayable;
import com.solrovia.playfi.sdk.vtuner.VtunerResultCode;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;
import com.solrovia.playfi.vtuner.ui.list.VtunerBrowseFragment;
import com.solrovia.playfi.vtuner.ui.nowplaying.RadioNowPlayingFragment;
import com.solrovia.playfi.vtuner.ui.search.FullSearchResultFragment;
import com.solrovia.playfi.vtuner.ui.search.SearchFragment2;

/**
 * The vTuner screen: it holds the directory lists, search and Now Playing, moves between them on
 * the broadcasts that they send, plays what a list hands on, and shows an error that the SDK
 * reported when it was opened for one.
 */
public class VtunerActivity extends PlayFiAppCompatActivityWithOptions {

    /**
     * This prefix starts every action and extra key that the screen uses, for example
     * "com.solrovia.playfi.vtuner.launch_playable".
     */
    private static final String PREFIX = "com.solrovia.playfi.vtuner.";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only prefixed actions, so cutting off the prefix is safe and
            // leaves the short name to switch on. For example,
            // "com.solrovia.playfi.vtuner.launch_search_fragment" becomes
            // "launch_search_fragment".
            String action = intent.getAction().substring(PREFIX.length());
            // An empty bundle stands in for missing extras, so no case below needs a null check.
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            switch (action) {
                case "launch_common_list_fragment":
                    // The broadcast's extras become the list's arguments: the item to browse and
                    // its favorite and location flags.
                    show(VtunerBrowseFragment.newInstance(extras));
                    break;
                case "launch_search_fragment":
                    show(new SearchFragment2());
                    break;
                case "launch_full_search_results":
                    FullSearchResultFragment results = new FullSearchResultFragment();
                    results.setArguments(extras);
                    show(results);
                    break;
                case "launch_playable":
                    // The item is a station or an episode; play() picks between them by its type.
                    play(extras.getSerializable(PREFIX + "extras.general_object"));
                    break;
                case "launch_now_playing_station":
                    show(new RadioNowPlayingFragment());
                    break;
                case "launch_now_playing_podcast":
                    // For an episode, only the title changes to the current episode's title; no
                    // fragment is shown.
                    VtunerPlayable episode = VtunerManager.getInstance().getCurrentEpisode();
                    if (episode != null) {
                        setTitle(episode.getTitle());
                    }
                    break;
                default:
                    // load_failure_intent_action: the list's load failed.
                    Object code = extras.getSerializable(PREFIX + "extras.error_code");
                    // A failure without a code shows the generic Load_Failure text; with a code it
                    // shows that code's text.
                    Toast.makeText(context, code != null ? code.toString() : getString(R.string.Load_Failure),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_no_footer);
        initToolbar();
        setTitle(R.string.vTuner_core);
        // The root list is added only on first creation; after recreation the fragment manager
        // restores the fragments that were shown.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, VtunerBrowseFragment.newInstance(new Bundle())).commit();
        }
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"launch_common_list_fragment", "launch_search_fragment",
                "launch_full_search_results", "launch_playable", "launch_now_playing_station",
                "launch_now_playing_podcast", "load_failure_intent_action"}) {
            filter.addAction(PREFIX + action);
        }
        // The receiver must be registered before any list can send its first launch request, and
        // onDestroy undoes this.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        VtunerResultCode error = (VtunerResultCode) getIntent().getSerializableExtra("com.solrovia.playfi.sdk.vtuner.error_enum");
        // Both conditions are needed: an error alone, without the flag, shows nothing.
        if (error != null && getIntent().getBooleanExtra("VtunerLaunchedErrorDialogExternally", false)) {
            Toast.makeText(this, error.name(), Toast.LENGTH_LONG).show();
            VtunerManager.getInstance().clearError();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void show(Fragment fragment) {
        // Each screen goes on the back stack, so Back returns to the one it replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .addToBackStack(null).commit();
    }

    /**
     * Plays a station or an episode on the current zone off the main thread, then opens its Now
     * Playing.
     */
    private void play(final Object item) {
        // The broadcaster is taken here on the calling thread and used later from the worker.
        final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        // The play calls run on their own thread so that the main thread is not held up while
        // playback starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VtunerManager manager = VtunerManager.getInstance();
                // Any item that is not a station is treated as an episode.
                boolean station = item instanceof VtunerStation;
                PlayerError error = station
                        ? manager.playStation((VtunerStation) item, ApplicationSingleton.getInstance().getCurrentZone())
                        : manager.playEpisode((VtunerPlayable) item, ApplicationSingleton.getInstance().getCurrentZone());
                // A failed start becomes a load-failure broadcast carrying PLAYBACK_ERROR. A
                // successful one opens the station or podcast Now Playing, depending on the item's
                // kind.
                Intent intent = new Intent(error != PlayerError.NO_ERROR ? PREFIX + "load_failure_intent_action"
                        : station ? PREFIX + "launch_now_playing_station" : PREFIX + "launch_now_playing_podcast");
                if (error != PlayerError.NO_ERROR) {
                    intent.putExtra(PREFIX + "extras.error_code", VtunerResultCode.PLAYBACK_ERROR);
                }
                // LocalBroadcastManager delivers this on the main thread, so the receiver's
                // fragment change is made there.
                broadcaster.sendBroadcast(intent);
            }
        }, "VtunerPlay").start();
    }

    @Override
    protected ApplicationSingleton.ServiceType getServiceType() {
        return ApplicationSingleton.ServiceType.VTUNER;
    }
}
