/*
 * Builds the line-in setup screen. The user picks a source speaker or TV, its input, its mode and
 * the output speakers, and the screen then sends a local broadcast to start a new stream session
 * or to edit an existing one. The fragment is created through one of the two static factories and
 * reads its source from the arguments. It loads a per-device config saved as JSON in shared
 * preferences, and when no stored input list applies it fetches the device's inputs on a
 * background task. Every change ends in refreshUi, which reloads the controller's devices, prunes
 * the selected output ids and then rebuilds every row through getDummyItems. Pairing and session
 * callbacks are registered only between onResume and onPause, and they reload or close the screen
 * when a session for the source appears or changes. Dialogs that are open when state is saved are
 * flagged in the Bundle and shown again after the view is recreated.
 */
package com.solrovia.playfi.linein.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppBrand;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.databinding.LineInMusicTvAudioDialogLayoutBinding;
import com.solrovia.playfi.linein.LineInConfig;
import com.solrovia.playfi.linein.LineInModeEnum;
import com.solrovia.playfi.linein.PlayFiDeviceWrapper;
import com.solrovia.playfi.linein.ui.dialog.IllustrationDialogHandler;
import com.solrovia.playfi.sdk.controller.AlexaPartner;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.speaker.ThemeUtils;
import com.solrovia.playfi.speaker.SpeakerIconResolver;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.adapter.DialogSpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The instance is retained across configuration changes (see onCreate), so selection lists,
 * pending dialog targets and the session survive in fields while the view and dialogs are rebuilt.
 * It listens to the controller for device events and session events, and to the host for window
 * focus changes.
 */
