/*
 * Shows a user's saved presets in a drag-sortable list or grid and starts playback of a chosen
 * preset on the speakers it matches. Presets arrive from a subclass-supplied LiveData and are
 * copied into the presets list. Items are rebuilt from that list whenever the layout mode or the
 * connected speakers change. A polling thread started in onResume messages PresetHandler, which
 * calls refreshSpeakers to detect speaker changes. Starting playback runs several checks, picks a
 * zone and stores its choices in the shared PlaybackSession ViewModel; later steps such as
 * startPresetPlayback, startSignIn and state restore read them back from there.
 */
package com.solrovia.playfi.preset.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.presets.viewmodel.PlaybackSession;
import com.solrovia.playfi.presets.PresetHelper;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.PresetPlayback;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.speaker.model.SpeakerInfo;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.RecyclerListFragment;
import com.solrovia.playfi.widget.ItemViewType;
import com.solrovia.playfi.widget.ListItem2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subclasses supply the preset LiveData, the empty-view icon and text, the preference key that
 * stores grid versus list mode, and whether grid is the default; everything else about listing and
 * playing presets lives here.
 */
public abstract class AbstractPresetFragment extends RecyclerListFragment {

    /**
     * ApplicationSingleton object.  Get this from ApplicationSingleton.getInstance().
     */
    ApplicationSingleton musicServiceManager;

    /**
     * Controller used to query zones and devices.
     */
    PlayFiController playFiController;

    /**
     * Display name of the music service shown in the most recent service-related dialog;
     * onSaveInstanceState stores it so that a restored dialog can show the same name.
     */
    private String serviceName;

    /**
     * Each alert dialog below is dismissed and replaced by its show method, dismissed and nulled
     * in onDestroy, and its showing state is saved in onSaveInstanceState.
     */
    private AlertDialog musicServiceDisabledDialog;
    private AlertDialog musicServiceInUseDialog;
    private AlertDialog noDevicesDialog;
    private AlertDialog maxZonesDialog;
    private AlertDialog unableToLogInDialog;
    private AlertDialog logInNeededDialog;
    /**
     * Unlike the alert dialogs, this one is built once and reused by showPleaseWaitDialog until
     * dismissPleaseWaitDialog or onDestroy nulls it.
     */
    private ProgressDialog pleaseWaitDialog;

    /**
     * Registered in onCreate for the two sign-in result actions and unregistered in onDestroy, so
     * it receives results for the fragment's whole life, including while it is paused.
     */
    private BroadcastReceiver intentReceiver;

    /**
     * Utility class to make runtime permissions requests easier.
     */
    private RuntimePermissionsHelper permissionHelper;

    /**
     * Callbacks for the results of requests made through RuntimePermissionsHelper.
     */
    private PermissionCallbacks permissionCallback = new PresetPermissionCallbacks(this);


    /**
     * Flag to set so that fragment can keep track of its resumed state.
     */
    boolean resumed;

    /**
     * Exists only between onResume and onPause. It is created with this fragment's handler and an
     * interval argument of 2000L, and it drives refreshSpeakers through that handler.
     */
    private PollingThread pollTimer;

    /**
     * Created in onCreate so that it exists before onResume hands it to the polling thread.
     */
    private PresetHandler handler;

    /**
     * Intents held back for later. onResume rebroadcasts each one, in list order, through the
     * local broadcast manager and then empties the list.
     */
    ArrayList<Intent> pendingIntents = new ArrayList<>();

    /**
     * Local copy of the presets in display order. replacePresets replaces its contents wholesale,
     * and onItemRangeMoved reorders it in place while keeping each preset's position equal to its
     * index.
     */
    protected final List<Preset> presets = new ArrayList<>();
    /**
     * Last device list seen for ZONE_0 in alphabetical order. It is used only by refreshSpeakers
     * to detect changes and is accessed inside synchronized (speakers).
     */
    final List<PlayFiDevice2> speakers = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        // Both singletons are fetched here, before onCreate runs, because onCreate's observer, the
        // menu code and getLayoutType all rely on musicServiceManager.
        super.onAttach(context);
        musicServiceManager = ApplicationSingleton.getInstance();
        playFiController = PlayFiController.getInstance();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment never receives onCreateOptionsMenu, and the grid/list
        // toggle would not appear.
        setHasOptionsMenu(true);

        //Register for various intents.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.preset.sign_in_required_result_intent_action");
        intentFilter.addAction("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action");
        intentReceiver = new SignInResultReceiver(this);
        getBroadcastManager().registerReceiver(intentReceiver, intentFilter);

