package com.solrovia.playfi.speaker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.ResultCallback;
import com.solrovia.playfi.sdk.controller.StateListener;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

class SessionModule extends BaseModule implements ResultCallback, PairingEventListener, StateListener {

    private static final List<Integer> colorCounts = new ArrayList<>();
    private static boolean overrideColors;

    private static final String TAG = "SessionModule";
    private PlayFiDevice2.CompatibilityState compatibilityState;
    private PlayFiDevice2 pendingDevice;
    private AlertDialog destinationDialog;
    private final static int LINK_UNLINK_TIMEOUT = 60;//sec
    private final static int LINK_UNLINK_TIMEOUT_MAX = 25 * 1000;//ms
    SessionModule.ProgressState sessionState;
    private AlertDialog confirmDialog2;
    private AlertDialog pendingDialog;

    protected final ApplicationSingleton applicationSingleton;

    private AlertDialog unpairDialog;
    private AlertDialog speakerLimitDialog;
    private AlertDialog closeDialog;
    private AlertDialog confirmDialog;
    private AlertDialog inputSelectionDialog;
    private PairingCounterTask pairingTimer;
    private LinkingCounterTask linkTimer;
    private int maxDevices;
    private boolean controlsEnabled;
    private String headerTitle;
    private String primarySpeakerName;
    private boolean inputSelected;
    private int themeResource;
    private boolean disabled;
    private ControlMode controlMode;
    private final HashMap<String, Long> linkTimestamps = new HashMap<>();
    private final HashMap<String, Long> linkTimestamps2 = new HashMap<>();
    private final View.OnClickListener clickListener = new SessionVaClickListener(this);
    TextView statusText;
    private AlertDialog linkConfirmDialog;
    private boolean isRestored;
    String sessionId;

    private int lastSessionType;
    private int defaultColor = -666;
    private ImageView iconView;
    private SpeakerIconResolver iconResolver;

    private AlertDialog compatibilityDialog;
    private AlertDialog alertDialog2;
    private AlertDialog speakerNotSelectedDialog;
    private AlertDialog inputChannelNotSelectedDialog;

    List<PlayFiDevice2> selectedDevices = new ArrayList<>();
    String selectedInputChannel;
    ArrayList<String> inputChannelList = new ArrayList<>();

    PlayFiDevice2 primaryDevice;
    final PlayFiController controller = PlayFiController.getInstance();
    PlayFiSession session;

    long lastTransportTime = 0;

    enum SolroviaCommand {
        SOLROVIA_PAIR_COMMAND,
        SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL,
        SOLROVIA_LINK_COMMAND,
        SOLROVIA_UNLINK_COMMAND,
        SOLROVIA_STOP_REDISTRIBUTION,
        SOLROVIA_LINK_SPEAKER_SELECTION,
        SOLROVIA_UNLINK_SPEAKER_SELECTION,
        SOLROVIA_UNPAIR_COMMAND,
        SOLROVIA_REMOTE_LINK_COMMAND,
        SOLROVIA_REMOTE_UNLINK_COMMAND,
        SOLROVIA_MULTIROOM_SOURCE_SPEAKER_COMMAND,
        SOLROVIA_MULTIROOM_DESTINATION_SPEAKER_COMMAND,
        SOLROVIA_STOP_REMOTE_SESSION_COMMAND,
    }

    enum ControlMode {
        CONTROL_STATE,
        EDIT_STATE
    }



    @SuppressWarnings("SameParameterValue")
    private class LinkingCounterTask extends BackgroundTask<Void, Void, Void> {

        private int count = 0;

        LinkingCounterTask(int count) {
            super();

            this.count = count;
        }

