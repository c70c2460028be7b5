/*
 * Sets up the process at launch, then sends pending music-service errors and sign-in requests to
 * whichever activity is in front. onCreate initialises AppSession and several SDK components,
 * registers one error listener per service, clears a fixed set of saved preferences, and installs
 * an activity lifecycle tracker and a login receiver, each given this instance. Helper classes
 * holding the instance reach the private methods through the static access$ bridges;
 * showPendingErrorDialog records the current activity, reopens a pending sign-in through
 * showLoginDialog, and then opens at most one service screen or timeout dialog. The pending login
 * fields are shared state: they are read when an activity arrives and cleared together by
 * resetPendingLogin.
 */
package com.solrovia.playfi;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.dish.playfi.R;
import com.solrovia.playfi.amazon.ui.AmazonActivity;
import com.solrovia.playfi.amazon.ui.login.AmazonCapricaLoginActivity;
import com.solrovia.playfi.appwidget.first.FirstPlayFiAppWidgetProvider;
import com.solrovia.playfi.deezer.ui.DeezerActivity;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity;
import com.solrovia.playfi.juke.ui.JukeActivity;
import com.solrovia.playfi.kkbox.ui.KKBoxActivity;
import com.solrovia.playfi.pandora.PandoraPlaybackTimeoutDialogActivity;
import com.solrovia.playfi.pandora.ui.PandoraActivity;
import com.solrovia.playfi.qobuz.ui.QobuzActivity;
import com.solrovia.playfi.radiodotcom.ui.RadioDotComActivity;
import com.solrovia.playfi.rhapsody.ui.RhapsodyActivity;
import com.solrovia.playfi.services.pandora.ErrorNotifier;
import com.solrovia.playfi.services.pandora.PandoraResult;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.deezer.DeezerDataManager;
import com.solrovia.playfi.sdk.juke.JukeManager2;
import com.solrovia.playfi.sdk.kkbox.KKBoxErrorManager;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyManager;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorCode;
import com.solrovia.playfi.sdk.soundmachine.SoundMachineErrorReporter;
import com.solrovia.playfi.sdk.vtuner.VtunerManager;
import com.solrovia.playfi.siriusxm.SiriusXMPlaybackTimeoutDialogActivity;
import com.solrovia.playfi.siriusxm.SiriusXmActivity;
import com.solrovia.playfi.slinging.ui.SlingActivity;
import com.solrovia.playfi.soundmachine.ui.SoundMachineActivity;
import com.solrovia.playfi.tidal.ui.TidalActivity;
import com.solrovia.playfi.tidal.ui.login.TidalCapricaLoginActivity;
import com.solrovia.playfi.tunein.ui.TuneInActivity;
import com.solrovia.playfi.update.UpdateExpansionDownloaderActivity;
import com.solrovia.playfi.update.UpdateUtil;
import com.solrovia.playfi.vtuner.ui.VtunerActivity;
import com.solrovia.playfi.sdk.amazon.AmazonErrorManager;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager;
import com.solrovia.playfi.sdk.siriusxm.ErrorManager;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.tidal.TidalSessionState;
import com.solrovia.playfi.sdk.tunein.TuneInEventDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class PlayFiApplication extends Application {
    /**
     * Only one dialog is kept: showLoginDialog dismisses and drops the previous one before it
     * builds a new one.
     */
    private androidx.appcompat.app.AlertDialog activeDialog;   // Used for Pandora login dialog.
    /**
     * Written under this object's monitor in showPendingErrorDialog and read under the same
     * monitor in getCurrentActivity; the launch helpers read it directly and do nothing while it
     * is null.
     */
    Activity currentActivity;
    /**
     * While true, every call to showPendingErrorDialog passes the four pending values below to
     * showLoginDialog; resetPendingLogin sets it back to false.
     */
    boolean loginRequestPending;
    /**
     * This and the three fields below are package-private, so classes in this package can fill
     * them in; they are used and cleared only as a group.
     */
    PlaybackSource pendingSource;
    String pendingUsername;
    Zone pendingZone;
    String pendingComboDeviceId;

    // Bridges used by the listener classes to reach private members.
    static boolean access$500(PlayFiApplication application, Activity activity) {
        return application.isUpdateDownloaderActivity(activity);
    }

    /**
     * Package-level entry to the private showPendingErrorDialog, which also records the activity
     * as currentActivity.
     */
    static void access$600(PlayFiApplication application, Activity activity) {
        application.showPendingErrorDialog(activity);
    }

    /**
     * Package-level entry to isStatusOk, which returns false on any parse failure rather than
     * throwing.
     */
    static boolean access$1200(PlayFiApplication application, String s) {
        return application.isStatusOk(s);
    }

    /**
     * Package-level entry to updateCurrentZone, so a listener can sync the active zone the same
     * way the error branches do.
     */
    static void access$1500(PlayFiApplication application, Zone zone) {
        application.updateCurrentZone(zone);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs after super.attachBaseContext and before onCreate, so classes held
        // in secondary dex files can already be loaded when onCreate first uses them.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // When this check returns true, only super.onCreate runs; AppSession, the Wi-Fi request,
        // error listeners, preference clearing, receivers and notification channels are all
        // skipped for this process.
        if (com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess((Context) this)) {
            super.onCreate();
            return;
        }
        // The instance is not stored; only its constructor's side effects matter here.
        new d.a.a.a.i.b.k();

        // AppSession is initialised before anything else in this method, because later steps here
        // read it.
        AppSession appSession = AppSession.getInstance();
        final Context appContext = getApplicationContext();
        appSession.initialize(appContext);

        // Two boolean options are set, the options are built and passed into a configuration tied
        // to the application context, and that configuration is installed before super.onCreate
        // runs.
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        com.nostra13.universalimageloader.core.DisplayImageOptions options = builder.build();

        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder configBuilder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(appContext);
        configBuilder.defaultDisplayImageOptions(options);
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration config = configBuilder.build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
        super.onCreate();
        com.squareup.leakcanary.LeakCanary.install(this);

        // NetworkRequest and ConnectivityManager.requestNetwork first exist at API level 21, so
        // older devices skip the Wi-Fi request altogether.
        if (Build.VERSION.SDK_INT >= 21) {
            // When AppSession.isMarshmallow() holds, Wi-Fi is only requested with the write-settings permission.
            boolean goForWiFiChangeBroadcastReceiver = true;

            if (AppSession.isMarshmallow()) {
                goForWiFiChangeBroadcastReceiver = Settings.System.canWrite(this);
            } else {
                goForWiFiChangeBroadcastReceiver = true;
            }

            if (goForWiFiChangeBroadcastReceiver) {
                NetworkRequest.Builder requestNetwork = new NetworkRequest.Builder();
                requestNetwork.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                // The request asks only for Wi-Fi transport, and WifiNetworkCallback is given this
                // application so its callbacks can reach app state.
                conMgr.requestNetwork(requestNetwork.build(), new WifiNetworkCallback(this));
            }
        }

        // The updater is configured with setReportMainThreadOnly() and given its SdkThreadListener before start(), so
        // the listener is already in place when it begins running.
        com.github.anrwatchdog.ANRWatchDog updater = new com.github.anrwatchdog.ANRWatchDog();
        updater.setReportMainThreadOnly();
        updater.setANRListener(new SdkThreadListener(this));
        updater.start();

        // Only builds with the isPlayFiUsingExpansion resource set to true run this; the result of
        // UpdateUtil.isUpdateRequired goes straight into setSdkReady, and other builds leave that
        // flag untouched here.
        if (getResources().getBoolean(R.bool.isPlayFiUsingExpansion)) {
            boolean isUpdateRequired = UpdateUtil.isUpdateRequired(this);
            AppSession.getInstance().setSdkReady(isUpdateRequired);
        }

        // Error listeners of the music services.
        AmazonErrorManager.getInstance().setErrorListener(new AmazonErrorListener(this));
        // The Pandora listener is the only one that also receives the application context.
        ErrorNotifier.getInstance().setErrorListener(new PandoraErrorListener(this, appContext));
        ErrorManager.getInstance().setErrorListener(new SiriusXmErrorListener(this));
        KKBoxErrorManager.getInstance().setErrorListener(new KkboxErrorListener(this));
        IHeartRadioManager.getInstance().setErrorListener(new IHeartRadioErrorListener(this));
        DeezerDataManager.getInstance().setErrorListener(new DeezerErrorListener(this));
        RhapsodyManager.getInstance().setErrorListener(new RhapsodyErrorListener(this));
        VtunerManager.getInstance().setErrorListener(new VtunerErrorListener(this));
        JukeManager2.getInstance().setErrorListener(new JukeErrorListener(this));
        QobuzManager.getInstance().setErrorListener(new QobuzErrorListener(this));
        TidalSessionState.getInstance().setErrorListener(new TidalErrorListener(this));
        TuneInEventDispatcher.getInstance().setErrorListener(new TuneInErrorListener(this));
        SoundMachineErrorReporter.getInstance().setErrorListener(new SoundMachineErrorListener(this));
        RadioDotComManager.getInstance().setErrorListener(new RadioDotComErrorListener(this));

        // These three keys also appear in the list that clearSavedPreferences passes to clearKeys,
        // and this call runs first; swapping the two calls changes the order in which
        // PreferenceStore receives them.
        List<String> preservedKeys = new ArrayList<>();
        preservedKeys.add("refresh_token");
        preservedKeys.add("UserName");
        preservedKeys.add("Password");
        PreferenceStore.getInstance(this).preserveKeys(preservedKeys);

        // Runs on every process start that gets past the early return above.
        clearSavedPreferences();

        // Both the lifecycle tracker and the login receiver hold this application, so the pending
        // login fields and showPendingErrorDialog become reachable from outside once these run.
        registerLifecycleCallbacks();
        registerLoginReceiver();

        // Both are static helpers that need only a Context, so they can also be called outside
        // onCreate.
        createNotificationChannels2(this);
        enableAppWidgetProvider(this);
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
    }

    private void registerLoginReceiver() {
        // LoginRequestReceiver is registered with the object returned by androidx.localbroadcastmanager.content.LocalBroadcastManager.a(this) for the
        // two actions below and receives this application.
        androidx.localbroadcastmanager.content.LocalBroadcastManager receiver = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.sdk.player.caprica_service_login_request");
        filter.addAction("com.solrovia.playfi.sdk.player.caprica_sling_login_success_notification");
        receiver.registerReceiver(new LoginRequestReceiver(this), filter);
    }

    /**
     * Clears the flag and all four values together, so showPendingErrorDialog stops reopening the
     * sign-in; showLoginDialog calls it after every non-Pandora case.
     */
    final void resetPendingLogin() {
        loginRequestPending = false;
        pendingUsername = null;
        pendingZone = null;
        pendingSource = null;
        pendingComboDeviceId = null;
    }

    @Override
    public void onLowMemory() {
        // Only logs and defers to the framework; no caches are released here.
        AppLog.warn("", "PlayFiApplication::onLowMemory() was called by Android!");
        super.onLowMemory();
    }

    public void startAmazonCapricaLogin(String username, Zone zone, PlaybackSource source, String comboDeviceId) {
        // Without a current activity nothing is launched, and because showLoginDialog calls
        // resetPendingLogin right after this, the request is dropped rather than retried.
        if (currentActivity != null) {
            Bundle b = new Bundle();
            // All the login launchers use the same four extra keys; the receiving screen tells the
            // services apart by the boolean flag key added last.
            b.putString("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra", username);
            b.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra", zone);
            b.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra", source);
            b.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra", comboDeviceId);
            b.putBoolean("amazonCapricaServiceLoginRequest", true);

            ActivityLauncher.launch(currentActivity, AmazonCapricaLoginActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, b);
        }
    }

    public void startTidalCapricaLogin(String username, Zone zone, PlaybackSource source, String comboDeviceId) {
        // Same as the Amazon launcher apart from the target activity and the
        // tidalCapricaServiceLoginRequest flag.
        if (currentActivity != null) {
            Bundle b = new Bundle();
            b.putString("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra", username);
            b.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra", zone);
            b.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra", source);
            b.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra", comboDeviceId);
            b.putBoolean("tidalCapricaServiceLoginRequest", true);

            ActivityLauncher.launch(currentActivity, TidalCapricaLoginActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, b);
        }
    }

    private void startIHeartRadioCapricaLogin(String username, Zone zone, PlaybackSource source, String comboDeviceId) {
        // Unlike Amazon and Tidal, iHeartRadio sign-in opens the service's main
        // IHeartRadioActivity, which is told to start the login by the flag key.
        if (currentActivity != null) {
            Bundle b = new Bundle();
            b.putString("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra", username);
            b.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra", zone);
            b.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra", source);
            b.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra", comboDeviceId);
            b.putBoolean("iHeartRadioCapricaServiceLoginRequest", true);

            ActivityLauncher.launch(currentActivity, IHeartRadioActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, b);
        }
    }

    /**
     * Opens {@link SlingActivity} with the details of a Caprica service login request.
     */
    final void startSlingCapricaLogin(String username, Zone zone, PlaybackSource source, String comboDeviceId) {
        if (currentActivity != null) {
            Bundle b = new Bundle();
            // The flag key here ends in Ok, unlike the other launchers; keys in a Bundle are
            // unordered, so putting it first has no effect.
            b.putBoolean("slingCapricaServiceLoginRequestOk", true);
            b.putString("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra", username);
            b.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra", zone);
            b.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra", source);
            b.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra", comboDeviceId);

            ActivityLauncher.launch(currentActivity, SlingActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, b);
        }
    }

    /**
     * Pandora shows an in-place dialog; iHeartRadio, Amazon and Tidal start a screen or broadcast
     * and then clear the pending request; any other source only dismisses the old dialog.
     */
    final void showLoginDialog(Context context, final PlaybackSource source, final String username, final Zone zone, final String comboDeviceId) {
        AppSession appSession = AppSession.getInstance();
        // Dismissed for every source, so a new request, even one for an unhandled source, always
        // removes a Pandora dialog that is still showing.
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }

        // source must not be null: switching on a null enum throws NullPointerException, which is
        // why showPendingErrorDialog calls this only while loginRequestPending is set.
        switch (source) {

            case PANDORA_MEDIA:
                final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
                androidx.appcompat.app.AlertDialog.Builder pandoraAlertBuilder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.Pandora_AlertDialogStyle);

                pandoraAlertBuilder.setTitle(R.string.Sign_In_Needed);
                pandoraAlertBuilder.setMessage(R.string.Please_Reenter_Username_And_Password);
                pandoraAlertBuilder.setCancelable(false);
                // The sign-in listener receives the username and zone; the cancel listener
                // receives the broadcaster so it can send its own intent.
                pandoraAlertBuilder.setPositiveButton(R.string.OK, new PandoraSignInClickListener(this, username, zone));
                pandoraAlertBuilder.setNegativeButton(R.string.Cancel, new PandoraCancelClickListener(this, broadcaster));

                // The reference is kept so the next call can dismiss it; this branch does not call
                // resetPendingLogin, so while the flag stays set each later showPendingErrorDialog
                // rebuilds this dialog.
                activeDialog = pandoraAlertBuilder.create();
                activeDialog.show();

                // Tell listeners that the Pandora login dialog is showing
                broadcaster.sendBroadcast(new Intent("com.solrovia.playfi.pandora_caprica_service_login_dialog_shown"));
                break;
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_PLAYLIST:
            case IHEARTRADIO_LIVE_RADIO:
                // All four iHeartRadio playback sources share one sign-in path.
                startIHeartRadioCapricaLogin(username, zone, source, comboDeviceId);
                resetPendingLogin();
                notifySlingLoginShown();
                break;
            case AMAZON_RADIO:
            case AMAZON_TRACK:
                // When notifications are muted, the sign-in screen is not started and an
                // instructions intent carrying the same four values is sent instead.
                if (appSession.isNotificationsMuted()) {
                    sendSlingInstructionsIntent(username, zone, source, comboDeviceId);
                } else {
                    startAmazonCapricaLogin(username, zone, source, comboDeviceId);
                }
                resetPendingLogin();
                notifySlingLoginShown();
                break;
            case TIDAL_MEDIA:
                if (appSession.isNotificationsMuted()) {
                    sendSlingInstructionsIntent(username, zone, source, comboDeviceId);
                } else {
                    startTidalCapricaLogin(username, zone, source, comboDeviceId);
                }
                resetPendingLogin();
                notifySlingLoginShown();
                break;
            // Other sources leave the pending fields untouched, so an unhandled pending request
            // stays set and is tried again on the next activity.
            default:
                break;
        }
    }

    private void sendSlingInstructionsIntent(String username, Zone zone, PlaybackSource source, String comboDeviceId) {
        // Sends the same four extras as the login launchers, under the show_instructions_dialog
        // action, through the object from androidx.localbroadcastmanager.content.LocalBroadcastManager.a(this).
        androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        Bundle extras = new Bundle();
        extras.putString("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra", username);
        extras.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra", zone);
        extras.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra", source);
        extras.putSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra", comboDeviceId);

        Intent i = new Intent("com.solrovia.playfi.slinging.ui.show_instructions_dialog");
        i.putExtras(extras);
        broadcaster.sendBroadcast(i);
    }

    private void notifySlingLoginShown() {
        // Sent after every non-Pandora case, even when no screen was started because
        // currentActivity was null.
        androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        Intent i = new Intent("com.solrovia.playfi.sling_caprica_service_login_shown");
        broadcaster.sendBroadcast(i);
    }

    /**
     * Parses s as a JSON object and compares its status string without case, so {"status":"ok"}
     * gives true and {"status":"FAIL"} gives false.
     */
    private boolean isStatusOk(String s) {
        boolean value = false;
        try {
            JSONObject jsonObj = new JSONObject(s);
            String status = jsonObj.getString("status");
            if (status.equalsIgnoreCase("OK")) {
                value = true;
            }
        } catch (Exception e) {
            // Malformed text or a missing status key lands here; the trace is printed and false is
            // returned.
            e.printStackTrace();
        }

        return value;
    }

    /**
     * @param activity The current {@link Activity}
     * @return true if activity is a {@link UpdateExpansionDownloaderActivity}
     */
    private boolean isUpdateDownloaderActivity(Activity activity) {

        // instanceof is false for null, so a null activity counts as not the downloader.
        boolean isDownloaderActivity = false;

        if (activity instanceof UpdateExpansionDownloaderActivity) {
            isDownloaderActivity = true;
        }

        return isDownloaderActivity;
    }

    private void showPendingErrorDialog(Activity activity) {

        // The same monitor guards getCurrentActivity, so callers on other threads see the newly
        // assigned activity.
        synchronized (this) {
            currentActivity = activity;
        }

        // Show the login dialog if a login request is pending.
        if (loginRequestPending && !isUpdateDownloaderActivity(currentActivity)) {
            // Skipped while the expansion downloader is in front, which leaves the request pending
            // until a later activity arrives.
            showLoginDialog(currentActivity, pendingSource, pendingUsername, pendingZone, pendingComboDeviceId);
        }
        // The zone chosen in UserSettings wins; the controller's current zone is used only when
        // none is selected. All timeout and Amazon checks below test this zone.
        Zone zone;
        if (UserSettings.getInstance().getSelectedZone() == null) {
            zone = PlayFiController.getInstance().getCurrentZone();
        } else {
            zone = UserSettings.getInstance().getSelectedZone();
        }

        // Pandora playback timeout dialog
        if (PlaybackSource.PANDORA_MEDIA == PlayerManager.getInstance().getPlaybackSource(zone)
                && UserSettings.getInstance().isPlaybackTimeoutEnabled()
                && !(activity instanceof PandoraPlaybackTimeoutDialogActivity)
                && (PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone))) {
            // Excluding the timeout activity itself stops a fresh dialog from being started each
            // time that dialog comes to the front; CLEAR_TOP with SINGLE_TOP reuses an instance
            // that is already on the stack.
            Intent intent = new Intent(activity, PandoraPlaybackTimeoutDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivityForResult(intent, 0);
        }
        else if (ErrorNotifier.getInstance().getError() != null) {
            // The branches form one else-if chain, so a single call acts on at most one service,
            // in this order of priority: Pandora timeout, Pandora error, KKBox, SiriusXM timeout,
            // SiriusXM error, Amazon, iHeartRadio, Deezer, Rhapsody, vTuner, Juke, Tidal, Qobuz,
            // TuneIn, SoundMachine, Radio.com.
            final ErrorNotifier errorNotifier = ErrorNotifier.getInstance();

            // Every error branch syncs the error's zone into the player before it opens the
            // screen, so that screen acts on the zone where the error happened.
            updateCurrentZone(errorNotifier.getErrorZone());

            // A deleted station only gets a toast.
            if (errorNotifier.getError() == PandoraResult.STATION_DOES_NOT_EXIST) {
                // This is the only branch that clears its error here; the others leave the error
                // set, so it matches again on the next call unless something else clears it.
                Toast.makeText(this.getApplicationContext(), this.getString(R.string.Station_Deleted_Message), Toast.LENGTH_SHORT).show();
                errorNotifier.clearError();
            } else {
                Bundle extras = new Bundle();
                extras.putSerializable("com.solrovia.playfi.sdk.pandora.error_enum", errorNotifier.getError());
                extras.putBoolean("PandoraLaunchedGeneralErrorDialogExternally", true);

                ActivityLauncher.launch(activity, PandoraActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, extras);
            }
        }
        else if (KKBoxErrorManager.getInstance().getErrorCode() != null) {

            // KKBox passes both the enum and the full error object; the flag key reuses the
            // Pandora prefix as written.
            updateCurrentZone(KKBoxErrorManager.getInstance().getErrorSource());

            Bundle extras = new Bundle();
            extras.putSerializable("com.solrovia.playfi.sdk.kkbox.error_enum", KKBoxErrorManager.getInstance().getErrorCode());
            extras.putSerializable("com.solrovia.playfi.sdk.kkbox.error", KKBoxErrorManager.getInstance().getError());
            extras.putBoolean("PandoraLaunchedErrorDialogExternally", true);

            ActivityLauncher.launch(activity, KKBoxActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, extras);
        }
        else if ((PlaybackSource.SIRIUSXM_EPISODE == PlayerManager.getInstance().getPlaybackSource(zone)
                || PlaybackSource.SIRIUSXM_RADIO == PlayerManager.getInstance().getPlaybackSource(zone))
                && SiriusXmManager.getInstance().isPlaybackTimeoutEnabled()
                && !(activity instanceof SiriusXMPlaybackTimeoutDialogActivity)
                && (PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone))) {
            // Placed after the Pandora and KKBox errors, so any error from those services takes
            // priority over a SiriusXM timeout.
            Intent intent = new Intent(activity, SiriusXMPlaybackTimeoutDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivityForResult(intent, 0);
        } else if (ErrorManager.getInstance().getError() != null) {
            final ErrorManager errorManager = ErrorManager.getInstance();

            updateCurrentZone(errorManager.getErrorController());

            Bundle extras = new Bundle();
            extras.putSerializable("com.solrovia.playfi.sdk.siriusxm.exception", ErrorManager.getInstance().getError());
            extras.putBoolean("SiriusXmLaunchedGeneralErrorDialogExternally", true);

            ActivityLauncher.launch(activity, SiriusXmActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, extras);
        }
        else if ((PlaybackSource.AMAZON_TRACK == PlayerManager.getInstance().getPlaybackSource(zone)
                || PlaybackSource.AMAZON_RADIO == PlayerManager.getInstance().getPlaybackSource(zone))
                && AmazonErrorManager.getInstance().getError() != null) {

            // Reached only when the zone is playing an Amazon source; an Amazon error recorded
            // while another source plays is skipped, and the later services are checked instead.
            final AmazonErrorManager errorManager = AmazonErrorManager.getInstance();

            updateCurrentZone(errorManager.getErrorSource());

            Bundle extras = new Bundle();
            extras.putSerializable("com.solrovia.playfi.sdk.amazon.error", AmazonErrorManager.getInstance().getError());
            extras.putBoolean("AmazonLaunchedGeneralErrorDialogExternally", true);

            ActivityLauncher.launch(activity, AmazonActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, extras);
        } else if (IHeartRadioManager.getInstance().getError() != null) {
            // The error goes in under the Pandora error_enum key, so the iHeartRadio screen reads
            // it from that key.
            final IHeartRadioManager errorManager = IHeartRadioManager.getInstance();

            updateCurrentZone(errorManager.getErrorZone());

            Bundle extras = new Bundle();
            extras.putSerializable("com.solrovia.playfi.sdk.pandora.error_enum", IHeartRadioManager.getInstance().getError());
            extras.putBoolean("IHeartRadioLaunchedGeneralErrorDialogExternally", true);
            ActivityLauncher.launch(activity, IHeartRadioActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, extras);
        } else if (DeezerDataManager.getInstance().getError() != null) {
            final DeezerDataManager errorManager = DeezerDataManager.getInstance();

            updateCurrentZone(errorManager.getErrorZone());

            Bundle extras = new Bundle();
            extras.putSerializable("com.solrovia.playfi.sdk.deezer.error_enum", DeezerDataManager.getInstance().getError());
            extras.putBoolean("DeezerLaunchedErrorDialogExternally", true);

            ActivityLauncher.launch(activity, DeezerActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, extras);
        } else if (RhapsodyManager.getInstance().getError() != null) {
            final RhapsodyManager errorManager = RhapsodyManager.getInstance();

            updateCurrentZone(errorManager.getErrorZone());

            Bundle extras = new Bundle();
            extras.putSerializable("com.solrovia.playfi.sdk.rhapsody.error_enum", RhapsodyManager.getInstance().getError());
            extras.putBoolean("RhapsodyLaunchedErrorDialogExternally", true);

            ActivityLauncher.launch(activity, RhapsodyActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, extras);
        } else if (VtunerManager.getInstance().getError() != null) {
            final VtunerManager errorManager = VtunerManager.getInstance();

            updateCurrentZone(errorManager.getErrorZone());

            Bundle extras = new Bundle();
            extras.putSerializable("com.solrovia.playfi.sdk.vtuner.error_enum", VtunerManager.getInstance().getError());
            extras.putBoolean("VtunerLaunchedErrorDialogExternally", true);

            ActivityLauncher.launch(activity, VtunerActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, extras);
        } else if (JukeManager2.getInstance().getError() != null) {
            final JukeManager2 errorManager = JukeManager2.getInstance();

            updateCurrentZone(errorManager.getErrorZone());

            Bundle extras = new Bundle();
            extras.putSerializable("com.solrovia.playfi.sdk.juke.error_enum", JukeManager2.getInstance().getError());
            extras.putBoolean("JukeLaunchedErrorDiaogExternally", true);

            ActivityLauncher.launch(activity, JukeActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, extras);
        }
        else if (TidalSessionState.getInstance().getErrorEnum() != null) {
            // Tidal is the only branch that also sends a separate error message string next to the
            // enum.
            final TidalSessionState errorManager = TidalSessionState.getInstance();

            updateCurrentZone(errorManager.getErrorZone());

            Bundle extras = new Bundle();
            extras.putSerializable("com.solrovia.playfi.sdk.tidal.error_enum", TidalSessionState.getInstance().getErrorEnum());
            extras.putString("com.solrovia.playfi.sdk.tidal.error_message", TidalSessionState.getInstance().getErrorMessage());
            extras.putBoolean("TidalLaunchedErrorDialogExternally", true);

            ActivityLauncher.launch(activity, TidalActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, extras);
        } else if (QobuzManager.getInstance().getError() != null) {
            final QobuzManager errorManager = QobuzManager.getInstance();

            updateCurrentZone(errorManager.getErrorZone());

            Bundle extras = new Bundle();
            extras.putSerializable("com.solrovia.playfi.sdk.qobuz.error_enum", QobuzManager.getInstance().getError());
            extras.putBoolean("QobuzLaunchedErrorDialogExternally", true);

            ActivityLauncher.launch(activity, QobuzActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, extras);
        } else if (TuneInEventDispatcher.getInstance().getError() != null) {
            final TuneInEventDispatcher errorManager = TuneInEventDispatcher.getInstance();

            updateCurrentZone(errorManager.getErrorZone());

            Bundle extras = new Bundle();
            extras.putSerializable("com.solrovia.playfi.sdk.tunein.error_enum", TuneInEventDispatcher.getInstance().getError());
            extras.putBoolean("TuneInLaunchedErrorDialogExternally", true);

            ActivityLauncher.launch(activity, TuneInActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, extras);
        } else if (SoundMachineErrorReporter.getInstance().getError() != null) {
            // A skip-limit error still matches this branch, so nothing is launched and the
            // Radio.com check below is not reached while the SoundMachine error stays set.
            if (SoundMachineErrorReporter.getInstance().getError().getErrorEnum() != SoundMachineErrorCode.PLAYFI_SOUND_MACHINE_SKIP_LIMIT_REACHED) {
                final SoundMachineErrorReporter errorManager = SoundMachineErrorReporter.getInstance();

                updateCurrentZone(errorManager.getErrorZone());

                Bundle extras = new Bundle();
                extras.putSerializable("com.solrovia.playfi.sdk.soundmachine.exception", SoundMachineErrorReporter.getInstance().getError());
                extras.putBoolean("SoundMachineLaunchedErrorDialogExternally", true);

                // Uses currentActivity, which was just set to the same activity at the top of this
                // method.
                ActivityLauncher.launch(currentActivity, SoundMachineActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, extras);
            }
        } else if (RadioDotComManager.getInstance().getError() != null) {
            final RadioDotComManager errorManager = RadioDotComManager.getInstance();

            updateCurrentZone(errorManager.getErrorZone());

            Bundle extras = new Bundle();
            extras.putSerializable("com.solrovia.playfi.sdk.radiodotcom.error_enum", errorManager.getError());
            extras.putBoolean("RadioDotComLaunchedErrorDialogExternally", true);

            ActivityLauncher.launch(activity, RadioDotComActivity.class, ActivityLauncher.TransitionType.ZOOM_IN, extras);
        }
    }

    /**
     * Stores the given zone in AppSession and hands it to PlayerManager when it changed,
     * PlayerManager has no active zone and the zone is playing or paused.
     *
     * @param currentZone The {@link Zone} that needs to be synchronized.
     */
    void updateCurrentZone(Zone currentZone) {
        // The session's current zone is read before releaseZone runs, so the comparison below uses
        // the value from before the release.
        PlayerManager manager = PlayerManager.getInstance();
        AppSession appSession = AppSession.getInstance();

        Zone zone = appSession.getCurrentZone();
        appSession.releaseZone(currentZone);

        // The zone is compared by reference and the player is changed only when it has no active
        // zone; for example, with the session on zone A and an error in playing zone B, B becomes
        // active, while an error in A changes nothing in the player.
        if (zone != currentZone && manager.getNotificationZone() == null) {

            if (manager.isPlaying(currentZone) || manager.isPaused(currentZone)) {
                manager.setNotificationZone(currentZone);
            }
        }
    }

    /**
     * Synchronized on the same monitor as the write in showPendingErrorDialog, so another thread
     * reads the latest activity.
     */
    public synchronized Activity getCurrentActivity() {
        return this.currentActivity;
    }

    private void clearSavedPreferences() {

        // Credentials, tokens, cached catalogue data and quality settings for several services,
        // plus the saved preset list, are named here and passed in one call to clearKeys on every
        // start.
        List<String> keys = new ArrayList<>();

        keys.add("sdk.siriusxm.SXMDataCookie");

        keys.add("refresh_token");
        keys.add("com.solrovia.playfi.sdk.kkbox.username");
        keys.add("UserName");
        keys.add("Password");

        keys.add("com.solrovia.playfi.sdk.deezer.username");
        keys.add("com.solrovia.playfi.sdk.deezer.password");
        keys.add("com.solrovia.playfi.sdk.deezer.access_token");

        keys.add("dropbox_username");
        keys.add("dropbox_password");

        keys.add("juke_username");
        keys.add("juke_password");
        keys.add("com.solrovia.playfi.sdk.juke.sound_quality");

        keys.add("qobuz_username");
        keys.add("qobuz_password");
        keys.add("qobuz_streaming_quality");

        keys.add("rhapsody_username");
        keys.add("rhapsody_password");

        keys.add("com.solrovia.playfi.sdk.soundmachine.username");
        keys.add("com.solrovia.playfi.sdk.soundmachine.password");

        keys.add("tidal_username");
        keys.add("tidal_password");

        keys.add("MyMusicSelectedTab");
        keys.add("MyMusicIsOwnPlaylists");
        keys.add("com.solrovia.playfi.sdk.tidal.highest_sound_quality");
        keys.add("com.solrovia.playfi.sdk.tidal.sound_quality");

        keys.add("amazon_streaming_quality");

        keys.add("com.solrovia.playfi.iheartradio.extra.marketId");

        keys.add("iheartradio_is_maybe_later");
        keys.add("iheartradio_device_external_id");
        keys.add("iheartradio_username");
        keys.add("iheartradio_password");
        keys.add("iheartradio_new_changed_since_time");
        keys.add("iheartradio_oauthuuid");
        keys.add("cities_cached");
        keys.add("states_cached");
        keys.add("genres_cached");
        keys.add("stations_cached");
        keys.add("stations_cached_to_offset");
        keys.add("iheartradio_latitude");
        keys.add("iheartradio_longitude");
        keys.add("init_finished");
        keys.add("iheartradio_activation_code");
        keys.add("iheartradio_previously_logged_in_activation_code");
        keys.add("user_registered");

        keys.add("iheartradio_previously_logged_in_activation_code");

        keys.add("com.solrovia.playfi.preset.list_of_playfi_preset");

        // Which of these keys actually get removed is left to PreferenceStore, which already
        // received the preserved keys from onCreate.
        PreferenceStore.getInstance(this).clearKeys(keys);
    }

    /**
     * Create Notification Channels supported on Android O
     *
     * @param context The Context to use to get the resources - strings for channel names - needed for Notification channel creation
     */
    public static void createNotificationChannels2(Context context) {
        // Channels exist only from Android O, so earlier versions return without doing anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel playbackChannel = new NotificationChannel("playback",
                    context.getString(R.string.Playback),
                    NotificationManager.IMPORTANCE_LOW);
            playbackChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // A null sound and a null vibration pattern keep playback notifications silent even
            // though they update often.
            playbackChannel.setSound(null, null);
            playbackChannel.setVibrationPattern(null);

            NotificationChannel updateChannel = new NotificationChannel(
                    "update",
                    context.getString(R.string.Update),
                    NotificationManager.IMPORTANCE_LOW);
            updateChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            updateChannel.setSound(null, null);
            updateChannel.setVibrationPattern(null);

            // The push channel uses default importance and enables the light, unlike the two
            // low-importance channels above, but it is also silent.
            NotificationChannel pushNotificationChannel = new NotificationChannel(
                    "push_notification_channel_id",
                    context.getString(R.string.Push_Notification),
                    NotificationManager.IMPORTANCE_DEFAULT);
            pushNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            pushNotificationChannel.setDescription(context.getString(R.string.Push_Notification_Desc));
            pushNotificationChannel.setSound(null, null);
            pushNotificationChannel.setVibrationPattern(null);
            pushNotificationChannel.enableLights(true);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            List<NotificationChannel> channelList = Arrays
                    .asList(playbackChannel, updateChannel, pushNotificationChannel);

            // Calling this on every start is harmless: channels that already exist with the same
            // ids are kept, and only their names and descriptions are refreshed.
            manager.createNotificationChannels(channelList);
        }
    }

    // Sets the app widget provider component to the disabled state.
    public static void enableAppWidgetProvider(Context context) {
        // The component targets FirstPlayFiAppWidgetProvider in this package; it is switched to
        // the disabled state despite the method's name.
        ComponentName receiver = new ComponentName(context, FirstPlayFiAppWidgetProvider.class);
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the running process alive while the component state changes, since
        // this runs from inside onCreate.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
