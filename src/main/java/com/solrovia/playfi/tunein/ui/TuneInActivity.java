/*
 * Sends the local broadcasts from the TuneIn fragments, TuneInActions and its own search prompt to
 * one receiver. That receiver swaps the browse fragment, shows a dialog, toasts a playback failure
 * or sets the Now Playing title. onCreate adds the first browse fragment only on a fresh start and
 * registers the receiver for eight TuneIn actions. When the launching intent carries an SDK error
 * flagged as raised externally, onCreate toasts its name and clears the dispatcher's last event.
 * The receiver stays registered until onDestroy, so it also acts while the activity is stopped.
 */
package com.solrovia.playfi.tunein.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.tunein.NowPlayingDataSet;
import com.solrovia.playfi.sdk.tunein.TuneInEvent;
import com.solrovia.playfi.sdk.tunein.TuneInManager;
import com.solrovia.playfi.tunein.ui.browse.TuneInBrowseFragment;

/**
 * The TuneIn screen: it holds the browse fragments, opens the next guide page, the item dialogs
 * and Now Playing from the broadcasts that the fragments send, and shows an error that the SDK
 * reported when it was opened for one.
 */
public class TuneInActivity extends PlayFiAppCompatActivityWithOptions {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A search without a query opens the prompt, and the prompt sends launch_search again
            // with the query. This test must come before the generic branch, or a search without a
            // query would open a results page with no query.
            if ("com.solrovia.playfi.tunein.launch_search".equals(action)
                    && intent.getStringExtra("com.solrovia.playfi.tunein.extras.search_query") == null) {
                askForSearch();
            } else if ("com.solrovia.playfi.tunein.launch_common_fragment".equals(action)
                    || "com.solrovia.playfi.tunein.launch_recents_fragment_intent_action".equals(action)
                    || "com.solrovia.playfi.tunein.launch_search".equals(action)) {
                // With null extras an empty Bundle is passed, so newInstance always gets
                // arguments. Otherwise the intent's whole extras, such as the search query, become
                // the new fragment's arguments.
                Bundle args = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                // Adding to the back stack lets Back return to the previous guide page.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, TuneInBrowseFragment.newInstance(args))
                        .addToBackStack(null).commit();
            } else if ("com.solrovia.playfi.tunein.launch_alert_dialog".equals(action)
                    || "com.solrovia.playfi.tunein.launch_item_details".equals(action)) {
                // The action string doubles as the dialog's fragment tag. The extras may be null
                // here.
                TuneInAlertDialog.newInstance(intent.getExtras()).show(getSupportFragmentManager(), action);
            } else if ("com.solrovia.playfi.tunein.playback_failed".equals(action)) {
                // The receiver's own context argument is used for the toast.
                Toast.makeText(context, R.string.Station_Is_Unavailable, Toast.LENGTH_SHORT).show();
            } else {
                // Now Playing: the action bar names what plays.
                NowPlayingDataSet nowPlaying = action.endsWith("station")
                        ? TuneInManager.getInstance().getNowPlayingStation() : TuneInManager.getInstance().getNowPlayingPodcast();
                // A null data set leaves the current title unchanged.
                if (nowPlaying != null) {
                    setTitle(nowPlaying.getHeaderTitle());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity_no_footer);
        initToolbar();
        setTitle(R.string.TuneIn_core);
        // On recreation the fragment manager restores its fragments and back stack itself, so
        // adding again would put a second browse fragment on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, TuneInBrowseFragment.newInstance(new Bundle())).commit();
        }
        IntentFilter filter = new IntentFilter();
        // Each short name gets the package prefix. The resulting actions must match the strings
        // tested in the receiver and sent by TuneInActions.
        for (String action : new String[] {"launch_common_fragment", "launch_recents_fragment_intent_action",
                "launch_search", "launch_alert_dialog", "launch_item_details", "playback_failed",
                "launch_now_playing_station", "launch_now_playing_podcast"}) {
            filter.addAction("com.solrovia.playfi.tunein." + action);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        TuneInEvent error = (TuneInEvent) getIntent().getSerializableExtra("com.solrovia.playfi.sdk.tunein.error_enum");
        // Both conditions must hold. A missing boolean extra counts as false, so an error without
        // the flag is not toasted.
        if (error != null && getIntent().getBooleanExtra("TuneInLaunchedErrorDialogExternally", false)) {
            Toast.makeText(this, error.name(), Toast.LENGTH_LONG).show();
            com.solrovia.playfi.sdk.tunein.TuneInEventDispatcher.getInstance().clearLastEvent();
        }
    }

    /**
     * The search menu asks for what to find, then opens its results.
     */
    private void askForSearch() {
        // A new field is made for each prompt, and the click handler reads its text only when
        // Search is pressed.
        final EditText query = new EditText(this);
        query.setSingleLine(true);
        new AlertDialog.Builder(this)
                .setTitle(R.string.Search)
                .setView(query)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Search, (dialog, which) -> {
                    Intent search = new Intent("com.solrovia.playfi.tunein.launch_search");
                    // The query is trimmed. A blank entry becomes an empty but non-null string, so
                    // it goes to the results branch instead of reopening the prompt.
                    search.putExtra("com.solrovia.playfi.tunein.extras.search_query", query.getText().toString().trim());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(search);
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops broadcasts from reaching a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected ApplicationSingleton.ServiceType getServiceType() {
        return ApplicationSingleton.ServiceType.TUNEIN;
    }
}