public class LineInSetupFragment extends AbsDummyListFragment implements PairingEventListener,
        WindowFocusListener, PlayFiSessionListener {
    private static final String TAG = "LineInSetupFragment";

    /**
     * Integer ids stored as the data of the three source-section rows. onItemClicked,
     * onItemPrepared and onItemBound switch on them, and positionToItemMap turns an id into the
     * list position that getListItemView needs.
     */
    private static final int SOURCE_DEVICE_ITEM_ID = 0;
    private static final int INPUTS_ITEM_ID = 1;
    private static final int MODE_ITEM_ID = 2;

    /**
     * Bundle keys that flag which dialog was showing when state was saved. onViewStateRestored
     * reopens only the first flagged dialog in its if-else chain, even if several flags were
     * stored.
     */
    private static final String STATE_ILLUSTRATION_DIALOG_SHOWN = "LineInIllustrationDialogShownKey";
    private static final String STATE_ONE_DEVICE_DIALOG_SHOWN = "LineInOneDeviceDialogShownKey";
    private static final String STATE_MCU_DIALOG_SHOWN = "LineInMcuDialogShownKey";
    private static final String STATE_UPDATE_DIALOG_SHOWN = "LineInUpdateDialogShownKey";
    private static final String STATE_NO_OUTPUT_SPEAKER_DIALOG_SHOWN = "LineInNoOutputSpeakerDialogShownKey";
    private static final String STATE_IN_USE_DIALOG_SHOWN = "LineInInUseDialogShownKey";
    private static final String STATE_MORE_SPEAKERS_REQUIRED_DIALOG_SHOWN = "LineInMoreSpeakersRequiredDialogShownKey";
    private static final String STATE_LEGACY_MODE_OPTIMIZED_SPEAKER_DIALOG_SHOWN = "LineInLegacyModeOptimizedSpeakerDialogShownKey";

    /**
     * Map from icon rule to flag, filled by the static block at the end of the class. It is passed
     * to the icon resolver only for speakers that already belong to the session being edited.
     */
    private static final Map<SpeakerIconResolver.ListItemRule, Boolean> ruleDefaults = new HashMap<>();

    /**
     * Bound to the main looper. It posts the delayed one-input reset, which is removed whenever
     * the source changes and when the fragment is destroyed.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Item id of the spinner row last prepared, or -1 for none. Together with pendingSpinnerClick,
     * it lets onItemBound reopen that spinner's dialog after the view is restored.
     */
    private int pendingSpinnerPosition = -1;
    private boolean pendingSpinnerClick;
    /**
     * Set when saved state is restored, so that the first focus gain after the restore does not
     * clear pendingSpinnerPosition.
     */
    private boolean ignoreNextFocus;
    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    private TextView actionButton;

    private PlayFiSession sourceSession;
    private PlayFiDevice2 sourceDevice;
    private String inputSource;
    private LineInModeEnum lineInMode;

    /**
     * allOutputDevices is replaced from the controller on each reloadDevices call.
     * selectedOutputIds holds the ids sent as destinations. deselectedOutputIds records speakers
     * the user unchecked, so that a saved config does not check them again. inputSourceList is
     * filled from a config or from the fetch task.
     */
    private List<PlayFiDevice2> allOutputDevices = new ArrayList<>();
    private List<String> selectedOutputIds = new ArrayList<>();
    private List<String> deselectedOutputIds = new ArrayList<>();
    private List<String> inputSourceList = new ArrayList<>();

    private ApplicationSingleton appSettings;
    private DialogSpinnerAdapter lineInModeAdapter;
    private SpeakerIconResolver speakerRowFactory;
    private DialogSpinnerAdapter inputSourceAdapter;
    private DialogSpinnerAdapter sourceDeviceAdapter;

    private AlertDialog illustrationDialog;
    private AlertDialog updateDialog;
    private AlertDialog oneDeviceDialog;
    private AlertDialog mcuDialog;
    private AlertDialog noSpeakerDialog;
    private AlertDialog inUseDialog;
    private AlertDialog moreSpeakersDialog;
    private AlertDialog legacyOptimizedDialog;
    private SharedPreferences preferences;
    private com.google.gson.Gson gson;

    /**
     * Config loaded for a source that has no running session. While it is set, reloadDevices
     * merges its output ids back into the selection on every refresh.
     */
    private LineInConfig savedConfig;
    /**
     * True when a music or TV multiroom session already exists for the source device. It sets the
     * button label and makes confirmAndStart edit or restart that session instead of setting up a
     * new one.
     */
    private boolean sessionActive;
    private PlayFiController deviceController;
    String lastDeviceId;
    boolean onlyOneInputToastShown;
    /**
     * Set by startSourceFetch. While it is true, createInputItem shows the one-input notice row
     * instead of hiding the input row.
     */
    boolean inputFetchPending;
    private boolean editingSession;
    /**
     * Holds the running input-list fetch task. It is cancelled when another source is selected and
     * when the fragment is destroyed.
     */
    private InputSourceFetchTask progressDialog;
    /**
     * Number of devices the controller lists for TV multiroom input, recomputed in reloadDevices.
     * Zero produces the no-source row and makes confirmAndStart refuse to start.
     */
    private int sourceDeviceCount;
    /**
     * Target device and blocked command of the last update or MCU dialog. They are kept so those
     * dialogs can be rebuilt for the same device after a restore.
     */
    private PlayFiDevice2 pendingDevice;
    private SpeakerCommand pendingCommand;
    /**
     * Time of the last FOUND_DEVICES event that led to a refresh, in milliseconds. It is used to
     * drop events that arrive in bursts.
     */
    private long lastFoundDevicesTime;
    private final SparseIntArray positionToItemMap = new SparseIntArray();
    /**
     * Maps module model codes to display names. For a TV source, checkCanSelect accepts a
     * legacy-only speaker only if one of its modules has an entry here, and it uses the name in
     * the not-optimized message.
     */
    private Map<String, String> modelNames;
    private String optimizedSpeakerMessage;
    UpdateManager updateManager;
    List<String> pendingDeviceIds = new ArrayList<>();

    /**
     * Keeps only the digit characters of str and parses them. For example, "6.0.73" becomes 6073.
     * A null string, a string without digits, or digits too long for an int all yield -1; parse
     * failures are logged.
     */
    private int parseDigitsToInt(String str) {
        int result = -1;
        if (str == null)
            return result;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); ++i) {
            char ch = str.charAt(i);
            if (Character.isDigit(ch)) {
                sb.append(ch);
            }
        }
        try {
            result = Integer.parseInt(sb.toString());
        } catch (Exception e) {
            AppLog.e(TAG, "convertStringToInt - Failed to parseInt, error is " + e);
        }

        return result;
    }

    // 0: supported, 1: firmware update required, 2: unsupported device
    private int checkFirmwareVersion(PlayFiDevice2 selectedDevice) {
        boolean tvUpdated = false;
        boolean speakerUpdated = false;

        // Both branches compare the same parsed version against one threshold, and only
        // isUpdatable decides between code 1 and code 2. A version that cannot be parsed counts as
        // -1 and so always falls below the threshold.
        if (selectedDevice.isUpdatable() && (parseDigitsToInt(selectedDevice.getVersion()) < 600073)) {
            tvUpdated = true;
        } else if (!selectedDevice.isUpdatable() && (parseDigitsToInt(selectedDevice.getVersion()) < 600073)) {
            speakerUpdated = true;
        }

        if (tvUpdated) {
            return 1;
        } else if (speakerUpdated) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Argument keys for the serialized session or device. onCreate reads both. When a session is
     * given, its source device replaces the device argument.
     */
    private static final String ARG_SESSION = "LineInSourceSession";
    private static final String ARG_DEVICE = "LineInSourceDevice";
    /**
     * Holds the id of the source that was last confirmed. buildSourceDeviceAdapter prefers that
     * device when the current source is no longer listed.
     */
    private static final String PREF_KEY_LINEIN_LAST_USED_DEVICE_ID = "com.solrovia.playfi.preference.line_in_last_used_device_id_preference";

    /**
     * Posted 2000 ms after the one-input notice first appears. It is removed on source change and
     * in onDestroy so it cannot run for a stale source or a destroyed fragment.
     */
    private final Runnable hideOneInputRunnable = new ResetStateRunnable(this);

    @Override
    protected int getThemeResId() {
        return R.style.Theme_LineIn;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.generic_loading_list_with_divider_footer_button;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected boolean useDivider() {
        return true;
    }

    /**
     * Only device-name, network-change and found-devices events rebuild the list; every other
     * event is ignored.
     */
    @Override
    public void onStateChanged(ControllerEvent controllerEvent, @Nullable String s, @Nullable Zone zone) {
        boolean performUpdate = true;
        switch (controllerEvent) {
            case SET_DEVICE_NAME:
            case NETWORK_HAS_CHANGED:
            case FOUND_DEVICES:
                if (controllerEvent == ControllerEvent.FOUND_DEVICES) {
                    long newTime = System.currentTimeMillis();
                    // The window is measured from the last accepted event, not the last received
                    // one. For example, events at 0, 2000 and 3500 ms refresh only at 0 and 3500,
                    // so a steady stream still refreshes about every three seconds.
                    if (newTime - lastFoundDevicesTime <= 3000) {
                        performUpdate = false;
                    }
                    if (performUpdate) {
                        lastFoundDevicesTime = newTime;
                    }
                }
                if (performUpdate) {
                    refreshUi();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancels the fetch task so its result is not applied to a destroyed fragment, and drops the
     * pending one-input reset.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.cancel(true);
            progressDialog = null;
        }
        mainHandler.removeCallbacks(hideOneInputRunnable);
    }

    /**
     * Edit entry point. In onCreate the session supplies the source device, input, mode and
     * destination ids, and editingSession becomes true.
     */
    static LineInSetupFragment newInstanceForSession(final PlayFiSession session) {
        LineInSetupFragment fragment = new LineInSetupFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SESSION, session);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Entry point for a new setup. The device must support TV multiroom or line-in input,
     * otherwise onCreate throws.
     */
    static LineInSetupFragment newInstanceForDevice(final PlayFiDevice2 device) {
        LineInSetupFragment fragment = new LineInSetupFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, device);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only two module codes get display names here. The names are localized strings, so they are
     * filled when the fragment has a context.
     */
    private void populateModelNames() {
        modelNames = new HashMap<>();
        modelNames.put("B95_GC", getString(R.string.Philips_B95));
        modelNames.put("B10_GC", getString(R.string.Philips_B97));
    }

    /**
     * Order matters here. The session is applied first because it replaces sourceDevice. The
     * input-support check and reloadDevices both need the final sourceDevice, since they
     * dereference it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceController = PlayFiController.getInstance();
        updateManager = UpdateManager.getInstance();
        appSettings = ApplicationSingleton.getInstance();
        gson = new com.google.gson.Gson();
        // Retaining the instance is why selections, the session and pending dialog targets are
        // kept in fields and not written to the Bundle.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        sourceDevice = (PlayFiDevice2) args.getSerializable(ARG_DEVICE);
        sourceSession = (PlayFiSession) args.getSerializable(ARG_SESSION);
        if (sourceSession != null) {
            editingSession = true;
            applySession(sourceSession);
        }
        // Stops the screen from opening for a source that offers neither TV multiroom nor line-in
        // input.
        if (!sourceDevice.supportsInput(InputSource2.TV_MULTIROOM) && !sourceDevice.supportsInput(InputSource2.LINE_IN))
            throw new IllegalStateException("Device [" + sourceDevice.getName() + "] - No support for"
                    + "Multi room and LineIn");
        reloadDevices();
        AppLog.d(TAG, "LineInSetupFragment for Device [" + sourceDevice.getName() + "]");
        populateModelNames();
    }

    /**
     * Copies the session's source, current input and destinations into the fields. A
     * redistribution session maps to music mode and a TV multiroom session maps to TV audio mode;
     * any other type throws. Destination ids are appended, so a caller that reuses the list must
     * clear it first, as selectSourceDevice does.
     */
    private void applySession(final PlayFiSession session) {
        sourceSession = session;
        sourceDevice = sourceSession.getSourceDevice();
        inputSource = sourceSession.getCurrentInput();
        PlaySessionType sessionType = sourceSession.getSessionType();
        switch (sessionType) {
            case PLAYFI_REDISTRIBUTION_SESSION:
                lineInMode = LineInModeEnum.LINE_IN_MODE_MUSIC;
                break;
            case PLAYFI_TV_MULTIROOM_SESSION:
                lineInMode = LineInModeEnum.LINE_IN_MODE_TV_AUDIO;
                break;
            default:
                throw new IllegalStateException("Line In Edit for non stream from session [" + sourceSession.getSessionType() + "]");
        }
        for (PlayFiDevice2 destinationDevices : sourceSession.getDestinationDevices()) {
            selectedOutputIds.add(destinationDevices.getId());
        }
    }

    /**
     * The three adapters are reset to null so the builders create new ones for this context
     * instead of refilling adapters bound to the previous view.
     */
    @Override
    protected View onCreateView(final Context context, final ViewGroup parent, @Nullable final Bundle savedInstanceState) {
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        preferences = context.getSharedPreferences("com.dish.playfi.lineinpreferences", Context.MODE_PRIVATE);
        speakerRowFactory = new SpeakerIconResolver(context);
        lineInModeAdapter = null;
        sourceDeviceAdapter = null;
        inputSourceAdapter = null;
        View view = super.onCreateView(context, parent, savedInstanceState);
        actionButton = (TextView) view.findViewById(R.id.button1);
        final ConfirmSpeakerClickListener actionButtonClickListener = new ConfirmSpeakerClickListener(LineInSetupFragment.this);
        actionButton.setOnClickListener(actionButtonClickListener);
        // A fresh view runs the full source selection. A recreated view keeps the retained fields
        // and only restores the button label from sessionActive.
        if (savedInstanceState == null) {
            selectSourceDevice(sourceDevice);
        } else {
            actionButton.setText(sessionActive ? R.string.Done : R.string.LineIn_Start_Broadcast);
        }
        return view;
    }

    /**
     * Any focus gain other than the first one after a restore clears pendingSpinnerPosition. This
     * way, onItemBound reopens only the spinner that was prepared before the restore.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        if (hasFocus && !ignoreNextFocus) {
            pendingSpinnerPosition = -1;
        }
        ignoreNextFocus = false;
    }

    @Override
    protected Drawable getNavigationIcon() {
        return ApplicationSingleton.getLayeredDrawable(getResources(),
                ApplicationSingleton.getResourceIdFromAttr(requireContext(), R.attr.ic_arrow_back_small),
                R.drawable.stream_from_ab_icon);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateButtonEnabled();
    }

    /**
     * Both flags are true only when there is saved state. Together they mark that the next bound
     * spinner row may be clicked open again.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        ignoreNextFocus = savedInstanceState != null;
        pendingSpinnerClick = savedInstanceState != null;

        super.onViewStateRestored(savedInstanceState);

        // The MCU and update dialogs are rebuilt with pendingDevice and pendingCommand, which
        // still hold their values because the instance is retained.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(STATE_ILLUSTRATION_DIALOG_SHOWN, false)) {
                showIllustrationDialog();
            } else if (savedInstanceState.getBoolean(STATE_ONE_DEVICE_DIALOG_SHOWN)) {
                showOneDeviceDialog();
            } else if (savedInstanceState.getBoolean(STATE_MCU_DIALOG_SHOWN)) {
                showSpeakerDialog(pendingDevice, pendingCommand);
            } else if (savedInstanceState.getBoolean(STATE_UPDATE_DIALOG_SHOWN)) {
                showUpdateDialog(pendingDevice);
            } else if (savedInstanceState.getBoolean(STATE_NO_OUTPUT_SPEAKER_DIALOG_SHOWN)) {
                showNoSpeakerDialog();
            } else if (savedInstanceState.getBoolean(STATE_IN_USE_DIALOG_SHOWN)) {
                showInUseDialog();
            } else if (savedInstanceState.getBoolean(STATE_MORE_SPEAKERS_REQUIRED_DIALOG_SHOWN)) {
                showMoreSpeakersDialog();
            } else if (savedInstanceState.getBoolean(STATE_LEGACY_MODE_OPTIMIZED_SPEAKER_DIALOG_SHOWN)) {
                showLegacyOptimizedDialog();
            }
        }
    }

    /**
     * Records only the dialogs that are showing at this moment. onDestroyView then dismisses them,
     * and onViewStateRestored rebuilds one of them from these flags.
     */
    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState, final String exitMethod) {
        if ((illustrationDialog != null) && (illustrationDialog.isShowing())) {
            savedInstanceState.putBoolean(STATE_ILLUSTRATION_DIALOG_SHOWN, true);
        }
        if ((oneDeviceDialog != null) && (oneDeviceDialog.isShowing())) {
            savedInstanceState.putBoolean(STATE_ONE_DEVICE_DIALOG_SHOWN, true);
        }
        if ((mcuDialog != null) && (mcuDialog.isShowing())) {
            savedInstanceState.putBoolean(STATE_MCU_DIALOG_SHOWN, true);
        }
        if ((updateDialog != null) && (updateDialog.isShowing())) {
            savedInstanceState.putBoolean(STATE_UPDATE_DIALOG_SHOWN, true);
        }
        if ((noSpeakerDialog != null) && (noSpeakerDialog.isShowing())) {
            savedInstanceState.putBoolean(STATE_NO_OUTPUT_SPEAKER_DIALOG_SHOWN, true);
        }
        if ((inUseDialog != null) && (inUseDialog.isShowing())) {
            savedInstanceState.putBoolean(STATE_IN_USE_DIALOG_SHOWN, true);
        }
        if ((moreSpeakersDialog != null) && (moreSpeakersDialog.isShowing())) {
            savedInstanceState.putBoolean(STATE_MORE_SPEAKERS_REQUIRED_DIALOG_SHOWN, true);
        }
        if ((legacyOptimizedDialog != null) && (legacyOptimizedDialog.isShowing())) {
            savedInstanceState.putBoolean(STATE_LEGACY_MODE_OPTIMIZED_SPEAKER_DIALOG_SHOWN, true);
        }
        super.onSaveInstanceState(savedInstanceState, exitMethod);
    }

    /**
     * Listeners are added here and removed in onPause, so controller callbacks arrive only while
     * the fragment is resumed. The controller is then checked for a change made while paused: an
     * active session that has gone away closes the screen, and a session that appeared reloads the
     * source.
     */
    @Override
    public void onResume() {
        super.onResume();
        deviceController.addPairingEventListener(this);
        deviceController.addSessionListener(this);
        PlayFiSession session = findSourceSession(sourceDevice);
        if (sessionActive) {
            if (session == null) {
                showDisconnectedAndFinish();
            }
        } else {
            if (session != null) {
                refreshSessionState(session);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        deviceController.removePairingEventListener(this);
        deviceController.removeSessionListener(this);
    }

    /**
     * Dismisses and clears every dialog so none stays attached to the destroyed window. The null
     * fields also let onSaveInstanceState skip them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (illustrationDialog != null) {
            if (illustrationDialog.isShowing()) {
                illustrationDialog.dismiss();
            }
            illustrationDialog = null;
        }
        if (oneDeviceDialog != null) {
            if (oneDeviceDialog.isShowing()) {
                oneDeviceDialog.dismiss();
            }
            oneDeviceDialog = null;
        }
        if (mcuDialog != null) {
            if (mcuDialog.isShowing()) {
                mcuDialog.dismiss();
            }
            mcuDialog = null;
        }
        if (updateDialog != null) {
            if (updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            updateDialog = null;
        }
        if (noSpeakerDialog != null) {
            if (noSpeakerDialog.isShowing()) {
                noSpeakerDialog.dismiss();
            }
            noSpeakerDialog = null;
        }
        if (inUseDialog != null) {
            if (inUseDialog.isShowing()) {
                inUseDialog.dismiss();
            }
            inUseDialog = null;
        }
        if (moreSpeakersDialog != null) {
            if (moreSpeakersDialog.isShowing()) {
                moreSpeakersDialog.dismiss();
            }
            moreSpeakersDialog = null;
        }
        if (legacyOptimizedDialog != null) {
            if (legacyOptimizedDialog.isShowing()) {
                legacyOptimizedDialog.dismiss();
            }
            legacyOptimizedDialog = null;
        }
    }

    /**
     * Shows the toast and sends the local finish broadcast. Closing the screen is left to
     * whichever receiver handles that broadcast.
     */
    private void showDisconnectedAndFinish() {
        Toast.makeText(requireContext(), R.string.LineIn_Disconnected_Unexpectedly, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent("com.solrovia.playfi.linein.ui.finish_line_in");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Ignored once a session is active. Otherwise, the first added session whose source id matches
     * the current source reloads the screen through refreshSessionState.
     */
    @Override
    public void onSessionsAdded(final List<PlayFiSession> sessions, final String sessionFormat) {
        if (!sessionActive) {
            for (PlayFiSession session : sessions) {
                if (session.getSourceDeviceId().equals(sourceDevice.getId())) {
                    refreshSessionState(session);
                    break;
                }
            }
        }
    }

    /**
     * Follows the same rule as onSessionsAdded, applied to sessions the controller reports as
     * loaded.
     */
    @Override
    public void onSessionsLoaded(final List<PlayFiSession> sessions, final String sessionFormat) {
        if (!sessionActive) {
            for (PlayFiSession session : sessions) {
                if (session.getSourceDeviceId().equals(sourceDevice.getId())) {
                    refreshSessionState(session);
                    break;
                }
            }
        }
    }

    /**
     * Passes empty holders to the controller and searches only the list placed in sessionsRef. It
     * returns the first session whose source id equals the device id, or null when the list is
     * absent or has no match.
     */
    private PlayFiSession findSourceSession(final PlayFiDevice2 sourceDevice) {
        TreeMap<String, PlayFiSession> sessionMap = new TreeMap<>();
        AtomicReference<List<PlayFiSession>> sessionsRef = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> extraSessionsRef1 = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> extraSessionsRef2 = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> extraSessionsRef3 = new AtomicReference<>();
        deviceController.getSessions(sessionMap, sessionsRef, extraSessionsRef2, extraSessionsRef1, extraSessionsRef3);
        List<PlayFiSession> sessions = sessionsRef.get();
        if (sessions != null) {
            for (PlayFiSession session : sessions) {
                if (sourceDevice.getId().equals(session.getSourceDeviceId())) {
                    return session;
                }
            }
        }
        return null;
    }

    @Override
    protected CharSequence getTitleText() {
        return getResources().getString(R.string.LineIn);
    }

    /**
     * Shows the illustration dialog and returns true to report the click as handled.
     */
    protected boolean onInfoButtonClicked() {
        showIllustrationDialog();
        return true;
    }

    /**
     * Each setter stores the choice, re-evaluates the action button against the edited session,
     * and then rebuilds the rows.
     */
    private void setInputSource(@NonNull final String sourceInput) {
        inputSource = sourceInput;
        updateButtonEnabled();
        refreshUi();
    }

    private void setLineInMode(final LineInModeEnum lineInModeEnum) {
        lineInMode = lineInModeEnum;
        updateButtonEnabled();
        refreshUi();
    }

    /**
     * Resets the screen for a new source. If the device has a music or TV session, that session is
     * applied and the button becomes Save. Otherwise a valid saved config restores mode, input,
     * inputs and outputs. With no config, the source is the only output, the mode is music, and
     * the device's current input is used. Every case without a stored input list starts a
     * background fetch.
     */
    void selectSourceDevice(@NonNull final PlayFiDevice2 sourceDevice) {
        selectedOutputIds.clear();
        boolean sessionFound = false;
        PlayFiSession session = findSourceSession(sourceDevice);
        if (session != null) {
            PlaySessionType pt = session.getSessionType();
            switch (pt) {
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_REDISTRIBUTION_SESSION:
                    sessionFound = true;
                    applySession(session);
                    break;
                default:
                    sessionFound = false;
                    break;
            }
        }
        sessionActive = sessionFound;
        actionButton.setText(sessionFound ? R.string.Save : R.string.LineIn_Start_Broadcast);
        onlyOneInputToastShown = false;

        // Clears all per-source state before switching: the pending reset, unchecked speakers, the
        // saved config and any running fetch. This keeps results for the previous source from
        // being applied to the new one.
        mainHandler.removeCallbacks(hideOneInputRunnable);
        deselectedOutputIds.clear();
        savedConfig = null;
        if (progressDialog != null) {
            progressDialog.cancel(true);
        }
        this.sourceDevice = sourceDevice;
        final String lineInSourceDeviceId = this.sourceDevice.getId();
        LineInConfig config = loadConfig(lineInSourceDeviceId);

        // ensureInputSourceValid may repair the config's input in place. The config is dropped
        // only when its input is not listed and its list is empty.
        if (config != null && !ensureInputSourceValid(config)) {
            config = null;
        }

        // Records the intro flag the first time any source is selected on this screen.
        if (!appSettings.getBoolean("com.solrovia.playfi.preference.line_in_intro_shown_preference", false)) {
            appSettings.putBoolean("com.solrovia.playfi.preference.line_in_intro_shown_preference", true);
        }

        if (sessionFound) {
            if (config == null) {
                startSourceFetch(sourceDevice);
            } else {
                inputSourceList = config.getInputSourceList();
            }
        } else {
            savedConfig = config;
            if (savedConfig != null) {
                lineInMode = savedConfig.getLineInModeEnum();
                inputSource = savedConfig.getInputSource();
                inputSourceList = savedConfig.getInputSourceList();
                // For a TV source, only the TV's own id is restored as the selection. Other
                // sources restore the saved output ids.
                if (this.sourceDevice.isTv()) {
                    selectedOutputIds.add(this.sourceDevice.getId());
                } else {
                    selectedOutputIds.addAll(savedConfig.getOutputDeviceIdList());
                }
            } else {
                selectedOutputIds.add(lineInSourceDeviceId);
                lineInMode = LineInModeEnum.LINE_IN_MODE_MUSIC;
                String inputSourceResponse = deviceController.getCurrentInput(sourceDevice);

                // An empty reply or "off" counts as no input, in any letter case. inputSource then
                // stays null until the fetch task picks the first listed input.
                if (sessionActive || TextUtils.isEmpty(inputSourceResponse) || inputSourceResponse.equalsIgnoreCase("off")) {
                    inputSource = null;
                } else {
                    inputSource = inputSourceResponse;
                }
                startSourceFetch(sourceDevice);
            }
        }

        refreshUi();
    }

    /**
     * True as soon as any module's model, upper-cased in the default locale, appears in the
     * config's legacy-only set. A device without modules returns false.
     */
    private boolean isLegacyModeOnly(final @NonNull PlayFiDevice2 device) {
        for (String plat : device.getModuleIds()) {
            final String cluster = device.getModuleModel(plat);
            if (LineInConfig.sOnlyLegacyModeSupportedLineInOutDevice.contains(cluster.toUpperCase(Locale.getDefault()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result is inverted relative to the check's name. False means an update is required and
     * the update dialog is now showing; true means the caller may proceed.
     */
    private boolean handleUpdateRequired(final @NonNull PlayFiDevice2 device) {
        if (ApplicationSingleton.isUpdateRequired(device)) {
            showUpdateDialog(device);
            return false;
        }
        return true;
    }

    /**
     * A controller error is treated as line-in not active, so the device stays usable rather than
     * blocked.
     */
    private boolean isLineInActive(final @NonNull PlayFiDevice2 device) {
        boolean lineInActive;
        try {
            lineInActive = deviceController.isLineInActive(device);
        } catch (PlayFiDevice2.DeviceException e) {
            lineInActive = false;
        }
        return lineInActive;
    }

    /**
     * A device counts as in use when it is playing or grouped. A controller error counts as not in
     * use.
     */
    private boolean isDeviceInUse(final @NonNull PlayFiDevice2 device) {
        boolean optimized;
        try {
            optimized = deviceController.isPlaying(device) || deviceController.isGrouped(device);
        } catch (PlayFiDevice2.DeviceException e) {
            optimized = false;
        }
        return optimized;
    }

    /**
     * A speaker picked through a dialog is still taken only while it is on the network and not
     * being updated.
     */
    boolean isSpeakerSelectable(final @NonNull PlayFiDevice2 device) {
        // Membership is tested with contains, so it follows PlayFiDevice2's equals against the
        // controller's current device list.
        return deviceController.getAllDevices().contains(device) && !deviceController.isUpdateInProgress(device);
    }

    /**
     * Gate for a source device. The checks run in a fixed order, and the first failure shows its
     * toast or dialog and returns false. The MCU and firmware-update checks run only when
     * checkForUpdate is true. The command is passed to the MCU dialog's click listener so that it
     * knows which action was blocked.
     */
    private boolean checkCanStart(final @NonNull PlayFiDevice2 device, final boolean checkForUpdate,
                                  final @NonNull SpeakerCommand command) {
        Context context = requireContext();
        if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
            Toast.makeText(context, R.string.Break_Stereo_Pair_To_Use_Here, Toast.LENGTH_SHORT).show();
            return false;
        } else if (appSettings.isSettingChangeInProgress(device)) {
            Toast.makeText(context, R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
            return false;
        } else if (deviceController.isUpdateInProgress(device)) {
            Toast.makeText(context, R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
            return false;
        } else if (isLineInActive(device)) {
            showInUseDialog();
            return false;
        } else if (checkForUpdate && appSettings.isMcuUpdateRequired(device)) {
            showSpeakerDialog(device, command);
            return false;
        } else if (checkForUpdate && !handleUpdateRequired(device)) {
            return false;
        }

        return true;
    }

    /**
     * Gate for an output speaker. It uses the same order as checkCanStart but adds mini-jack,
     * legacy-only, mode and firmware rules. For a TV source, a speaker that passes the earlier
     * checks is decided by checkFirmwareVersion alone, so the final handleUpdateRequired check
     * applies only to other sources.
     */
    private boolean checkCanSelect(final @NonNull PlayFiDevice2 device, final boolean checkForUpdate,
                                   final @NonNull SpeakerCommand command, final boolean checkForLegacyOnly) {
        Context context = requireContext();
        if (ApplicationSingleton.isMiniJackConnected(device)) {
            Toast.makeText(context, R.string.Unplug_mini_jack_to_use, Toast.LENGTH_SHORT).show();
            return false;
        } else if (appSettings.isSettingChangeInProgress(device)) {
            Toast.makeText(context, R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
            return false;
        } else if (deviceController.isUpdateInProgress(device)) {
            Toast.makeText(context, R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
            return false;
        } else if (checkForUpdate && appSettings.isMcuUpdateRequired(device)) {
            showSpeakerDialog(device, command);
            return false;
        } else if (isLegacyModeOnly(device)) {
            // A legacy-only speaker is still accepted for a TV source when one of its modules has
            // a name in modelNames. The not-optimized dialog appears only when checkForLegacyOnly
            // is true, which is on a tap and not on confirm. Every other legacy-only case fails,
            // with a toast for non-TV sources.
            if (sourceDevice.isTv()) {
                for (String plat : device.getModuleIds()) {
                    final String cluster = device.getModuleModel(plat);
                    if (modelNames.containsKey(cluster)) {
                        if (checkForLegacyOnly) {
                            optimizedSpeakerMessage = String.format(getString(R.string.LineIn_Only_Legacy_Mode_Optimized_Speaker_In_AndroidTV), modelNames.get(cluster));
                            showLegacyOptimizedDialog();
                        }
                        return true;
                    }
                }
            } else {
                Toast.makeText(context, R.string.Unsupported_Device, Toast.LENGTH_SHORT).show();
            }
            return false;
        } else if (lineInMode == LineInModeEnum.LINE_IN_MODE_TV_AUDIO &&
                ApplicationSingleton.isOlderGeneration(device)) {
            Toast.makeText(context, R.string.LineIn_Feature_Not_Supported_Older_Generation_Devices, Toast.LENGTH_SHORT).show();
            return false;
        } else if (sourceDevice.isTv()) {
            // Code 0 accepts the speaker. Codes 1 and 2 show their toast and then fall through to
            // return false.
            int firmwareStatus = checkFirmwareVersion(device);
            switch (firmwareStatus) {
                case 0:
                    return true;
                case 1:
                    Toast.makeText(context, R.string.Update_Required, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(context, R.string.Unsupported_Device, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        } else if (checkForUpdate && !handleUpdateRequired(device)) {
            return false;
        }

        return true;
    }

    /**
     * Rebuilds every row from the current fields. The order is: source header, source row, then
     * for a non-TV source with at least one source device the input row (if any) and the mode row,
     * then the output header and one checkbox row per non-TV device. For a TV source it also
     * forces lineInMode to TV audio before the output rows are evaluated.
     */
    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> result = new ArrayList<>();
        ListItem item;

        item = new ListItem(ListItemLayout.LIST_ITEM_COLORABLE_HEADER);
        item.setSelectable(false);
        item.setText(getResources().getString(R.string.LineIn_Source).toUpperCase(Locale.getDefault()));
        result.add(item);

        result.add(createSourceDeviceItem());

        if (sourceDevice.isTv()) {
            lineInMode = LineInModeEnum.LINE_IN_MODE_TV_AUDIO;
        } else {
            if (sourceDeviceCount > 0) {
                item = createInputItem();
                if (item != null) {
                    result.add(item);
                }

                item = createModeItem();
                result.add(item);
            }
        }

        item = new ListItem(ListItemLayout.LIST_ITEM_COLORABLE_HEADER);
        item.setSelectable(false);
        item.setText(getResources().getString(R.string.LineIn_Output_Speakers).toUpperCase(Locale.getDefault()));
        result.add(item);

        // Ids of the edited session's destinations, plus its source unless the session excludes
        // it. These speakers get the icon rules from ruleDefaults instead of the resolver's
        // default set.
        List<String> sessionDeviceIds = new ArrayList<>();

        PlayFiSession existingSession = sourceSession;
        if (existingSession != null && existingSession.getSourceDeviceId().equals(sourceDevice.getId())) {
            for (PlayFiDevice2 device : existingSession.getDestinationDevices()) {
                sessionDeviceIds.add(device.getId());
            }
            if (!sourceSession.isSourceExcluded()) {
                sessionDeviceIds.add(sourceSession.getSourceDevice().getId());
            }
        }

        // Holders that the icon resolver writes during each call. They are read afterwards to pick
        // the color index, the subtext or name suffix, and the row's disabled state and text
        // color.
        AtomicBoolean countDeviceForColor = new AtomicBoolean(false);
        AtomicBoolean useBuilderForSubText = new AtomicBoolean(false);
        AtomicBoolean disableSpeaker = new AtomicBoolean(false);
        AtomicBoolean highlightDisableText = new AtomicBoolean(false);
        StringBuilder subTextBuilder = new StringBuilder();
        int colorIndex = 0;
        int drawableId;
        int disableColor;
        Drawable drawable;
        Context context = requireContext();
        String subText;
        for (PlayFiDevice2 device : allOutputDevices) {
            // TVs are never offered as output speakers, including a TV that is the source.
            if (device.isTv()) {
                continue;
            }
            String deviceName;
            item = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX);
            deviceName = device.getName();
            int errorFlag = 0;
            // Three blocking cases are handled first, each with the blocking icon and black text:
            // legacy-only speakers for a non-TV source, older-generation speakers in TV audio
            // mode, and, for a TV source, speakers whose firmware code is 1 or 2.
            if (!sourceDevice.isTv() && isLegacyModeOnly(device)) {
                disableSpeaker.set(true);
                subText = getString(R.string.Unsupported_Device);
                disableColor = ContextCompat.getColor(context, android.R.color.black);
                drawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
            } else if (lineInMode == LineInModeEnum.LINE_IN_MODE_TV_AUDIO &&
                    ApplicationSingleton.isOlderGeneration(device)) {
                disableSpeaker.set(true);
                subText = getString(R.string.Unsupported_Device);
                disableColor = ContextCompat.getColor(context, android.R.color.black);
                drawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
            } else {
                if (sourceDevice.isTv()) {
                    int firmwareStatus = checkFirmwareVersion(device);
                    switch (firmwareStatus) {
                        case 1:
                            errorFlag = 1;
                            break;
                        case 2:
                            errorFlag = 2;
                    }
                }
                if (errorFlag > 0) {
                    disableSpeaker.set(true);
                    if (errorFlag == 1) {
                        subText = getString(R.string.Update_Required);
                    } else {
                        subText = getString(R.string.Unsupported_Device);
                    }
                    disableColor = ContextCompat.getColor(context, android.R.color.black);
                    drawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
                } else {
                    // Each row the resolver counts takes the next palette color, cycling by
                    // modulo. For example, with a palette of four colors the fifth counted speaker
                    // reuses the first one.
                    drawableId = SpeakerIconResolver.publicIconColorIds.get(colorIndex % SpeakerIconResolver.publicIconColorIds.size());
                    if (sessionDeviceIds.contains(device.getId())) {
                        drawable = speakerRowFactory.getIconDrawable(device, drawableId, countDeviceForColor,
                                useBuilderForSubText, subTextBuilder, disableSpeaker,
                                highlightDisableText, Zone.REDISTRIBUTION_ZONE, ruleDefaults, SpeakerIconResolver.publicDefaultRules);
                    } else {
                        drawable = speakerRowFactory.getIconDrawable(device, drawableId, countDeviceForColor,
                                useBuilderForSubText, subTextBuilder, disableSpeaker,
                                highlightDisableText, Zone.REDISTRIBUTION_ZONE);
                    }
                    if (countDeviceForColor.get()) {
                        ++colorIndex;
                    }
                    if (disableSpeaker.get()) {
                        if (highlightDisableText.get()) {
                            disableColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
                        } else {
                            disableColor = ContextCompat.getColor(context, android.R.color.black);
                        }
                    } else {
                        disableColor = -666;
                    }
                    // The resolver's text becomes the subtext when useBuilderForSubText is set.
                    // Otherwise a non-empty text is appended to the name in parentheses, so a
                    // speaker named Kitchen with text Busy shows "Kitchen (Busy)".
                    if (useBuilderForSubText.get()) {
                        subText = subTextBuilder.toString();
                    } else {
                        subText = null;
                        if (subTextBuilder.length() > 0) {
                            deviceName += " (" + subTextBuilder + ")";
                        }
                    }
                }
            }
            int colorResId = disableSpeaker.get() ? R.color.linein_material_checkbox_disabled : R.color.linein_material_colorAccent;
            item.setText(deviceName);
            item.setSubText(subText);
            item.setData(device);
            item.setSelectable(true);
            item.setIcon(drawable);
            item.setDisabled(disableSpeaker.get());
            item.setTextColor(!disableSpeaker.get(), disableColor);
            item.setCheckable(true);
            item.setCheckboxColor(ContextCompat.getColor(context, colorResId));

            // The checked state comes only from selectedOutputIds, which reloadDevices has already
            // pruned in this refresh.
            if (selectedOutputIds.contains(device.getId())) {
                item.setChecked(true);
            }
            result.add(item);
        }
        return result;
    }

    /**
     * Builds one of three row shapes. With no source device it is a notice row whose data is a
     * string marker, returned before the id is set. With exactly one device, or when an active
     * edited session cannot change source, it is a fixed row. Otherwise it is a spinner listing
     * the candidate sources.
     */
    private ListItem createSourceDeviceItem() {
        ListItem item;
        int numDevices = sourceDeviceCount;
        Drawable drawable;
        Context context = requireContext();
        if (numDevices == 0) {
            item = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
            item.setText(getString(R.string.LineIn_No_Source_Devices_Available));
            drawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
            int selectedColor = ContextCompat.getColor(context, R.color.linein_material_button_bg_color_disabled);
            drawable = ThemeUtils.tintDrawable(drawable, selectedColor);
            item.setIcon(drawable);
            item.setData("NoSourceDeviceItem");
            return item;
        } else if (numDevices == 1 || (sessionActive && editingSession)) {
            item = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
            if (sourceDevice.isTv()) {
                drawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_tv);
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_custom_name);
            }
            // One partner brand tints the icon with the first palette color; every other brand
            // uses the accent color.
            if (AppBrand.partner == AlexaPartner.PHILIPS) {
                int selectedColorId = SpeakerIconResolver.publicIconColorIds.get(0);
                int selectedColor = ContextCompat.getColor(context, selectedColorId);
                drawable = ThemeUtils.tintDrawable(drawable, selectedColor);
                item.setIcon(drawable);
            } else {
                int selectedColor = ContextCompat.getColor(context, R.color.linein_material_colorAccent);
                drawable = ThemeUtils.tintDrawable(drawable, selectedColor);
                item.setIcon(drawable);
            }
            item.setText(sourceDevice.getName());
        } else {
            item = new ListItem(ListItemLayout.LIST_ITEM_DIALOG_SPINNER);
            final AtomicInteger initialSelection = new AtomicInteger(0);
            // Building this adapter can itself call selectSourceDevice when the current source is
            // missing from the list.
            sourceDeviceAdapter = buildSourceDeviceAdapter(context, initialSelection);
            item.setSpinnerAdapter(sourceDeviceAdapter);
            item.setSelectedPosition(initialSelection.get());
        }
        item.setData(SOURCE_DEVICE_ITEM_ID);
        return item;
    }

    /**
     * With no inputs yet, a progress row is shown. With one input, a notice row appears while
     * inputFetchPending is true, and otherwise null is returned so the row disappears. Two or more
     * inputs give a spinner whose selection is the current input.
     */
    private ListItem createInputItem() {
        ListItem item;
        int numInputSources = inputSourceList.size();
        Context context = requireContext();
        if (numInputSources == 0) {
            item = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT_INDETERMINATE_PROGRESSBAR);
            item.setIcon(ContextCompat.getDrawable(context, R.drawable.line_in_icon));
            item.setText(getString(R.string.LineIn_Checking_Inputs));
        } else if (numInputSources == 1) {
            if (inputFetchPending) {
                item = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
                item.setIcon(ContextCompat.getDrawable(context, R.drawable.line_in_icon));
                item.setText(getString(R.string.LineIn_Only_One_Input_Available));
                if (!onlyOneInputToastShown) {
                    // Posted once per source, because selectSourceDevice clears
                    // onlyOneInputToastShown.
                    mainHandler.postDelayed(hideOneInputRunnable, 2000);
                    onlyOneInputToastShown = true;
                }
            } else {
                item = null;
            }
        } else {
            item = new ListItem(ListItemLayout.LIST_ITEM_DIALOG_SPINNER);
            AtomicInteger initialSelection = new AtomicInteger();
            inputSourceAdapter = buildInputSourceAdapter(context, initialSelection);
            item.setSpinnerAdapter(inputSourceAdapter);
            item.setSelectedPosition(initialSelection.get());
        }
        // maps an item id to its row position among the spinner rows
        if (item != null) {
            item.setData(INPUTS_ITEM_ID);
            positionToItemMap.put(SOURCE_DEVICE_ITEM_ID, SOURCE_DEVICE_ITEM_ID);
            positionToItemMap.put(INPUTS_ITEM_ID, INPUTS_ITEM_ID);
            positionToItemMap.put(MODE_ITEM_ID, MODE_ITEM_ID);
        } else {
            positionToItemMap.put(SOURCE_DEVICE_ITEM_ID, SOURCE_DEVICE_ITEM_ID);
            positionToItemMap.put(MODE_ITEM_ID, INPUTS_ITEM_ID);
        }
        return item;
    }

    /**
     * Built only for non-TV sources. The spinner's initial selection is the index of the current
     * lineInMode among the enum values.
     */
    private ListItem createModeItem() {
        ListItem item;
        item = new ListItem(ListItemLayout.LIST_ITEM_DIALOG_SPINNER);
        final AtomicInteger initialSelection = new AtomicInteger();
        Context context = requireContext();
        lineInModeAdapter = buildModeAdapter(context, initialSelection);
        item.setSpinnerAdapter(lineInModeAdapter);
        item.setSelectedPosition(initialSelection.get());
        item.setData(MODE_ITEM_ID);
        return item;
    }

    /**
     * Remembers which spinner row is about to open, by its Integer item id, so it can be reopened
     * after a restore.
     */
    protected void onItemPrepared(ListItem item, int position) {
        pendingSpinnerPosition = (Integer) item.getData();
    }

    /**
     * After a restore, clicks the remembered row's spinner once that row is bound, which opens its
     * dialog again. pendingSpinnerClick is then cleared so this happens at most once.
     */
    protected void onItemBound(ListItem item, int position) {
        if (pendingSpinnerClick && pendingSpinnerPosition != -1) {
            int id = (Integer) item.getData();
            if (pendingSpinnerPosition == id) {
                View view = getListItemView(positionToItemMap.get(id));
                if (view != null) {
                    view.findViewById(R.id.spinner).performClick();
                }
                pendingSpinnerClick = false;
            }
        }
    }

    /**
     * Handles a choice made in a spinner dialog, where id is the position in that spinner's
     * adapter. Choosing the same value again is ignored. A different source must pass
     * checkCanStart; otherwise the rows are rebuilt so the spinner shows the old source again.
     */
    @Override
    protected void onItemClicked(final ListItem item, final int position, final int id,
                                 final long type) {
        switch ((Integer) item.getData()) {
            case SOURCE_DEVICE_ITEM_ID:
                PlayFiDevice2 selectedDevice = (PlayFiDevice2) sourceDeviceAdapter.getItem(id).getData();
                if (sourceDevice == null || !sourceDevice.getId().equalsIgnoreCase(selectedDevice.getId())) {
                    if (checkCanStart(selectedDevice, true, SpeakerCommand.LINE_IN_SOURCE_SPEAKER_SELECTION_COMMAND)) {
                        selectSourceDevice(selectedDevice);
                    } else {
                        refreshUi();
                    }
                }
                break;
            case MODE_ITEM_ID:
                LineInModeEnum selectedMode = (LineInModeEnum) lineInModeAdapter.getItem(id).getData();
                if (lineInMode != selectedMode) {
                    setLineInMode(selectedMode);
                }
                break;
            case INPUTS_ITEM_ID:
                String selectedInput = (String) inputSourceAdapter.getItem(id).getData();
                if (inputSource == null || !inputSource.equalsIgnoreCase(selectedInput)) {
                    setInputSource(selectedInput);
                }
                break;
        }
        // Clears the remembered spinner so a later restore does not reopen a dialog that has
        // already closed.
        pendingSpinnerPosition = -1;
    }

    /**
     * A tap on an output row toggles it. Unchecking is always allowed, while checking must pass
     * checkCanSelect with the not-optimized dialog enabled. Taps on the source rows only explain
     * why the source cannot be changed, or show the one-device dialog.
     */
    @Override
    protected void onListItemSelected(AdapterView<?> parentView, View view, int position, long id, ListItem item) {
        Object itemId = item.getData();
        if (itemId instanceof PlayFiDevice2) {
            PlayFiDevice2 device = (PlayFiDevice2) itemId;
            if (selectedOutputIds.contains(device.getId()) ||
                    checkCanSelect(device, true, SpeakerCommand.LINE_IN_DESTINATION_SPEAKER_SELECTION_COMMAND, true)) {
                toggleOutputDevice(device);
            }
        } else if (itemId != null && itemId == "NoSourceDeviceItem") {
            Toast.makeText(getActivity(), getString(R.string.LineIn_No_Source_Devices_Available), Toast.LENGTH_LONG).show();
        } else if (itemId != null && (Integer) itemId == SOURCE_DEVICE_ITEM_ID) {
            if (sessionActive) {
                Toast.makeText(view.getContext(), R.string.LineIn_To_Use_Different_Source_Start_Session, Toast.LENGTH_SHORT).show();
            } else if (sourceDeviceCount > 0) {
                showOneDeviceDialog();
            } else {
                Toast.makeText(view.getContext(), R.string.LineIn_No_Source_Devices_Available, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Moves the id between the selected and deselected lists. This keeps reloadDevices from
     * re-adding, from the saved config, a speaker the user just unchecked.
     */
    void toggleOutputDevice(final @NonNull PlayFiDevice2 device) {
        String deviceId = device.getId();
        if (selectedOutputIds.contains(deviceId)) {
            selectedOutputIds.remove(deviceId);
            deselectedOutputIds.add(deviceId);
        } else {
            selectedOutputIds.add(deviceId);
            deselectedOutputIds.remove(deviceId);
        }
        updateButtonEnabled();
        refreshUi();
    }

    /**
     * Builds one radio row per mode value, checked for the current mode, each with a matching
     * detail row. The adapter and its list listener are created on the first call, and later calls
     * only refill and notify it.
     */
    private DialogSpinnerAdapter buildModeAdapter(final Context context, final AtomicInteger initialSelection) {
        final List<ListItem> spinnerItems = new ArrayList<>();
        final List<ListItem> spinnerDetailItems = new ArrayList<>();
        int index = 0;
        final LineInModeEnum[] values = LineInModeEnum.values();
        for (LineInModeEnum mode : values) {
            final String mainText = getString(mode.getDesResId());
            ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT_RADIO_BUTTON);
            listItem.setText(mainText);
            listItem.setData(mode);
            listItem.setIconResId(mode.getIconResId());
            if (mode == lineInMode) {
                listItem.setChecked(true);
                initialSelection.set(index);
            }
            spinnerItems.add(listItem);
            final ListItem detailItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_INFO_BUTTON);
            detailItem.setText(mainText);
            detailItem.setInfoText(getString(R.string.LineIn_Content));
            detailItem.setInfoButtonVisible(false);
            spinnerDetailItems.add(detailItem);
            ++index;
        }
        if (lineInModeAdapter == null) {
            return lineInModeAdapter = new DialogSpinnerAdapter(context, spinnerItems,
                    spinnerDetailItems, new LineInSetupListListener(this));
        }
        lineInModeAdapter.setItems(spinnerItems, spinnerDetailItems);
        lineInModeAdapter.notifyDataSetChanged();
        return lineInModeAdapter;
    }

    /**
     * Builds one radio row per fetched input. The checked row is the one equal to inputSource;
     * with no match, initialSelection stays at the 0 it was given.
     */
    private DialogSpinnerAdapter buildInputSourceAdapter(final Context context, final AtomicInteger initialSelection) {
        final List<ListItem> spinnerItems = new ArrayList<>();
        final List<ListItem> spinnerDetailItems = new ArrayList<>();
        final Iterator<String> iterator;
        ListItem listItem;
        ListItem detailItem;
        int index;
        for (iterator = inputSourceList.iterator(), index = 0; iterator.hasNext(); ++index) {
            String input = iterator.next();
            listItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_RADIO_BUTTON);
            listItem.setText(input);
            listItem.setData(input);
            if (input.equals(this.inputSource)) {
                listItem.setChecked(true);
                initialSelection.set(index);
            }
            spinnerItems.add(listItem);
            detailItem = new ListItem(ListItemLayout.LIST_ITEM_TEXT_INFO);
            detailItem.setText(input);
            detailItem.setInfoText(getString(R.string.LineIn_Hdmi_Input));
            spinnerDetailItems.add(detailItem);
        }
        if (inputSourceAdapter == null) {
            return inputSourceAdapter = new DialogSpinnerAdapter(context, spinnerItems, spinnerDetailItems);
        }
        inputSourceAdapter.setItems(spinnerItems, spinnerDetailItems);
        inputSourceAdapter.notifyDataSetChanged();
        return inputSourceAdapter;
    }

    /**
     * Lists every TV multiroom device except legacy-only ones, in alphabetical order, and disables
     * stereo pairs and devices with active line-in. While scanning it also picks a fallback
     * source: the first idle device matching the last-used id (or the first idle device when no id
     * is stored), else the first other idle device, else the first device in use.
     */
    private DialogSpinnerAdapter buildSourceDeviceAdapter(final Context context, final AtomicInteger initialSelection) {
        final List<ListItem> spinnerItems = new ArrayList<>();
        final List<ListItem> spinnerDetailItems = new ArrayList<>();
        AtomicBoolean countDeviceForColor = new AtomicBoolean(false);
        AtomicBoolean useBuilderForSubText = new AtomicBoolean(false);
        AtomicBoolean disableSpeaker = new AtomicBoolean(false);
        AtomicBoolean highlightDisableText = new AtomicBoolean(false);
        StringBuilder subTextBuilder = new StringBuilder();
        Drawable drawable;
        int index = 0;
        int colorIndex = 0;
        boolean found = false;
        final List<PlayFiDevice2> devices = deviceController.getDevicesBySourceSorted(InputSource2.TV_MULTIROOM, SortOrder.ALPHABETICAL);
        PlayFiDevice2 firstDeviceSupportsLineInMode = null;
        String lastUsedSourceDeviceId = preferences.getString(PREF_KEY_LINEIN_LAST_USED_DEVICE_ID, null);
        PlayFiDevice2 firstEnabledDevice = null;
        PlayFiDevice2 lastDeviceWithSession = null;
        for (PlayFiDevice2 device : devices) {
            if (isLegacyModeOnly(device)) {
                continue;
            }
            if (firstDeviceSupportsLineInMode == null) {
                if (isDeviceInUse(device)) {
                    if (firstEnabledDevice == null) {
                        firstEnabledDevice = device;
                    }
                } else {
                    if (lastUsedSourceDeviceId == null || device.getId().equals(lastUsedSourceDeviceId)) {
                        firstDeviceSupportsLineInMode = device;
                    } else if (lastDeviceWithSession == null) {
                        lastDeviceWithSession = device;
                    }
                }
            }
            final ListItem listItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT_RADIO_BUTTON);
            String deviceName = device.getName();
            final int colorResId = SpeakerIconResolver.publicIconColorIds.get(colorIndex % SpeakerIconResolver.publicIconColorIds.size());
            int disableColor;
            if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                disableSpeaker.set(true);
                listItem.setSubText(getString(R.string.Break_Stereo_Pair_To_Use_Here));
                disableColor = ContextCompat.getColor(context, android.R.color.black);
                drawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_blocking);
            } else if (isLineInActive(device)) {
                disableSpeaker.set(true);
                listItem.setSubText(getString(R.string.Line_In_Already_Active));
                disableColor = ContextCompat.getColor(context, android.R.color.black);
                drawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_in_use_line_in);
            } else {
                drawable = speakerRowFactory.getIconDrawable(device, colorResId, countDeviceForColor,
                        useBuilderForSubText, subTextBuilder, disableSpeaker,
                        highlightDisableText);
                if (countDeviceForColor.get()) {
                    ++colorIndex;
                }
                if (disableSpeaker.get()) {
                    if (highlightDisableText.get()) {
                        disableColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
                    } else {
                        disableColor = ContextCompat.getColor(context, android.R.color.black);
                    }
                } else {
                    disableColor = -666;
                }
                if (useBuilderForSubText.get()) {
                    listItem.setSubText(subTextBuilder.toString());
                } else if (subTextBuilder.length() > 0) {
                    deviceName += " (" + subTextBuilder + ")";
                }
            }
            int selectedColor;
            selectedColor = disableSpeaker.get() ? R.color.linein_material_checkbox_disabled
                    : R.color.linein_material_colorAccent;

            listItem.setSelectable(true);
            listItem.setText(deviceName);
            listItem.setIcon(drawable);
            listItem.setDisabled(disableSpeaker.get());
            listItem.setCheckable(true);
            listItem.setTextColor(!disableSpeaker.get(), disableColor);
            listItem.setRadioButtonColor(ContextCompat.getColor(context, selectedColor));
            listItem.setData(device);

            if (sourceDevice.getId().equals(device.getId())) {
                listItem.setChecked(true);
                initialSelection.set(index);
                found = true;
            }
            spinnerItems.add(listItem);

            // Each detail row shows the current source device's name and icon, not the row's own
            // device.
            final ListItem detailItem = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT_SUBTEXT);

            if (sourceDevice.isTv()) {
                drawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_tv);
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.modular_icon_speaker_custom_name);
            }
            drawable = ThemeUtils.tintDrawable(drawable,
                    ContextCompat.getColor(context, R.color.linein_material_colorAccent));
            detailItem.setIcon(drawable);
            detailItem.setText(sourceDevice.getName());
            detailItem.setSubText(getString(R.string.LineIn_Source_Device));

            spinnerDetailItems.add(detailItem);
            ++index;
        }

        if (sourceDeviceAdapter == null) {
            sourceDeviceAdapter = new DialogSpinnerAdapter(context, spinnerItems, spinnerDetailItems);
        } else {
            sourceDeviceAdapter.setItems(spinnerItems, spinnerDetailItems);
            sourceDeviceAdapter.notifyDataSetChanged();
        }
        // When the current source is not listed, a toast is shown and the fallback becomes the
        // source. selectSourceDevice then rebuilds the rows, which can call back into this method
        // through refreshUi.
        if (!found) {
            Toast.makeText(context, R.string.LineIn_Source_Device_No_Longer_Available, Toast.LENGTH_SHORT).show();
            if (firstDeviceSupportsLineInMode != null) {
                firstEnabledDevice = firstDeviceSupportsLineInMode;
            } else if (lastDeviceWithSession != null) {
                firstEnabledDevice = lastDeviceWithSession;
            }
            selectSourceDevice(firstEnabledDevice);
        }
        return sourceDeviceAdapter;
    }

    /**
     * Starts a new session by sending the setup broadcast with no existing session.
     */
    private void startSetup(@NonNull final PlayFiDevice2 sourceDevice, LineInModeEnum lineInMode,
                            String inputSource, List<PlayFiDevice2> destinationDevices) {
        launchSetupIntent(sourceDevice, null, lineInMode, inputSource, destinationDevices);
    }

    /**
     * Packs source, input, mode, the optional session and the destination devices into a local
     * start-setup broadcast. The destinations are wrapped one by one because the extra must be a
     * parcelable list.
     */
    private void launchSetupIntent(@NonNull final PlayFiDevice2 sourceDevice, @Nullable PlayFiSession session, final LineInModeEnum lineInMode,
                                   final String inputSource, final List<PlayFiDevice2> destinationDevices) {
        Intent intent = new Intent("com.solrovia.playfi.linein.ui.start_setup");
        intent.putExtra("com.solrovia.playfi.linein.ui.source_device_extra", sourceDevice);
        intent.putExtra("com.solrovia.playfi.linein.ui.source_input_extra", inputSource);
        intent.putExtra("com.solrovia.playfi.linein.ui.mode_extra", lineInMode);
        intent.putExtra("com.solrovia.playfi.linein.ui.session_extra", session);
        ArrayList<PlayFiDeviceWrapper> wrappedDestinationDeviceList = new ArrayList<>();
        for (PlayFiDevice2 device : destinationDevices) {
            wrappedDestinationDeviceList.add(new PlayFiDeviceWrapper(device));
        }
        intent.putParcelableArrayListExtra("com.solrovia.playfi.linein.ui.output_device_list_extra", wrappedDestinationDeviceList);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Edit broadcast for an existing session whose mode and source are unchanged. It carries the
     * session instead of a source device.
     */
    private void launchEditIntent(@NonNull final PlayFiSession session, final LineInModeEnum newLineInMode, final String newInputSource,
                                  @NonNull final List<PlayFiDevice2> newDestinationDevices) {
        Intent intent = new Intent("com.solrovia.playfi.linein.ui.start_edit");
        intent.putExtra("com.solrovia.playfi.linein.ui.session_extra", session);
        intent.putExtra("com.solrovia.playfi.linein.ui.source_input_extra", newInputSource);
        intent.putExtra("com.solrovia.playfi.linein.ui.mode_extra", newLineInMode);
        ArrayList<PlayFiDeviceWrapper> wrappedDestinationDeviceList = new ArrayList<>();
        for (PlayFiDevice2 device : newDestinationDevices) {
            wrappedDestinationDeviceList.add(new PlayFiDeviceWrapper(device));
        }
        intent.putParcelableArrayListExtra("com.solrovia.playfi.linein.ui.output_device_list_extra", wrappedDestinationDeviceList);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Each simple dialog is kept in its own field so onSaveInstanceState can see it showing, and
     * each dialog gets its own key listener.
     */
    private void showNoSpeakerDialog() {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.LineInStyle_AlertDialogStyle);
        builder.setTitle(R.string.Speaker_Not_Selected);
        builder.setMessage(R.string.Select_At_Least_One_Speaker_For_Redistribution);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SourceSpeakerDialogKeyListener(this));
        builder.setPositiveButton(android.R.string.ok, null);
        noSpeakerDialog = builder.create();
        noSpeakerDialog.show();
    }

    private void showOneDeviceDialog() {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.LineInStyle_AlertDialogStyle);
        builder.setTitle(R.string.LineIn_One_Device);
        builder.setMessage(R.string.LineIn_One_Device_Dec);
        builder.setCancelable(true);
        builder.setOnKeyListener(new DestinationSpeakerDialogKeyListener(this));
        builder.setPositiveButton(android.R.string.ok, null);
        oneDeviceDialog = builder.create();
        oneDeviceDialog.show();
    }

    /**
     * Replaces any update dialog already open and records the device for a restore. The positive
     * button only closes the dialog, and the negative button passes the device to
     * UpdateClickListener.
     */
    private void showUpdateDialog(final PlayFiDevice2 device) {
        final Context context = requireContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        builder.setTitle(R.string.Update_Required);
        builder.setMessage(R.string.Update_Required_Verbose);
        builder.setCancelable(true);
        builder.setOnKeyListener(new UpdateDialogListener(this));
        builder.setPositiveButton(android.R.string.cancel, null);
        builder.setNegativeButton(R.string.Update, new UpdateClickListener(this, device));
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        pendingDevice = device;
        updateDialog = builder.create();
        updateDialog.show();
    }

    /**
     * The dialog comes from the application singleton and may be null. In that case nothing is
     * shown and pendingDevice and pendingCommand keep their earlier values.
     */
    private void showSpeakerDialog(final PlayFiDevice2 device, final SpeakerCommand command) {
        FragmentActivity activity = getActivity();
        mcuDialog = appSettings.createMcuUpdateDialog(activity, device, new SpeakerCommandClickListener(this, device, command));
        if (mcuDialog != null) {
            pendingDevice = device;
            pendingCommand = command;
            mcuDialog.show();
        }
    }

    /**
     * Inflates the data-bound illustration layout and binds a handler that holds the built dialog,
     * so the layout's action can reach the dialog.
     */
    private void showIllustrationDialog() {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        Rect r = new Rect();
        Window window = activity.getWindow();
        View v = window.getDecorView();
        v.getWindowVisibleDisplayFrame(r);
        LayoutInflater inflater = LayoutInflater.from(activity);
        LineInMusicTvAudioDialogLayoutBinding dialogBinding = DataBindingUtil.inflate(inflater, R.layout.line_in_music_tv_audio_dialog_layout,
                null, false);
        illustrationDialog = builder.create();
        IllustrationDialogHandler onOkHandler = new IllustrationDialogHandler(illustrationDialog);
        dialogBinding.setHandler(onOkHandler);
        illustrationDialog.setView(dialogBinding.getRoot());
        illustrationDialog.show();
    }

    private void showInUseDialog() {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.LineInStyle_AlertDialogStyle);
        builder.setTitle(R.string.LineIn_In_Use);
        builder.setMessage(R.string.LineIn_Source_Device_Being_Edited_Another_App);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SetupDialogKeyListener(this));
        builder.setPositiveButton(android.R.string.ok, null);
        inUseDialog = builder.create();
        inUseDialog.show();
    }

    /**
     * Dismisses an earlier copy first so only one is open. The message is the text that
     * checkCanSelect prepared, which the retained instance keeps for a restore.
     */
    private void showLegacyOptimizedDialog() {
        if (legacyOptimizedDialog != null) {
            legacyOptimizedDialog.dismiss();
            legacyOptimizedDialog = null;
        }
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.LineInStyle_AlertDialogStyle);
        builder.setIcon(R.drawable.list_item_context_info);
        builder.setTitle(R.string.LineIn_Not_Optimized);
        builder.setMessage(optimizedSpeakerMessage);
        builder.setCancelable(true);
        builder.setOnKeyListener(new LegacySpeakerDialogKeyListener(this));
        builder.setPositiveButton(android.R.string.ok, null);
        legacyOptimizedDialog = builder.create();
        legacyOptimizedDialog.show();
    }

    /**
     * Dismisses an earlier copy first so that repeated confirms do not stack dialogs.
     */
    private void showMoreSpeakersDialog() {
        if (moreSpeakersDialog != null) {
            moreSpeakersDialog.dismiss();
            moreSpeakersDialog = null;
        }
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.LineInStyle_AlertDialogStyle);
        builder.setTitle(R.string.LineIn_More_Speakers_Needed);
        builder.setMessage(R.string.More_Than_One_Speaker_Needed_Line_In);
        builder.setCancelable(true);
        builder.setOnKeyListener(new ChannelDialogKeyListener(this));
        builder.setPositiveButton(android.R.string.ok, null);
        moreSpeakersDialog = builder.create();
        moreSpeakersDialog.show();
    }

    /**
     * Reloads devices and prunes the selection before building rows, so the rows reflect the
     * controller's current device list.
     */
    final void refreshUi() {
        reloadDevices();
        setListItems(getDummyItems());
    }

    /**
     * Stores the mode, input, input list and selected outputs as JSON under the source device's
     * id, and records that id as last used. apply writes the preferences asynchronously.
     */
    private void saveConfig() {
        String deviceId = sourceDevice.getId();
        LineInConfig config = new LineInConfig(deviceId);
        config.setLineInMode(lineInMode);
        config.setInputSource(inputSource);
        config.setInputSourceList(inputSourceList);
        for (String outputDeviceId : selectedOutputIds) {
            config.addOutputDevice(outputDeviceId);
        }
        SharedPreferences.Editor editor = preferences.edit();
        String configJson = gson.toJson(config);
        editor.putString(sourceDevice.getId(), configJson);
        editor.putString(PREF_KEY_LINEIN_LAST_USED_DEVICE_ID, deviceId);
        editor.apply();
    }

    /**
     * A missing or empty entry returns null. Otherwise the stored JSON is parsed with Gson, which
     * throws on malformed text; that exception is not caught here.
     */
    @Nullable
    private LineInConfig loadConfig(@NonNull final String deviceId) {
        LineInConfig config = null;
        String json = preferences.getString(deviceId, "");
        if (!TextUtils.isEmpty(json)) {
            config = gson.fromJson(json, LineInConfig.class);
        }
        return config;
    }

    /**
     * Runs when the action button is used. It needs a source device and an input, then checks the
     * source and then each selected output in order, stopping at the first failure. Update checks
     * run only for devices that are new compared with the given ids: the source if its id differs
     * from sourceDeviceId, and outputs not in selectedDestinationIds.
     */
    void confirmAndStart(@NonNull final String sourceDeviceId, List<String> selectedDestinationIds) {
        if (sourceDeviceCount == 0) {
            AppLog.d(TAG, "Ignore final section as no source devices available");
            Toast.makeText(requireContext(), R.string.LineIn_No_Source_Devices_Available, Toast.LENGTH_SHORT).show();
        } else if (inputSource == null) {
            Toast.makeText(requireContext(), R.string.LineIn_Inputs_Needed_To_Start_Line_In, Toast.LENGTH_SHORT).show();
        } else {
            boolean sourcePairCheck = false;
            boolean startedSource = !sourceDevice.getId().equals(sourceDeviceId);
            boolean proceed = checkCanStart(sourceDevice, startedSource, SpeakerCommand.LINE_IN_SOURCE_SPEAKER_CONFIRM_COMMAND);
            int deviceCount = 0;
            List<PlayFiDevice2> destinationDevices = null;
            if (proceed) {
                destinationDevices = getSelectedDevices();
                for (PlayFiDevice2 device : destinationDevices) {
                    boolean started = !selectedDestinationIds.contains(device.getId());
                    proceed = checkCanSelect(device, started, SpeakerCommand.LINE_IN_DESTINATION_SPEAKER_CONFIRM_COMMAND, false);
                    if (proceed) {
                        // In TV audio mode, a stereo pair counts as two speakers.
                        if (lineInMode == LineInModeEnum.LINE_IN_MODE_TV_AUDIO &&
                                device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                            deviceCount += 2;
                        } else {
                            ++deviceCount;
                        }
                    } else {
                        break;
                    }
                }

                if (proceed) {
                    // Selecting no speakers, or only the source speaker, shows a dialog instead of
                    // starting.
                    if (deviceCount == 0) {
                        showNoSpeakerDialog();
                    } else if ((deviceCount == 1) && selectedOutputIds.contains(sourceDevice.getId())) {
                        showMoreSpeakersDialog();
                    } else {
                        final int maximumOutputDevices;
                        // In music mode, the source speaker does not count toward the limit: the
                        // count is decremented and then falls through to the break. For example,
                        // the source plus four others counts 5, becomes 4 and passes, while the
                        // same 5 in TV audio mode is rejected.
                        switch (lineInMode) {
                            case LINE_IN_MODE_MUSIC:
                                if (selectedOutputIds.contains(sourceDevice.getId())) {
                                    deviceCount--;
                                }
                            case LINE_IN_MODE_TV_AUDIO:
                                break;
                            default:
                                throw new IllegalStateException("Unknown Line-in Mode");
                        }

                        // More than four counted outputs are rejected with a toast. When an
                        // existing music session is being switched to TV audio, the toast asks the
                        // user to remove a speaker.
                        if (deviceCount > 4) {
                            if (sourceSession == null) {
                                maximumOutputDevices = R.string.Maximum_Number_Output_Speakers_Has_Reached;
                            } else {
                                if ((sourceSession.getSessionType() == PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION) &&
                                        (lineInMode == LineInModeEnum.LINE_IN_MODE_TV_AUDIO)) {
                                    maximumOutputDevices = R.string.LineIn_Please_Remove_One_Output_Speakers_Before_Switching_To_Video_Mode;
                                } else {
                                    maximumOutputDevices = R.string.Maximum_Number_Output_Speakers_Has_Reached;
                                }
                            }
                            Toast.makeText(requireContext(), maximumOutputDevices, Toast.LENGTH_SHORT).show();
                        } else {
                            sourcePairCheck = true;
                        }
                    }
                }
            }
            // The config is saved before any broadcast. An active session is restarted through the
            // setup intent when mode or source differ, edited in place when only input or outputs
            // differ, and closed with a finish broadcast when nothing differs. Without an active
            // session, a new setup is started.
            if (sourcePairCheck) {
                saveConfig();
                if (sessionActive) {
                    if (needsReconfigure(sourceSession, sourceDevice, lineInMode, inputSource,
                            destinationDevices)) {
                        if (isModeMismatch(sourceSession, lineInMode) ||
                                isDifferentDevice(sourceSession, sourceDevice)) {
                            launchSetupIntent(sourceDevice, sourceSession, lineInMode, inputSource,
                                    destinationDevices);
                        } else {
                            launchEditIntent(sourceSession, lineInMode, inputSource, destinationDevices);
                        }
                    } else {
                        Intent intent = new Intent("com.solrovia.playfi.linein.ui.finish_line_in");
                        broadcastManager.sendBroadcast(intent);
                    }
                } else {
                    startSetup(sourceDevice, lineInMode, inputSource, destinationDevices);
                }
            }
        }
    }

    /**
     * True when the input, the source, the mode or the destination set differs from the session.
     */
    private static boolean needsReconfigure(@NonNull final PlayFiSession session,
                                            @NonNull final PlayFiDevice2 sourceDevice,
                                            @NonNull final LineInModeEnum lineInMode,
                                            @NonNull final String inputSource,
                                            final List<PlayFiDevice2> devices) {
        return (!session.getCurrentInput().equals(inputSource) ||
                isDifferentDevice(session, sourceDevice) ||
                isModeMismatch(session, lineInMode) ||
                !sameDeviceIds(session.getDestinationDevices(), devices));
    }

    /**
     * Compares ids only, so two different device objects with the same id count as the same
     * device.
     */
    private static boolean isDifferentDevice(@NonNull final PlayFiSession session,
                                             @NonNull final PlayFiDevice2 sourceDevice) {
        return (!sourceDevice.getId().equals(session.getSourceDeviceId()));
    }

    /**
     * Music matches only a redistribution session and TV audio matches only a TV multiroom
     * session. Any other session type never counts as a mismatch.
     */
    private static boolean isModeMismatch(@NonNull final PlayFiSession session, @NonNull final LineInModeEnum lineInMode) {
        PlaySessionType sessionType = session.getSessionType();
        return ((sessionType == PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION && LineInModeEnum.LINE_IN_MODE_TV_AUDIO == lineInMode)) ||
                ((sessionType == PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION && LineInModeEnum.LINE_IN_MODE_MUSIC == lineInMode));
    }

    /**
     * True when the lists have the same size and every id in x also appears in y. For example,
     * [A,B] and [B,A] match, while [A,B] and [A,C] do not. Because matching is by membership,
     * equal-size lists with duplicates such as [A,A] and [A,B] also match.
     */
    private static boolean sameDeviceIds(final List<PlayFiDevice2> x, final List<PlayFiDevice2> y) {
        if (x.size() == y.size()) {
            List<String> xIds = new ArrayList<>();
            List<String> yIds = new ArrayList<>();
            for (PlayFiDevice2 device : x) {
                xIds.add(device.getId());
            }
            for (PlayFiDevice2 device : y) {
                yIds.add(device.getId());
            }
            xIds.removeAll(yIds);

            return (xIds.isEmpty());
        }
        return false;
    }

    /**
     * When editing a session, the button is enabled only if something differs from that session.
     * Otherwise, it needs at least one selected output.
     */
    private void updateButtonEnabled() {
        if (sourceSession != null && editingSession) {
            final List<PlayFiDevice2> selectedDevices = getSelectedDevices();

            if (needsReconfigure(sourceSession, sourceDevice,
                    lineInMode, inputSource, selectedDevices)) {
                actionButton.setEnabled(true);
            } else {
                actionButton.setEnabled(false);
            }
        } else {
            if (selectedOutputIds.size() > 0) {
                actionButton.setEnabled(true);
            } else {
                actionButton.setEnabled(false);
            }
        }
    }

    /**
     * Resolves the selected ids against allOutputDevices, in selection order. Ids of devices that
     * are no longer listed are skipped.
     */
    private List<PlayFiDevice2> getSelectedDevices() {
        final Map<String, PlayFiDevice2> deviceMap = new HashMap<>();
        for (PlayFiDevice2 device : allOutputDevices) {
            deviceMap.put(device.getId(), device);
        }
        List<PlayFiDevice2> devices = new ArrayList<>();
        for (String id : selectedOutputIds) {
            PlayFiDevice2 device = deviceMap.get(id);
            if (device != null)
                devices.add(device);
        }
        return devices;
    }

    /**
     * Refreshes the source count and the output list; the old list is kept when the controller
     * returns null. For a TV source, only devices whose firmware code is 0 stay selectable; for
     * other sources every listed device does. Saved config outputs are then added back unless the
     * user unchecked them or they fail that filter.
     */
    private void reloadDevices() {
        List<PlayFiDevice2> devices = deviceController.getDevicesBySourceSorted(InputSource2.TV_MULTIROOM,
                SortOrder.ALPHABETICAL);
        sourceDeviceCount = devices.size();
        devices = deviceController.getAllDevices();
        if (devices != null) {
            allOutputDevices = devices;
        }

        List<String> devicesFilter = new ArrayList<>();
        for (PlayFiDevice2 device : allOutputDevices) {
            int firmwareStatus = 0;
            if (sourceDevice.isTv()) {
                firmwareStatus = checkFirmwareVersion(device);
            }
            if (firmwareStatus == 0) {
                devicesFilter.add(device.getId());
            }
        }

        Iterator<String> itr = selectedOutputIds.iterator();
        while (itr.hasNext()) {
            String speakerId = itr.next();
            if (!devicesFilter.contains(speakerId)) {
                itr.remove();
            }
        }

        if (savedConfig != null) {
            List<String> newOutputDeviceIds = savedConfig.getOutputDeviceIdList();

            if (sourceDevice.isTv()) {
                savedConfig.getOutputDeviceIdList().clear();

            } else {
                for (String outputDeviceId : newOutputDeviceIds) {
                    if (!selectedOutputIds.contains(outputDeviceId) && !deselectedOutputIds.contains(outputDeviceId)) {
                        if (devicesFilter.contains(outputDeviceId)) {
                            selectedOutputIds.add(outputDeviceId);
                        }
                    }
                }
            }
        }
    }

    /**
     * A listed input is kept. An unlisted one is replaced by the first listed input, written into
     * the config, so HDMI3 against [HDMI1, HDMI2] becomes HDMI1. False is returned only when the
     * list is empty.
     */
    private boolean ensureInputSourceValid(@NonNull final LineInConfig config) {
        final List<String> inputsSupported = config.getInputSourceList();
        String selectedInput = config.getInputSource();
        boolean inputSupported = inputsSupported.contains(selectedInput);

        if (!inputSupported && !inputsSupported.isEmpty()) {
            inputSupported = true;
            selectedInput = inputsSupported.get(0);
            config.setInputSource(selectedInput);
        }

        return inputSupported;
    }

    @Override
    public void onSessionRemoved(String s) {
    }

    /**
     * While a session is active, any change report that includes the current source closes the
     * screen with the disconnected toast.
     */
    @Override
    public void onSessionsChanged(final List<PlayFiSession> sessions, final String sessionFormat) {
        if (sessionActive) {
            for (PlayFiSession session : sessions) {
                if (session.getSourceDeviceId().equals(sourceDevice.getId())) {
                    showDisconnectedAndFinish();
                    break;
                }
            }
        }
    }

    /**
     * A failure report only swaps in the reported session object; the screen stays open.
     */
    @Override
    public void onSessionsFailed(final List<PlayFiSession> sessions, final String sessionFormat) {
        if (sessionActive) {
            for (PlayFiSession session : sessions) {
                if (session.getSourceDeviceId().equals(sourceDevice.getId())) {
                    sourceSession = session;
                    break;
                }
            }
        }
    }

    /**
     * Both stream types reload the current source through selectSourceDevice, which finds the
     * session again itself. Other session types are ignored.
     */
    private void refreshSessionState(final @NonNull PlayFiSession session) {
        switch (session.getSessionType()) {
            case PLAYFI_REDISTRIBUTION_SESSION:
                selectSourceDevice(sourceDevice);
                break;
            case PLAYFI_TV_MULTIROOM_SESSION:
                selectSourceDevice(sourceDevice);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the comma-separated input list off the main thread. An empty reply, including one
     * caused by a device error, starts another fetch at once, and nothing here limits how many
     * times that repeats.
     */
    private class InputSourceFetchTask extends BackgroundTask<Void, Void, String> {
        private final PlayFiDevice2 device;

        InputSourceFetchTask(final @NonNull PlayFiDevice2 device) {
            this.device = device;
        }

        @Override
        protected void onPostExecute(String response) {
            AppLog.d(TAG, "Input Source List for Device [" + device.getName() + "] is [" + response + "]");
            LineInSetupFragment fragment = LineInSetupFragment.this;
            if (TextUtils.isEmpty(response)) {
                AppLog.d(TAG, "Input Source Fetch failed, retry");
                fragment.startSourceFetch(device);
            } else {
                // Tokens are appended to the list that startSourceFetch cleared. If the current
                // input is null or not listed, the first token becomes the input; for example,
                // "HDMI1,HDMI2" with no input selects HDMI1.
                StringTokenizer tokenizer = new StringTokenizer(response, ",");
                while (tokenizer.hasMoreTokens()) {
                    fragment.inputSourceList.add(tokenizer.nextToken());
                }
                if (!fragment.inputSourceList.isEmpty() && (fragment.inputSource == null ||
                        !fragment.inputSourceList.contains(fragment.inputSource))) {
                    fragment.inputSource = fragment.inputSourceList.get(0);
                }
                // Rows are rebuilt only while the fragment is visible. Otherwise, the stored list
                // and input are used by the next refresh.
                if (fragment.isVisible()) {
                    fragment.refreshUi();
                }
            }
        }

        @Override
        protected String doInBackground(final Void... params) {
            String response = "";
            try {
                response = LineInSetupFragment.this.deviceController.getInputSourceList(device);
            } catch (PlayFiDevice2.DeviceException e) {
            }
            return response;
        }
    }

    /**
     * Clears the input list first so that the new task's tokens are its only entries. It also
     * keeps the task in progressDialog so it can be cancelled.
     */
    private void startSourceFetch(final @NonNull PlayFiDevice2 selectedDevice) {
        inputFetchPending = true;
        inputSourceList.clear();
        progressDialog = new InputSourceFetchTask(selectedDevice);
        progressDialog.execute(new Void[0]);
    }

    /**
     * Tells the MCU dialog's listener which action was blocked: choosing or confirming, for either
     * the source or a destination speaker.
     */
    enum SpeakerCommand {
        LINE_IN_SOURCE_SPEAKER_SELECTION_COMMAND,
        LINE_IN_SOURCE_SPEAKER_CONFIRM_COMMAND,
        LINE_IN_DESTINATION_SPEAKER_SELECTION_COMMAND,
        LINE_IN_DESTINATION_SPEAKER_CONFIRM_COMMAND
    }

    static {
        // Each rule gets a fixed flag, and the whole map is passed to getIconDrawable only for
        // speakers that belong to the edited session.
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_RECEIVER_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_AUX_SOLROVIA_SPEAKER_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_MCU_UPDATE_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_OPTIONAL_UPDATE_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_MANDATORY_UPDATE_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_CAPRICA_NO_LONGER_SUPPORTED_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_SPOTIFY_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_BLUETOOTH_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_PAIRED_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINKED_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_LINE_IN_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_REAR_CHANNEL_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_TV_MULTIROOM_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_IN_UPDATE_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_EXTERNAL_SOURCE_RULE, false);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_NAME_BASED_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_STEREO_MISSING_SPEAKER_RULE, true);
        ruleDefaults.put(SpeakerIconResolver.ListItemRule.LIST_ITEM_DEFAULT_RULE, true);
    }
}