        int getCount() {
            return count;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Counts up one per second from the starting count until LINK_UNLINK_TIMEOUT (60), so
            // a start of 0 gives about 60 seconds and a start of 50 about 10. An interrupt is
            // swallowed and still counts as a tick, so the wait can end early but never runs past
            // the limit.
            while (!isCancelled() && count < LINK_UNLINK_TIMEOUT) {
                try {
                    AppLog.debug(getSessionId(), "LinkingCounterTask - Thread.sleep: " + count);
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
                count++;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unusedore) {
        	// Timed out without receiving response from controller for all link/unlink requests
            AppLog.info("SessionModule", "Didn't receive ack for all link/unlink requests, force unpair to enable redistribution");
            // Order matters: pending link ids are dropped and the timer stopped before unpairing,
            // and the waiting state is entered last, after the module is no longer paired.
            this.count = 0;
            pendingLinkIds.clear();
            stopLinkUnlinkTimer();
            unpair2();
            enterWaitingState();
        }
    }

    /**
     * Never returns null. A missing zone list gives an empty list, and the primary device is
     * always left out, so the result holds only the other speakers that are still in the
     * redistribution zone.
     */
    final List<PlayFiDevice2> getRedistributionDevices() {
        List<PlayFiDevice2> redistributionDevices;
        redistributionDevices = new ArrayList<>();
        List<PlayFiDevice2> zoneDevices = controller.getDevicesInZone(Zone.REDISTRIBUTION_ZONE);

        if (zoneDevices != null) {

            for (PlayFiDevice2 zoneDevice : zoneDevices) {
                // if zoneDevice != primaryDevice, add device to redistribution devices
                if (!zoneDevice.equals(primaryDevice)) {
                    if (controller.hasDeviceInZone(zoneDevice, Zone.REDISTRIBUTION_ZONE)) {
                        redistributionDevices.add(zoneDevice);
                    }
                }
            }
        }
        return redistributionDevices;
    }


    private void showRedistributionFailed() {
        AppLog.error(TAG, "Redistribution to [" + selectedInputChannel + "] failed");
        primarySpeakerName = null;
        Toast.makeText(themedContext, "Redistribution to [" + selectedInputChannel + "] failed", Toast.LENGTH_SHORT).show();
    }

    private void onRedistributionSuccessful() {
        AppLog.info(TAG, "Redistribution to [" + selectedInputChannel + "] successful");
        // primarySpeakerName is what switchInputChannel compares against to detect a repeat
        // selection. Clearing it on failure forces the next choice to be sent again.
        primarySpeakerName = selectedInputChannel;
        onStateChanged(SessionModule.ProgressState.LINKED_SPEAKER_SELECTION_STATE, true);
    }

    private void showInputSourceError() {
        Toast.makeText(themedContext, "Unable to set input source, please retry", Toast.LENGTH_SHORT).show();
        applyEditTheme();
        // With more than one channel the user picks a channel again. Otherwise the flow goes back
        // to choosing the source speaker.
        if (inputChannelList.size() > 1) {
            showInputSourceSelection();
        } else {
            showSourceSpeakerSelection();
        }
    }

    private void onInputSourceSet() {
        Diagnostics.logVerbose(primaryDevice.getId());
        primarySpeakerName = selectedInputChannel;
        startDestinationSpeakerSelection();
    }

    private void onPairedForRedistribution() {
        setEditMode(true);
        PlayFiDevice2 pd2 = controller.getZoneDevice(Zone.REDISTRIBUTION_ZONE);
        primaryDevice = pd2;

        AppLog.info(TAG, "Paired successfully with device [" + primaryDevice + "] for redistribution setup [" + sessionId + "]");
        stopPairingTimer();
        selectInputChannel();
    }

    private void showStartRedistributionFailed() {
        AppLog.error(TAG, "Start Redistribution from Channel [" + selectedInputChannel + "] failed");
        Toast.makeText(themedContext, "Start Redistribution failed", Toast.LENGTH_SHORT).show();
    }

    private void onRedistributionStarted() {
        AppLog.info(TAG, "Redistribution started, about to check for link/unlink response and unpair");

        // wait and check for link/unlink events
        startLinkUnlinkWait();
    }

    private void cancelRedistributionSetup() {
        Diagnostics.clearZoneMarker(Zone.REDISTRIBUTION_ZONE);
        stopPairingTimer();
    }

    private boolean isPlaying() {
        return this.session.getPlaybackState() != PlayFiSession.PlaybackState.NOT_PLAYING;
    }

    final void applyPlayingTheme() {
        setSubHeaderVisibility(View.VISIBLE);

        int color = defaultColor;

        // Redistribution and TV multiroom sessions always use the accent color. Every other type
        // keeps the color allocated to this session.
        switch (session.getSessionType()) {

            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_TV_MULTIROOM_SESSION:
                color = ContextCompat.getColor(themedContext, R.color.linein_material_colorAccent);
                break;
        }
        setHeaderColor(color);

        setDividerVisibility(View.GONE);
    }

    private void applyEditTheme() {
        setSubHeaderVisibility(View.GONE);
        setDividerVisibility(View.VISIBLE);
    }

    @Override
    public void onPauseModule() {
        AppLog.info(TAG, "pauseModule Session Id [" + this.sessionId + "] Instance [" + this + "]");

        this.controller.registerSession(this.sessionId, this);
        this.controller.removeAlert(this);
    }

    @Override
    public void onResumeModule() {
        AppLog.info(TAG, "resumeModule Session Id [" + this.sessionId + "] Instance [" + this + "]");

        // the stored theme is read before getThemeResource() refreshes it
        setEditMode(this.themeResource != getThemeResource());

        // Only a module in edit mode resumes its progress state. Each in-progress case asks the
        // controller for a stored result, and a null result means none has arrived yet, so the
        // module stays in that state.
        if (disabled) {
            this.controller.setEventListener(this);

            AppLog.info(TAG, "resumeModule Moving to state [" + sessionState + "]");
            onStateChanged(sessionState, false);

            switch (sessionState) {

                case INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE: // redistribution was in progress, check previous result
                    if (checkStateOnResume() && this.controller.isZoneActive(Zone.REDISTRIBUTION_ZONE)) {
                        Boolean result = this.controller.isGlobalMute();
                        if (result != null) {
                            if (result) {
                                onRedistributionSuccessful();
                            } else {
                                showRedistributionFailed();
                            }
                        }
                    }
                    break;

                case START_REDISTRIBUTION_IN_PROGRESS_STATE:
                    if (checkStateOnResume() && this.controller.isZoneActive(Zone.REDISTRIBUTION_ZONE)) {
                        processPendingSessions();
                        Boolean result = this.controller.isPowerOn();
                        if (result != null) {
                            if (result) {
                                onRedistributionStarted();
                            } else {
                                showStartRedistributionFailed();
                            }
                        }
                    }
                    break;

                case LINK_UNLINK_IN_PROGRESS_STATE:
                    if (checkStateOnResume() && this.controller.isZoneActive(Zone.REDISTRIBUTION_ZONE)) {
                        processPendingSessions();
                    }
                    break;

                case INPUT_SOURCE_SET_PROGRESS_STATE:
                    // primaryDevice must already be set by pairing when this state is reached,
                    // because its id is dereferenced here.
                    Boolean result = this.controller.getBooleanForKey(primaryDevice.getId());
                    if (result != null) {
                        if (result) {
                            onInputSourceSet();
                        } else {
                            showInputSourceError();
                        }
                    }
                    break;

                case PAIRING_IN_PROGRESS_STATE:
                    if (this.controller.isZoneActive(Zone.REDISTRIBUTION_ZONE)) {
                        onPairedForRedistribution();
                    }
                    break;

                case LINKED_SPEAKER_SELECTION_STATE:
                case INPUT_CHANNEL_SELECTION_STATE:
                    checkStateOnResume();
                    break;
            }
        }
    }

    @Override
    protected void restoreMasterVolume() {
        super.restoreMasterVolume();
        AppLog.info(TAG, "setMasterVolumeLevelToItsPreviousLevel Session Id [" + this.sessionId + "] Instance [" + this + "]");
        this.controller.setName(this.sessionId);
    }

    @Override
    protected boolean isSessionLocked() {
        // While editing, and while there is no session, the module is never reported as locked.
        return !disabled && session != null && isExternalOrRedistributionLocked(session);
    }
    @Override
    protected boolean isPlayingState() {
        AppLog.info(TAG, sessionId + " weArePlaying - " +  this.session.getPlaybackState() + ", getGroupBuilderState(): " + getControlMode());
        // In edit mode only PLAYING counts, so a paused session reads as not playing here.
        // isPlaying() treats any state other than NOT_PLAYING as playing.
        if(getControlMode() == ControlMode.EDIT_STATE) {
            return (this.session.getPlaybackState() == PlayFiSession.PlaybackState.PLAYING);
        } else {
            return super.isPlayingState();
        }
    }
    void captureListHeight() {
        AppLog.info(TAG, "cleanUp Session Id [" + this.sessionId + "], Edit Status [" + disabled + "], Instance [" + this + "]");

        if (disabled) {
            stopPairingTimer();
            stopLinkUnlinkTimer();
            unpair2();
        }

        // Release color icon usage slot
        if (defaultColor != -666) {

            // Gives back the slot taken by allocateColorIndex by mapping the color to its index.
            // Resetting to -666 afterwards means a second call cannot decrement the same slot
            // twice.
            int index = colorIndexFor(themedContext, this.defaultColor);
            colorCounts.set(index, colorCounts.get(index) - 1);
            defaultColor = -666;
        }

        // Any image load still pending for this icon is cancelled by the URL kept in the view's
        // tag.
        if(iconView != null) {
            String url = (String) iconView.getTag();
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().cancel(url);
            }
        }
    }