        // Constructed here on the main thread, so the no-argument Handler uses the main looper and
        // refreshSpeakers runs on the UI thread.
        handler = new PresetHandler(this);

        // Uses the fragment as the lifecycle owner, so updates are delivered only while the
        // fragment is at least started.
        getPresetsLiveData().observe(this, new PresetListObserver(this));
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with a null parent and without attaching. The layout must contain views with
        // the text and icon ids used below, or findViewById returns null.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_icon_text, null, false);

        TextView textView = (TextView) emptyView.findViewById(butterknife.R.id.text);
        textView.setText(getEmptyTextRes());

        ImageView imageview = (ImageView) emptyView.findViewById(butterknife.R.id.icon);
        imageview.setImageResource(getEmptyIconRes());
        return emptyView;
    }

    protected abstract int getEmptyIconRes();

    protected abstract int getEmptyTextRes();

    protected abstract LiveData<List<Preset>> getPresetsLiveData();

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        //Process any pending Intents
        for (Intent intent : pendingIntents) {
            // Intents queued while paused are replayed here so that receivers act on them only
            // once the fragment is visible again.
            AppLog.d(logTag, "onResume() - Process pending intent [" + intent + "]");
            getBroadcastManager().sendBroadcast(intent);
        }
        // Cleared after the loop, so each pending intent is broadcast exactly once.
        pendingIntents.clear();
        // The null check prevents a second polling thread if onResume runs again before onPause
        // has cleared pollTimer.
        if (pollTimer == null) {
            pollTimer = new PollingThread(handler, 2000L, "PresetFragment Thread");
            pollTimer.start();
        }
    }

    @CallSuper
    @Override
    public void onPause() {
        // The flag drops first, and the thread is stopped and nulled, so the next onResume starts
        // a fresh thread.
        resumed = false;
        if (pollTimer != null) {
            pollTimer.stopPolling();
            pollTimer = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager = getBroadcastManager();
        // The broadcast manager may be null at this point, so the receiver is unregistered only
        // when one exists.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(intentReceiver);
        }
        if (musicServiceDisabledDialog != null) {
            musicServiceDisabledDialog.dismiss();
            musicServiceDisabledDialog = null;
        }
        if (musicServiceInUseDialog != null) {
            musicServiceInUseDialog.dismiss();
            musicServiceInUseDialog = null;
        }
        if (noDevicesDialog != null) {
            noDevicesDialog.dismiss();
            noDevicesDialog = null;
        }
        if (maxZonesDialog != null) {
            maxZonesDialog.dismiss();
            maxZonesDialog = null;
        }
        if (unableToLogInDialog != null) {
            unableToLogInDialog.dismiss();
            unableToLogInDialog = null;
        }
        if (logInNeededDialog != null) {
            logInNeededDialog.dismiss();
            logInNeededDialog = null;
        }
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            pleaseWaitDialog = null;
        }
        // The helper exists only if a permission request was made; dismissing its rationale keeps
        // that UI from outliving the fragment.
        if (permissionHelper != null) {
            permissionHelper.dismissRationale();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the helper created by the latest requestPermissions call.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.recycler_list_grid_change_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Grid mode is read from the same preference that getLayoutType and buildListItems use. In
        // grid mode the grid action is hidden and the list action shown, and the reverse in list
        // mode.
        final boolean grid = musicServiceManager.getBooleanPreference(getViewTypeKey(), isGridDefault());

        //Show only one menu item at a time.
        MenuItem gridItem = menu.findItem(R.id.action_grid);
        MenuItem listItem = menu.findItem(R.id.action_list);
        if (grid) {
            gridItem.setVisible(false);
            listItem.setVisible(true);
        } else {
            gridItem.setVisible(true);
            listItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For either toggle the preference is written first because initializeLayout and
        // buildListItems read it back. A copy of presets is passed because replacePresets clears
        // presets before adding from its argument, so passing presets itself would empty it.
        boolean processed = true;
        switch (item.getItemId()) {
            case R.id.action_grid:
                //Switch from list mode to grid mode
                musicServiceManager.putBooleanPreference(getViewTypeKey(), true);
                initializeLayout();
                refreshOptionsMenu();
                replacePresets(new ArrayList<>(presets));
                break;

            case R.id.action_list:
                //Switch from grid mode to list mode
                musicServiceManager.putBooleanPreference(getViewTypeKey(), false);
                initializeLayout();
                refreshOptionsMenu();
                replacePresets(new ArrayList<>(presets));
                break;

            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    @Override
    protected RecyclerListFragment.LayoutType getLayoutType() {
        //Set the layout type for RecyclerList's layoutmanager, animator and decorator.
        if (musicServiceManager.getBooleanPreference(getViewTypeKey(), isGridDefault())) {
            return RecyclerListFragment.LayoutType.GRID;
        } else {
            return RecyclerListFragment.LayoutType.LIST_VERTICAL;
        }
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        // The fragment casts viewModel to PlaybackSession throughout, so this must stay in step
        // with those casts.
        return PlaybackSession.class;
    }

    @Override
    protected void onDataLoaded() {
        // Hands the presets, as a drag left them, to the shared PlaybackSession, which stores
        // their order.
        PlaybackSession session = (PlaybackSession)viewModel;
        session.setPresets(presets);
    }

    @Override
    protected List<ListItem2> getItems() {
        // An empty list is returned until presets has at least one entry.
        List<ListItem2> initialItems = new ArrayList<>();
        if (presets.size() > 0) {
            // Initial data has been loaded - Build ListItems to display.
            buildListItems(initialItems, presets);
        }
        return initialItems;
    }

    @Override
    protected void onItemRangeMoved(int fromPosition, int toPosition) {
        //Update local data and positions as move notifications are processed.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(presets, i, i + 1);
                presets.get(i).setPosition(i);
                presets.get(i + 1).setPosition(i + 1);
            }
        } else {
            // This is the mirror case for a move upward. Moving from 3 to 1 on [A,B,C,D] gives
            // [A,B,D,C] and then [A,D,B,C].
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(presets, i, i - 1);
                presets.get(i).setPosition(i);
                presets.get(i - 1).setPosition(i - 1);
            }
        }
    }

    @Override
    protected void onBindItemView(View itemView, int position, ListItem2 item) {
        if (item.getPayload() instanceof Preset) {
            Preset preset = (Preset) item.getPayload();
            handleListItemPlayClick(preset);
        }
    }

    @Override
    protected boolean isDragEnabled() {
        return true;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Brandable_Presets;
    }

    /**
     * Update a remove from presets array list and then rebuild the list of ListItems.  We look at the passed
     * in presets array list as the authoritative list.  The local list will get updated to match the authoritative list.
     *
     * @param newPresetList
     */
    synchronized void replacePresets(List<Preset> newPresetList) {
        presets.clear();
        //Update local list
        if (newPresetList != null && newPresetList.size() != 0) {
            presets.addAll(newPresetList);
            //Rebuild list items
            List<ListItem2> initialItems = new ArrayList<>();
            // Items are built from the argument, whose contents presets now holds as well.
            buildListItems(initialItems, newPresetList);
            setItems(initialItems);
        } else {
            // There are no presets. Clear the list to refresh empty view
            clearItems();
        }
    }

    /**
     * The checks run in order: service enabled, then matching devices, then zone selection, then
     * service already in use elsewhere. A failed check shows its dialog and returns. The chosen
     * state then goes into PlaybackSession before permissions are checked and playback is started.
     */
    private void handleListItemPlayClick(Preset preset) {
        // The preset's source id decides the service type, and the service type decides the
        // enabled check and the name shown in dialogs.
        PlaybackSource presetPlaybackSource = PlaybackSource.fromId(preset.getSourceId());

        //Check for service disabled
        ApplicationSingleton.ServiceType serviceType = ApplicationSingleton.getServiceType(presetPlaybackSource);
        SpeakerInfo speakerInfo = musicServiceManager.getServiceInfo(serviceType);
        if (!musicServiceManager.isServiceEnabled(serviceType)) {
            String serviceDescription = speakerInfo.getDisplayName();
            showMusicServiceDisabledDialog(serviceDescription);
            return;
        }

        //Check for no matching devices
        ArrayList<PlayFiDevice2> devices = (ArrayList<PlayFiDevice2>) PresetHelper.findMatchingDevices(preset);
        if (devices.size() == 0) {
            showNoDevicesDialog();
            return;
        }

        //Check for service already in use in another zone
        Zone serviceInUseZone = musicServiceManager.getPlayingZone(serviceType);
        //Check the zones for the first free zone, or for a zone that already has the selected devices while
        //the service is not playing in another zone.
        Zone freeZone = null;
        // Zone indexes 0 to 3 are scanned. The first free zone wins; otherwise a busy zone wins if
        // its devices equal the preset's and the service is idle or playing in that zone. For
        // example, with the service playing in zone 2, zone 0 busy with the same speakers and zone
        // 1 free, zone 0 is skipped and zone 1 is taken, but serviceInUseZone stays set.
        for (int i = 0; i < 4; i++) {
            Zone zoneEnum = musicServiceManager.getZone(i);
            AppLog.d(logTag, String.format("zoneEnum: %s", zoneEnum));
            if (!playFiController.isZoneInUse(zoneEnum)) {
                //Zone is free
                AppLog.d(logTag, "Zone is free");
                freeZone = zoneEnum;
                break;
            }

            //Zone is not free
            List<PlayFiDevice2> zoneDevices = playFiController.getDevices(zoneEnum, SortOrder.CONNECTED_TO_ZONE);
            // A busy zone with no device list is skipped.
            if (zoneDevices != null) {

                boolean haveSameSpeakers = PresetHelper.sameDeviceSet(devices, zoneDevices);
                AppLog.d(logTag, String.format("haveSameSpeakers: %b; zoneServiceIsPlaying: %s", haveSameSpeakers, serviceInUseZone));
                if (haveSameSpeakers && ((serviceInUseZone == null) || (serviceInUseZone == zoneEnum))) {
                    //This zone already has the same speakers - use it
                    freeZone = zoneEnum;
                    // Clearing this means reusing a zone where the service already plays does not
                    // trigger the in-use dialog below.
                    serviceInUseZone = null;
                    break;
                }
            }
        }

        // This is still set when the service plays elsewhere and no zone with the same speakers
        // was chosen, even if a free zone was found.
        if (serviceInUseZone != null) {
            String serviceDescription = speakerInfo.getDisplayName();
            showMusicServiceInUseDialog(serviceDescription);
            return;
        }

        // Unpairing stays true when no zone was found, in which case ZONE_0 is used. For a found
        // zone it turns false unless there is a mismatch. For example, a PLAY_FI zone with a
        // critical-listening preset fails the second clause, so unpair stays true.
        boolean unpair = true;
        //Compute the Zone to use.
        if (freeZone == null) {
            freeZone = Zone.ZONE_0;
        } else {
            //Unpair only when the input source of the zone does not fit the preset.
            InputSource2 inputSource = PlayFiController.getInstance().getInputSource(freeZone);
            if ((inputSource != InputSource2.CRITICAL_LISTENING || preset.isCriticalListening()) &&
                    (inputSource != InputSource2.PLAY_FI || !preset.isCriticalListening())) {
                unpair = false;
            }
        }

        //Start service specific playback for the preset.
        PresetPlayback presetPlayback = PresetHelper.getPlaybackController(presetPlaybackSource);
        // When no playback controller exists for the source, nothing happens and no dialog is
        // shown.
        if (presetPlayback != null) {
            boolean startedOK = false;
            PlayFiDevice2 primaryDevice = PresetHelper.selectPrimaryDevice(devices);
            FragmentActivity fragmentActivity = getActivity();

            //Set up state in the ViewModel for the playback callbacks
            PlaybackSession session = (PlaybackSession)viewModel;
            session.setPresetPlayback(presetPlayback);
            session.setDevices(devices);
            session.setPrimaryDevice(primaryDevice);
            session.setZone(freeZone);
            session.setPreset(preset);
            session.setUnpair(unpair);

            //Check for runtime permissions
            String[] requiredPermissions = presetPlayback.getRequiredPermissions();
            if (requiredPermissions != null) {
                //Run time permissions required.  Get the message to use for explaining why the permissions are needed,
                //and then request the permissions
                int permissionMessageRes = presetPlayback.getPermissionMessageRes();
                // -1 means the controller has no message of its own, so the generic permission
                // message is used instead.
                if (permissionMessageRes == -1) {
                    permissionMessageRes = R.string.Permission_Required;
                }
                // This replaces any earlier helper. When checkPermissions reports the permissions
                // are not yet granted, startedOK stays false and startPlaybackIfReady below does
                // nothing for now.
                requestPermissions(requiredPermissions);
                // If permissions were already granted, go ahead and start playback.  If they are needed, wait until they are granted.
                if (permissionHelper.checkPermissions(permissionMessageRes)) {
                    //Start playback for the preset.
                    startedOK = presetPlayback.startPlayback(fragmentActivity.getApplicationContext(), primaryDevice, preset);
                }
            } else {
                //No runtime permissions required - Start playback for the preset.
                startedOK = presetPlayback.startPlayback(fragmentActivity.getApplicationContext(), primaryDevice, preset);
            }

            startPlaybackIfReady(startedOK);
        }
    }

    /**
     * Reads the session state stored by handleListItemPlayClick and broadcasts it as extras of the
     * start-playback action. It then broadcasts a second request to pop back to the fragment
     * tagged "ModuleFragment".
     */
    final void startPresetPlayback() {
        PlaybackSession session = (PlaybackSession)viewModel;
        PresetPlayback callback = session.getPresetPlayback();
        ArrayList<PlayFiDevice2> devices = session.getDevices();
        PlayFiDevice2 primaryDevice = session.getPrimaryDevice();
        Zone zone = session.getZone();
        Preset preset = session.getPreset();
        boolean unpair = session.isUnpair();

        //Start the playback service
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.preset.start_preset_playback_service");
        intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_callback", callback);
        intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_device_list", devices);
        intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_primary_device", primaryDevice);
        intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_zone", zone);
        intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_preset", preset);
        intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_unpair", unpair);
        getBroadcastManager().sendBroadcast(intent);

        //Pop back to the module fragment.
        Intent popModuleIntent = new Intent();
        popModuleIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        popModuleIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "ModuleFragment");
        getBroadcastManager().sendBroadcast(popModuleIntent);

    }

    /**
     * The result action passed here is one of the two actions registered in onCreate, so
     * SignInResultReceiver gets the sign-in outcome. The extra keys name where the result and
     * username are carried.
     */
    final void startSignIn() {
        PlaybackSession session = (PlaybackSession)viewModel;
        PresetPlayback presetPlayback = session.getPresetPlayback();
        PlayFiDevice2 primaryDevice = session.getPrimaryDevice();
        Preset preset = session.getPreset();
        presetPlayback.requestSignIn(getActivity().getApplicationContext(), primaryDevice, preset.getAccountName(),
                "com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_action",
                "com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_result",
                "com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username");
    }

    final void dismissPleaseWaitDialog() {
        if (pleaseWaitDialog != null) {
            pleaseWaitDialog.dismiss();
            // Nulled so that the next showPleaseWaitDialog builds a fresh dialog.
            pleaseWaitDialog = null;
        }
    }

    /**
     * Each show method follows the same pattern: dismiss any earlier instance, record serviceName
     * for saving, build a cancelable dialog and keep it in its field. A null negative listener
     * simply closes the dialog.
     */
    final void showUnableToLogInDialog(String serviceName) {
        //Close any previous dialog
        if (unableToLogInDialog != null) {
            unableToLogInDialog.dismiss();
            unableToLogInDialog = null;
        }
        this.serviceName = serviceName;

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Unable_to_Log_In);
        builder.setMessage(getString(R.string.Preset_Log_In_Not_Working, serviceName));
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyMonitor(this));
        builder.setPositiveButton(R.string.Update, new DismissClickHandler(this));
        builder.setNegativeButton(R.string.Cancel, null);
        unableToLogInDialog = builder.create();
        unableToLogInDialog.show();
    }

    /**
     * Same pattern as the unable-to-log-in dialog. The positive button is labelled Log_In and is
     * handled by DismissClickListener.
     */
    final void showLogInNeededDialog(String serviceName) {
        //Close any previous dialog
        if (logInNeededDialog != null) {
            logInNeededDialog.dismiss();
            logInNeededDialog = null;
        }
        this.serviceName = serviceName;

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Log_In_Needed);
        builder.setMessage(getString(R.string.Preset_Log_In_Different, serviceName));
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyListener(this));
        builder.setPositiveButton(R.string.Log_In, new DismissClickListener(this));
        builder.setNegativeButton(R.string.Cancel, null);
        logInNeededDialog = builder.create();
        logInNeededDialog.show();
    }

    /**
     * Shown when the service is playing in a zone that could not be reused; OK only closes it.
     */
    private void showMusicServiceInUseDialog(String serviceName) {
        //Close any previous dialog
        if (musicServiceInUseDialog != null) {
            musicServiceInUseDialog.dismiss();
            musicServiceInUseDialog = null;
        }
        this.serviceName = serviceName;

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.Music_Service_In_Use, serviceName));
        builder.setMessage(getString(R.string.Music_Service_In_Use_Another_Zone, serviceName));
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyGuard(this));
        builder.setPositiveButton(R.string.OK, null);
        musicServiceInUseDialog = builder.create();
        musicServiceInUseDialog.show();
    }

    /**
     * Shown when the preset's service is not enabled; the title and message both include the
     * service name.
     */
    private void showMusicServiceDisabledDialog(String serviceName) {
        //Close any previous dialog
        if (musicServiceDisabledDialog != null) {
            musicServiceDisabledDialog.dismiss();
            musicServiceDisabledDialog = null;
        }
        this.serviceName = serviceName;

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.Music_Service_Disabled, serviceName));
        builder.setMessage(getString(R.string.Music_Service_Disabled_Verbose, serviceName));
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyFilter(this));
        builder.setPositiveButton(R.string.OK, null);
        musicServiceDisabledDialog = builder.create();
        musicServiceDisabledDialog.show();
    }

    /**
     * Takes no service name and so leaves serviceName unchanged.
     */
    private void showNoDevicesDialog() {
        //Close any previous dialog
        if (noDevicesDialog != null) {
            noDevicesDialog.dismiss();
            noDevicesDialog = null;
        }

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.No_PlayFi_Devices);
        builder.setMessage(R.string.Preset_None_of_the_speakers_saved_available);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyCatcher(this));
        builder.setPositiveButton(R.string.OK, null);
        noDevicesDialog = builder.create();
        noDevicesDialog.show();
    }

    /**
     * Restored from saved state in restoreState; nothing else in this class shows it.
     */
    private void showMaxZonesDialog() {
        //Close any previous dialog
        if (maxZonesDialog != null) {
            maxZonesDialog.dismiss();
            maxZonesDialog = null;
        }

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Max_Zones_Dialog_Title);
        builder.setMessage(R.string.Max_Zones_Dialog_Message);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SearchKeyWatcher(this));
        builder.setPositiveButton(R.string.OK, null);
        maxZonesDialog = builder.create();
        maxZonesDialog.show();
    }

    /**
     * Built once and then reused. It is not cancelable, so back presses and outside touches do not
     * close it; only dismissPleaseWaitDialog or onDestroy do.
     */
    private void showPleaseWaitDialog() {
        if (pleaseWaitDialog == null) {
            pleaseWaitDialog = new ProgressDialog(getActivity());
            pleaseWaitDialog.setIndeterminate(true);
            pleaseWaitDialog.setCancelable(false);
            pleaseWaitDialog.setOnKeyListener(new SearchKeyBlocker(this));
            pleaseWaitDialog.setMessage(getString(R.string.Please_Wait));
        }
        pleaseWaitDialog.show();
    }

    /**
     * Runs only when the caller reports that startPlayback succeeded. The wait dialog is shown
     * first, and beginPlayback is called only when the session holds a controller, a primary
     * device and a preset.
     */
    void startPlaybackIfReady(boolean startedOK) {
        //Check for all the conditions present for starting playback
        if (!startedOK) {
            return;
        }

        //Show wait message to the user.
        showPleaseWaitDialog();

        //Start playback if all conditions present.
        PlaybackSession session = (PlaybackSession)viewModel;

        PresetPlayback presetPlayback = session.getPresetPlayback();
        PlayFiDevice2 primaryDevice = session.getPrimaryDevice();
        Preset preset = session.getPreset();
        if ((presetPlayback == null) || (primaryDevice == null) || (preset == null)) {
            return;
        }

        session.beginPlayback(getBroadcastManager(), presetPlayback, primaryDevice, preset);
    }

    /**
     * Each call builds a new helper that reports through permissionCallback, replacing any earlier
     * helper.
     */
    private void requestPermissions(@NonNull String[] requestedPermissions) {
        permissionHelper = new RuntimePermissionsHelper(this, requestedPermissions, permissionCallback, false, "com.solrovia.playfi.preset.ui.AbsPresetFragment");
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A flag is written only for dialogs that were ever created. All four service dialogs
        // write the same music_service_name key, which is safe because they share the serviceName
        // field.
        super.onSaveInstanceState(outState);
        if (pleaseWaitDialog != null) {
            outState.putBoolean("please_wait_dialog", pleaseWaitDialog.isShowing());
        }
        if (musicServiceDisabledDialog != null) {
            outState.putBoolean("music_service_disabled_dialog", musicServiceDisabledDialog.isShowing());
            outState.putString("music_service_name", serviceName);
        }
        if (musicServiceInUseDialog != null) {
            outState.putBoolean("music_service_in_use_dialog", musicServiceInUseDialog.isShowing());
            outState.putString("music_service_name", serviceName);
        }
        if (noDevicesDialog != null) {
            outState.putBoolean("no_devices_dialog", noDevicesDialog.isShowing());
        }
        if (maxZonesDialog != null) {
            outState.putBoolean("max_zones_dialog", maxZonesDialog.isShowing());
        }
        if (unableToLogInDialog != null) {
            outState.putBoolean("unable_to_log_in_dialog", unableToLogInDialog.isShowing());
            outState.putString("music_service_name", serviceName);
        }
        if (logInNeededDialog != null) {
            outState.putBoolean("log_in_needed_dialog", logInNeededDialog.isShowing());
            outState.putString("music_service_name", serviceName);
        }
        // The helper-exists flag lets restoreState rebuild the helper before handing it its saved
        // state.
        if (permissionHelper != null) {
            outState.putBoolean("runtime_permission_helper_exists", true);
            permissionHelper.saveState(outState);
        }
    }

    @CallSuper
    @Override
    protected void restoreState(@NonNull Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        //Get the friendly name for the music service.  The service name is needed when restoring any of the service dialogs.
        String musicServiceName = savedInstanceState.getString("music_service_name", "");

        //Restore any dialogs that were open
        boolean musicServiceDisabledDialogOpen = savedInstanceState.getBoolean("music_service_disabled_dialog", false);
        boolean musicServiceInUseDialogOpen = savedInstanceState.getBoolean("music_service_in_use_dialog", false);
        boolean noDevicesDialogOpen = savedInstanceState.getBoolean("no_devices_dialog", false);
        boolean maxZonesDialogOpen = savedInstanceState.getBoolean("max_zones_dialog", false);
        boolean unableToLogInDialogOpen = savedInstanceState.getBoolean("unable_to_log_in_dialog", false);
        boolean logInNeededDialogOpen = savedInstanceState.getBoolean("log_in_needed_dialog", false);
        boolean pleaseWaitDialogOpen = savedInstanceState.getBoolean("please_wait_dialog", false);

        // Only one dialog gets restored.  If the "please wait" dialog was open, nothing else is restored.
        if (pleaseWaitDialogOpen) {
            showPleaseWaitDialog();
        } else if (musicServiceDisabledDialogOpen) {
            showMusicServiceDisabledDialog(musicServiceName);
        } else if (musicServiceInUseDialogOpen) {
            showMusicServiceInUseDialog(musicServiceName);
        } else if (noDevicesDialogOpen) {
            showNoDevicesDialog();
        } else if (maxZonesDialogOpen) {
            showMaxZonesDialog();
        } else if (unableToLogInDialogOpen) {
            showUnableToLogInDialog(musicServiceName);
        } else if (logInNeededDialogOpen) {
            showLogInNeededDialog(musicServiceName);
        }

        //Recreate the runtime permissions request if one was pending
        if (savedInstanceState.getBoolean("runtime_permission_helper_exists", false)) {
            PlaybackSession session = (PlaybackSession) viewModel;
            PresetPlayback presetPlayback = session.getPresetPlayback();
            if (presetPlayback != null) {
                String[] requiredPermissions = presetPlayback.getRequiredPermissions();
                if (requiredPermissions != null) {
                    requestPermissions(requiredPermissions);
                    permissionHelper.restoreState(savedInstanceState);
                }
            }
        }
    }

    protected abstract String getViewTypeKey();

    protected abstract boolean isGridDefault();

    /**
     * -1 means no background; subclasses override this to return a resource, which buildListItems
     * then applies.
     */
    protected int getItemBackgroundRes() {
        return -1;
    }

    @Override
    protected boolean isDuplicateItem(ListItem2 oldItem, ListItem2 newItem) {
        boolean sameItem = super.isDuplicateItem(oldItem, newItem);

        // Also require the subtitles to match.
        boolean sameSubtitles;
        CharSequence oldSubtitle = oldItem.getSubtitle();
        CharSequence newSubtitle = newItem.getSubtitle();
        if (oldSubtitle == newSubtitle) {
            sameSubtitles = true;
        } else if (oldItem.getSubtitle() != null && oldItem.getSubtitle().equals(newItem.getSubtitle())) {
            sameSubtitles = true;
        } else {
            sameSubtitles = false;
        }

        return sameItem && sameSubtitles;
    }

    /**
     * Each preset becomes one item keyed by its id as a string. The item type and subtitle format
     * depend on the grid preference, and the preset is kept as the item's payload.
     */
    private void buildListItems(List<ListItem2> initialItems, List<Preset> lastPresets) {
        final boolean grid = musicServiceManager.getBooleanPreference(getViewTypeKey(), isGridDefault());

        //Build list items using the data in the presets array
        for (Preset preset : lastPresets) {
            ListItem2 listItem;

            //Set the view type for the ViewHolder to display.
            if (grid) {
                listItem = new ListItem2(ItemViewType.PRESET_GRID_ITEM_CARD_VIEW_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON, Long.toString(preset.getId()));
            } else {
                listItem = new ListItem2(ItemViewType.PRESET_LIST_ITEM_ART_ART2_TEXT_SUBTEXT_CONTEXT_MENU_PLAY_BUTTON, Long.toString(preset.getId()));
            }

            //Set the text field to the preset name
            listItem.setTitle(preset.getName());

            // A local list that shadows the speakers field. It holds the devices currently
            // matching this preset, not the polled ZONE_0 list.
            List<PlayFiDevice2> speakers = PresetHelper.findMatchingDevices(preset);

            StringBuilder stringBuilder = new StringBuilder();
            if (speakers.size() > 0) {
                // Grid shows the first name plus a count, such as "Kitchen (+2)" for three
                // speakers. List mode joins all names, such as "Kitchen, Den, Patio".
                if (grid) {
                    stringBuilder.append(speakers.get(0).getName());

                    if (speakers.size() > 1) {
                        stringBuilder.append(" (+");
                        stringBuilder.append(speakers.size() - 1);
                        stringBuilder.append(")");
                    }
                } else {
                    //Build speaker list string
                    stringBuilder.append(speakers.get(0).getName());
                    for (int j = 1; j < speakers.size(); j++) {
                        stringBuilder.append(", ");
                        stringBuilder.append(speakers.get(j).getName());
                    }
                }
            } else {
                //No devices are currently available - Let the user know by displaying "No PlayFi devices" for the speaker list
                stringBuilder.append(getString(R.string.No_PlayFi_Devices));
            }
            String subtext = stringBuilder.toString();

            listItem.setSubtitle(subtext);
            listItem.setArt(preset.getArt());

            PlaybackSource presetPlaybackSource = PlaybackSource.fromId(preset.getSourceId());
            // The sort index comes from the preset's playback source, so presets of the same
            // service share it.
            int sortIndex = ApplicationSingleton.getSortIndex(presetPlaybackSource);
            listItem.setSortIndex(sortIndex);

            ApplicationSingleton.ServiceType serviceType = ApplicationSingleton.getServiceType(presetPlaybackSource);
            SpeakerInfo speakerInfo = musicServiceManager.getServiceInfo(serviceType);
            int badgeCount = speakerInfo.getBadgeCount();

            // Only list items show the service name as subtext; grid items show just the speakers.
            if (!grid) {
                listItem.setSubtext(speakerInfo.getDisplayName());
            }
            listItem.setBadgeCount(badgeCount);

            int backgroundRes = getItemBackgroundRes();
            if (backgroundRes != -1) {
                listItem.setSelectionIndex(backgroundRes);
            }

            //Keep the Preset with the item so it can be used when the item is clicked.
            listItem.setPayload(preset);
            initialItems.add(listItem);
        }
    }

    /**
     * A change counts when speakers were present and now none are, when the count differs, or when
     * any name differs at the same index. For example, [Den, Kitchen] against [Den, Patio] differs
     * at index 1. An empty list meeting null or empty changes nothing.
     */
    private void refreshSpeakers() {
        //Called from the polling thread's handler.

        //Get a copy of the connected speaker list and compare it to our current speaker list to see if an
        //update is needed.
        boolean newSpeakerList = false;
        synchronized (speakers) {
            List<PlayFiDevice2> newSpeakers = playFiController.getDevices(Zone.ZONE_0, SortOrder.ALPHABETICAL);
            if (speakers.size() > 0 && (newSpeakers == null || newSpeakers.size() == 0)) {
                //All speakers went offline - Clear our local speaker collections
                speakers.clear();
                newSpeakerList = true;
            } else if (newSpeakers != null) {
                if (speakers.size() != newSpeakers.size()) {
                    //Speaker amounts differ
                    speakers.clear();
                    speakers.addAll(newSpeakers);
                    newSpeakerList = true;
                } else {
                    //Same amount of speakers - treat any difference in names or order as a new speaker list.
                    for (int i = 0; i < newSpeakers.size(); i++) {
                        if (!newSpeakers.get(i).getName().equals(speakers.get(i).getName())) {
                            speakers.clear();
                            speakers.addAll(newSpeakers);
                            newSpeakerList = true;
                            break;
                        }
                    }
                }
            }
        }

        // The rebuild runs outside the lock. A copy is passed because replacePresets clears
        // presets first.
        if (newSpeakerList) {
            //Rebuild the list that is displayed with the new speakers.
            replacePresets(new ArrayList<>(presets));
        }
    }

    private void refreshOptionsMenu() {
        // Invalidating makes onPrepareOptionsMenu run again, which swaps the visible grid or list
        // action.
        getActivity().invalidateOptionsMenu();
    }

    //Custom Handler to run things on the UI thread.
    private static class PresetHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a destroyed fragment alive. If it has
         * been collected, the message is ignored.
         */
        private final WeakReference<AbstractPresetFragment> fragmentRef;

        private PresetHandler(AbstractPresetFragment fragment) {
           fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AbstractPresetFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.refreshSpeakers();
            }
        }
    }
}
