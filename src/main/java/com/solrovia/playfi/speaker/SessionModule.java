package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.ResultCallback;
import com.solrovia.playfi.sdk.controller.StateListener;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

class SessionModule extends BaseModule implements ResultCallback, PairingEventListener, StateListener {

    private static final String TAG = "SessionModule";

    /**
     * Holds one zero per public icon colour id, filled when the class loads, so its size always
     * matches publicIconColorIds.
     */
    private static final List<Integer> colorCounts = new ArrayList<Integer>();

    protected final Activity activity;

    private final View.OnClickListener clickListener = new SessionVaClickListener(this);
    protected final ApplicationSingleton app;

    private static final int LINK_TIMEOUT = 60;

    private static boolean autoNext;

    static {
        for (Integer iconId : SpeakerIconResolver.publicIconColorIds) {
            colorCounts.add(0);
        }
    }

    enum ControlMode {
        CONTROL_STATE,
        EDIT_STATE
    }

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
        SOLROVIA_STOP_REMOTE_SESSION_COMMAND
    }

    /**
     * Each dialog field keeps the latest dialog of its kind. The show methods dismiss the previous
     * one before replacing it, so at most one per field is showing.
     */
    private androidx.appcompat.app.k alertDialog;
    private androidx.appcompat.app.k alertDialog2;
    private androidx.appcompat.app.k destinationDialog;

    private androidx.appcompat.app.k pendingDialog;

    /*session being edited dialog*/
    private androidx.appcompat.app.k sessionEditingDialog;

    private androidx.appcompat.app.k confirmDialog2;
    private androidx.appcompat.app.k confirmDialog;
    private androidx.appcompat.app.k inputChannelDialog;
    private androidx.appcompat.app.k speakerLimitDialog;
    private androidx.appcompat.app.k unpairDialog;
    private androidx.appcompat.app.k inputSelectionDialog;

    private androidx.appcompat.app.k linkConfirmDialog;

    private androidx.appcompat.app.k closeDialog;

    /*speaker not selected dialog*/
    private androidx.appcompat.app.k speakerNotSelectedDialog;

    /*input channel not selected dialog*/
    private androidx.appcompat.app.k inputChannelNotSelectedDialog;

    private androidx.appcompat.app.k compatibilityDialog;

    private PlayFiDevice2.Status deviceStatus;

    private PlayFiDevice2 commandDevice;

    private SolroviaCommand pendingCommand;

    private UpdateStatus updateStatus;

    private long lastEventTime;

    SwipeLayout swipeLayout;

    private boolean explicitModuleClose = false;

    private int retryCount;

    private boolean linkPending;

    private boolean resumed;

    private boolean headerShown;

    private LinkingCounterTask linkTimer;
    private PairingCounterTask pairingTimer;
    private boolean inputSelected = false;

    /**
     * Stays at this value when no icon colour is passed to the constructor, and header text and
     * back icons are tinted with it.
     */
    private int defaultColor = -666;

    private String speakerId;

    private int selectedIndex;

    private String inputSourceName;

    private ImageView iconView;

    private int deviceCount;

    private String primarySpeakerName;

    PlayFiDevice2 primaryDevice;

    PlayFiSession session;

    String selectedInputChannel;

    TextView statusText;

    ArrayList<String> inputChannelList = new ArrayList<String>();

    List<PlayFiDevice2> selectedDevices = new ArrayList<PlayFiDevice2>();

    ProgressState sessionState;

    ArrayList<String> pendingLinkIds = new ArrayList<String>();

    private final HashMap<String, Long> linkTimestamps = new HashMap<String, Long>();

    private final HashMap<String, Long> linkTimestamps2 = new HashMap<String, Long>();

    ArrayList<String> connectingNames = new ArrayList<String>();

    ArrayList<String> disconnectingNames = new ArrayList<String>();

    ArrayList<String> activeNames = new ArrayList<String>();

    private boolean disabled = false;

    private final ZoneModuleStore zoneHelper;

    private String defaultInputChannel = null;

    String sessionId;

    long lastTransportTime = 0L;

    final PlayFiController controller = PlayFiController.getInstance();

    final UpdateManager updateManager = UpdateManager.getInstance();

    /**
     * Counts up once a second until it is cancelled or the link timeout is reached. When it runs out,
     * the pending link/unlink requests are dropped and the primary speaker is unpaired.
     */
    private class LinkingCounterTask extends BackgroundTask<Void,Void,Void> {

        /**
         * The number of seconds counted so far
         */
        private int count = 0;

        /**
         * @param aCount The value to start counting from
         */
        LinkingCounterTask(int aCount) {
            count = aCount;
        }

        /**
         * Gets the current count
         * @return Count
         */
        int getCount() {
            return count;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs at most LINK_TIMEOUT (60) one-second ticks from the starting count, so a start
            // of 0 gives about a minute and a start of 45 about fifteen seconds. An interrupted
            // sleep is swallowed and still counts as a tick, and the loop then ends on the
            // isCancelled() check.
            while (!isCancelled() && count < LINK_TIMEOUT) {
                try {
                    AppLog.debug(getSessionId(), "LinkingCounterTask - Thread.sleep: " + count);
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {}
                count++;
            }
            return null;
        }

        /**
         * Called when the timeout ran out without all link/unlink acknowledgements
         * @param param We ignore this parameter
         */
        @Override
        protected void onPostExecute(Void param) {
            // Order matters here. The pending ids are dropped and this timer's own field is
            // cleared before unpairing, and enterWaitingState comes last because it reads
            // primaryDevice, which must still be non-null at that point.
            AppLog.info(TAG, "Didn't receive ack for all link/unlink requests, force unpair to enable redistribution");
            count = 0;
            pendingLinkIds.clear();
            stopLinkUnlinkTimer();
            unpair2();
            enterWaitingState();
        }
    }

    SessionModule(Activity aActivity, ViewGroup parent, SpeakerView derivative, String theSessionId, ProgressState sessionState, Bundle bundle, Integer iconColor) {

        super(aActivity, parent, derivative);

        sessionId = theSessionId;

        activity = aActivity;
        app = ApplicationSingleton.getInstance();
        zoneHelper = ZoneModuleStore.getInstance();

        if (iconColor != null) {
            defaultColor = iconColor;
        }

        if (bundle != null) {
            restoreState(bundle);
        }

        // A non-null state passed in is assigned after restoreState, so it takes precedence over
        // any restored value. It also starts the module disabled and makes this session the
        // store's current zone.
        if (sessionState != null) {

            this.sessionState = sessionState;
            this.disabled = true;
            this.zoneHelper.setCurrentZoneId(sessionId);
        }

        // Created after super so that the inherited themedContext is already available.
        editDialog = new SpeakerIconResolver(themedContext);
    }

    private SpeakerIconResolver editDialog;

    final void showLineInEdit() {
        Intent launchIntent = new Intent();
        launchIntent.setAction("com.solrovia.playfi.speaker.line_in_edit_activity");
        launchIntent.putExtra("com.solrovia.playfi.linein.ui.session_extra",session);
        b.n.a.b_2.a(activity).a(launchIntent);
    }

    private void startDestinationSpeakerSelection() {

        // get the active names
        if (session != null) {
            // activeNames is cleared only in returnToListeningState, so names added here stay in
            // the list until that runs.
            for (PlayFiDevice2 device : session.getDevices()) {
                activeNames.add(device.getName());
            }
        }

        sessionState = ProgressState.DESTINATION_SPEAKER_SELECTION_STATE;
        setEditMode(false);
    }

    final void showInputChannelSelection() {
        // The primary speaker name is preselected as the input until the user chooses another.
        selectedInputChannel = primarySpeakerName;
        sessionState = ProgressState.INPUT_CHANNEL_SELECTION_STATE;
        setEditMode(false);
    }

    final void showInputSourceSelection() {
        selectedInputChannel = primarySpeakerName;
        sessionState = ProgressState.INPUT_SOURCE_SELECTION_STATE;
        setEditMode(false);
    }

    final void returnToListeningState() {

        clearHeader();
        sessionState = ProgressState.LISTENING_STATE;
        this.disabled = false;
        selectedInputChannel = null;
        inputChannelList.clear();
        connectingNames.clear();
        disconnectingNames.clear();
        activeNames.clear();
        controller.removeObserver((StateListener)this);

        // The temporary id has to be mapped while sessionId still holds it. It is overwritten with
        // the primary device name just below, so primaryDevice must be non-null here.
        if (sessionId.startsWith("TV_MULTIROOM_TEMP_ID_")) {
            Diagnostics.mapTempId(sessionId,primaryDevice.getName());
        }

        sessionId = primaryDevice.getName();
        Diagnostics.storeSessionId(sessionId);
    }

    private void selectInputChannel() {

        // fill the input channel list from the paired speaker
        loadInputChannels(controller.getPairedDevice());

        int channelCount = inputChannelList.size();

        // evaluate channel list size
        if (channelCount == 0) {
            Toast.makeText(this.themedContext, "Speaker doesn't have any input channels", Toast.LENGTH_SHORT).show();
            unpairAndReselect();
        } else if (session == null && !TextUtils.isEmpty(defaultInputChannel) && !defaultInputChannel.equalsIgnoreCase("off") && inputChannelList.contains(defaultInputChannel)) {
            selectedInputChannel = defaultInputChannel;
            switchInputChannel(selectedInputChannel);
        } else if (channelCount == 1) {
            selectedInputChannel = inputChannelList.get(0);
            this.switchInputChannel(selectedInputChannel);
        } else {
            showInputChannelSelection();
        }
    }

    private void showPrimarySpeakerSelection() {

        sessionState = ProgressState.PRIMARY_SPEAKER_SELECTION_STATE;
        setEditMode(false);
    }

    private void showControlState() {
        controlMode = ControlMode.CONTROL_STATE;
        setEditMode(false);
    }

    private ControlMode getControlMode() {
        return controlMode;
    }

    private void showEditState() {
        controlMode = ControlMode.EDIT_STATE;
        setEditMode(false);
    }

    private ControlMode controlMode;

    final void showSourceSpeakerSelection() {

        sessionState = ProgressState.SOURCE_SPEAKER_SELECTION_STATE;
        setEditMode(false);
    }

    private void enterWaitingState() {

        clearHeader();

        sessionState = ProgressState.WAITING_STATE;
        this.disabled = false;
        zoneHelper.setCurrentZoneId(null);

        selectedInputChannel = null;
        selectedDevices.clear();
        inputChannelList.clear();
        controller.removeAlert((PairingEventListener)this);

        // As in returnToListeningState, the temporary id is mapped before sessionId is replaced by
        // the primary device name. This needs primaryDevice to be non-null.
        if (sessionId.startsWith("REDIST_TEMP_ID_")) {
            Diagnostics.mapTempId(sessionId,primaryDevice.getName());
        }

        sessionId = primaryDevice.getName();
    }

    private void sendRedistributionRequest() {

        // get the code
        int code = controller.getCodeForName(sessionId);

        // prepare payload of names
        Map<String, Integer> payload = new HashMap<String, Integer>();
        // session must be non-null. The payload is keyed by device name, so two devices with the
        // same name leave a single entry holding the last channel value.
        for (PlayFiDevice2 device : session.getDevices()) {
            int channel = controller.compareNames(sessionId,device.getName());
            payload.put(device.getName(),channel);
        }

        // set the properties
        controller.setProperty(sessionId, this, code, payload);
    }

    final boolean isEditable() {
        // session must be non-null when this is called.
        return !session.isLocked();
    }

    private void showDestinationSpeakersHeader() {
        // Each header method clears the previous header first, so only one sub header is shown at
        // a time.
        clearHeader();
        View header = LayoutInflater.from(this.themedContext).inflate(com.dish.playfi.R.layout.modular_redistribution_edit_sub_header, this.getHeaderContainer(), false);

        ImageView back = (ImageView) header.findViewById(com.dish.playfi.R.id.back_button);
        back.setVisibility(View.VISIBLE);

        TextView headerTitle = (TextView) header.findViewById(com.dish.playfi.R.id.header_action_button);
        headerTitle.setVisibility(View.VISIBLE);
        headerTitle.setText(com.dish.playfi.R.string.Done);

        TextView headerSubType = (TextView) header.findViewById(butterknife.R.id.title);
        headerSubType.setText(com.dish.playfi.R.string.Select_Output_Speakers);

        headerTitle.setTextColor(defaultColor);
        back.setImageDrawable(ThemeUtils.tintDrawableWithColor(this.themedContext.getResources().getDrawable(com.dish.playfi.R.drawable.modular_icon_back), defaultColor));

        back.setOnClickListener(new SessionLinkClickListener(this));
        headerTitle.setOnClickListener(new SessionMultiroomClickListener(this));
        setHeaderView(header);
    }

    private void showInputStreamHeader() {
        clearHeader();
        View header = LayoutInflater.from(this.themedContext).inflate(com.dish.playfi.R.layout.modular_redistribution_edit_sub_header, this.getHeaderContainer(), false);

        ImageView back = (ImageView) header.findViewById(com.dish.playfi.R.id.back_button);
        back.setVisibility(View.VISIBLE);

        TextView headerTitle = (TextView) header.findViewById(com.dish.playfi.R.id.header_action_button);
        headerTitle.setVisibility(View.VISIBLE);
        headerTitle.setText(com.dish.playfi.R.string.Next);

        TextView headerSubType = (TextView) header.findViewById(butterknife.R.id.title);
        headerSubType.setText(com.dish.playfi.R.string.Select_Input_Stream);

        headerTitle.setTextColor(defaultColor);
        back.setImageDrawable(ThemeUtils.tintDrawableWithColor(this.themedContext.getResources().getDrawable(com.dish.playfi.R.drawable.modular_icon_back), defaultColor));

        headerTitle.setOnClickListener(new SessionInputClickListener(this));
        back.setOnClickListener(new SessionBackClickListener(this));
        setHeaderView(header);
    }

    private void showSourceSpeakersHeader() {
        clearHeader();
        View header = LayoutInflater.from(this.themedContext).inflate(com.dish.playfi.R.layout.modular_redistribution_edit_sub_header, this.getHeaderContainer(), false);

        ImageView back = (ImageView) header.findViewById(com.dish.playfi.R.id.back_button);
        back.setVisibility(View.VISIBLE);

        TextView headerTitle = (TextView) header.findViewById(com.dish.playfi.R.id.header_action_button);
        headerTitle.setVisibility(View.VISIBLE);
        headerTitle.setText(com.dish.playfi.R.string.Done);

        TextView headerSubType = (TextView) header.findViewById(butterknife.R.id.title);
        headerSubType.setText(com.dish.playfi.R.string.Select_Output_Speakers);

        headerTitle.setTextColor(defaultColor);
        back.setImageDrawable(ThemeUtils.tintDrawableWithColor(this.themedContext.getResources().getDrawable(com.dish.playfi.R.drawable.modular_icon_back), defaultColor));

        headerTitle.setOnClickListener(new SessionRedistributionClickListener(this));
        back.setOnClickListener(new SessionClearClickListener(this));
        setHeaderView(header);
    }

    private void showDeviceSelectionHeader() {

        // The first step offers no way back and no action button, only the prompt to pick a
        // device.
        clearHeader();
        View header = LayoutInflater.from(this.themedContext).inflate(com.dish.playfi.R.layout.modular_redistribution_edit_sub_header, this.getHeaderContainer(), false);

        ImageView back = (ImageView) header.findViewById(com.dish.playfi.R.id.back_button);
        back.setVisibility(View.GONE);

        TextView headerTitle = (TextView) header.findViewById(com.dish.playfi.R.id.header_action_button);
        headerTitle.setVisibility(View.GONE);

        TextView headerSubType = (TextView) header.findViewById(butterknife.R.id.title);
        headerSubType.setText(com.dish.playfi.R.string.Select_Device_To_Get_Started);
        setHeaderView(header);
    }

    // Dialogs

    private void showUpdateRequiredDialog() {

        androidx.appcompat.app.k.a_2 builder = new androidx.appcompat.app.k.a_2(this.themedContext);
        builder.a(androidx.core.content.a_2.c(this.themedContext, com.dish.playfi.R.drawable.warning_icon_yellow));
        builder.c(com.dish.playfi.R.string.Update_Required);
        builder.b(com.dish.playfi.R.string.Update_Required_Add_Remove);
        builder.a(true);
        builder.a(android.R.string.cancel, null);
        builder.c(com.dish.playfi.R.string.Update, new SessionUpdateDialogClickListener(this));

        // This dialog is kept in the inputChannelDialog field, so showing it dismisses whatever
        // dialog that field held before.
        if (this.inputChannelDialog != null) {
            this.inputChannelDialog.dismiss();
        }

        this.inputChannelDialog = builder.a();
        this.inputChannelDialog.show();
    }

    final void showInputChannelNotSelectedDialog() {

        androidx.appcompat.app.k.a_2 builder = new androidx.appcompat.app.k.a_2(themedContext);
        builder.c(com.dish.playfi.R.string.Input_Channel_Not_Selected);
        builder.b(com.dish.playfi.R.string.Select_A_Input_Channel_Source_For_Redistribution);
        builder.a(true);
        builder.a(new SessionSearchKeyListener(this));
        builder.c(android.R.string.ok, null);

        if (this.inputChannelNotSelectedDialog != null) {
            this.inputChannelNotSelectedDialog.dismiss();
        }

        this.inputChannelNotSelectedDialog = builder.a();
        this.inputChannelNotSelectedDialog.show();
    }

    private void showLimitedToOneSpeakerDialog() {

        androidx.appcompat.app.k.a_2 builder = new androidx.appcompat.app.k.a_2(this.themedContext);
        builder.a(androidx.core.content.a_2.c(this.themedContext, com.dish.playfi.R.drawable.warning_icon_yellow));
        builder.c(com.dish.playfi.R.string.Limited_to_One_Speaker);
        builder.b(com.dish.playfi.R.string.Limited_to_One_Speaker_Video_Or_Critical_Listening);
        builder.a(true);
        builder.c(android.R.string.ok, null);

        if (this.inputSelectionDialog != null) {
            this.inputSelectionDialog.dismiss();
        }

        this.inputSelectionDialog = builder.a();
        this.inputSelectionDialog.show();
    }


    final void showSpeakerNotSelectedDialog() {

        androidx.appcompat.app.k.a_2 builder = new androidx.appcompat.app.k.a_2(this.themedContext);
        builder.c(com.dish.playfi.R.string.Speaker_Not_Selected);
        builder.b(com.dish.playfi.R.string.Select_At_Least_One_Speaker_For_Redistribution);
        builder.a(true);
        builder.a(new SessionDismissKeyListener(this));
        builder.c(android.R.string.ok, null);

        if (this.speakerNotSelectedDialog != null) {
            this.speakerNotSelectedDialog.dismiss();
        }

        this.speakerNotSelectedDialog = builder.a();
        this.speakerNotSelectedDialog.show();
    }

    private void showSessionBeingEditedDialog() {

        androidx.appcompat.app.k.a_2 builder = new androidx.appcompat.app.k.a_2(this.themedContext);
        builder.c(com.dish.playfi.R.string.Redistribution_Session_Being_Edited);
        builder.b(com.dish.playfi.R.string.Redistribution_Session_Being_Edited_Please_Try_Again_Later);
        builder.a(true);
        builder.a(new SessionModuleDismissKeyListener(this));
        builder.c(android.R.string.ok, null);

        if (this.sessionEditingDialog != null) {
            this.sessionEditingDialog.dismiss();
        }

        this.sessionEditingDialog = builder.a();
        this.sessionEditingDialog.show();
    }

    final void showLoadingDialog() {
        loadingDialog = new ConfirmDialog();
        loadingDialog.show(activity);
    }

    final void showPairingProgress() {
        confirmDialog = SlingDialogHelper.createDirectDeviceUnavailableDialog(activity);
        confirmDialog.show();
    }

    final void showLinkingProgress() {
        alertDialog = SlingDialogHelper.createMobileUnavailableDialog(activity);
        alertDialog.show();
    }

    private ConfirmDialog loadingDialog;

    private void stopLinkUnlinkTimer() {

        if (linkTimer != null) {
            // Nulling the field lets a later start or stop tell that no link timer is running.
            AppLog.info(TAG, "Stop Link/Unlink Timer Session Id [" + sessionId + "] at [" + linkTimer.getCount() + "] Instance[ " + this + " ]");
            linkTimer.cancel(true);
            linkTimer = null;
        }
    }

    private void stopPairingTimer() {

        if (pairingTimer != null) {

            boolean result = pairingTimer.cancel(true);
            // The count is read after cancel, so the log shows where the pairing timer stopped.
            AppLog.info(TAG, "Stop Pairing Timer Session Id [" + sessionId + "] at [" + pairingTimer.getCount() + "] Instance [" + this + "], Object [" + pairingTimer +"] Result [" + result + "]");
            pairingTimer = null;
        }
    }

    final void unpair2() {

        // The redistribution zone is made active before the pairing timer is stopped and its
        // diagnostics cleared. Discovery is restarted only when the controller knows no devices.
        controller.setZoneActive(Zone.REDISTRIBUTION_ZONE);
        stopPairingTimer();
        if (controller.getDeviceCount() == 0) {
            AppLog.debug(TAG, sessionId + " unpair() - startSearchingForPlayFiDevices()");
            // Start searching for new PlayFi devices
            controller.startSearchingForPlayFiDevices();
        }

        Diagnostics.clearZoneState(Zone.REDISTRIBUTION_ZONE);

    }

    final void unpairAndReselect() {
        AppLog.info(TAG, "Unpair from Input Channel/Linked Speaker selection state to facilitate pair");
        unpair2();

        // clear selected channel
        selectedInputChannel = null;
        inputChannelList.clear();

        applyPlayingTheme();

        // Without a session, the chosen primary speaker is dropped and the flow goes back to
        // primary speaker selection. With a session, it returns to the waiting state, which still
        // needs primaryDevice.
        if (session == null) {

            primaryDevice = null;
            primarySpeakerName = null;

            onStateChanged(ProgressState.PRIMARY_SPEAKER_SELECTION_STATE, false);
        } else {

            enterWaitingState();
        }
    }

    final boolean hasActiveMultiroomSession() {

        List<PlayFiSession> redistributionSessions = getRedistributionSessions();
        if (redistributionSessions != null) {
            String playFiDeviceName = primaryDevice.getName();
            // only the first matching multiroom session is checked
            for (PlayFiSession redistributionSession : redistributionSessions) {
                // Only the first TV multiroom session whose device name matches the primary
                // speaker (ignoring case) is checked. It counts as active only if it still has at
                // least one device. A null session list gives false, and primaryDevice must be
                // non-null.
                if (redistributionSession.getType() == PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION && redistributionSession.getDeviceName().equalsIgnoreCase(playFiDeviceName)) {
                    return redistributionSession.getDevices().size() > 0;
                }
            }
        }

        return false;
    }

    final void startLinkUnlinkWait() {

        sessionState = ProgressState.LINK_UNLINK_IN_PROGRESS_STATE;
        // With nothing outstanding there is no acknowledgement to wait for, so the primary speaker
        // is unpaired straight away. Otherwise the timer starts from 0, giving the full
        // LINK_TIMEOUT of 60 seconds.
        if (pendingLinkIds.size() > 0) {
            AppLog.info(TAG, "Start Linking Timeout Timer and wait for link request response");
            startLinkTimer(0);
        } else {
            AppLog.info(TAG, "No pending response for linking/unlinking requests, unpair from primary speaker");
            unpair2();
            enterWaitingState();
        }
    }

    private void processPendingSessions() {

        List<String> connectingList = controller.getAllNames();
        List<String> disconnectList = controller.getDeviceNames();

        // Connecting and disconnecting names go through the same response handler, connecting
        // names first.
        for (String id : connectingList) {
            onLinkUnlinkResponse(id);
        }

        for (String id : disconnectList) {
            onLinkUnlinkResponse(id);
        }
    }

    private boolean checkStateOnResume() {

        boolean available = true;

        // Any unpair, takeover, lost-communication, stop or power-off status on the redistribution
        // zone ends this session's setup on resume.
        ControllerEvent zoneEvent = controller.getZoneStatus(Zone.REDISTRIBUTION_ZONE);
        AppLog.info(TAG, "checkStateOnResume - State [" + zoneEvent + "]");
        if(zoneEvent != null){
            String hostName = getSessionId();
            // Each listed zone event is handled here and makes the method return false. A null
            // status or any other event leaves the module available.
            switch (zoneEvent) {
                case STATE_UNPAIRED:
                    cancelRedistributionSetup();
                    available = false;
                    break;
                case TAKEN_OVER_MCU:
                    notifyRedistribution(hostName);
                    available = false;
                    break;
                case TAKEN_OVER:
                    notifyUnpaired(hostName);
                    available = false;
                    break;
                case COMMUNICATION_LOST:
                    notifyCommunicationLost(hostName);
                    available = false;
                    break;
                case REDISTRIBUTION_STOPPED:
                    notifyRedistributionStopped(hostName);
                    available = false;
                    break;
                case POWER_OFF:
                    showToastAndNotify(hostName);
                    available = false;
                    break;
                default:
            }
        }
        return available;
    }

    private void dismissDialogs() {

        // Only these five dialogs are closed here. Each field is nulled so a later dismiss does
        // not act on a stale dialog.
        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }

        if (linkConfirmDialog != null) {
            linkConfirmDialog.dismiss();
            linkConfirmDialog = null;
        }

        if (closeDialog != null) {
            closeDialog.dismiss();
            closeDialog = null;
        }

        if (sessionEditingDialog != null) {
            sessionEditingDialog.dismiss();
            sessionEditingDialog = null;
        }

        if (alertDialog2 != null) {
            alertDialog2.dismiss();
            alertDialog2 = null;
        }
    }

    private List<PlayFiSession> getRedistributionSessions() {
        TreeMap<String, PlayFiSession> tempSessions = new TreeMap<String, PlayFiSession>();
        AtomicReference<List<PlayFiSession>> outSessionsShared = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> outRedistributionSessions = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> outDirectAudioSessions = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> outIncomingStreams = new AtomicReference<>();

        controller.fetchLists(tempSessions, outRedistributionSessions, outDirectAudioSessions, outSessionsShared, outIncomingStreams);

        // Only the redistribution list is used. It is null if fetchLists does not set it, and
        // callers must check for that.
        return outRedistributionSessions.get();
    }

}