    SessionModule.ProgressState getSessionState() {
        return sessionState;
    }

    PlayFiSession getSessionData() {
        return session;
    }

    int getSessionColor() {
        return defaultColor;
    }

    boolean isPlayingFlag() {
        return controlsEnabled;
    }

    boolean isEditing() {
        return disabled;
    }

    @Override
    public String toString() {
        String sessionType = session != null ? "" + session.getSessionType() : "";
        return super.toString() + " Type : " + sessionType;
    }

    private void startLinkTimer(int count) {
        AppLog.info(TAG, "Start Link/Unlink Timer Session Id [" + sessionId + "] Instance [" + this + "], Timeout [" + count + "]");

        // Stops any running timer first, so at most one link/unlink countdown is active per
        // module.
        stopLinkUnlinkTimer();
        linkTimer = new LinkingCounterTask(count);
        linkTimer.execute();
    }

    private void setEditMode(boolean exit) {
        updateHeader(exit, false);
    }



    private boolean isRecentlyPaired(PlayFiDevice2 device2) {
        synchronized (linkTimestamps) {
            if (linkTimestamps.containsKey(device2.getId())) {
                Long timestamp = linkTimestamps.get(device2.getId());
                if (timestamp != null) {
                    // LINK_UNLINK_TIMEOUT_MAX is in milliseconds, unlike LINK_UNLINK_TIMEOUT,
                    // which is in seconds. A timestamp from 20,000 ms ago counts as recent, and
                    // one from 30,000 ms ago does not.
                    return (System.currentTimeMillis() - timestamp) < LINK_UNLINK_TIMEOUT_MAX;
                }
            }
        }
        return false;
    }

