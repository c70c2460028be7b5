/*
 * The Amazon Music screen host. It starts the client, signs the user in (Login with Amazon) when
 * needed, shows the browse root, and every screen and dialog that the Amazon fragments and tasks
 * ask for through local broadcasts (AmazonBroadcastReceiver routes them here). Broadcasts that
 * arrive before the activity is resumed are kept and handled in onResume. An Amazon error handed
 * in its intent (com.solrovia.playfi.sdk.amazon.error) is shown in a dialog.
 */
package com.solrovia.playfi.amazon.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazon.identity.auth.device.AuthError;
import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingFragment;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingLoadingFragment;
import com.solrovia.playfi.amazon.ui.nowplaying.NowPlayingRadioFragment;
import com.solrovia.playfi.amazon.ui.search.AmazonSearchFragment;
import com.solrovia.playfi.amazon.ui.search.SearchResultTabsFragment;
import com.solrovia.playfi.amazon.ui.search.SearchResultsFragment;
import com.solrovia.playfi.amazon.ui.search.SearchResultsLoadingFragment;
import com.solrovia.playfi.model.browse.BrowseState;
import com.solrovia.playfi.preset.ui.SavePresetDialogFragment;
import com.solrovia.playfi.sdk.amazon.AmazonErrorCode;
import com.solrovia.playfi.sdk.amazon.AmazonException;
import com.solrovia.playfi.sdk.amazon.AmazonSession;
import com.solrovia.playfi.sdk.amazon.AuthCallback;
import com.solrovia.playfi.sdk.amazon.Error;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;

import java.util.ArrayList;

/**
 * Activity of the Amazon Music service.
 */
public class AmazonActivity extends PlayFiAppCompatActivityWithMasterVolume {

    private static final String TAG = "AmazonActivity";
    /**
     * Prefix of each registered action and of most extras keys: onCreate registers PREFIX plus
     * each ACTIONS entry, so "login_fail" is listened for as
     * com.solrovia.playfi.amazon.login_fail.
     */
    private static final String PREFIX = "com.solrovia.playfi.amazon.";
    /**
     * Tag of the browse root; showRoot adds the root under this tag without a back stack entry, so
     * popping the whole back stack leaves it in place.
     */
    private static final String TAG_ROOT = "AmazonBrowseRootFragment";
    /**
     * Shared by the endpoint dialog and the error dialog, so both are shown under the same tag.
     */
    private static final String TAG_ERROR_DIALOG = "AmazonErrorDialogFragment";

    /** The actions AmazonBroadcastReceiver handles. */
    private static final String[] ACTIONS = {"login_fail", "login_progress", "login_success", "auto_login_success",
            "on_browse_failure", "auto_login_fail", "server_unavailable", "log_out", "baseurl_changed_intent_action",
            "item.browse_node", "now_playing_loading_fragment", "now_playing_fragment", "radio_now_playing_fragment",
            "login_fragment", "logout_successful_login_fragment", "user_entered_endpoint", "settings_fragment",
            "settings.streaming_quality_fragment", "browse_fragment", "goto_main_menu_intent_action",
            "error_dialog_fragment_intent_action", "now_playing_failure", "pop_now_playing_fragment",
            "pop_now_playing_radio_fragment", "pop_caprica_login_fragment", "now_playing_radio_track_rating_failed",
            "playback_error_reporting_dialog_intent_action", "logout_failed", "launch_search_fragment",
            "launch_search_results_loading_fragment", "launch_search_results_tab_fragment", "search_results_failure",
            "launch_search_results", "show_saved_preset_dialog"};

    /**
     * The one shared session; its login, logout, sign-in flag and streaming quality are read and
     * changed both here and from the static handlers.
     */
    final AmazonSession amazonSession = AmazonSession.getInstance();

    /** Holds the broadcasts that arrive while the activity is not ready. */
    final Object browseState = new BrowseState();

    /**
     * Set in onCreate; the screen methods and handlers use it, so none of them may run before
     * onCreate.
     */
    FragmentManager fragmentManager;