    private boolean isRecentlyLinked(PlayFiDevice2 device2) {
        synchronized (linkTimestamps2) {
            if (linkTimestamps2.containsKey(device2.getId())) {
                Long timestamp = linkTimestamps2.get(device2.getId());
                if (timestamp != null) {
                    // Same 25,000 ms window as isRecentlyPaired, but checked against the link map.
                    return (System.currentTimeMillis() - timestamp) < LINK_UNLINK_TIMEOUT_MAX;
                }
            }
        }
        return false;
    }

    final void remoteLinkDevice(PlayFiDevice2 device2) {
        AppLog.info(TAG, sessionId + " remoteLinkDevice: " + device2.getName());

        // Without a primary device nothing is sent. The timestamp is recorded before the task
        // starts, so the request is already inside the recent window when the task is running.
        if (primaryDevice != null) {
            recordLinkTimestamp(device2);
            new RemoteLinkingTask(true, primaryDevice, device2).execute();
            notifyLinkUnlink("link");
        }
    }

    final void remoteUnlinkDevice(PlayFiDevice2 device2) {
        AppLog.info(TAG, sessionId + " remoteUnlinkDevice: " + device2.getName());

        if (primaryDevice != null) {
            recordUnlinkTimestamp(device2);
            new RemoteLinkingTask(false, primaryDevice, device2).execute();
            notifyLinkUnlink("unlink");
        }
    }

    private void clearPairedTimestamp(PlayFiDevice2 device) {
        synchronized (linkTimestamps) {
            linkTimestamps.remove(device.getId());
        }
    }

    private void clearLinkedTimestamp(PlayFiDevice2 device) {
        synchronized (linkTimestamps2) {
            linkTimestamps2.remove(device.getId());
        }
    }

    @Override
    protected void onModuleReady() {
        sendRedistributionRequest();
    }

    @Override
    public ViewGroup createModule2() {
        AppLog.info(TAG, "createModule Session Id [" + this.sessionId + "] Instance [" + this + "]");

        ViewGroup parent = super.createModule2();

        View firstView = LayoutInflater.from(themedContext).inflate(R.layout.generic_emptyview_progressbar_textview, getModuleContainer(), false);
        statusText = (TextView) firstView.findViewById(butterknife.R.id.text);
        statusText.setText(R.string.Search_For_Devices);
        setEmptyView(firstView);
        return parent;
    }

    @Override
    protected int getMaxVolume() {
        return this.controller.getCodeForName(this.sessionId);
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    protected int getThemeResource() {
        // Also stores the theme in themeResource as a side effect. Session types not listed keep
        // the brandable default, and with no session only edit mode switches to the progress
        // state's own theme.
        this.themeResource = R.style.Theme_Brandable_Modular_Session;
        if (this.session != null) {
            switch (this.session.getSessionType()) {
                case PLAYFI_SPOTIFY_SESSION:
                    this.themeResource = R.style.Theme_Modular_Spotify;
                    break;
                case PLAYFI_REDISTRIBUTION_SESSION:
                    this.themeResource = R.style.Theme_Modular_Redistribution;
                    break;
                case PLAYFI_REMOTE_VOLUME_SESSION:
                    this.themeResource = R.style.Theme_Modular_RemoteVolume;
                    break;
                case PLAYFI_ALEXA_AVS_SESSION:
                    this.themeResource = R.style.Theme_Modular_Alexa_Avs;
                    break;
                case PLAYFI_ALEXA_3PDA_SESSION:
                    this.themeResource = R.style.Theme_Modular_Alexa_3pda;
                    break;
                case PLAYFI_TV_MULTIROOM_SESSION:
                    this.themeResource = R.style.Theme_Modular_Multiroom;
                    break;
                case PLAYFI_DIRECT_STREAM_SESSION:
                    this.themeResource = R.style.Theme_Modular_DirectStream;
                    break;
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                    this.themeResource = R.style.Theme_Modular_ExternalSource;
                    break;
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                    this.themeResource = R.style.Theme_Modular_WindowsVideo;
                    break;
                case PLAYFI_QPLAY_DMR_SESSION:
                    this.themeResource = R.style.Theme_Modular_QPlayDMR;
                    break;
                case PLAYFI_DMR_SESSION:
                    this.themeResource = R.style.Theme_Modular_DMR;
                    break;
                case PLAYFI_AIRPLAY2_SESSION:
                    this.themeResource = R.style.Theme_Modular_AirPlay2;
                    break;
                case PLAYFI_GOOGLE_CAST_SESSION:
                    this.themeResource = R.style.Theme_Modular_GoogleCast;
                    break;
            }
        } else if (disabled) {
            this.themeResource = sessionState.getThemeResId();
        }
        return this.themeResource;
    }

    @Override
    protected int getVolumeLevel() {
        return this.controller.getIndexForName(this.sessionId);
    }

    @Override
    protected ThemeUtils.BackgroundMode getBackgroundStyle() {
        return ThemeUtils.BackgroundMode.DARK_BACKGROUND;
    }

    private void showToastAndNotify(String msg) {
        String appTitle = themedContext.getText(R.string.Speaker)
            + " " + themedContext.getText(R.string.Power_Transition_End_Message);
        Toast.makeText(themedContext, appTitle, Toast.LENGTH_SHORT).show();
    	Diagnostics.logNotify(msg);
    }

	private void notifyUnpaired(String status) {
		Diagnostics.logGroup(status);
		Diagnostics.logNotify(status);
	}

    private void setLongClickHandler(View parent) {
        parent.setOnLongClickListener(new SessionPairedLongClickListener(this));
    }

    private void switchInputChannel(String inputChannel) {

        // The comparison ignores case. Picking the channel that is already the source skips the
        // controller call and goes straight back to speaker selection.
        if (primarySpeakerName != null && primarySpeakerName.equalsIgnoreCase(inputChannel)) {
            // this is a no-op, the user selected the previous input channel
            setRedistributionMode(true);
        } else {
            this.controller.clearName(inputChannel);
            setOptionSelectState(SessionModule.ProgressState.INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE);
        }
    }

    private void startPairingTimer(int timeout) {
        // Same rule as the link timer: the previous pairing countdown is stopped before a new one
        // starts.
        stopPairingTimer();
        pairingTimer = new PairingCounterTask(timeout);
        pairingTimer.execute();

        AppLog.info(TAG, "Start Pairing Timer Session Id [" + this.sessionId + "] Instance [" + this + "], Timeout [" + timeout + "], Object [" + pairingTimer + "]");
    }

    private void pairDevice(PlayFiDevice2 device2) {
        try {
            // begin pairing
            this.controller.setObserver(this);
            this.controller.getDeviceHost(device2);

        } catch (PlayFiDevice2.DeviceException ignored) {
        }
    }

    private void showDeviceInfoDialog(PlayFiDevice2 device) {
        pendingDevice = device;

        int signalStrength = controller.getDeviceGroupId(device);

        AppLog.debug(getSessionId(), "showDeviceInfoDialog " + device.getName() + ", signalStrength: " + signalStrength);

        int resId = ThemeUtils.getConnectivityIconRes(signalStrength);
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);

        builder.setIcon(resId);
        builder.setTitle(device.getName());

        List<String> identifiers = device.getIdentifiers();
        String id = identifiers.get(0);
        // A null first identifier is shown as an empty ID.
        if (id != null) {
        	id = id.substring(6);
        } else {
        	id = "";
        }
        builder.setMessage(themedContext.getString(R.string.IP_Address) + ": " + controller.getDeviceDisplayName(device) + "\n" + themedContext.getString(R.string.ID) + ": " + id + "\n" + controller.getDeviceName(device));
        builder.setCancelable(true); // ok to cancel

        builder.setPositiveButton(android.R.string.ok, null);

        destinationDialog = builder.create();
        destinationDialog.show();
    }