    /** True between onResume and onPause. */
    boolean isReady;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps receiving while the
     * activity is paused; onResume also calls it directly to replay the held broadcasts.
     */
    private AmazonBroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_activity);
        fragmentManager = getSupportFragmentManager();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new AmazonBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(PREFIX + action);
        }
        // This action belongs to the SDK package and is registered under its full name, not under
        // PREFIX.
        filter.addAction("com.solrovia.playfi.sdk.amazon.launch_access_token_expired");
        // Registration lasts until onDestroy, not onPause, which is why broadcasts can arrive
        // while isReady is false.
        localBroadcastManager.registerReceiver(receiver, filter);

        // A failed start is only logged; the sign-in check below still runs with whatever state
        // the session has.
        try {
            amazonSession.initialize(getApplicationContext());
        } catch (final AmazonException e) {
            AppLog.warn(TAG, "Amazon Music could not start: " + e.getErrorEnum());
        }

        // Only on a fresh start: on recreation the fragment manager restores the shown screens and
        // dialogs itself, so adding the root or the launch error again would duplicate them.
        if (savedInstanceState == null) {
            if (amazonSession.isLoggedIn()) {
                showRoot();
            } else {
                // Not signed in: no root is shown yet; the outcome comes back as the
                // auto_login_success or auto_login_fail broadcast.
                autoLogin();
            }
            showLaunchError(getIntent().getExtras());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one, not the one the
        // activity was started with.
        setIntent(intent);
        showLaunchError(intent.getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the replay, so the held broadcasts are handled while the activity counts as
        // ready.
        isReady = true;
        // The held intents are copied and the shared list cleared before any is handled, so the
        // loop runs over a snapshot and an intent added to the list during the replay stays there
        // for the next onResume.
        final ArrayList<Intent> pending = new ArrayList<>(((BrowseState) browseState).pendingIntents);
        ((BrowseState) browseState).pendingIntents.clear();
        for (Intent intent : pending) {
            // Replayed through the same receiver, so a held broadcast is routed exactly as a live
            // one would be.
            receiver.onReceive(this, intent);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the activity stops counting as ready before it starts
        // pausing.
        isReady = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; without it the broadcast manager would keep the
        // receiver, and through it this activity, after destruction.
        localBroadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void showLaunchError(Bundle extras) {
        // The instanceof test covers both a missing key (null) and a value of another type; only
        // an sdk Error is shown, and as a regular error, not as endpoint entry.
        if (extras != null && extras.getSerializable("com.solrovia.playfi.sdk.amazon.error") instanceof Error) {
            showPlaybackError(this, (Error) extras.getSerializable("com.solrovia.playfi.sdk.amazon.error"), false);
        }
    }

    //region Screens

    /** Shows the browse root of the service as the only screen. */
    private void showRoot() {
        // Pops the whole back stack synchronously, so the replace below leaves the root as the
        // only screen; the root is never put on the back stack, so Back from it leaves the
        // activity.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        final Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.amazon.extra.browse_node_path", "");
        args.putSerializable("com.solrovia.playfi.amazon.extra.browse_type", AmazonPlaybackLauncher.BrowseType.NODE);
        final Fragment root = new BrowseNodeFragment();
        root.setArguments(args);
        // The tag is what popToMainMenu, onAutoLoginSuccess and logOut look the root up by.
        fragmentManager.beginTransaction().replace(R.id.fragment_container, root, TAG_ROOT).commit();
    }

    private void showFragment(Fragment fragment, Bundle args, String tag) {
        // Null args leave the new fragment without arguments.
        if (args != null) {
            fragment.setArguments(args);
        }
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag);
        // The back stack entry is named after the tag; popFragment relies on this, looking a
        // screen up by tag and popping by the same name.
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Packs each value under its own key for the new browse screen, subTitle going under the
     * station_name key, and pushes that screen on the back stack.
     */
    void openBrowseNode(String path, String title, String subTitle, String stationId, String artLocation, String actionBarTitle,
            String artistName, AmazonPlaybackLauncher.BrowseType browseType, String containerId) {
        final Bundle args = new Bundle();
        args.putString("com.solrovia.playfi.amazon.extra.browse_node_path", path);
        args.putString("com.solrovia.playfi.amazon.extra.desc_item_title", title);
        args.putString("com.solrovia.playfi.amazon.extra.station_name", subTitle);
        args.putString("com.solrovia.playfi.amazon.extra.station_id", stationId);
        args.putString("com.solrovia.playfi.amazon.extra.album_image_url", artLocation);
        args.putString("com.solrovia.playfi.amazon.action_bar_title", actionBarTitle);
        args.putString("com.solrovia.playfi.amazon.extra.artist_name", artistName);
        args.putSerializable("com.solrovia.playfi.amazon.extra.browse_type", browseType);
        args.putString("com.solrovia.playfi.amazon.extra.container_id", containerId);
        showFragment(new BrowseNodeFragment(), args, "BrowseNodeFragment");
    }

    void showNowPlayingLoading() {
        showFragment(new NowPlayingLoadingFragment(), null, "NowPlayingLoadingFragment");
    }

    void showNowPlaying() {
        // The loading screen is popped first so Back from now playing skips it; the queued pop and
        // push run in the order they were queued.
        popFragment(this, "NowPlayingLoadingFragment");
        showFragment(new NowPlayingFragment(), null, "NowPlayingFragment");
    }

    void showRadioNowPlaying() {
        popFragment(this, "NowPlayingLoadingFragment");
        showFragment(new NowPlayingRadioFragment(), null, "NowPlayingRadioFragment");
    }

    /**
     * Removes whichever of the three play screens are shown, each with the screens above it;
     * popFragment skips the absent ones.
     */
    void popNowPlaying() {
        popFragment(this, "NowPlayingLoadingFragment");
        popFragment(this, "NowPlayingFragment");
        popFragment(this, "NowPlayingRadioFragment");
    }

    void popToMainMenu() {
        // Without a root, for instance after logOut removed it, the root is built again; with one,
        // clearing the back stack uncovers it, since it has no entry of its own.
        if (fragmentManager.findFragmentByTag(TAG_ROOT) == null) {
            showRoot();
        } else {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    void showSearch() {
        showFragment(new AmazonSearchFragment(), null, "AmazonSearchFragment");
    }

    void showSearchResultsLoading() {
        // When the search screen is on top it shows the loading state itself, so no separate
        // loading screen is pushed over it.
        if (shownSearch() != null) {
            shownSearch().showResultsLoading();
            return;
        }
        showFragment(new SearchResultsLoadingFragment(), null, "SearchResultsLoadingFragment");
    }

    /** @return the search screen when it is shown: its own states show the loading and the predictive results */
    private AmazonSearchFragment shownSearch() {
        // Only the fragment currently in the container counts; a search screen lower on the back
        // stack gives null.
        final Fragment shown = fragmentManager.findFragmentById(R.id.fragment_container);
        return shown instanceof AmazonSearchFragment ? (AmazonSearchFragment) shown : null;
    }

    /**
     * Each value goes into the dialog's arguments under its own key; the dialog is shown as a
     * dialog, not pushed on the back stack.
     */
    void showSavedPresetDialog(PlaybackSource source, String albumArtUrl, int serviceIconRes, String title, String subText) {
        final Bundle args = new Bundle();
        args.putSerializable("audio_content_source_enum", source);
        args.putString("album_art_url_string", albumArtUrl);
        args.putInt("service_icon_drawable_res", serviceIconRes);
        args.putString("title_text_string", title);
        args.putString("sub_text_string", subText);
        final SavePresetDialogFragment dialog = new SavePresetDialogFragment();
        dialog.setArguments(args);
        dialog.show(fragmentManager, "Amazon.SavedPresetsAlertDialogFragmentTag");
    }

    /** The settings: the streaming quality and signing out. */
    void showSettings() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.Amazon_Music)
                .setItems(new CharSequence[]{getString(R.string.Amazon_Streaming_Quality), getString(R.string.Logout)},
                        (dialog, which) -> {
                            // Item 0 is the streaming quality; any other index, here only item 1,
                            // signs out at once, without a confirmation.
                            if (which == 0) {
                                showStreamingQualitySettings();
                            } else {
                                logOut();
                            }
                        })
                .show();
    }

    void showStreamingQualitySettings() {
        final com.solrovia.playfi.sdk.amazon.StreamingQualityEnum[] qualities = com.solrovia.playfi.sdk.amazon.StreamingQualityEnum.values();
        final CharSequence[] names = new CharSequence[qualities.length];
        for (int i = 0; i < qualities.length; i++) {
            // Each enum constant is listed by its name with underscores turned to spaces, so a
            // constant A_B reads "A B".
            names[i] = qualities[i].name().replace('_', ' ');
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.Amazon_Streaming_Quality)
                .setSingleChoiceItems(names, amazonSession.getStreamingQuality().ordinal(), (dialog, which) -> {
                    amazonSession.setStreamingQuality(qualities[which]);
                    dialog.dismiss();
                })
                .show();
    }

    //endregion

    //region Sign-in

    /** Signs in again with what Login with Amazon holds; the user is asked only when that fails. */
    private void autoLogin() {
        // The outcome comes back as a broadcast, auto_login_success or auto_login_fail, through
        // LoginCallback.
        amazonSession.autoLogin(new LoginCallback(PREFIX + "auto_login_success", PREFIX + "auto_login_fail"));
    }

    void showLogin() {
        // A sign-in already under way is left to finish, and no second login call is started.
        if (amazonSession.isLoginInProgress()) {
            return;
        }
        // login_progress is broadcast before the login starts; the result comes back as
        // login_success or login_fail through LoginCallback.
        localBroadcastManager.sendBroadcast(new Intent(PREFIX + "login_progress"));
        amazonSession.login(new LoginCallback(PREFIX + "login_success", PREFIX + "login_fail"));
    }

    void showLoginProgress() {
        AppLog.info(TAG, "signing in to Amazon Music");
    }

    void showLogoutSuccessLogin() {
        showLogin();
    }

    /**
     * A root already shown is kept together with its back stack; only a missing root is built.
     */
    void onAutoLoginSuccess() {
        if (fragmentManager.findFragmentByTag(TAG_ROOT) == null) {
            showRoot();
        }
    }

    void logOut() {
        // Order matters: the back stack is popped synchronously, then the root is removed on its
        // own because it has no back stack entry, and only then is
        // logout_successful_login_fragment broadcast, with the container empty.
        amazonSession.logout();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        final Fragment root = fragmentManager.findFragmentByTag(TAG_ROOT);
        if (root != null) {
            fragmentManager.beginTransaction().remove(root).commit();
        }
        localBroadcastManager.sendBroadcast(new Intent(PREFIX + "logout_successful_login_fragment"));
    }

    void onLogoutFailed() {
        Toast.makeText(getApplicationContext(), R.string.Amazon_Logout_Failed, Toast.LENGTH_SHORT).show();
    }

    void onBaseUrlChanged() {
        showRoot();
    }

    void onUserEnteredEndpoint() {
        final Bundle args = new Bundle();
        // Marks the dialog as endpoint entry, with the service name as its title and the endpoint
        // prompt as its message.
        args.putBoolean(PREFIX + "extra.user_entered_endpoint", true);
        args.putString(PREFIX + "extra.user_entered_endpoint_title", getString(R.string.Amazon_Music));
        args.putString(PREFIX + "extra.user_entered_endpoint_msg", getString(R.string.Amazon_Enter_Endpoint));
        final AmazonErrorDialogFragment dialog = new AmazonErrorDialogFragment();
        dialog.setArguments(args);
        dialog.show(fragmentManager, TAG_ERROR_DIALOG);
    }

    void showServerUnavailable() {
        // A local Error is built from string resources and shown through the same dialog path as
        // errors from the service.
        final Error error = new Error();
        error.setBrief(getString(R.string.Amazon_Error));
        error.setErrorString(getString(R.string.Amazon_Network_Connection_Failure));
        showPlaybackError(this, error, false);
    }

    /** Broadcasts the outcome of a sign-in under the given actions. */
    private final class LoginCallback implements AuthCallback {

        /**
         * One callback class serves both sign-in paths; the two actions passed in decide whether
         * the outcome is broadcast as an automatic or an interactive sign-in.
         */
        private final String successAction;
        private final String failureAction;

        LoginCallback(String successAction, String failureAction) {
            this.successAction = successAction;
            this.failureAction = failureAction;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            // The bundle is not passed on; only the action is broadcast.
            localBroadcastManager.sendBroadcast(new Intent(successAction));
        }

        @Override
        public void onError(AuthError error) {
            // Whatever the AuthError holds, the failure carries AUTHENTICATION_REQUIRED, the same
            // code handleSearchFailure and handleNowPlayingFailure test for.
            final Intent intent = new Intent(failureAction);
            intent.putExtra(PREFIX + "extra.error_code_enum", AmazonErrorCode.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED);
            localBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public void onCancel(Bundle bundle) {
            // Cancelling sends no broadcast: the flag is cleared here so a later showLogin is not
            // blocked, and the activity closes.
            amazonSession.setLoginInProgress(false);
            finish();
        }
    }

    //endregion

    //region Handlers of the broadcasts

    static void handleLoginSuccess(AmazonActivity activity, Bundle extras) {
        // showRoot pops everything first, so a successful sign-in lands on a single root screen.
        activity.showRoot();
    }

    static void handleLoginFail(AmazonActivity activity, Bundle extras) {
        // The flag is cleared before finishing, so a new start can sign in again; the activity
        // finishes even when the toast is skipped.
        activity.amazonSession.setLoginInProgress(false);
        if (!activity.isFinishing()) {
            Toast.makeText(activity.getApplicationContext(), R.string.Amazon_Login_Failed, Toast.LENGTH_SHORT).show();
        }
        activity.finish();
    }

    /** Signing in without the user failed: the user is asked. */
    static void handleAutoLoginFail(AmazonActivity activity, AmazonErrorCode errorCode) {
        // showLogin returns at once while isLoginInProgress is true; clearing it first lets the
        // interactive sign-in start.
        activity.amazonSession.setLoginInProgress(false);
        activity.showLogin();
    }

    static void handleBrowse(AmazonActivity activity, Bundle extras) {
        // The extras are not read; any browse broadcast resets to the root.
        activity.popToMainMenu();
    }

    static void handleBrowseFailure(AmazonActivity activity, Bundle extras) {
        if (!activity.isFinishing()) {
            Toast.makeText(activity.getApplicationContext(), R.string.Load_Failure, Toast.LENGTH_SHORT).show();
        }
    }

    static void handleSearchResults(AmazonActivity activity, Bundle extras, boolean tabs) {
        // A shown search screen takes the results as its predictive results, tabbed or not;
        // otherwise the loading screen goes and a results screen is pushed with the extras as its
        // arguments, the tabs flag choosing both its class and its tag.
        if (activity.shownSearch() != null) {
            activity.shownSearch().showPredictiveSearchResults(extras, tabs);
            return;
        }
        popFragment(activity, "SearchResultsLoadingFragment");
        activity.showFragment(tabs ? new SearchResultTabsFragment() : new SearchResultsFragment(), extras,
                tabs ? "SearchResultTabsFragment" : "SearchResultsFragment");
    }

    static void handleSearchFailure(AmazonActivity activity, Bundle extras) {
        if (activity.shownSearch() != null) {
            // Both steps run: the search screen leaves its loading state, and a separate loading
            // screen, if any, is popped.
            activity.shownSearch().returnFromResultsLoading();
        }
        popFragment(activity, "SearchResultsLoadingFragment");
        // Null extras or a missing key give a null code, which falls through to the generic toast.
        final AmazonErrorCode code = extras == null ? null : (AmazonErrorCode) extras.getSerializable(PREFIX + "extra.error_code_enum");
        if (code == AmazonErrorCode.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED) {
            // showLogin does nothing while a sign-in is already in progress.
            activity.showLogin();
        } else if (!activity.isFinishing()) {
            Toast.makeText(activity.getApplicationContext(), R.string.Load_Failure, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A play request failed: the loading screen goes, the message of the code (a string
     * resource, 0 for none) is shown, and a lost sign-in asks the user to sign in.
     */
    static void handleNowPlayingFailure(AmazonActivity activity, int errorCode, AmazonErrorCode errorCodeEnum) {
        // popFragment does nothing when no loading screen is shown.
        popFragment(activity, "NowPlayingLoadingFragment");
        // errorCode is a string resource id, as getErrorCode returns, so 0 means no message:
        // PlayerError.NO_ERROR gives 0 and no toast.
        if (errorCode > 0 && !activity.isFinishing()) {
            Toast.makeText(activity.getApplicationContext(), errorCode, Toast.LENGTH_SHORT).show();
        }
        if (errorCodeEnum == AmazonErrorCode.PLAYFI_AMAZON_AUTHENTICATION_REQUIRED) {
            activity.showLogin();
        } else if (errorCodeEnum == AmazonErrorCode.PLAYFI_AMAZON_TRACK_EXPIRED) {
            // The stream addresses of the listed tracks are stale: the browse screens (the one back
            // from under the loading screen too) load them again.
            activity.fragmentManager.executePendingTransactions();
            activity.localBroadcastManager.sendBroadcast(new Intent(PREFIX + "track_url_expired"));
        }
    }

    static void showPlaybackError(AmazonActivity activity, Error error, boolean isUserEnteredEndpoint) {
        if (activity.isFinishing() || error == null) {
            return;
        }
        final Bundle args = new Bundle();
        args.putSerializable(PREFIX + "playback_error_reporting_dialog", error);
        args.putBoolean(PREFIX + "extra.should_log_out", error.getShouldLogout());
        args.putBoolean(PREFIX + "extra.user_entered_endpoint", isUserEnteredEndpoint);
        final AmazonErrorDialogFragment dialog = new AmazonErrorDialogFragment();
        dialog.setArguments(args);
        dialog.show(activity.fragmentManager, TAG_ERROR_DIALOG);
    }

    /** Pops the screen with the tag and those above it; nothing happens when it is not shown. */
    static void popFragment(AmazonActivity activity, String tag) {
        // Looked up by fragment tag but popped by back stack name, which match because
        // showFragment uses the tag for both; the pop is queued, not immediate.
        if (activity.fragmentManager.findFragmentByTag(tag) != null) {
            activity.fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** @return the string resource telling what went wrong with a play request, 0 when nothing did */
    public static int getErrorCode(PlayerError status) {
        // Every PlayerError other than NO_ERROR maps to the same generic message.
        return status == PlayerError.NO_ERROR ? 0 : R.string.Playback_Failed;
    }

    //endregion
}