    @Override
    protected boolean hasAbsoluteDevices() {
        boolean hasAbsoluteDevices = false;

        // True only when there is at least one device and every device uses ABSOLUTE volume. A
        // null or empty list gives false.
        List<PlayFiDevice2> devices = this.session.getDevices();
        if (devices != null && devices.size() > 0) {
            hasAbsoluteDevices = true;
            for (PlayFiDevice2 device : devices) {
                if (device.getVolumeMode() != PlayFiDevice2.VolumeChangeMode.ABSOLUTE) {
                    hasAbsoluteDevices = false;
                    break;
                }
            }
        }

        return hasAbsoluteDevices;
    }

    private void notifyRedistribution(String status) {
        Diagnostics.logNotify(status);
    }

    private void setRedistributionMode(boolean force) {

        sessionState = SessionModule.ProgressState.LINKED_SPEAKER_SELECTION_STATE;

        // Merges without duplicates. The primary device is added only when there is no session or
        // the session is primary.
        if (force) {
            for (PlayFiDevice2 device : getRedistributionDevices()) {
                if (!selectedDevices.contains(device)) {
                    selectedDevices.add(device);
                }
            }

            if (session == null || session.isPrimary()) {
                if (!selectedDevices.contains(primaryDevice)) {
                    selectedDevices.add(primaryDevice);
                }
            }
        }

        setEditMode(false);
    }

    private boolean isExternalOrRedistributionLocked(PlayFiSession session) {
        PlaySessionType type = session.getSessionType();
        // External source sessions are never locked. Redistribution sessions are locked only when
        // primary or when they still hold devices. Every other session type is locked.
        return type != PlaySessionType.PLAYFI_EXTERNAL_SOURCE_SESSION
                && (type != PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION
                   || session.isPrimary() || !(session.getDevices().size() == 0));
    }

    private boolean isRedistributable(PlayFiDevice2 device) {
        return applicationSingleton.canUseDevice(device);
    }

    private void startEditSession(PlayFiDevice2 device) {

        // Marks the module as editing, which captureListHeight and onResumeModule rely on to stop
        // timers and resume progress.
        this.disabled = true;

        // The listener is set before pairing starts so that callbacks from the pairing request
        // have a listener.
        this.controller.setEventListener(this);

        pairDevice(device);
        setOptionSelectState(SessionModule.ProgressState.INPUT_SOURCE_FETCH_PROGRESS_STATE);
    }

    /**
     * Picks the least used color slot and takes it. On a tie indexOf returns the first match, so
     * counts [2,1,1] choose index 1 and become [2,2,1]. Collections.min throws on an empty list,
     * so colorCounts must be filled before the first call. The result is a resolved color value,
     * not the index.
     */
    static int allocateColorIndex(Context context) {

        final int index = colorCounts.indexOf(Collections.min(colorCounts));

        colorCounts.set(index, colorCounts.get(index) + 1);

        return ContextCompat.getColor(context, SpeakerIconResolver.publicIconColorIds.get(index));
    }
}
