package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.daimajia.swipe.SwipeLayout;
import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.linein.LineInModeEnum;
import com.solrovia.playfi.linein.LineInRoomIcons;
import com.solrovia.playfi.sdk.controller.ControlResult;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.ControllerListener;
import com.solrovia.playfi.sdk.controller.DeviceRole;
import com.solrovia.playfi.sdk.controller.InputSource2;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.ResultCallback;
import com.solrovia.playfi.sdk.controller.SessionResource;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.StateListener;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.update.UpdateInfo;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;
import com.solrovia.playfi.speaker.controls.ListItemType;
import com.solrovia.playfi.speaker.controls.PlaybackControlsSpec;
import com.solrovia.playfi.speaker.controls.SpeakerListItem;
import com.solrovia.playfi.speaker.musicservice.MusicService;
import com.solrovia.playfi.speaker.model.SpeakerInfo;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ConfirmDialog;
import com.solrovia.playfi.widget.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The class implements the controller callback interfaces itself, so this same instance is handed
 * to setObserver, setEventListener, setAlertOptions and registerStateListener. It must be taken
 * off again through removeObserver, removeAlert and removeStateListener when it should stop
 * receiving callbacks.
 */
class SessionModule extends BaseModule implements ResultCallback, PairingEventListener, StateListener, ControllerListener {

    private static final String TAG = "SessionModule";

    /**
     * Holds one usage counter for each entry of SpeakerIconResolver.publicIconColorIds, at the
     * same index. It is static, so every module shares it. allocateColorIndex and a primary
     * speaker click add one use, and captureListHeight takes one away when a module lets go of its
     * color.
     */
    private static final List<Integer> colorCounts = new ArrayList<Integer>();

    protected final Activity activity;

    /**
     * Listener for the "Change" header text view.
     */
    private final View.OnClickListener clickListener = new MetadataSwipeClickListener(this);
    /**
     * The constructor fills app, applicationSingleton, application and mApp from a single
     * getInstance call, so all four always point to the same ApplicationSingleton.
     */
    protected final ApplicationSingleton app;

    /**
     * This is the number of seconds that LinkingCounterTask waits for link and unlink
     * acknowledgements. Each count is one sleep of one second, so a timer that starts at 0 gives
     * up after about 60 seconds.
     */
    private static final int LINK_TIMEOUT = 60;

    private static boolean autoNext;

    static {
        // Adds one zero for each icon color, so colorCounts has exactly as many entries as
        // publicIconColorIds and the two lists can share indexes.
        for (Integer iconId : SpeakerIconResolver.publicIconColorIds) {
            colorCounts.add(0);
        }
    }

    /**
     * CONTROL_STATE lists the session's own speakers with their volume controls. EDIT_STATE lists
     * every speaker of the redistribution zone with a checkbox, so that speakers can be linked to
     * the session or unlinked from it remotely (see buildListItems and onItemClick).
     */
    enum ControlMode {
        CONTROL_STATE,
        EDIT_STATE
    }

    /**
     * These are the commands that a confirmation, update or device-in-use dialog runs once the
     * user agrees. The command still waiting for an answer is kept in pendingCommand and saved
     * with the instance state, so the dialog can be shown again. sendSessionCommand runs the pair,
     * link, unlink, unpair and stop commands directly and passes every other command to
     * showConfirmDialog.
     */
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
     * Each dialog method dismisses the dialog already stored in its field before it stores the new
     * one, so one field never leaves a second copy on screen. This field holds the dialog built by
     * showLinkingProgress.
     */
    private AlertDialog alertDialog;
    /**
     * Holds the maximum devices dialog. Its showing flag and maxDevices are saved so that
     * restoreState can show the same message again.
     */
    private AlertDialog alertDialog2;
    /**
     * Holds the device information dialog from showDeviceInfoDialog. pendingDevice keeps the
     * device it describes, for saving.
     */
    private AlertDialog destinationDialog;

    /**
     * Holds the stop redistribution confirmation from showStopRedistributionDialog.
     * checkCompatibility keeps the flag that its OK button needs.
     */
    private AlertDialog pendingDialog;

    /*session being edited dialog*/
    private AlertDialog sessionEditingDialog;

    /**
     * Holds the confirmation that application.buildConfirmDialog builds in showConfirmDialog,
     * together with pendingDevice and pendingCommand.
     */
    private AlertDialog confirmDialog2;
    /**
     * Holds the dialog from showPairingProgress; its showing flag is saved under the direct
     * transfer key.
     */
    private AlertDialog confirmDialog;
    /**
     * Holds the update required dialog from showUpdateRequiredDialog; its showing flag is saved
     * under the group builder update key.
     */
    private AlertDialog inputChannelDialog;
    private AlertDialog speakerLimitDialog;
    /**
     * Holds the device in use dialog. Its Take_Control button runs pendingCommand on
     * pendingDevice.
     */
    private AlertDialog unpairDialog;
    /**
     * Holds the limited to one speaker dialog from showLimitedToOneSpeakerDialog.
     */
    private AlertDialog inputSelectionDialog;

    /**
     * Holds the stop playback confirmation; explicitModuleClose keeps the flag that was passed to
     * it.
     */
    private AlertDialog linkConfirmDialog;

    /**
     * Holds the close confirmation from showCloseConfirmDialog, with its device, command and
     * compatibility flag kept in fields.
     */
    private AlertDialog closeDialog;

    /*speaker not selected dialog*/
    private AlertDialog speakerNotSelectedDialog;

    /*input channel not selected dialog*/
    private AlertDialog inputChannelNotSelectedDialog;

    /**
     * Holds the compatibility dialog; compatibilityState keeps the state that it explains, for
     * saving.
     */
    private AlertDialog compatibilityDialog;


    private PlayFiDevice2 commandDevice;

    /**
     * Command of the dialog that is currently asking the user. The dialog show methods write it,
     * and it is saved under the dialog command key.
     */
    private SolroviaCommand pendingCommand;

    private UpdateStatus updateStatus;

    private long lastEventTime;

    SwipeLayout swipeLayout;

    /**
     * Flag given to the stop playback dialog and to unlinkSession. It is saved and restored so
     * that the stop remote session dialog reopens with the same value.
     */
    private boolean explicitModuleClose = false;

    private int retryCount;

    private boolean linkPending;

    private boolean resumed;

    private boolean headerShown;

    /**
     * At most one link timer and one pairing timer run at a time. startLinkTimer and
     * startPairingTimer stop the old task before they create a new one, and the stop methods set
     * the field to null.
     */
    private LinkingCounterTask linkTimer;
    private PairingCounterTask pairingTimer;
    /**
     * Saved under the session close key. stopRedistribution and forgetPrimaryDevice(true) set it
     * to true; while it is true, trackDevice registers a device without calling notifyActive.
     */
    private boolean inputSelected = false;
    /**
     * Icon color of this module, as a color int. The value -666 means that no color slot is held:
     * captureListHeight checks for it before it releases a slot, and sets it back afterwards.
     */
    private int defaultColor = -666;

    private String speakerId;

    private int selectedIndex;

    private String inputSourceName;

    private ImageView iconView;

    private int deviceCount;

    private String primarySpeakerName;

    /**
     * The speaker being set up or, for a running session, the session's primary device.
     * enterWaitingState, returnToListeningState and hasActiveMultiroomSession read its name, so
     * they need it to be set.
     */
    PlayFiDevice2 primaryDevice;

    /**
     * The running session shown by the module. It is null while a new redistribution is being set
     * up, and several branches test it to choose between the session view and the setup view.
     */
    PlayFiSession session;
    /** Selected input channel. */
    String selectedInputChannel;

    /**
     * Text of the empty view made in createModule. updateHeader writes the status message of each
     * setup state into it, so createModule must run before the first setup header is drawn.
     */
    TextView statusText;

    /**
     * Arrays of active / selected input channels.
     */
    ArrayList<String> inputChannelList = new ArrayList<String>();
    /**
     * Speakers ticked in the linked speaker selection or chosen as multiroom destinations.
     * onSaveInstanceState saves the list as PlayFiDeviceWrapper entries, and restoreState rebuilds
     * it from them.
     */
    List<PlayFiDevice2> selectedDevices = new ArrayList<PlayFiDevice2>();

    /**
     * Current step of the setup or editing flow. buildListItems switches on its ordinal number,
     * and onResume uses it to choose which result to read again.
     */
    ProgressState sessionState;

    /**
     * Ids whose link or unlink acknowledgement is still awaited. onLinkUnlinkResponse removes each
     * id as it arrives. When the list becomes empty, the wait ends with unpair2 and
     * enterWaitingState.
     */
    ArrayList<String> pendingLinkIds = new ArrayList<String>();
    /**
     * Times in milliseconds of recent remote link requests, keyed by device id. isRecentlyPaired
     * counts an entry as pending for LINK_UNLINK_TIMEOUT_MAX after it was written. Every access
     * locks the map itself, so the RemoteLinkingTask work and the list building never change it at
     * the same time.
     */
    private final HashMap<String, Long> linkTimestamps = new HashMap<String, Long>();
    /**
     * Works the same way as linkTimestamps, but isRecentlyLinked reads it. When onItemClick checks
     * the limit of 16 speakers, it takes this map's size as the number of speakers being unlinked.
     */
    private final HashMap<String, Long> linkTimestamps2 = new HashMap<String, Long>();

    /**
     * Ids of TV multiroom speakers whose link request is still running. toggleDeviceLink refuses a
     * second request for them, and the destination list shows them with a progress row.
     */
    ArrayList<String> connectingNames = new ArrayList<String>();

    /**
     * Ids of TV multiroom speakers whose unlink request is still running. An entry is removed when
     * a controller event shows that the speaker has left the session, or when the disconnect
     * fails.
     */
    ArrayList<String> disconnectingNames = new ArrayList<String>();

    /**
     * Speakers that are currently in the TV multiroom session. The list is filled again from the
     * matching session whenever the destination list is refreshed. toggleDeviceLink unlinks a
     * speaker found here and links any other.
     */
    ArrayList<String> activeNames = new ArrayList<String>();

    /**
     * True while the module runs the setup or edit flow instead of showing a running session.
     * startPairing, startEditSession, a non-null sessionState in the constructor and restoreState
     * set it; enterWaitingState and returnToListeningState clear it.
     */
    private boolean disabled = false;

    /**
     * Shared record of which module owns the redistribution zone. onStateChanged handles
     * redistribution events only when the stored id equals this sessionId, so claiming and
     * releasing the id decides which module receives those events.
     */
    private final ZoneModuleStore zoneHelper;

    /**
     * Input that the speaker had before pairing, as read from the controller. When there is no
     * session, selectInputChannel takes it without asking, provided it is non-empty, is not "off"
     * in any letter case, and is one of the channels the speaker offers.
     */
    private String defaultInputChannel = null;

    /**
     * Key of this module. It starts as the id given to the constructor and becomes the session's
     * id in updateModuleState. When a setup ends in enterWaitingState or returnToListeningState,
     * it becomes the primary speaker's name.
     */
    String sessionId;

    /**
     * Time used to hold off the Spotify next/previous workaround.
     */
    long lastTransportTime = 0L;

    /**
     * The controller singleton; every pairing, linking, volume and transport request goes through
     * it.
     */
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
            // A count above zero resumes a timer that onSaveInstanceState saved. For example, a
            // timer that starts at 40 leaves about 20 more seconds before the 60 second timeout.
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
            // Sleeps one second on each pass until the task is cancelled or count reaches
            // LINK_TIMEOUT. stopLinkUnlinkTimer logs the count, and onSaveInstanceState saves it.
            while (!isCancelled() && count < LINK_TIMEOUT) {
                try {
                    AppLog.debug(getModuleTag(), "LinkingCounterTask - Thread.sleep: " + count);
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {}
                // The count also moves on when the sleep is interrupted, so an interrupt shortens
                // at most one pass.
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
            // Runs when the count has run out. The remaining ids are given up, stopLinkUnlinkTimer
            // clears the field, and unpair2 plus enterWaitingState end the edit the same way that
            // a full set of acknowledgements would.
            AppLog.info(TAG, "Didn't receive ack for all link/unlink requests, force unpair to enable redistribution");
            count = 0;
            pendingLinkIds.clear();
            stopLinkUnlinkTimer();
            unpair2();
            enterWaitingState();
        }
    }

    /**
     * buildListItems and updateHeader read this flag. Only when it is true are a music service's
     * own colors used for sliders, header, footer and border; while it is false (its default) the
     * default remote colors stay.
     */
    private static boolean overrideColors;
    TextView statusTextView;
    private androidx.appcompat.app.AlertDialog dialog;
    private PlayFiDevice2.CompatibilityState compatibilityState;
    private PlayFiDevice2 pendingDevice;
    private final static int LINK_UNLINK_TIMEOUT = 60;//sec
    /**
     * Window in milliseconds, 25 * 1000 = 25000. During this window isRecentlyPaired and
     * isRecentlyLinked treat a recorded link or unlink request as still pending.
     */
    private final static int LINK_UNLINK_TIMEOUT_MAX = 25 * 1000;//ms

    protected final ApplicationSingleton applicationSingleton;
    /**
     * Device count shown in the maximum devices dialog. It is saved together with that dialog's
     * flag, so restoreState can format the same message.
     */
    private int maxDevices;
    /**
     * The isControlled value last passed to updateTransportControls while the controls were shown;
     * isPlayingFlag returns it.
     */
    private boolean controlsEnabled;
    /**
     * Name of the speaker being paired. startPairing sets it, and it is saved with the instance
     * state. The setup headers use it as their title.
     */
    private String headerTitle;
    /**
     * The theme that getThemeResource returned last time. onResume compares this stored value with
     * a fresh call, to learn whether the session's theme changed during the pause.
     */
    private int themeResource;
    /**
     * destroyModule sets this flag. From then on onStateChanged drops every controller event, so a
     * closed module no longer reacts to them.
     */
    private boolean isRestored;

    /**
     * Snapshot of the session's state. Together with lastSessionName, this is what
     * hasSessionChanged compares a new session against.
     */
    private PlayFiSession.PlaybackState lastSessionType;
    private SpeakerIconResolver iconResolver;
    protected final ApplicationSingleton application;
    private String lastSessionName;
    ArrayList<String> speakerIdList = new ArrayList<>();
    private int counter;
    /**
     * The metadata swipe container, found again after every header build because a rebuild can
     * replace it.
     */
    SwipeLayout metadataSwipeLayout;
    /**
     * Update status of the open update dialog, kept so that it can be saved and restored.
     */
    private UpdateStatus pendingUpdateType;
    private androidx.appcompat.app.AlertDialog secondAlertDialog;
    private LinkingCounterTask linkingCounterTask;

    /**
     * Keys used by onSaveInstanceState. restoreState reads the SESSION_ keys further down, which
     * hold the same strings. If a key were changed on one side only, restore would read default
     * values instead.
     */
    private static final String RESTORE_STATE_SELECTED_INPUT_CHANNEL = "SelectedInputChannel";
    private static final String RESTORE_STATE_REDIST_PRIMARY_DEVICE_NAME = "RedistPrimaryDeviceName";
    private static final String RESTORE_STATE_REDIST_PRIMARY_DEVICE = "RedistPrimaryDevice";
    private static final String RESTORE_STATE_REDIST_SESSION = "RedistSession";
    private static final String RESTORE_STATE_INPUT_CHANNEL_LIST = "InputChannelList";
    private static final String RESTORE_STATE_SELECTED_SPEAKERS_LIST = "SelectedSpeakersList";
    private static final String RESTORE_STATE_REDIST_EDIT_STATUS = "RedistEditStatus";
    private static final String RESTORE_STATE_REDIST_EDIT_PROGRESS = "RedistEditProgress";
    private static final String RESTORE_STATE_REDIST_LINK_PROGRESS_DEVICE_IDS = "RedistLinkProgressDeviceIds";
    private static final String RESTORE_STATE_DEFAULT_INPUT_CHANNEL = "DeviceExternalInput";
    private static final String RESTORE_STATE_DIALOG_DEVICE = "DialogDevice";
    private static final String RESTORE_STATE_DIALOG_COMMAND = "DialogCommand";
    private static final String RESTORE_STATE_DIALOG_UPDATE_TYPE = "DialogUpdateType";
    private static final String RESTORE_STATE_DIALOG_DEVICE_COMPATIBILITY = "DialogDeviceCompatibility";
    private static final String RESTORE_STATE_SESSION_CLOSE_STATUS = "SessionCloseStatus";
    private static final String RESTORE_STATE_EXPLICIT_MODULE_CLOSE = "ExplicitModuleClose";
    private static final String RESTORE_STATE_SESSION_ACTIVE_INPUT_CHANNEL = "RedistSessionActiveInputChannel";
    private static final String RESTORE_STATE_NEEDS_UPDATE_SPEAKER = "SpeakerNeedsUpdate";
    private static final String RESTORE_STATE_TAKE_OVER_DEVICE = "TaveOverDevice";
    private static final String RESTORE_STATE_NEEDS_UPDATE_MCU = "McuNeedsUpdate";
    private static final String RESTORE_STATE_STOP_REMOTE_SESSION = "StopRemoteSession";
    private static final String RESTORE_STATE_STOP_REDISTRIBUTION = "StopRedistribution";
    private static final String RESTORE_STATE_CLOSE_REDISTRIBUTION = "CloseNewRedistribution";
    private static final String RESTORE_STATE_PAIRING_COUNTER = "PairingCounter";
    private static final String RESTORE_STATE_LINKING_COUNTER = "LinkingCounter";
    private static final String RESTORE_STATE_GROUP_BUILDER_STATE = "GroupBuilderState";
    private static final String RESTORE_STATE_LINKED_SPEAKER_MANDATORY = "LinkedSpeakerMandatory";
    private static final String RESTORE_STATE_CHECK_DEVICE_COMPATIBILITY = "CheckCompatibility";
    private static final String RESTORE_STATE_APP_NEEDS_UPDATE = "AppNeedsUpdate";
    private static final String RESTORE_STATE_INPUT_CHANNEL_MANDATORY = "InputChannelMandatory";
    private static final String RESTORE_STATE_GROUP_BUILDER_NEED_UPDATE_DIALOG = "GroupBuilderNeedUpdateDialog";
    private static final String RESTORE_STATE_DEVICE_INFO = "DeviceInfo";
    private static final String RESTORE_STATE_MULTIROOM_LINKED_DEVICES = "MultiroomLinkedDevices";
    private static final String RESTORE_STATE_MULTIROOM_UNLINKING_DEVICES = "MultiroomUnlinkingDevices";
    private static final String RESTORE_STATE_MULTIROOM_LINKING_DEVICES = "MultiroomLinkingDevices";
    private static final String RESTORE_STATE_MAX_LINKED_DEVICES = "MaxLinkedDevicesDialog";
    private static final String RESTORE_STATE_MAX_LINKED_DEVICES_NUMBER = "MaxLinkedDevicesDialogNumber";
    private static final String RESTORE_STATE_LIMITED_ONE_SPEAKER = "LimitedOneSpeakerDialog";

    /**
     * Keys for the showing flags of the dialogs built by showPairingProgress, showLinkingProgress
     * and showLoadingDialog.
     */
    private static final String TRANSFER_UNSUPPORTED_DIRECT_DIALOG = "transfer_unsupported_direct_dialog";
    private static final String TRANSFER_UNSUPPORTED_MOBILE_DIALOG = "transfer_unsupported_mobile_dialog";
    private static final String SPOTIFY_DIALOG = "SpotifyDialog";
    private boolean checkCompatibility;
    private AlertDialog infoDialog;
    private AlertDialog promptDialog;
    /**
     * Restore-side copies of the keys above, read by restoreState. Each one must equal its
     * RESTORE_STATE_ partner; for example, both take-over keys are "TaveOverDevice" and both
     * Spotify dialog keys are "SpotifyDialog".
     */
    private static final String SESSION_SPOTIFY_DIALOG_KEY = "SpotifyDialog";
    private static final String SESSION_TAKE_OVER_DEVICE_KEY = "TaveOverDevice";
    private static final String SESSION_STOP_REDISTRIBUTION_KEY = "StopRedistribution";
    private static final String SESSION_LINKED_SPEAKER_MANDATORY_KEY = "LinkedSpeakerMandatory";
    private static final String SESSION_CLOSE_NEW_REDISTRIBUTION_KEY = "CloseNewRedistribution";
    private static final String SESSION_CLOSE_STATUS_KEY = "SessionCloseStatus";
    private static final String SESSION_INPUT_CHANNEL_MANDATORY_KEY = "InputChannelMandatory";
    private static final String SESSION_PAIRING_COUNTER_KEY = "PairingCounter";
    private static final String SESSION_LINKING_COUNTER_KEY = "LinkingCounter";
    private static final String SESSION_DEVICE_NEEDS_UPDATE_KEY = "SpeakerNeedsUpdate";
    private static final String SESSION_LINK_MCU_NEED_UPDATE_KEY = "McuNeedsUpdate";
    private static final String SESSION_APP_NEEDS_UPDATE_KEY = "AppNeedsUpdate";
    private static final String SESSION_REDIST_EDIT_STATUS_KEY = "RedistEditStatus";
    private static final String SESSION_REDIST_EDIT_PROGRESS_STATUS_KEY = "RedistEditProgress";
    private static final String SESSION_DIALOG_DEVICE_KEY = "DialogDevice";
    private static final String SESSION_DIALOG_COMMAND_KEY = "DialogCommand";
    private static final String SESSION_DIALOG_UPDATE_TYPE_KEY = "DialogUpdateType";
    private static final String SESSION_DIALOG_COMPATIBILITY_KEY = "DialogDeviceCompatibility";
    private static final String SESSION_BUNDLE_SESSION_KEY = "RedistSession";
    private static final String SESSION_BUNDLE_PRIMARY_KEY = "RedistPrimaryDevice";
    private static final String SESSION_BUNDLE_PRIMARY_DEVICE_NAME_KEY = "RedistPrimaryDeviceName";
    private static final String SESSION_BUNDLE_ACTIVE_INPUT_CHANNEL_KEY = "RedistSessionActiveInputChannel";
    private static final String SESSION_COMPATIBILITY_CHECK_KEY = "CheckCompatibility";
    private static final String SESSION_EXPLICIT_MODULE_CLOSE_KEY = "ExplicitModuleClose";
    private static final String SESSION_STOP_REMOTE_SESSION_KEY = "StopRemoteSession";
    private static final String SESSION_REDIST_LINK_PROGRESS_DEVICES_KEY = "RedistLinkProgressDeviceIds";
    private static final String SESSION_MAX_LINKED_DEVICES_DIALOG_KEY = "MaxLinkedDevicesDialog";
    private static final String SESSION_DEVICE_INFO_DIALOG_KEY = "DeviceInfo";
    private static final String SESSION_MAX_LINKED_DEVICES_DIALOG_COUNT_KEY = "MaxLinkedDevicesDialogNumber";
    private static final String SESSION_GROUP_BUILDER_STATE_KEY = "GroupBuilderState";
    private static final String SESSION_GROUP_BUILDER_UPDATE_DEVICE_DIALOG_KEY = "GroupBuilderNeedUpdateDialog";
    private static final String SESSION_LIMITED_ONE_SPEAKER_DIALOG_KEY = "LimitedOneSpeakerDialog";
    private static final String SESSION_TRANSFER_UNSUPPORTED_DIRECT_DIALOG_KEY = "transfer_unsupported_direct_dialog";
    private static final String SESSION_TRANSFER_UNSUPPORTED_MOBILE_DIALOG_KEY = "transfer_unsupported_mobile_dialog";
    private static final String SESSION_INPUT_CHANNEL_LIST_KEY = "InputChannelList";
    private static final String SESSION_SELECTED_INPUT_CHANNEL_KEY = "SelectedInputChannel";
    private static final String SESSION_DEVICE_INPUT_CHANNEL_KEY = "DeviceExternalInput";
    private static final String SESSION_SELECTED_SPEAKERS_LIST_KEY = "SelectedSpeakersList";
    private static final String SESSION_LINKED_DEVICES_KEY = "MultiroomLinkedDevices";
    private static final String SESSION_LINKING_DEVICES_KEY = "MultiroomLinkingDevices";
    private static final String SESSION_UNLINKING_DEVICES_KEY = "MultiroomUnlinkingDevices";
    /**
     * Holds the dialog from showUpdateDialog; pendingDevice, pendingCommand and pendingUpdateType
     * describe it.
     */
    private AlertDialog pendingDialogUpdate;

    /**
     * Time in milliseconds of the last list refresh caused by FOUND_DEVICES. onStateChanged skips
     * a refresh when less than 3000 ms have passed since then.
     */
    private long lastActionTime;
    private androidx.appcompat.app.AlertDialog mLinkDialog;
    private androidx.appcompat.app.AlertDialog mUnlinkDialog;
    private androidx.appcompat.app.AlertDialog mUpdateDialog;
    private UpdateInfo mUpdateInfo;
    private androidx.appcompat.app.AlertDialog mErrorDialog;
    private androidx.appcompat.app.AlertDialog mConfirmDialog;
    TextView mTitleTextView;
    private ImageView mIconImageView;
    private androidx.appcompat.app.AlertDialog mProgressDialog;

    /**
     * mActivity, mApp and mUpdateManager are aliases of activity, app and updateManager; each pair
     * holds the same object.
     */
    protected final Activity mActivity;
    protected final ApplicationSingleton mApp;
    final UpdateManager mUpdateManager = UpdateManager.getInstance();

    /**
     * sessionState is non-null only when the module opens straight into a setup step. A saved
     * bundle is applied first, so a setup step given here overrides the saved edit status.
     * iconColor, when given, becomes the module's color slot.
     */
    SessionModule(Activity aActivity, ViewGroup parent, SpeakerView derivative, String theSessionId, ProgressState sessionState, Bundle bundle, Integer iconColor) {

        super(aActivity, parent, derivative);

        sessionId = theSessionId;

        activity = aActivity;
        mActivity = aActivity;
        app = ApplicationSingleton.getInstance();
        applicationSingleton = app;
        application = app;
        mApp = app;
        zoneHelper = ZoneModuleStore.getInstance();

        // A color handed in by the caller is kept as this module's color. Without one,
        // defaultColor stays -666 until a click on a primary speaker chooses a color.
        if (iconColor != null) {
            defaultColor = iconColor;
        }

        // Restores the saved setup fields, timers and open dialogs before the constructor's own
        // setup parameters are applied.
        if (bundle != null) {
            restoreState(bundle);
        }

        // The module opens in a setup step: it starts disabled and claims the redistribution zone
        // id, so onStateChanged sends that zone's events to it.
        if (sessionState != null) {

            this.sessionState = sessionState;
            this.disabled = true;
            this.zoneHelper.setCurrentZoneId(sessionId);
        }

        // Builds the SpeakerIconResolver that buildListItems asks for every speaker icon and its
        // status.
        editDialog = new SpeakerIconResolver(themedContext);
    }

    private SpeakerIconResolver editDialog;

    /**
     * Asks another screen to open line-in editing. The intent is sent through
     * LocalBroadcastManager, so only receivers registered inside this app get it, and the current
     * session travels as an extra.
     */
    final void showLineInEdit() {
        Intent launchIntent = new Intent();
        launchIntent.setAction("com.solrovia.playfi.speaker.line_in_edit_activity");
        launchIntent.putExtra("com.solrovia.playfi.linein.ui.session_extra",session);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(launchIntent);
    }

    /**
     * Moves to choosing output speakers for TV multiroom. The session's current speakers are added
     * to activeNames first, so the destination list can show them ticked.
     */
    private void startDestinationSpeakerSelection() {

        // get the active names
        if (session != null) {
            for (PlayFiDevice2 device : session.getDevices()) {
                activeNames.add(device.getName());
            }
        }

        sessionState = ProgressState.DESTINATION_SPEAKER_SELECTION_STATE;
        // setEditMode is overridden to redraw the header, and the redraw picks the destination
        // header for the new state.
        setEditMode(false);
    }

    /**
     * Preselects primarySpeakerName, which onRedistributionSuccessful sets to the chosen channel,
     * so the radio list opens with that channel checked.
     */
    final void showInputChannelSelection() {
        selectedInputChannel = primarySpeakerName;
        sessionState = ProgressState.INPUT_CHANNEL_SELECTION_STATE;
        setEditMode(false);
    }

    /**
     * Does the same for the TV multiroom input list. buildListItems draws ordinal 11 as the same
     * channel radio list.
     */
    final void showInputSourceSelection() {
        selectedInputChannel = primarySpeakerName;
        sessionState = ProgressState.INPUT_SOURCE_SELECTION_STATE;
        setEditMode(false);
    }

    /**
     * Ends a TV multiroom edit and shows the session as listening. It drops the setup lists and
     * stops observing, then renames the module after its primary speaker, so primaryDevice must be
     * set.
     */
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

        // A temporary id used while the session had no name is mapped to the speaker's name before
        // sessionId is overwritten, so Diagnostics can connect the two.
        if (sessionId.startsWith("TV_MULTIROOM_TEMP_ID_")) {
            Diagnostics.mapTempId(sessionId,primaryDevice.getName());
        }

        sessionId = primaryDevice.getName();
        Diagnostics.storeSessionId(sessionId);
    }

    /**
     * Chooses the input channel after pairing. With zero channels the pairing is undone. Without a
     * session a usable default is taken at once, and a single channel is also taken at once.
     * Otherwise the user chooses from the list.
     */
    private void selectInputChannel() {

        // fill the input channel list from the paired speaker
        loadInputChannels(primaryDevice);

        // loadInputChannels has just filled inputChannelList again, so this is the speaker's
        // current channel count.
        int channelCount = inputChannelList.size();

        // evaluate channel list size
        if (channelCount == 0) {
            // A speaker without inputs can't redistribute. The pairing is undone, and the user
            // goes back to speaker selection or to the waiting state.
            Toast.makeText(this.themedContext, "Speaker doesn't have any input channels", Toast.LENGTH_SHORT).show();
            unpairAndReselect();
        } else if (session == null && !TextUtils.isEmpty(defaultInputChannel) && !defaultInputChannel.equalsIgnoreCase("off") && inputChannelList.contains(defaultInputChannel)) {
            selectedInputChannel = defaultInputChannel;
            switchInputChannel(selectedInputChannel);
        } else if (channelCount == 1) {
            selectedInputChannel = inputChannelList.get(0);
            this.switchInputChannel(selectedInputChannel);
        } else {
            // Several channels and no usable default: the radio list is shown so the user can
            // choose.
            showInputChannelSelection();
        }
    }

    /**
     * State for choosing the speaker that becomes the source. The header redraw shows the header
     * without back or action buttons.
     */
    private void showPrimarySpeakerSelection() {

        sessionState = ProgressState.PRIMARY_SPEAKER_SELECTION_STATE;
        setEditMode(false);
    }

    /**
     * Switches the session card back to its control view. The header redraw updates the option
     * buttons through updateHeaderText.
     */
    private void showControlState() {
        controlMode = ControlMode.CONTROL_STATE;
        setEditMode(false);
    }

    private ControlMode getControlMode() {
        return controlMode;
    }

    /**
     * Switches the session card to the add/remove speakers view, which buildListItems fills with
     * every speaker of the redistribution zone.
     */
    private void showEditState() {
        controlMode = ControlMode.EDIT_STATE;
        setEditMode(false);
    }

    /**
     * Null until updateModuleState sets CONTROL_STATE for sessions with transport controls, or
     * until restoreState brings back a saved mode. updateHeaderText treats null as CONTROL_STATE.
     */
    private ControlMode controlMode;

    /**
     * Starts TV multiroom setup with the list of speakers that offer TV_MULTIROOM input (ordinal 9
     * in buildListItems).
     */
    final void showSourceSpeakerSelection() {

        sessionState = ProgressState.SOURCE_SPEAKER_SELECTION_STATE;
        setEditMode(false);
    }

    /**
     * Leaves the setup flow once redistribution has started. The edit data is dropped, and the
     * zone id is released so redistribution events no longer reach this module. The alert listener
     * added in startPairing is removed.
     */
    private void enterWaitingState() {

        clearHeader();

        sessionState = ProgressState.WAITING_STATE;
        this.disabled = false;
        zoneHelper.setCurrentZoneId(null);

        selectedInputChannel = null;
        selectedDevices.clear();
        inputChannelList.clear();
        controller.removeAlert((PairingEventListener)this);

        // A temporary redistribution id is mapped to the speaker's name before the module takes
        // that name as its id. primaryDevice must be set here.
        if (sessionId.startsWith("REDIST_TEMP_ID_")) {
            Diagnostics.mapTempId(sessionId,primaryDevice.getName());
        }

        sessionId = primaryDevice.getName();
    }

    /**
     * Sends the session's speaker list to the controller under sessionId. The code comes from
     * getCodeForName, and each device name maps to the number compareNames gives for it. It reads
     * session.getDevices, so it needs a session; updateHeader calls it only in its session branch.
     */
    private void sendRedistributionRequest() {

        // get the code
        int code = controller.getCodeForName(sessionId);

        // prepare payload of names
        Map<String, Integer> payload = new HashMap<String, Integer>();
        for (PlayFiDevice2 device : session.getDevices()) {
            int channel = controller.compareNames(sessionId,device.getName());
            payload.put(device.getName(),channel);
        }

        // set the properties
        controller.setProperty(sessionId, this, code, payload);
    }

    /**
     * A locked session is read-only: while this is false, isActionEnabled and canTogglePlayPause
     * turn every transport control off. It needs a session.
     */
    final boolean isEditable() {
        return !session.isLocked();
    }

    /**
     * Header for choosing multiroom output speakers. Back and Done are shown, both tinted with the
     * module color; back goes to SessionLinkClickListener and Done to
     * SessionMultiroomClickListener.
     */
    private void showDestinationSpeakersHeader() {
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

    /**
     * Header for choosing an input stream or channel. Next goes to SessionInputClickListener and
     * back goes to SessionBackClickListener.
     */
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

    /**
     * Header for the linked speaker selection of a redistribution. Done goes to
     * SessionRedistributionClickListener and back goes to SessionClearClickListener.
     */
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

    /**
     * Header for the first step, before any speaker is chosen. Only the title is visible, because
     * there is nothing to go back to or confirm yet.
     */
    private void showDeviceSelectionHeader() {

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

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.themedContext);
        builder.setIcon(androidx.core.content.ContextCompat.getDrawable(this.themedContext, com.dish.playfi.R.drawable.warning_icon_yellow));
        builder.setTitle(com.dish.playfi.R.string.Update_Required);
        builder.setMessage(com.dish.playfi.R.string.Update_Required_Add_Remove);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, null);
        // Update goes to SessionUpdateDialogClickListener; cancel only closes the dialog.
        builder.setPositiveButton(com.dish.playfi.R.string.Update, new SessionUpdateDialogClickListener(this));

        // Without this dismiss, the old window would stay visible and could no longer be reached
        // by destroyModule.
        if (this.inputChannelDialog != null) {
            this.inputChannelDialog.dismiss();
        }

        this.inputChannelDialog = builder.create();
        this.inputChannelDialog.show();
    }

    /**
     * Shown when the user confirms without choosing a channel. Its showing flag is saved under the
     * input channel mandatory key.
     */
    final void showInputChannelNotSelectedDialog() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(themedContext);
        builder.setTitle(com.dish.playfi.R.string.Input_Channel_Not_Selected);
        builder.setMessage(com.dish.playfi.R.string.Select_A_Input_Channel_Source_For_Redistribution);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SessionSearchKeyListener(this));
        builder.setPositiveButton(android.R.string.ok, null);

        if (this.inputChannelNotSelectedDialog != null) {
            this.inputChannelNotSelectedDialog.dismiss();
        }

        this.inputChannelNotSelectedDialog = builder.create();
        this.inputChannelNotSelectedDialog.show();
    }

    /**
     * Explains that the session can use only one speaker. onSpeakerCountChanged shows it when the
     * reason is neither a needed update nor an empty speaker list.
     */
    private void showLimitedToOneSpeakerDialog() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.themedContext);
        builder.setIcon(androidx.core.content.ContextCompat.getDrawable(this.themedContext, com.dish.playfi.R.drawable.warning_icon_yellow));
        builder.setTitle(com.dish.playfi.R.string.Limited_to_One_Speaker);
        builder.setMessage(com.dish.playfi.R.string.Limited_to_One_Speaker_Video_Or_Critical_Listening);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, null);

        if (this.inputSelectionDialog != null) {
            this.inputSelectionDialog.dismiss();
        }

        this.inputSelectionDialog = builder.create();
        this.inputSelectionDialog.show();
    }


    /**
     * Shown when the user confirms a redistribution without a speaker. Its showing flag is saved
     * under the linked speaker mandatory key.
     */
    final void showSpeakerNotSelectedDialog() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.themedContext);
        builder.setTitle(com.dish.playfi.R.string.Speaker_Not_Selected);
        builder.setMessage(com.dish.playfi.R.string.Select_At_Least_One_Speaker_For_Redistribution);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SessionDismissKeyListener(this));
        builder.setPositiveButton(android.R.string.ok, null);

        if (this.speakerNotSelectedDialog != null) {
            this.speakerNotSelectedDialog.dismiss();
        }

        this.speakerNotSelectedDialog = builder.create();
        this.speakerNotSelectedDialog.show();
    }

    /**
     * Tells the user that the session is being edited elsewhere. Its showing flag is saved under
     * the edit progress key.
     */
    private void showSessionBeingEditedDialog() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.themedContext);
        builder.setTitle(com.dish.playfi.R.string.Redistribution_Session_Being_Edited);
        builder.setMessage(com.dish.playfi.R.string.Redistribution_Session_Being_Edited_Please_Try_Again_Later);
        builder.setCancelable(true);
        builder.setOnKeyListener(new SessionModuleDismissKeyListener(this));
        builder.setPositiveButton(android.R.string.ok, null);

        if (this.sessionEditingDialog != null) {
            this.sessionEditingDialog.dismiss();
        }

        this.sessionEditingDialog = builder.create();
        this.sessionEditingDialog.show();
    }

    /**
     * Shows a ConfirmDialog and keeps it in loadingDialog. Its showing flag is saved under
     * SPOTIFY_DIALOG, and restoreState reopens it.
     */
    final void showLoadingDialog() {
        loadingDialog = new ConfirmDialog();
        loadingDialog.show(activity);
    }

    /**
     * Shows the direct-device-unavailable dialog from SlingDialogHelper and keeps it in
     * confirmDialog. Its showing flag is saved under TRANSFER_UNSUPPORTED_DIRECT_DIALOG.
     */
    final void showPairingProgress() {
        confirmDialog = SlingDialogHelper.createDirectDeviceUnavailableDialog(activity);
        confirmDialog.show();
    }

    /**
     * Shows the mobile-unavailable dialog from SlingDialogHelper and keeps it in alertDialog. Its
     * showing flag is saved under TRANSFER_UNSUPPORTED_MOBILE_DIALOG.
     */
    final void showLinkingProgress() {
        alertDialog = SlingDialogHelper.createMobileUnavailableDialog(activity);
        alertDialog.show();
    }

    private ConfirmDialog loadingDialog;

    /**
     * Cancels the link timer with interruption and forgets it. It does nothing when no timer runs.
     * After the cancel, LinkingCounterTask's loop ends at its next check.
     */
    private void stopLinkUnlinkTimer() {

        if (linkTimer != null) {
            AppLog.info(TAG, "Stop Link/Unlink Timer Session Id [" + sessionId + "] at [" + linkTimer.getCount() + "] Instance[ " + this + " ]");
            linkTimer.cancel(true);
            linkTimer = null;
        }
    }

    /**
     * Cancels and forgets the pairing timer; the result of cancel is only logged. It runs before
     * every new pairing timer and on every way out of pairing.
     */
    private void stopPairingTimer() {

        if (pairingTimer != null) {

            boolean result = pairingTimer.cancel(true);
            AppLog.info(TAG, "Stop Pairing Timer Session Id [" + sessionId + "] at [" + pairingTimer.getCount() + "] Instance [" + this + "], Object [" + pairingTimer +"] Result [" + result + "]");
            pairingTimer = null;
        }
    }

    /**
     * Common exit from the redistribution setup. The zone is set active again and the pairing
     * timer stops. When the controller knows no device, a new device search starts, and
     * Diagnostics forgets the zone state.
     */
    final void unpair2() {

        controller.setZoneActive(Zone.REDISTRIBUTION_ZONE);
        stopPairingTimer();
        if (controller.getDeviceCount() == 0) {
            AppLog.debug(TAG, sessionId + " unpair() - startSearchingForPlayFiDevices()");
            // Start searching for new PlayFi devices
            controller.startSearchingForPlayFiDevices();
        }

        Diagnostics.clearZoneState(Zone.REDISTRIBUTION_ZONE);

    }

    /**
     * Undoes pairing from the channel step or the linked speaker step. Without a session, the user
     * picks a primary speaker again and primaryDevice and its name are cleared. With a session,
     * the module goes to the waiting state and keeps primaryDevice, which that state needs for the
     * rename.
     */
    final void unpairAndReselect() {
        AppLog.info(TAG, "Unpair from Input Channel/Linked Speaker selection state to facilitate pair");
        unpair2();

        // clear selected channel
        selectedInputChannel = null;
        inputChannelList.clear();

        applyPlayingTheme();

        if (session == null) {

            primaryDevice = null;
            primarySpeakerName = null;

            onStateChanged(ProgressState.PRIMARY_SPEAKER_SELECTION_STATE, false);
        } else {

            enterWaitingState();
        }
    }

    /**
     * True when the TV multiroom session whose device name matches primaryDevice's name, ignoring
     * case, has at least one speaker. It needs primaryDevice. A null list from
     * getRedistributionSessions gives false.
     */
    final boolean hasActiveMultiroomSession() {

        List<PlayFiSession> redistributionSessions = getRedistributionSessions();
        if (redistributionSessions != null) {
            String playFiDeviceName = primaryDevice.getName();
            // only the first matching multiroom session is checked
            for (PlayFiSession redistributionSession : redistributionSessions) {
                if (redistributionSession.getType() == PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION && redistributionSession.getDeviceName().equalsIgnoreCase(playFiDeviceName)) {
                    return redistributionSession.getDevices().size() > 0;
                }
            }
        }

        return false;
    }

    /**
     * Starts the wait for link and unlink acknowledgements. While ids are outstanding, a fresh 60
     * second timer guards the wait; with none outstanding, the edit ends at once.
     */
    final void startLinkUnlinkWait() {

        sessionState = ProgressState.LINK_UNLINK_IN_PROGRESS_STATE;
        if (pendingLinkIds.size() > 0) {
            AppLog.info(TAG, "Start Linking Timeout Timer and wait for link request response");
            startLinkTimer(0);
        } else {
            AppLog.info(TAG, "No pending response for linking/unlinking requests, unpair from primary speaker");
            unpair2();
            enterWaitingState();
        }
    }

    /**
     * Passes every name the controller reports through onLinkUnlinkResponse, as if its
     * acknowledgement had just arrived. onResume calls it so that acknowledgements which came
     * during the pause still empty pendingLinkIds.
     */
    private void processPendingSessions() {

        List<String> connectingList = controller.getAllNames();
        List<String> disconnectList = controller.getDeviceNames();

        for (String id : connectingList) {
            onLinkUnlinkResponse(id);
        }

        for (String id : disconnectList) {
            onLinkUnlinkResponse(id);
        }
    }

    /**
     * Checks the redistribution zone status after a pause. Each loss status runs its handler and
     * returns false, so callers skip the result they were about to read. A null status or any
     * other value returns true.
     */
    private boolean checkStateOnResume() {

        boolean available = true;

        ControllerEvent zoneEvent = controller.getZoneStatus(Zone.REDISTRIBUTION_ZONE);
        AppLog.info(TAG, "checkStateOnResume - State [" + zoneEvent + "]");
        if(zoneEvent != null){
            String hostName = getModuleTag();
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

    /**
     * Dismisses and forgets the five dialogs tied to a running redistribution. destroyModule calls
     * this and then dismisses the other dialogs itself.
     */
    private void dismissDialogs() {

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

    /**
     * Fetches every session list from the controller and keeps only the redistribution list. The
     * controller fills the AtomicReference out parameters, so the result is null when it leaves
     * that list unset.
     */
    private List<PlayFiSession> getRedistributionSessions() {
        TreeMap<String, PlayFiSession> tempSessions = new TreeMap<String, PlayFiSession>();
        AtomicReference<List<PlayFiSession>> outSessionsShared = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> outRedistributionSessions = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> outDirectAudioSessions = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> outIncomingStreams = new AtomicReference<>();

        controller.fetchLists(tempSessions, outRedistributionSessions, outDirectAudioSessions, outSessionsShared, outIncomingStreams);

        return outRedistributionSessions.get();
    }

    /**
     * Tag of the rows in the primary and source speaker lists. It pairs the device with the color
     * resource its icon received, so a click can take over exactly that color.
     */
    private static class DeviceEntry {
        private final PlayFiDevice2 device;
        private final int colorRes;

        DeviceEntry(PlayFiDevice2 device, int colorRes) {
            this.device = device;
            this.colorRes = colorRes;
        }
    }

    /**
     * Builds the rows of the list. A shown session (not disabled) gives either the edit list of
     * all zone speakers or the control list of its own speakers. During setup, the rows depend on
     * sessionState, matched by ordinal number.
     */
    final List<SpeakerListItem> buildListItems() {
        List<SpeakerListItem> items = new ArrayList<>();

        // Out parameters that SpeakerIconResolver.getIconDrawable fills for each speaker; they are
        // read right after each call. The same objects are used again for every row.
        AtomicBoolean isSelected = new AtomicBoolean(false);
        AtomicBoolean showMessage = new AtomicBoolean(false);
        AtomicBoolean showIcon = new AtomicBoolean(false);
        AtomicBoolean showError = new AtomicBoolean(false);
        StringBuilder message = new StringBuilder();

        Resources res = themedContext.getResources();

        if (!disabled && session != null) {
            // Default colors for rows, checkboxes and the footer. The switch below replaces them
            // with the session type's own colors.
            int headerLeftIconColor = ContextCompat.getColor(themedContext, R.color.modular_redist_list_item_icon);
            int checkboxColor = ContextCompat.getColor(themedContext, R.color.modular_remote_volume_slider);
            int headerFooterColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);

            boolean createDivider = false;
            boolean alwaysShowLine = false;
            // Picks the row icon, checkbox or slider, and footer colors by session type.
            // Redistribution, TV multiroom and WINDOWS_VIDEO sessions also ask for a header row
            // when they are not grouped.
            switch (session.getSessionType()) {
                case PLAYFI_REDISTRIBUTION_SESSION:
                    headerLeftIconColor = ContextCompat.getColor(themedContext, R.color.modular_redist_list_item_icon);
                    checkboxColor = ContextCompat.getColor(themedContext, R.color.linein_material_colorAccent);
                    createDivider = !session.isGrouped();
                    break;
                case PLAYFI_REMOTE_VOLUME_SESSION:
                case PLAYFI_ALEXA_AVS_SESSION:
                case PLAYFI_ALEXA_3PDA_SESSION:
                case PLAYFI_DMR_SESSION:
                case PLAYFI_QPLAY_DMR_SESSION:
                case PLAYFI_AIRPLAY2_SESSION:
                case PLAYFI_GOOGLE_CAST_SESSION:
                    // Remote-style sessions take the colors of the music service behind their
                    // source, but only when overrideColors is on and the service defines a volume
                    // color.
                    headerLeftIconColor = ContextCompat.getColor(themedContext, R.color.modular_remote_list_item_icon);
                    // find the source and set the color to match source attribution
                    PlaybackSource source = PlaybackSource.fromId(session.getSourceId());
                    if (source != null) {
                        ApplicationSingleton.ServiceType serviceType = ApplicationSingleton.getServiceForSource(source);
                        if (serviceType != null) {
                            SpeakerInfo serviceInfo = app.buildServiceInfo(serviceType);
                            int volumeColor = serviceInfo.getVolumeColor();
                            int backgroundColor = serviceInfo.getBackgroundColor();
                            // A value of -1 from getVolumeColor means the service has no color of
                            // its own, so the default remote colors apply.
                            if (overrideColors && volumeColor != -1) {
                                checkboxColor = ContextCompat.getColor(themedContext, volumeColor);
                                headerFooterColor = ContextCompat.getColor(themedContext, backgroundColor);
                            } else {
                                checkboxColor = ContextCompat.getColor(themedContext, R.color.modular_remote_volume_slider);
                                headerFooterColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);
                            }
                        }
                    }
                    break;
                case PLAYFI_SPOTIFY_SESSION:
                    headerLeftIconColor = ContextCompat.getColor(themedContext, R.color.modular_spotify_list_item_icon);
                    checkboxColor = ContextCompat.getColor(themedContext, R.color.modular_spotify_volume_slider);
                    headerFooterColor = ContextCompat.getColor(themedContext, R.color.spotify_green_color);
                    // In the edit list below, Spotify rows use the Spotify linking theme.
                    alwaysShowLine = true;
                    break;
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                    headerLeftIconColor = ContextCompat.getColor(themedContext, R.color.modular_external_source_list_item_icon);
                    checkboxColor = ContextCompat.getColor(themedContext, R.color.modular_external_source_volume_slider);
                    break;
                case PLAYFI_DIRECT_STREAM_SESSION:
                    headerLeftIconColor = ContextCompat.getColor(themedContext, R.color.modular_direct_stream_list_item_icon);
                    checkboxColor = ContextCompat.getColor(themedContext, R.color.modular_direct_stream_volume_slider);
                    break;
                case PLAYFI_TV_MULTIROOM_SESSION:
                    headerLeftIconColor = ContextCompat.getColor(themedContext, R.color.modular_multiroom_list_item_icon);
                    checkboxColor = ContextCompat.getColor(themedContext, R.color.linein_material_colorAccent);
                    createDivider = !session.isGrouped();
                    break;
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                    headerLeftIconColor = ContextCompat.getColor(themedContext, R.color.modular_multiroom_list_item_icon);
                    checkboxColor = ContextCompat.getColor(themedContext, R.color.modular_remote_volume_slider);
                    headerFooterColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);
                    createDivider = !session.isGrouped();
                    break;
                default:
                    break;
            }
            // An ungrouped redistribution or multiroom session gets a first row for its primary
            // device, with a context menu. WINDOWS_VIDEO sessions set the flag but skip this row.
            if (createDivider) {
                if (session.getSessionType() != PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION) {
                    PlayFiDevice2 device = session.getPrimaryDevice();

                    SpeakerListItem item = new SpeakerListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);
                    item.setTitle(device.getDisplayName());
                    item.setSubtitle(themedContext.getString(R.string.Select_Edit_To_Enable));
                    item.setMenuResId(R.menu.module_zone_control_menu);
                    item.setColors(headerLeftIconColor, headerLeftIconColor);
                    item.setTag(device);
                    items.add(item);
                }
            }

            // A WINDOWS_VIDEO session without speakers hides its header and list holder entirely.
            if (session.getSessionType() == PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION) {
                if (session.getDevices().size() == 0) {
                    getHeaderView().setVisibility(View.GONE);
                    getCardView().findViewById(R.id.list_holder).setVisibility(View.GONE);
                }
            }

            // Edit view: every speaker of the redistribution zone in alphabetical order, each with
            // a checkbox. Colors cycle through publicIconColorIds, and i moves on only for
            // speakers that actually took a color.
            if (getControlMode() == ControlMode.EDIT_STATE) {
                List<PlayFiDevice2> redistributionDevices = controller.getZoneDevicesSorted(Zone.REDISTRIBUTION_ZONE, SortOrder.ALPHABETICAL);
                int i = 0;
                if (redistributionDevices != null) {
                    for (PlayFiDevice2 device : redistributionDevices) {
                        // The color index wraps around the palette: with 5 colors, i = 7 gives
                        // index 2.
                        int mod = i % SpeakerIconResolver.publicIconColorIds.size();
                        int idColor = SpeakerIconResolver.publicIconColorIds.get(mod);

                        SpeakerListItem item;
                        // isPending reads linkTimestamps and isPendingLink reads linkTimestamps2.
                        // Each is true only for an entry younger than 25000 ms.
                        boolean isPending = isRecentlyPaired(device);
                        boolean isPendingLink = isRecentlyLinked(device);
                        boolean isRedistributed = session.getDevices().contains(device);
                        // The speaker is shown as a checked member when it is the primary device,
                        // or when it is in the session and has no pending linkTimestamps2 entry.
                        if (device.equals(primaryDevice) || (isRedistributed && !isPendingLink)) {
                            if (isPending) {
                                // The speaker already shows as a member, so its linkTimestamps
                                // entry has done its job and is removed.
                                clearPairedTimestamp(device);
                            }
                            boolean playing = isPlaying();
                            ListItemType type;
                            // While the session plays, members show a playback indicator in their
                            // color instead of an icon.
                            if (playing) {
                                type = ListItemType.LIST_ITEM_PLAYBACK_ICON_TEXT_SUBTEXT_CHECKBOX;
                            } else {
                                type = ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX;
                            }
                            item = new SpeakerListItem(type);
                            if (alwaysShowLine) {
                                // Spotify sessions use the linking style
                                item.setThemeResId(R.style.Theme_Modular_Spotify_Linking);
                            }
                            item.setTitle(device.getDisplayName());
                            item.setChecked(true);

                            // Check for primary device & disable
                            if (device.equals(primaryDevice)) {
                                // The primary device can't be unticked. Its checkbox is disabled
                                // and grey, and the same grey colors its playback indicator.
                                item.setDismissible(true);
                                item.setCheckboxEnabled(false);
                                item.setSubtitle(themedContext.getString(R.string.Primary_Speaker));
                                item.setCheckboxColor(ContextCompat.getColor(themedContext, R.color.modular_disabled_checkbox));
                                idColor = R.color.modular_disabled_checkbox; // for playback indicator
                            } else {
                                item.setCheckboxColor(headerFooterColor);
                                // Only non-primary members take a palette color, so the next
                                // speaker gets the next color.
                                i++;
                            }
                            if (playing) {
                                item.setPlaybackIndicatorColor(ContextCompat.getColor(themedContext, idColor));
                            } else {
                                // Choose speaker drawable and apply color
                                Drawable itemIconDrawable = ContextCompat.getDrawable(themedContext, R.drawable.modular_icon_speaker_custom_name);
                                item.setIcon(ThemeUtils.tintDrawableWithColor(itemIconDrawable, ContextCompat.getColor(themedContext, idColor)));
                            }
                        } else {
                            // The speaker is not a member. Unless it has a pending linkTimestamps
                            // entry, or is in the session with a pending linkTimestamps2 entry, it
                            // gets a normal checkbox row; those two cases get the progress row
                            // below.
                            if (!isPending && !(isRedistributed && isPendingLink)) {
                                // Outside the session a linkTimestamps2 entry no longer matters,
                                // so it is dropped.
                                if (isPendingLink) {
                                    clearLinkedTimestamp(device);
                                }

                                Drawable iconDrawable;
                                item = new SpeakerListItem(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX);
                                if (alwaysShowLine) {
                                    // Spotify sessions use the linking style
                                    item.setThemeResId(R.style.Theme_Modular_Spotify_Linking);
                                }

                                // In a Spotify session, older generation speakers are shown
                                // blocked with a grey checkbox and an unsupported subtitle.
                                boolean isSpotifyP2P = session.getSessionType() == PlaySessionType.PLAYFI_SPOTIFY_SESSION
                                        ? isUnsupportedForSpotify(device) : false;
                                String mLabelText = device.getDisplayName();
                                if (isSpotifyP2P) {
                                    iconDrawable = ContextCompat.getDrawable(themedContext, R.drawable.modular_icon_speaker_in_use_blocking);
                                    item.setSubtitle(res.getString(R.string.Unsupported_Device));
                                    item.setCheckboxColor(ContextCompat.getColor(themedContext, R.color.modular_disabled_checkbox));
                                } else {
                                    // Choose Speaker Icon color
                                    iconDrawable = editDialog.getIconDrawable(device, idColor, isSelected, showMessage, message, showIcon, showError, Zone.REDISTRIBUTION_ZONE);
                                    item.setCheckboxColor(headerFooterColor);

                                    // The resolver sets isSelected when it used the palette color,
                                    // so the next speaker moves on to the next color.
                                    if (isSelected.get()) {
                                        i++;
                                    }
                                    // showIcon marks a speaker that can't be used right now. The
                                    // row becomes dismissible and gets a grey checkbox. Its
                                    // priority color is red when showError is set and black
                                    // otherwise.
                                    if (showIcon.get()) {
                                        int color;
                                        if (showError.get()) {
                                            color = ContextCompat.getColor(themedContext, android.R.color.holo_red_dark);
                                        } else {
                                            color = ContextCompat.getColor(themedContext, android.R.color.black);
                                        }
                                        item.setDismissible(true);
                                        item.setItemPriority(color);
                                        item.setCheckboxColor(ContextCompat.getColor(themedContext, R.color.modular_disabled_checkbox));
                                    }
                                    // The resolver's message becomes the subtitle when showMessage
                                    // is set. Otherwise a non-empty message is added to the name;
                                    // for example, "Kitchen" with "busy" gives "Kitchen (busy)".
                                    if (showMessage.get()) {
                                        item.setSubtitle(message.toString());
                                    } else if (message.length() > 0) {
                                        mLabelText = mLabelText + " (" + message + ")";
                                    }
                                }
                                item.setIcon(iconDrawable);
                                item.setTitle(mLabelText);
                            } else {
                                // Progress row for a speaker whose link or unlink request is still
                                // pending.
                                item = new SpeakerListItem(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_PROGRESS);
                                if (alwaysShowLine) {
                                    // Spotify sessions use the linking style
                                    item.setThemeResId(R.style.Theme_Modular_Spotify_Linking);
                                }
                                item.setTitle(device.getDisplayName());

                                // Choose the Icon
                                Drawable iconDrawable = editDialog.getIconDrawable(device, idColor, isSelected, showMessage, message, showIcon, showError, Zone.REDISTRIBUTION_ZONE);
                                item.setIcon(iconDrawable);

                                if (isSelected.get()) {
                                    i++;
                                }

                                item.setCheckboxColor(headerFooterColor);
                            }
                        }
                        // Every edit row carries its device as tag and is clickable with a visible
                        // checkbox.
                        item.setTag(device);
                        item.setClickable(true);
                        item.setCheckboxVisible(true);
                        items.add(item);
                    }
                }
            } else {
                // Control view: one row for each speaker of the session, chosen by its volume
                // control type.
                for (PlayFiDevice2 device : session.getDevices()) {
                    switch (device.getVolumeControlType()) {
                        case NONE:
                            // Skip the device when the controller's current session is this one
                            if (controller.getStatus() != null && controller.getStatus().getId().equals(session.getId())) {
                                continue;
                            }
                            SpeakerListItem item = new SpeakerListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);
                            item.setTitle(device.getDisplayName());
                            item.setSubtitle(ApplicationSingleton.buildColoredText(ContextCompat.getColor(themedContext, R.color.modular_list_item_secondary_inuse_text_color),
                                    themedContext.getString(R.string.Volume_Not_Supported_Message)));
                            item.setMenuResId(R.menu.module_zone_control_menu);
                            item.setTag(device);
                            items.add(item);
                            break;
                        case ABSOLUTE:
                            SpeakerListItem volumeItem;
                            // A receiver with nothing plugged into its line out gets a prompt to
                            // connect it instead of a slider.
                            if (device.getRole() == DeviceRole.RECEIVER && !controller.isAuxiliaryPlugged(device)) {
                                volumeItem = new SpeakerListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);
                                volumeItem.setSubtitle(ApplicationSingleton.buildColoredText(ContextCompat.getColor(themedContext, android.R.color.black),
                                        themedContext.getString(R.string.Connect_line_out)));
                            } else {
                                volumeItem = new SpeakerListItem(ListItemType.LIST_ITEM_TEXT_VOLUME_CONTEXT_MENU);
                                // The slider value is the number that compareNames gives for this
                                // session and the speaker id.
                                volumeItem.setVolume(controller.compareNames(sessionId, device.getId()));
                                volumeItem.setVolumeState(controller.getMatchScore(sessionId, device.getId()));
                                volumeItem.setVolumeState(false);
                                volumeItem.setSliderColor(checkboxColor);
                            }
                            volumeItem.setTitle(device.getDisplayName());
                            volumeItem.setTag(device);
                            volumeItem.setMenuResId(R.menu.module_zone_control_menu);
                            volumeItem.setColors(headerLeftIconColor, headerLeftIconColor);
                            items.add(volumeItem);
                            break;
                        // Step-volume speakers get the same "volume not supported" row as speakers
                        // without volume control.
                        case STEP:
                            SpeakerListItem stepItem = new SpeakerListItem(ListItemType.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);
                            stepItem.setTitle(device.getDisplayName());
                            stepItem.setSubtitle(ApplicationSingleton.buildColoredText(ContextCompat.getColor(themedContext, R.color.modular_list_item_secondary_inuse_text_color),
                                    themedContext.getString(R.string.Volume_Not_Supported_Message)));
                            stepItem.setMenuResId(R.menu.module_zone_control_menu);
                            stepItem.setTag(device);
                            items.add(stepItem);
                            break;
                        default:
                            // Nothing to show here
                            break;
                    }
                }
            }
        } else {
            // States are matched by their position in ProgressState
            int state = sessionState.ordinal();
            // ProgressState ordinals: 0 primary speaker selection, 2 input channel selection, 4
            // linked speaker selection, 9 source speaker selection, 11 input source selection, 13
            // destination speaker selection. Reordering the enum changes which list each state
            // gets.
            switch (state) {
                // Input channel selection leaves the switch, so the radio list of channels at the
                // end is built.
                case 2:
                    break;
                case 4:
                // Linked speaker selection (4) and destination speaker selection (13) show
                // checkbox rows for every speaker of the redistribution zone.
                case 13: {
                    List<PlayFiDevice2> devices = controller.getZoneDevicesSorted(Zone.REDISTRIBUTION_ZONE, SortOrder.ALPHABETICAL);
                    if (devices != null) {
                        boolean showSessionSpeakerStatus = sessionState == ProgressState.DESTINATION_SPEAKER_SELECTION_STATE;
                        int dialogType = 0;
                        if (showSessionSpeakerStatus) {
                            // Bit 1 of dialogType is set only for the destination list. It turns
                            // on the unsupported check for single devices below.
                            dialogType |= 1;
                        }
                        int i = 0;
                        for (PlayFiDevice2 device : devices) {
                            ListItemType entryType = ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_CHECKBOX;
                            // set status for all the devices that we see
                            boolean isActiveSession = false;
                            if (showSessionSpeakerStatus) {
                                String name = device.getId();

                                // In the destination list a speaker counts as linked when it is
                                // active and not being unlinked. A speaker being linked or
                                // unlinked gets a progress row instead.
                                if (activeNames.contains(name) && !disconnectingNames.contains(name)) {
                                    isActiveSession = true;
                                } else if (connectingNames.contains(name) || disconnectingNames.contains(name)) {
                                    entryType = ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT_PROGRESS;
                                }
                            }

                            SpeakerListItem entry = new SpeakerListItem(entryType);
                            String mLabelText = device.getDisplayName();
                            // Devices that ApplicationSingleton.isSingleDevice reports can't join
                            // a multiroom destination list, so they are shown blocked with a black
                            // priority color.
                            if ((dialogType & 1) != 0 && ApplicationSingleton.isSingleDevice(device)) {
                                entry.setDismissible(true);
                                entry.setSubtitle(themedContext.getString(R.string.Unsupported_Device));
                                entry.setCheckboxColor(ContextCompat.getColor(themedContext, R.color.modular_disabled_checkbox));
                                entry.setIcon(themedContext.getResources().getDrawable(R.drawable.modular_icon_speaker_in_use_blocking));
                                entry.setItemPriority(ContextCompat.getColor(themedContext, android.R.color.black));
                            } else {
                                // Choose Speaker Icon color
                                int mod = i % SpeakerIconResolver.publicIconColorIds.size();
                                int idColor = SpeakerIconResolver.publicIconColorIds.get(mod);

                                Drawable iconDrawable = editDialog.getIconDrawable(device, idColor, isSelected, showMessage, message, showIcon, showError, Zone.REDISTRIBUTION_ZONE);
                                entry.setIcon(iconDrawable);

                                // The row is ticked when the user selected the speaker or when it
                                // already plays in the session.
                                if (selectedDevices.contains(device)) {
                                    entry.setChecked(true);
                                }
                                if (isActiveSession) {
                                    entry.setChecked(true);
                                }
                                entry.setClickable(true);
                                // Checkboxes take the module color that was chosen with the
                                // primary speaker.
                                entry.setCheckboxColor(defaultColor);
                                entry.setCheckboxVisible(true);
                                if (isSelected.get()) {
                                    i++;
                                }
                                if (showIcon.get()) {
                                    int color;
                                    if (showError.get()) {
                                        color = ContextCompat.getColor(themedContext, android.R.color.holo_red_dark);
                                    } else {
                                        color = ContextCompat.getColor(themedContext, android.R.color.black);
                                    }
                                    entry.setDismissible(true);
                                    entry.setItemPriority(color);
                                    entry.setCheckboxColor(ContextCompat.getColor(themedContext, R.color.modular_disabled_checkbox));
                                }
                                if (showMessage.get()) {
                                    entry.setSubtitle(message.toString());
                                } else if (message.length() > 0) {
                                    mLabelText = mLabelText + " (" + message + ")";
                                }
                            }
                            entry.setTag(device);
                            entry.setTitle(mLabelText);
                            items.add(entry);
                        }
                    }
                    return items;
                }
                default:
                    // Remaining ordinals: 0 and 9 list candidate source speakers, and 11 falls
                    // through to the channel radio list. All other states, such as pairing,
                    // progress, waiting and listening, return an empty list.
                    switch (state) {
                        case 0:
                        case 9: {
                            // Primary speaker selection lists speakers with LINE_IN input; source
                            // speaker selection lists speakers with TV_MULTIROOM input.
                            InputSource2 source = InputSource2.LINE_IN;
                            if (sessionState == ProgressState.SOURCE_SPEAKER_SELECTION_STATE) {
                                source = InputSource2.TV_MULTIROOM;
                            }
                            List<PlayFiDevice2> sourceDevices = controller.getDevicesBySourceSorted(source, SortOrder.ALPHABETICAL);

                            // Color index for source rows. It moves on only when the resolver used
                            // the color.
                            int j = 0;
                            for (PlayFiDevice2 device : sourceDevices) {
                                SpeakerListItem entry = new SpeakerListItem(ListItemType.LIST_ITEM_ICON_TEXT_SUBTEXT);
                                String mLabelText = device.getDisplayName();

                                // Choose Speaker Icon color
                                int mod = j % SpeakerIconResolver.publicIconColorIds.size();
                                int idColor = SpeakerIconResolver.publicIconColorIds.get(mod);

                                // A stereo pair must be split before it can be used here, so it is
                                // shown blocked with an explanation.
                                if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                                    entry.setDismissible(true);
                                    entry.setSubtitle(res.getString(R.string.Break_Stereo_Pair_To_Use_Here));
                                    entry.setItemPriority(ContextCompat.getColor(themedContext, android.R.color.black));
                                    entry.setIcon(res.getDrawable(R.drawable.modular_icon_speaker_in_use_blocking));
                                } else if (isLineInAlreadyActive(device)) {
                                    entry.setDismissible(true);
                                    entry.setSubtitle(res.getString(R.string.Line_In_Already_Active));
                                    entry.setItemPriority(ContextCompat.getColor(themedContext, android.R.color.black));
                                    entry.setIcon(res.getDrawable(R.drawable.modular_icon_speaker_in_use_line_in));
                                } else {
                                    Drawable iconDrawable = editDialog.getIconDrawable(device, idColor, isSelected, showMessage, message, showIcon, showError);
                                    entry.setIcon(iconDrawable);
                                    if (isSelected.get()) {
                                        j++;
                                    }
                                    if (showIcon.get()) {
                                        int color;
                                        if (showError.get()) {
                                            color = ContextCompat.getColor(themedContext, android.R.color.holo_red_dark);
                                        } else {
                                            color = ContextCompat.getColor(themedContext, android.R.color.black);
                                        }
                                        entry.setDismissible(true);
                                        entry.setItemPriority(color);
                                    }
                                    if (showMessage.get()) {
                                        entry.setSubtitle(message.toString());
                                    } else if (message.length() > 0) {
                                        mLabelText = mLabelText + " (" + message + ")";
                                    }
                                }
                                entry.setClickable(true);
                                entry.setCheckboxVisible(true);
                                // The tag keeps the color next to the device, so a click can take
                                // that color for the module.
                                entry.setTag(new DeviceEntry(device, idColor));
                                entry.setTitle(mLabelText);
                                items.add(entry);
                            }
                            return items;
                        }
                        case 11:
                            break;
                        default:
                            // States that have no list, such as pairing or waiting, show no rows.
                            return items;
                    }
                    break;
            }
            // Channel rows are radio buttons. The current choice is matched ignoring case, so
            // "hdmi" checks the "HDMI" row.
            for (String input : inputChannelList) {
                SpeakerListItem inputitem = new SpeakerListItem(ListItemType.LIST_ITEM_TEXT_RADIO_BUTTON);
                inputitem.setTitle(input);
                inputitem.setDividerVisible(false);
                inputitem.setClickable(true);
                inputitem.setChecked(selectedInputChannel != null && selectedInputChannel.equalsIgnoreCase(input));
                inputitem.setRadioButtonColor(defaultColor);
                inputitem.setTag(input);
                items.add(inputitem);
            }
        }
        return items;
    }

    /**
     * Returns the speakers of the redistribution zone, other than the primary one, that the
     * controller still reports in that zone.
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


    /**
     * A failed channel switch forgets the active channel name and tells the user with a toast.
     */
    private void showRedistributionFailed() {
        AppLog.error(TAG, "Redistribution to [" + selectedInputChannel + "] failed");
        primarySpeakerName = null;
        Toast.makeText(themedContext, "Redistribution to [" + selectedInputChannel + "] failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * The switched channel becomes the active one, and the user moves on to picking linked
     * speakers, with a header redraw.
     */
    private void onRedistributionSuccessful() {
        AppLog.info(TAG, "Redistribution to [" + selectedInputChannel + "] successful");
        primarySpeakerName = selectedInputChannel;
        onStateChanged(SessionModule.ProgressState.LINKED_SPEAKER_SELECTION_STATE, true);
    }

    /**
     * After a failed input source change the user goes back to a choice: of inputs when there are
     * several, otherwise of source speakers.
     */
    private void showInputSourceError() {
        Toast.makeText(themedContext, "Unable to set input source, please retry", Toast.LENGTH_SHORT).show();
        applyEditTheme();
        if (inputChannelList.size() > 1) {
            showInputSourceSelection();
        } else {
            showSourceSpeakerSelection();
        }
    }

    /**
     * The chosen input is now active. The speaker's id is logged, and the flow moves on to picking
     * destinations.
     */
    private void onInputSourceSet() {
        Diagnostics.logVerbose(primaryDevice.getId());
        primarySpeakerName = selectedInputChannel;
        startDestinationSpeakerSelection();
    }

    /**
     * Pairing has finished. Edit mode redraws the header, the speaker now in the zone becomes
     * primaryDevice, the 25 second pairing timer stops, and channel selection follows.
     */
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

    /**
     * Runs when the zone reports unpaired: the zone marker is cleared and the pairing timer stops.
     */
    private void cancelRedistributionSetup() {
        Diagnostics.clearZoneMarker(Zone.REDISTRIBUTION_ZONE);
        stopPairingTimer();
    }

    /**
     * Any state other than NOT_PLAYING counts as playing. It needs a session.
     */
    public boolean isPlaying() {
        return this.session.getPlaybackState() != PlayFiSession.PlaybackState.NOT_PLAYING;
    }

    /**
     * Shows the sub header and colors the header. Redistribution and TV multiroom sessions use the
     * line-in accent color, all others the module color. It reads the session type.
     */
    final void applyPlayingTheme() {
        setSubHeaderVisibility(View.VISIBLE);

        int color = defaultColor;

        switch (session.getSessionType()) {

            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_TV_MULTIROOM_SESSION:
                color = ContextCompat.getColor(themedContext, R.color.linein_material_colorAccent);
                break;
        }
        setHeaderColor(color, true);

        setDividerVisibility(View.GONE);
    }

    private void applyEditTheme() {
        setSubHeaderVisibility(View.GONE);
        setDividerVisibility(View.VISIBLE);
    }

    /**
     * Stops the session callbacks and alert callbacks while the screen is paused.
     */
    @Override
    public void onPause() {
        AppLog.info(TAG, "pauseModule Session Id [" + this.sessionId + "] Instance [" + this + "]");

        this.controller.unregisterSessionListener(this.sessionId, this);
        this.controller.removeAlert(this);
    }

    /**
     * Redraws the header, and during setup enters sessionState again. It then reads again any
     * result that may have arrived during the pause, each one from the controller's stored status.
     */
    @Override
    public void onResume() {
        AppLog.info(TAG, "resumeModule Session Id [" + this.sessionId + "] Instance [" + this + "]");

        // the stored theme is read before getThemeResource() refreshes it
        setEditMode(this.themeResource != getThemeResource());

        // Only setup has anything to catch up on; a plain session view was already refreshed by
        // the redraw above.
        if (disabled) {
            this.controller.setEventListener(this);

            AppLog.info(TAG, "resumeModule Moving to state [" + sessionState + "]");
            onStateChanged(sessionState, false);

            switch (sessionState) {

                // A channel switch was running. The stored Boolean answers it: true means success
                // and false means failure. Null means there is no answer yet, so the state stays.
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

                // A redistribution start was running. The acknowledgements are replayed first, and
                // then the stored start result decides.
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

                // An input source change was running. The controller's Boolean for the primary
                // speaker's id answers it; null means keep waiting.
                case INPUT_SOURCE_SET_PROGRESS_STATE:
                    Boolean result = this.controller.getBooleanForKey(primaryDevice.getId());
                    if (result != null) {
                        if (result) {
                            onInputSourceSet();
                        } else {
                            showInputSourceError();
                        }
                    }
                    break;

                // Pairing was running. An active zone means that pairing succeeded during the
                // pause.
                case PAIRING_IN_PROGRESS_STATE:
                    if (this.controller.isZoneActive(Zone.REDISTRIBUTION_ZONE)) {
                        onPairedForRedistribution();
                    }
                    break;

                // In a selection step, only a loss of the zone is handled.
                case LINKED_SPEAKER_SELECTION_STATE:
                case INPUT_CHANNEL_SELECTION_STATE:
                    checkStateOnResume();
                    break;
            }
        }
    }

    /**
     * After the base class restores the master volume, the controller's setName is called with
     * sessionId again.
     */
    @Override
    protected void restoreMasterVolume() {
        super.restoreMasterVolume();
        AppLog.info(TAG, "setMasterVolumeLevelToItsPreviousLevel Session Id [" + this.sessionId + "] Instance [" + this + "]");
        this.controller.setName(this.sessionId);
    }

    /**
     * True for a shown session, unless isExternalOrRedistributionLocked says the session is not
     * locked.
     */
    protected boolean isSessionLocked() {
        return !disabled && session != null && isExternalOrRedistributionLocked(session);
    }
    /**
     * In edit mode only PLAYING counts as playing; otherwise the base rule applies.
     */
    @Override
    protected boolean isPlayingState() {
        AppLog.info(TAG, sessionId + " weArePlaying - " +  this.session.getPlaybackState() + ", getGroupBuilderState(): " + getControlMode());
        if(getControlMode() == ControlMode.EDIT_STATE) {
            return (this.session.getPlaybackState() == PlayFiSession.PlaybackState.PLAYING);
        } else {
            return super.isPlayingState();
        }
    }
    /**
     * Releases what the module holds: during setup its timers and pairing, then its color slot and
     * any running album art load. Example: a module colored with the third palette color lowers
     * colorCounts[2] by one and sets defaultColor back to -666.
     */
    void captureListHeight() {
        AppLog.info(TAG, "cleanUp Session Id [" + this.sessionId + "], Edit Status [" + disabled + "], Instance [" + this + "]");

        if (disabled) {
            stopPairingTimer();
            stopLinkUnlinkTimer();
            unpair2();
        }

        // Release color icon usage slot
        if (defaultColor != -666) {

            int index = findColorIndex(themedContext, this.defaultColor);
            colorCounts.set(index, colorCounts.get(index) - 1);
            defaultColor = -666;
        }

        if(iconView != null) {
            // The album art view's tag is the URL that updateHeader loaded into it last, which is
            // the key needed to cancel the load.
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

    /**
     * True during the setup or edit flow, that is, while disabled is set.
     */
    boolean isEditing() {
        return disabled;
    }

    // The module's steps under the names that its event handling uses.

    private boolean isBeingEdited(PlayFiDevice2 device) {
        return app.isBeingEdited(device);
    }

    /** @return whether the speaker can't take a Spotify session (speakers of the older generation can't) */
    private boolean isUnsupportedForSpotify(PlayFiDevice2 device) {
        return ApplicationSingleton.isOlderGeneration(device);
    }

    boolean isOldGenDevice(PlayFiDevice2 device) {
        return ApplicationSingleton.isOlderGeneration(device);
    }

    /** @return whether the speaker plays its line in already (a cable is plugged in) */
    private boolean isLineInAlreadyActive(PlayFiDevice2 device) {
        return ApplicationSingleton.isMiniJackConnected(device);
    }

    private void recordUnlinkTimestamp(PlayFiDevice2 device) {
        clearLinkedTimestamp(device);
    }

    /**
     * Link status strings are sent to Diagnostics through notifyRedistribution.
     */
    private void notifyLinkUnlink(String status) {
        notifyRedistribution(status);
    }

    /**
     * The prefix lets the log tell a communication loss apart from a stop.
     */
    private void notifyCommunicationLost(String hostName) {
        notifyRedistribution("communication lost: " + hostName);
    }

    private void notifyRedistributionStopped(String hostName) {
        notifyRedistribution("stopped: " + hostName);
    }

    private void onInputSourceSetSucceeded() {
        onInputSourceSet();
    }

    private void onInputSourceSetFailed() {
        showInputSourceError();
    }

    private void onRedistributionFailed() {
        showRedistributionFailed();
    }

    private void onStartRedistributionFailed() {
        showStartRedistributionFailed();
    }

    private void handleStopRedistributionFailure() {
        showRedistributionFailed();
    }

    void refreshViews() {
        updateView();
    }

    /** Takes the session back from a selection to its listening view and redraws it. */
    void notifySessionReselect(boolean redraw) {
        // returnToListeningState needs primaryDevice, so without one only the header is redrawn.
        if (primaryDevice != null) {
            returnToListeningState();
        }
        refreshUi(redraw);
    }

    /**
     * Redraws the header without animation; redraw decides whether the header views are rebuilt.
     */
    private void refreshUi(boolean redraw) {
        updateHeader(redraw, false);
    }

    private void refreshControls() {
        refreshOptionSelect();
    }

    /**
     * A status is shown only when there is a session.
     */
    @Override
    protected boolean canShowStatus() {
        return session != null;
    }

    // The commands that the module's dialogs and buttons run.

    /** @return whether the speaker is still on the network */
    boolean isOnline(PlayFiDevice2 device) {
        return device != null && device.isCompatible();
    }

    /**
     * This and the following perform methods are thin wrappers that the module's listener classes
     * call.
     */
    void performStopRedistributionCommand(PlayFiDevice2 device, boolean checkCompatibility) {
        stopRedistribution(device, checkCompatibility);
    }

    void performPairCommand(PlayFiDevice2 device, boolean dismissOnFailure, boolean check, SolroviaCommand command) {
        startPairing(device, dismissOnFailure, check, command);
    }

    void performLinkCommand(PlayFiDevice2 device, boolean dismissOnLaunchFailed, boolean dismissOnPlaybackFailed) {
        linkDevice(device, dismissOnLaunchFailed, dismissOnPlaybackFailed);
    }

    void performUnlinkCommand(PlayFiDevice2 device, boolean needCheck) {
        unlinkDevice(device, needCheck);
    }

    /** The speaker becomes the source of the multiroom session: its inputs are offered next. */
    void performSetAsMultiroomSourceSpeaker(PlayFiDevice2 device) {
        setPrimaryDevice(device);
        showInputSourceSelection();
    }

    void performSetAsMultiroomDestinationSpeaker(PlayFiDevice2 device) {
        if (!selectedDevices.contains(device)) {
            selectedDevices.add(device);
        }
        setListItems(buildListItems());
    }

    /** The user leaves the session: the module forgets its speaker and closes. */
    void unpairSession(boolean destroy) {
        forgetPrimaryDevice(destroy);
    }

    void unlinkSession(boolean explicitClose) {
        explicitModuleClose = explicitClose;
        destroyModule(true);
    }

    void sendStopRemoteSessionCommand(boolean explicitClose) {
        unlinkSession(explicitClose);
    }

    /** Runs the command on the speaker (null: the session's own speaker). */
    void sendSessionCommand(PlayFiDevice2 device, boolean check, SolroviaCommand command) {
        PlayFiDevice2 target = device != null ? device : primaryDevice;
        switch (command) {
            case SOLROVIA_STOP_REDISTRIBUTION:
                stopRedistribution(target, check);
                break;
            case SOLROVIA_UNPAIR_COMMAND:
                // Unpairing ignores the device and always undoes the current pairing.
                unpairAndReselect();
                break;
            case SOLROVIA_PAIR_COMMAND:
            case SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL:
                startPairing(target, true, check, command);
                break;
            case SOLROVIA_LINK_COMMAND:
                linkDevice(target, false, check);
                break;
            case SOLROVIA_UNLINK_COMMAND:
                unlinkDevice(target, check);
                break;
            default:
                showConfirmDialog(target, command);
                break;
        }
    }

    /** Fills the input channel list with the external inputs of the speaker. */
    private void loadInputChannels(PlayFiDevice2 device) {
        // No device and no input string both give "", which makes an empty list and leads to the
        // zero-channel branch of selectInputChannel.
        String inputs = device != null ? controller.getExternalInput(device) : null;
        parseInputChannelList(inputs != null ? inputs : "");
    }

    /** @return the transport controls of the session: previous only where the session takes transport commands */
    private PlaybackControlsSpec getPlaybackControlsSpec(PlaySessionType playSessionType) {
        // Only the previous flag depends on the session type. Play/pause and next are always
        // offered here and are narrowed later by hasPlayPauseControl and canSkipForward.
        boolean transport = playSessionType != null && playSessionType.isTransportSupported();
        return new PlaybackControlsSpec(transport, true, true, R.drawable.speaker_previous,
                R.drawable.speaker_play_pause, R.drawable.speaker_next);
    }

    // The speaker search of the controller, while the module is being set up.

    @Override
    public void onSearchComplete() {
        // During setup, search progress only redraws the current list.
        updateView();
    }

    @Override
    public void onDeviceFound(String deviceUuid) {
        updateView();
    }

    @Override
    public void onDeviceUpdated(String deviceUuid, String attributeName) {
        updateView();
    }

    @Override
    public void onDeviceError(String deviceUuid, String message) {
        // Device errors are only logged through Diagnostics.
        notifyRedistribution(message);
    }

    private boolean isShuffleEnabled(PlayFiSession session, boolean isControlled) {
        return isActionEnabled(session, isControlled, "shuffle");
    }

    /** @return whether the session plays a source that the module shows as active */
    private boolean isSessionActive(PlayFiSession playSession) {
        // A null session counts as inactive.
        return playSession != null
                && isSessionActive(PlaybackSource.fromValue(playSession.getPlaybackSourceId()), playSession.getSessionType());
    }

    private void onSessionDetailsChanged() {
        // Rebuilds the header fully, with animation.
        updateHeader(true, true);
    }

    private boolean canLink(PlayFiDevice2 device) {
        return app.canUseDevice(device);
    }

    private void showProgressView() {
        setSpinnerVisible(true);
    }

    /**
     * Opens the choice of the speakers linked to the session; when a speaker needs a software
     * update first, that is asked for instead.
     */
    void doLinkUnlink(boolean updateRequired, boolean refresh) {
        // The caller decides whether an update is needed; the selection is shown only when it
        // isn't.
        if (updateRequired) {
            showUpdateRequiredDialog();
        } else {
            showLinkedSpeakerSelection(refresh);
        }
    }

    private void showLinkedSpeakerSelection(boolean refresh) {
        sessionState = ProgressState.LINKED_SPEAKER_SELECTION_STATE;
        setEditMode(false);
        // refresh true also rebuilds the header views.
        if (refresh) {
            refreshUi(true);
        }
    }

    private void showDestinationSpeakerSelection() {
        startDestinationSpeakerSelection();
    }

    void sendSolroviaCommand(PlayFiDevice2 device, SolroviaCommand command) {
        // Every command sent this way is confirmed by the user first.
        showConfirmDialog(device, command);
    }

    private void restoreStopRedistribution(boolean checkCompatibility) {
        // Used by restoreState to reopen the stop redistribution dialog with its saved flag.
        showStopRedistributionDialog(checkCompatibility);
    }

    private void closeModuleExplicitly(boolean explicitClose) {
        // Used by restoreState to reopen the stop playback dialog with its saved flag.
        showStopPlaybackDialog(explicitClose);
    }

    /** The speakers of the redistribution can't be reached any more: the module closes. */
    private void dismissOnCommunicationLost(String id) {
        notifyCommunicationLost(id);
        destroyModule(true);
    }

    private void dismissOnRedistributionStopped(String id) {
        notifyRedistributionStopped(id);
        destroyModule(true);
    }

    private View createServiceLogoView(LayoutInflater inflater, LinearLayout parent, SpeakerInfo speakerInfo) {
        // One logo for each music service: an image, with the service name as its accessibility
        // description.
        ImageView logo = new ImageView(themedContext);
        logo.setImageResource(speakerInfo.getIconResId());
        logo.setContentDescription(speakerInfo.getDisplayName());
        return logo;
    }

    @Override
    protected boolean supportsExpand() {
        return true;
    }

    /** The module can be used unless it is being set up or edited. */
    @Override
    protected boolean isEnabledModule() {
        return !disabled;
    }

    /** @return whether the module sets up or edits a redistribution (one of the redistribution states) */
    boolean isRedistribution() {
        // Ordinals 0 to 8 carry the redistribution theme, and the later ones carry the multiroom
        // theme.
        return sessionState != null && sessionState.getThemeResId() == R.style.Theme_Modular_Redistribution;
    }

    @Override
    public String toString() {
        // Adds the session type for logs; it stays empty before a session exists.
        String sessionType = session != null ? "" + session.getSessionType() : "";
        return super.toString() + " Type : " + sessionType;
    }

    /**
     * count is the second to start from: 0 for a new wait, or a saved count after restore.
     * Example: starting at 45 leaves about 15 of the 60 seconds.
     */
    private void startLinkTimer(int count) {
        AppLog.info(TAG, "Start Link/Unlink Timer Session Id [" + sessionId + "] Instance [" + this + "], Timeout [" + count + "]");

        stopLinkUnlinkTimer();
        linkTimer = new LinkingCounterTask(count);
        linkTimer.execute();
    }

    @Override
    void setEditMode(boolean exit) {
        // The redraw after the base call keeps the header buttons in step with the new state. exit
        // true also rebuilds the header views.
        super.setEditMode(exit);
        updateHeader(exit, false);
    }



    /**
     * True when the speaker's linkTimestamps entry is younger than 25000 ms. Example: written at
     * 10000 ms and checked at 30000 ms gives 20000 < 25000, so true; checked at 36000 ms, it gives
     * false. Old entries stay in the map until something clears them.
     */
    private boolean isRecentlyPaired(PlayFiDevice2 device2) {
        synchronized (linkTimestamps) {
            if (linkTimestamps.containsKey(device2.getId())) {
                Long timestamp = linkTimestamps.get(device2.getId());
                if (timestamp != null) {
                    return (System.currentTimeMillis() - timestamp) < LINK_UNLINK_TIMEOUT_MAX;
                }
            }
        }
        return false;
    }

    /**
     * Runs the same 25000 ms test against linkTimestamps2.
     */
    private boolean isRecentlyLinked(PlayFiDevice2 device2) {
        synchronized (linkTimestamps2) {
            if (linkTimestamps2.containsKey(device2.getId())) {
                Long timestamp = linkTimestamps2.get(device2.getId());
                if (timestamp != null) {
                    return (System.currentTimeMillis() - timestamp) < LINK_UNLINK_TIMEOUT_MAX;
                }
            }
        }
        return false;
    }

    /**
     * The timestamp is written before the request starts, so the next list build already shows a
     * progress row. Without primaryDevice nothing happens.
     */
    final void remoteLinkDevice(PlayFiDevice2 device2) {
        AppLog.info(TAG, sessionId + " remoteLinkDevice: " + device2.getName());

        if (primaryDevice != null) {
            recordLinkTimestamp(device2);
            new RemoteLinkingTask(true, primaryDevice, device2).execute();
            notifyLinkUnlink("link");
        }
    }

    /**
     * Clears the speaker's linkTimestamps2 entry and then asks the controller, through
     * RemoteLinkingTask, to unlink it from primaryDevice. Without primaryDevice nothing happens.
     */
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

    protected void onModuleReady() {
        sendRedistributionRequest();
    }

    @Override
    public ViewGroup createModule() {
        // Adds an empty view with a spinner and a status text under the base module. updateHeader
        // writes to statusText, so it needs this to have run.
        AppLog.info(TAG, "createModule Session Id [" + this.sessionId + "] Instance [" + this + "]");

        ViewGroup parent = super.createModule();

        View firstView = LayoutInflater.from(themedContext).inflate(R.layout.generic_emptyview_progressbar_textview, getModuleContainer(), false);
        statusText = (TextView) firstView.findViewById(butterknife.R.id.text);
        statusText.setText(R.string.Search_For_Devices);
        setEmptyView(firstView);
        return parent;
    }

    @Override
    protected int getMaxVolume() {
        // The session's maximum volume, as getCodeForName reports it for sessionId.
        return this.controller.getCodeForName(this.sessionId);
    }

    @Override
    public String getModuleTag() {
        // The tag follows sessionId, so it changes when setup renames the module.
        return sessionId;
    }

    @Override
    protected int getThemeResource() {
        // Picks the theme by session type. During setup without a session it uses the state's own
        // theme; otherwise it uses the brandable session theme. The value is also stored in
        // themeResource for onResume.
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
        // Shows the power transition message and then logs the host name.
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

    /**
     * Picking the active channel again skips the switch and goes straight to linked speaker
     * selection, with all current speakers ticked. Any other channel is requested from the
     * controller; a channel switch event answers it, or onResume after a pause.
     */
    private void switchInputChannel(String inputChannel) {

        if (primarySpeakerName != null && primarySpeakerName.equalsIgnoreCase(inputChannel)) {
            // this is a no-op, the user selected the previous input channel
            setRedistributionMode(true);
        } else {
            this.controller.clearName(inputChannel);
            setOptionSelectState(SessionModule.ProgressState.INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE);
        }
    }

    /**
     * timeout is the starting count of PairingCounterTask; 0 gives the full 25 seconds.
     */
    private void startPairingTimer(int timeout) {
        stopPairingTimer();
        pairingTimer = new PairingCounterTask(timeout);
        pairingTimer.execute();

        AppLog.info(TAG, "Start Pairing Timer Session Id [" + this.sessionId + "] Instance [" + this + "], Timeout [" + timeout + "], Object [" + pairingTimer + "]");
    }

    /**
     * Registers as observer and then asks the controller for the device host. A DeviceException is
     * dropped, and the flow waits for controller events.
     */
    private void pairDevice(PlayFiDevice2 device2) {
        try {
            // begin pairing
            this.controller.setObserver(this);
            this.controller.getDeviceHost(device2);

        } catch (PlayFiDevice2.DeviceException ignored) {
        }
    }

    /**
     * Shows name, address, id and the controller's device name of a speaker, with an icon for its
     * connectivity. The id is the first identifier without its first six characters, so the list
     * needs an entry and that entry needs at least six characters.
     */
    private void showDeviceInfoDialog(PlayFiDevice2 device) {
        pendingDevice = device;

        int signalStrength = controller.getDeviceGroupId(device);

        AppLog.debug(getModuleTag(), "showDeviceInfoDialog " + device.getName() + ", signalStrength: " + signalStrength);

        int resId = ThemeUtils.getConnectivityIconRes(signalStrength);
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);

        builder.setIcon(resId);
        builder.setTitle(device.getName());

        List<String> identifiers = device.getIdentifiers();
        String id = identifiers.get(0);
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

    /**
     * True only for a non-empty list in which every speaker has ABSOLUTE volume. Example:
     * [ABSOLUTE, STEP] gives false, and an empty list also gives false.
     */
    @Override
    protected boolean hasAbsoluteDevices() {
        boolean hasAbsoluteDevices = false;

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

    /**
     * Moves to linked speaker selection. force ticks every speaker still in the zone, plus
     * primaryDevice when there is no session or this is the primary one, so an unchanged channel
     * keeps the current group.
     */
    void setRedistributionMode(boolean force) {

        sessionState = SessionModule.ProgressState.LINKED_SPEAKER_SELECTION_STATE;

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

    /**
     * External source sessions are never locked. Redistribution sessions are unlocked only when
     * they are not primary and have no speakers, and every other type is locked. Example: a
     * non-primary redistribution with 2 speakers is locked.
     */
    private boolean isExternalOrRedistributionLocked(PlayFiSession session) {
        PlaySessionType type = session.getSessionType();
        return type != PlaySessionType.PLAYFI_EXTERNAL_SOURCE_SESSION
                && (type != PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION
                   || session.isPrimary() || !(session.getDevices().size() == 0));
    }

    private boolean isRedistributable(PlayFiDevice2 device) {
        return applicationSingleton.canUseDevice(device);
    }

    /**
     * Starts TV multiroom setup on the chosen source. disabled is switched on, controller events
     * go to this module, the device is paired, and the state becomes input fetch.
     */
    private void startEditSession(PlayFiDevice2 device) {

        this.disabled = true;

        this.controller.setEventListener(this);

        pairDevice(device);
        setOptionSelectState(SessionModule.ProgressState.INPUT_SOURCE_FETCH_PROGRESS_STATE);
    }

    /**
     * Gives a module the least used palette color; indexOf of the minimum takes the first index
     * when there is a tie. Example: counts [1, 0, 0] choose index 1 and become [1, 1, 0]. It
     * returns the color int, not the index.
     */
    static int allocateColorIndex(Context context) {

        final int index = colorCounts.indexOf(Collections.min(colorCounts));

        colorCounts.set(index, colorCounts.get(index) + 1);

        return ContextCompat.getColor(context, SpeakerIconResolver.publicIconColorIds.get(index));
    }

    /**
     * Copies the session into the module's fields. A shown (not disabled) line-in style session
     * starts in DISCOVERED_STATE. Transport-capable, QPLAY_DMR, AIRPLAY2 and GOOGLE_CAST sessions
     * get CONTROL_STATE only the first time, so a mode that was chosen earlier survives updates.
     */
    private void updateModuleState(PlayFiSession session) {
        this.session = session;
        primaryDevice = this.session.getPrimaryDevice();
        lastSessionName = this.session.getSessionName();
        lastSessionType = this.session.getState();
        AppLog.log("SessionModule", "updateModuleState Primary Device [" + primaryDevice + "]");
        primarySpeakerName = this.session.getPrimarySpeakerName();
        // From here on sessionId follows the session's own id.
        sessionId = this.session.getSessionId();
        // Line-in style sessions start in the discovered state
        PlaySessionType playSessionType = session.getSessionType();
        if (!disabled && (playSessionType == PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION
                || playSessionType == PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION
                || playSessionType == PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION)) {
            sessionState = ProgressState.DISCOVERED_STATE;
        }
        if ((playSessionType.isTransportSupported() || playSessionType == PlaySessionType.PLAYFI_QPLAY_DMR_SESSION
                || playSessionType == PlaySessionType.PLAYFI_AIRPLAY2_SESSION
                || playSessionType == PlaySessionType.PLAYFI_GOOGLE_CAST_SESSION)
                && controlMode == null) {
            controlMode = ControlMode.CONTROL_STATE;
        }
    }

    /**
     * Rebuilds the session card's header, option row, footer colors and divider. structureChange
     * clears and rebuilds the header views, and animateChange is passed on to the transport
     * controls. -666 marks colors left unset, which later steps check before they apply them.
     */
    private void updateHeader(boolean structureChange, boolean animateChange) {
        int backgroundColor = ContextCompat.getColor(themedContext, R.color.modular_header_background_color);
        int artOverlayColor = -666;
        int accentColor = -666;
        int headerLineBackgroundColor = -666;

        String headingLayoutTitle = "";
        int icon = R.drawable.modular_icon_aux_in_rebroadcast;

        boolean iconThemeColorEnabled = true;
        boolean isRemoteVolSession = false;
        List<View> additionalViews = new ArrayList<>();
        if (structureChange) {
            clearHeaderViews();
        }

        // Session view: colors, icon and option row are chosen by session type.
        if (!disabled && session != null) {
            PlaySessionType playSessionType = session.getSessionType();
            headingLayoutTitle = session.getDisplayName();

            final LayoutInflater inflater = LayoutInflater.from(themedContext);

            // The option views are rebuilt on each call.
            clearOptionViews();

            switch (playSessionType) {
                case PLAYFI_SPOTIFY_SESSION:
                    // For Spotify, the add/remove buttons are shown only to the group leader or
                    // when the primary device is editable. The button receives the leader, pairing
                    // and update state.
                    boolean isLeader = session.isGroupLeader();
                    // Any status other than NO_UPDATE counts as an update being available.
                    boolean firmwareUpdateAvailable = UpdateManager.getInstance().getUpdateStatus(primaryDevice) != UpdateStatus.NO_UPDATE;
                    boolean isEditable = primaryDevice.isEditable();
                    boolean isPaired = session.isPaired();

                    View optionLayout = inflater.inflate(R.layout.modular_spotify_option_group_builder, getOptionContainer(),
                            false);
                    TextView textView = optionLayout.findViewById(butterknife.R.id.text);
                    TextView addRemoveButton = optionLayout.findViewById(R.id.add_remove_button);
                    TextView doneButton = optionLayout.findViewById(R.id.done_button);
                    // Neither group leader nor editable: hide the option buttons.
                    if (!isLeader && !isEditable) {
                        addRemoveButton.setVisibility(View.GONE);
                        doneButton.setVisibility(View.GONE);
                    } else {
                        addRemoveButton.setOnClickListener(new SessionSpotifyGroupClickListener(this,
                                isLeader, isPaired, firmwareUpdateAvailable));
                        doneButton.setOnClickListener(new ControlStateClickListener2(this));

                        updateHeaderText(getControlMode(), textView, addRemoveButton, doneButton, !isLeader, isPaired, firmwareUpdateAvailable, R.color.modular_spotify_sub_header_background);
                    }

                    addOptionView(optionLayout);

                    icon = R.drawable.modular_icon_spotify;
                    backgroundColor = ContextCompat.getColor(themedContext, R.color.modular_spotify_header_footer_background);
                    artOverlayColor = ContextCompat.getColor(themedContext, R.color.modular_spotify_header_footer_background);
                    accentColor = ContextCompat.getColor(themedContext, R.color.spotify_green_color);

                    headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_spotify_hairline);

                    View additionalView = inflater.inflate(R.layout.modular_spotify_main_header_info_button, null);
                    additionalView.setOnClickListener(new SpotifyLaunchClickListener(this));
                    additionalViews.add(additionalView);

                    // The Spotify icon keeps its own colors and is not tinted.
                    iconThemeColorEnabled = false;
                    break;
                // Redistribution uses a speakers sub header whose action goes to
                // SessionClickListener2. Header, overlay and background use the line-in accent
                // color.
                case PLAYFI_REDISTRIBUTION_SESSION:
                    View uiLayoutRef = inflater.inflate(R.layout.modular_redistribution_discovery_sub_header, getOptionContainer(), false);
                    TextView titleFilter = uiLayoutRef.findViewById(butterknife.R.id.title);
                    TextView actionButton = uiLayoutRef.findViewById(R.id.header_action_button);
                    actionButton.setOnClickListener(new SessionClickListener2(this));
                    artOverlayColor = ContextCompat.getColor(themedContext, R.color.linein_material_colorAccent);
                    headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_redist_hairline);
                    icon = R.drawable.stream_from_ab_icon;
                    backgroundColor = artOverlayColor;
                    iconThemeColorEnabled = false;
                    titleFilter.setText(themedContext.getString(R.string.Speakers));
                    titleFilter.setAllCaps(true);
                    addOptionView(uiLayoutRef);
                    break;
                case PLAYFI_REMOTE_VOLUME_SESSION:
                    isRemoteVolSession = true;
                    headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_remote_hairline);
                    backgroundColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);
                    artOverlayColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);
                    icon = R.drawable.modular_icon_remote_volume;
                    break;
                case PLAYFI_ALEXA_AVS_SESSION:
                    iconThemeColorEnabled = false;
                    icon = R.drawable.play_fi_skill_alexa;
                    headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_alexa_avs_hairline);
                    backgroundColor = ContextCompat.getColor(themedContext, R.color.modular_alexa_avs_header_footer_background);
                    artOverlayColor = ContextCompat.getColor(themedContext, R.color.modular_alexa_avs_header_footer_background);

                    break;
                case PLAYFI_ALEXA_3PDA_SESSION:
                    iconThemeColorEnabled = false;
                    icon = R.drawable.play_fi_skill_alexa;
                    headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_alexa_3pda_hairline);
                    backgroundColor = ContextCompat.getColor(themedContext, R.color.modular_alexa_3pda_header_footer_background);
                    artOverlayColor = ContextCompat.getColor(themedContext, R.color.modular_alexa_3pda_header_footer_background);

                    break;
                // TV multiroom uses the same sub header, with its action going to
                // SessionActionListener.
                case PLAYFI_TV_MULTIROOM_SESSION:
                    View uiLayoutRef1 = inflater.inflate(R.layout.modular_redistribution_discovery_sub_header, getOptionContainer(), false);
                    TextView titleFilter1 = uiLayoutRef1.findViewById(butterknife.R.id.title);
                    View viewRef = uiLayoutRef1.findViewById(R.id.header_action_button);
                    viewRef.setOnClickListener(new SessionActionListener(this));
                    artOverlayColor = ContextCompat.getColor(themedContext, R.color.linein_material_colorAccent);
                    headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_multiroom_hairline);
                    icon = R.drawable.stream_from_ab_icon;
                    backgroundColor = artOverlayColor;
                    iconThemeColorEnabled = false;
                    titleFilter1.setText(themedContext.getString(R.string.Speakers));
                    titleFilter1.setAllCaps(true);
                    addOptionView(uiLayoutRef1);
                    break;
                case PLAYFI_DIRECT_STREAM_SESSION:
                    isRemoteVolSession = true;
                    headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_direct_stream_hairline);
                    backgroundColor = ContextCompat.getColor(themedContext, R.color.modular_direct_stream_header_footer_background);
                    artOverlayColor = ContextCompat.getColor(themedContext, R.color.modular_direct_stream_header_footer_background);
                    icon = R.drawable.modular_icon_driver_remote_zone;
                    break;

                // External source sessions are titled Volume_Remote; that title is checked again
                // below to tint the icon.
                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                    headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_external_source_hairline);
                    backgroundColor = ContextCompat.getColor(themedContext, R.color.modular_external_source_header_footer_background);
                    artOverlayColor = ContextCompat.getColor(themedContext, R.color.modular_external_source_header_footer_background);
                    icon = R.drawable.modular_icon_remote_volume;
                    headingLayoutTitle = themedContext.getString(R.string.Volume_Remote);
                    break;
                case PLAYFI_WINDOWS_VIDEO_SESSION:
                    View uiLayoutRef2 = inflater.inflate(R.layout.modular_sub_header_dark, getOptionContainer(), false);
                    TextView titleFilter2 = uiLayoutRef2.findViewById(butterknife.R.id.text);
                    titleFilter2.setText(R.string.Speakers);
                    addOptionView(uiLayoutRef2);
                    headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_remote_hairline);
                    backgroundColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);
                    artOverlayColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);
                    icon = R.drawable.modular_icon_pc_video_multiroom;
                    iconThemeColorEnabled = false;
                    break;
                case PLAYFI_QPLAY_DMR_SESSION:
                    headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_remote_hairline);
                    backgroundColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);
                    artOverlayColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);
                    isRemoteVolSession = true;
                    icon = R.drawable.modular_source_icon_qplay;
                    break;
                case PLAYFI_DMR_SESSION:
                    headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_remote_hairline);
                    backgroundColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);
                    artOverlayColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);
                    isRemoteVolSession = true;
                    icon = R.drawable.modular_source_icon_media_server_dmr;
                    break;
                case PLAYFI_AIRPLAY2_SESSION:
                    headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_remote_hairline);
                    backgroundColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);
                    artOverlayColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);
                    isRemoteVolSession = true;
                    icon = R.drawable.modular_source_icon_airplay;
                    break;
                case PLAYFI_GOOGLE_CAST_SESSION:
                    headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_remote_hairline);
                    backgroundColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);
                    artOverlayColor = ContextCompat.getColor(themedContext, R.color.modular_remote_header_footer_background);
                    isRemoteVolSession = true;
                    icon = R.drawable.modular_source_icon_google_cast;
                    break;
                // For any other type, the overlay equals the background and the divider stays as
                // it is.
                default:
                    artOverlayColor = backgroundColor;
                    headerLineBackgroundColor = -666; // no need to change app bar header line
                    iconThemeColorEnabled = true;
                    icon = R.drawable.modular_icon_remote_volume;
                    break;
            }

            // Sessions with transport support get a close button tinted for the header color;
            // SessionToggleListener handles it.
            if (playSessionType.isTransportSupported()) {
                ImageButton stopButton = (ImageButton) inflater.inflate(R.layout.modular_header_layout_close_button, null, false);
                Drawable closeDrawable = stopButton.getDrawable();
                stopButton.setImageDrawable(ThemeUtils.applyIconTint(themedContext, backgroundColor, closeDrawable, getBackgroundStyle()));
                stopButton.setOnClickListener(new SessionToggleListener(this, playSessionType));
                additionalViews.add(stopButton);
            }

            // The metadata swipe container currently in the header, or null when there is none.
            ViewGroup viewGroupRef = getHeaderContainer();
            SwipeLayout metadataLayout = viewGroupRef.findViewById(R.id.metadata_control_container);
            View metadataView = metadataLayout;

            if (metadataView != null) {
                // SessionSwipeFilter decides which swipes the container refuses.
                metadataLayout.addSwipeDenier(new SessionSwipeFilter(this));
            }

            boolean isPrimaryDevice = session.isPrimaryDevice();

            // Rebuild the header when the metadata layout no longer matches the session
            boolean rebuildLayout = structureChange;
            // Even without a structure change, the header is rebuilt when its layout no longer
            // fits: a primary device needs the metadata view, and other devices must not have it.
            if (!structureChange) {
                rebuildLayout = (isPrimaryDevice && metadataView == null) ||
                        (!isPrimaryDevice && metadataView != null);
            }
            if (rebuildLayout) {
                clearHeaderViews();
            }

            // A primary device gets track metadata, art, service logos and transport buttons.
            if (isPrimaryDevice) {
                if (rebuildLayout) {
                    // Spotify has its own metadata layout; every other type uses the remote
                    // session layout.
                    metadataView = inflater.inflate(playSessionType == PlaySessionType.PLAYFI_SPOTIFY_SESSION ?
                            R.layout.modular_spotify_header_track_metadata_swipelayout
                            : R.layout.modular_remote_session_header_track_metadata_swipelayout,
                            viewGroupRef, false);
                }

                ImageView dragHandleView = metadataView.findViewById(R.id.drag_handle);
                dragHandleView.setVisibility(View.VISIBLE);

                // Rebuild the music service logos
                LinearLayout serviceLogoBox = metadataView.findViewById(R.id.music_services_view);
                // The logos are removed and added again on each redraw, so the row never shows
                // them twice.
                serviceLogoBox.removeAllViews();
                for (SpeakerInfo speakerInfo : application.getServiceInfos(true)) {
                    View musicSourceView = createServiceLogoView(inflater, serviceLogoBox, speakerInfo);
                    serviceLogoBox.addView(musicSourceView);
                }

                String album = session.getAlbum();
                String artist = session.getArtist();
                String trackTitle = session.getTrackTitle();
                String artUrl = session.getArtUrl();
                int playingSource = session.getPlaybackSourceId();

                final PlaybackSource playbackSource = PlaybackSource.fromValue(playingSource);

                if (trackTitle != null) {
                    TextView textView1 = metadataView.findViewById(R.id.text1);
                    textView1.setText(trackTitle);
                    if (playSessionType == PlaySessionType.PLAYFI_SPOTIFY_SESSION) {
                        // After one second each text view of a Spotify session is passed to its
                        // runnable: SessionTextSelectRunnable here, and the Alt variant and
                        // SelectTextRunnable for artist and album.
                        textView1.postDelayed(new SessionTextSelectRunnable(this, textView1), 1000);
                    }
                }
                if (artist != null) {
                    TextView textView2 = metadataView.findViewById(butterknife.R.id.text2);
                    textView2.setText(artist);
                    if (playSessionType == PlaySessionType.PLAYFI_SPOTIFY_SESSION) {
                        textView2.postDelayed(new SessionTextSelectRunnableAlt(this, textView2), 1000);
                    }
                }
                if (album != null) {
                    TextView textView3 = metadataView.findViewById(R.id.text3);
                    textView3.setText(album);
                    if (playSessionType == PlaySessionType.PLAYFI_SPOTIFY_SESSION) {
                        textView3.postDelayed(new SelectTextRunnable(this, textView3), 1000);
                    }
                }

                // Clicking the album art goes to SpotifySessionClickListener, and a long click
                // goes to SessionPairedLongClickListener.
                iconView = metadataView.findViewById(R.id.album_art);
                iconView.setOnClickListener(new SpotifySessionClickListener(this, playSessionType));

                setLongClickHandler(iconView);

                // The fallback art depends on the playback source; a generic picture is used when
                // the source is unknown.
                int defaultArtResId;
                if (playbackSource != null) {
                    defaultArtResId = ApplicationSingleton.getDefaultNowPlayingArt(playbackSource);
                } else {
                    defaultArtResId = R.drawable.generic_noskin_now_playing_art;
                }

                // Art is loaded only for a valid URL, and only when nothing is shown yet or the
                // URL differs from the tag, so a redraw of the same track doesn't load it again.
                if (!TextUtils.isEmpty(artUrl) && URLUtil.isValidUrl(artUrl)) {
                    if (iconView.getDrawable() == null || !artUrl.equals(iconView.getTag())) {
                        final ImageLoader imageLoader = ImageLoader.getInstance();
                        iconView.setTag(artUrl);

                        // Radio station art is fitted inside a colored background instead of
                        // filling the view.
                        if (playbackSource != null && (playbackSource == PlaybackSource.VTUNER_RADIO
                                || playbackSource == PlaybackSource.TUNEIN_STATION
                                || playbackSource == PlaybackSource.RADIODOTCOM_STATION)) {
                            iconView.setBackgroundColor(ContextCompat.getColor(themedContext, R.color.pandora_now_playing_info_header_background_color));
                            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        imageLoader.displayImage(artUrl, iconView, defaultArtResId);
                    }
                } else {
                    iconView.setImageResource(defaultArtResId);
                }

                updateTransportControls(metadataView, animateChange);
                // Only a rebuilt layout is set as the header; otherwise the existing one was
                // filled in place.
                if (rebuildLayout) {
                    setHeaderView(metadataView);
                }
            } else if (playSessionType == PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION ||
                    playSessionType == PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION ||
                    playSessionType == PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION) {

                // Line-in style header for redistribution, TV multiroom and Windows video sessions
                clearHeaderViews();
                // Non-primary line-in style sessions get the line-in header with the primary
                // speaker's name and icons. TV multiroom uses the TV audio speaker icon and the
                // music content icon; the others use the video content icon.
                String lineInTitle = "";
                int headerBackgroundRes = -1;
                View lineInLayout = inflater.inflate(R.layout.modular_line_in_header, viewGroupRef, false);
                int moduleIconsRes = R.drawable.stream_from_module_video_content_icon;
                int speakerIconRes = LineInRoomIcons.getSpeakerIconResId(themedContext, session.getPrimaryDevice(), true, LineInModeEnum.LINE_IN_MODE_MUSIC);
                switch (playSessionType) {
                    case PLAYFI_REDISTRIBUTION_SESSION:
                        headerBackgroundRes = R.drawable.stream_from_module_background;
                        lineInTitle = session.getPrimaryDevice().getName();
                        break;
                    case PLAYFI_TV_MULTIROOM_SESSION:
                        moduleIconsRes = R.drawable.stream_from_module_music_content_icon;
                        lineInTitle = session.getPrimaryDevice().getName();
                        speakerIconRes = LineInRoomIcons.getSpeakerIconResId(themedContext, session.getPrimaryDevice(), true, LineInModeEnum.LINE_IN_MODE_TV_AUDIO);
                        headerBackgroundRes = R.drawable.stream_from_module_background;
                        break;
                    case PLAYFI_WINDOWS_VIDEO_SESSION:
                        headerBackgroundRes = R.drawable.stream_from_module_background;
                        lineInTitle = session.getPrimaryDevice().getName();
                        break;
                }
                ImageView lineInImage = lineInLayout.findViewById(R.id.line_in_icon);
                lineInImage.setImageResource(headerBackgroundRes);
                ImageView lineInSpeaker = lineInLayout.findViewById(R.id.line_in_speaker_img);
                lineInSpeaker.setImageResource(speakerIconRes);
                ImageView lineInModuleImage = lineInLayout.findViewById(R.id.line_in_mode_img);
                lineInModuleImage.setImageResource(moduleIconsRes);
                TextView lineInText = lineInLayout.findViewById(R.id.line_in_title);
                lineInText.setText(lineInTitle);
                setHeaderView(lineInLayout);
            }

            // Remote-style sessions may take the music service's icon, and with overrideColors
            // also its header, footer and border colors. A value of -1 from SpeakerInfo means the
            // service doesn't define that value.
            if (playSessionType == PlaySessionType.PLAYFI_REMOTE_VOLUME_SESSION ||
                    playSessionType == PlaySessionType.PLAYFI_ALEXA_AVS_SESSION ||
                    playSessionType == PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION ||
                    playSessionType == PlaySessionType.PLAYFI_DIRECT_STREAM_SESSION ||
                    playSessionType == PlaySessionType.PLAYFI_QPLAY_DMR_SESSION ||
                    playSessionType == PlaySessionType.PLAYFI_DMR_SESSION ||
                    playSessionType == PlaySessionType.PLAYFI_AIRPLAY2_SESSION ||
                    playSessionType == PlaySessionType.PLAYFI_GOOGLE_CAST_SESSION) {

                final PlaybackSource playbackSource = PlaybackSource.fromValue(session.getPlaybackSourceId());
                if (playbackSource != null) {
                    final ApplicationSingleton.ServiceType serviceType = ApplicationSingleton.getServiceForSource(playbackSource);
                    if (serviceType != null) {
                        final SpeakerInfo speakerInfo = application.buildServiceInfo(serviceType);
                        final int serviceIconRes = speakerInfo.getIconResId();
                        final int serviceHeaderBgColorRes = speakerInfo.getHeaderBackgroundColorRes();
                        final int serviceFooterBgColorRes = speakerInfo.getFooterBackgroundColorRes();
                        final int serviceHeaderBorderColorRes = speakerInfo.getHeaderBorderColorRes();

                        // A service icon replaces the type's icon without tint and stops the
                        // remote volume tint.
                        if (serviceIconRes != -1) {
                            icon = serviceIconRes;
                            iconThemeColorEnabled = false;
                            isRemoteVolSession = false;
                        }

                        backgroundColor = overrideColors && serviceHeaderBgColorRes != -1 ? ContextCompat.getColor(themedContext, serviceHeaderBgColorRes) : backgroundColor;
                        artOverlayColor = overrideColors && serviceFooterBgColorRes != -1 ? ContextCompat.getColor(themedContext, serviceFooterBgColorRes) : artOverlayColor;
                        headerLineBackgroundColor = overrideColors && serviceHeaderBorderColorRes != -1 ? ContextCompat.getColor(themedContext, serviceHeaderBorderColorRes) : headerLineBackgroundColor;
                    }
                }

                clearOptionViews();

                boolean isLeader = session.isGroupLeader();
                boolean firmwareUpdateAvailable = UpdateManager.getInstance().getUpdateStatus(primaryDevice) != UpdateStatus.NO_UPDATE;
                boolean isEditable = primaryDevice.isEditable();
                boolean hasPrimaryDevice = session.isPrimaryDevice();
                boolean isPaired = session.isPaired();

                // The add/remove row appears for a leader, an editable primary device, or a
                // session on the primary device. Its buttons appear only for a leader or an
                // editable device.
                if (isLeader || isEditable || hasPrimaryDevice) {
                    View uiLayoutRef5 = inflater.inflate(R.layout.modular_remote_session_option_switch_edit, getOptionContainer(), false);
                    TextView titleFilter5 = uiLayoutRef5.findViewById(butterknife.R.id.text);
                    TextView actionButton2 = uiLayoutRef5.findViewById(R.id.add_remove_button);
                    TextView doneButton2 = uiLayoutRef5.findViewById(R.id.done_button);
                    // Neither group leader nor editable: hide the option buttons.
                    if (!isLeader && !isEditable) {
                        actionButton2.setVisibility(View.GONE);
                        doneButton2.setVisibility(View.GONE);
                    } else {
                        updateHeaderText(getControlMode(), titleFilter5, actionButton2, doneButton2, !isLeader, isPaired, firmwareUpdateAvailable, R.color.modular_remote_header_footer_background);
                        actionButton2.setOnClickListener(new GroupBuilderClickListener(this, isLeader, isPaired, firmwareUpdateAvailable));
                        doneButton2.setOnClickListener(new ControlStateClickListener(this));
                    }

                    addOptionView(uiLayoutRef5);
                }
            }

            // Every session redraw also refreshes the list and sends the speaker payload again.
            refreshViews();
            sendRedistributionRequest();
        } else {
            // Setup view: each state picks its sub header, title, color and status text. When a
            // session is being edited, the module color becomes the header background.
            isRemoteVolSession = true;
            switch (sessionState) {
                case PAIRING_IN_PROGRESS_STATE:
                    showDeviceSelectionHeader();
                    headingLayoutTitle = themedContext.getString(R.string.LineIn);
                    if (session != null) {
                        backgroundColor = defaultColor;
                        headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_redist_hairline);
                    } else {
                        headerLineBackgroundColor = -666;
                    }
                    statusText.setText("");
                    break;
                case DESTINATION_SPEAKER_SELECTION_STATE:
                    // Destination selection titles the header with the source speaker's name, so
                    // primaryDevice must be set.
                    showDestinationSpeakersHeader();
                    headingLayoutTitle = primaryDevice.getName();
                    if (session != null) {
                        backgroundColor = defaultColor;
                        headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_redist_hairline);
                    } else {
                        headerLineBackgroundColor = -666;
                    }
                    statusText.setText("Searching for output speakers");
                    icon = R.drawable.modular_icon_header_tv_multiroom;
                    break;
                case INPUT_SOURCE_SELECTION_STATE:
                case INPUT_CHANNEL_SELECTION_STATE:
                    showInputStreamHeader();
                    headingLayoutTitle = this.headerTitle;
                    if (sessionState == ProgressState.INPUT_SOURCE_SELECTION_STATE) {
                        headingLayoutTitle = primaryDevice.getName();
                        icon = R.drawable.modular_icon_header_tv_multiroom;
                    }
                    if (session != null) {
                        backgroundColor = defaultColor;
                        headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_redist_hairline);
                        // With several channels the title also names the chosen one, for example
                        // "Den - HDMI".
                        if (inputChannelList.size() > 1) {
                            headingLayoutTitle = headingLayoutTitle + " - " + selectedInputChannel;
                        }
                    } else {
                        headerLineBackgroundColor = -666;
                    }
                    statusText.setText(R.string.Searching_Input_Channels);
                    break;
                case INPUT_SOURCE_SET_PROGRESS_STATE:
                case INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE:
                    showInputStreamHeader();
                    headingLayoutTitle = this.headerTitle;
                    if (session != null) {
                        backgroundColor = defaultColor;
                        headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_redist_hairline);
                        if (inputChannelList.size() > 1) {
                            headingLayoutTitle = headingLayoutTitle + " - " + selectedInputChannel;
                        }
                    } else {
                        headerLineBackgroundColor = -666;
                    }
                    statusText.setText("");
                    break;
                case LINK_UNLINK_IN_PROGRESS_STATE:
                case START_REDISTRIBUTION_IN_PROGRESS_STATE:
                    headingLayoutTitle = this.headerTitle;
                    if (inputChannelList.size() > 1) {
                        headingLayoutTitle = headingLayoutTitle + " - " + selectedInputChannel;
                    }
                    if (session != null) {
                        backgroundColor = defaultColor;
                        headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_redist_hairline);
                    } else {
                        headerLineBackgroundColor = -666;
                    }
                    statusText.setText("");
                    break;
                case PRIMARY_SPEAKER_SELECTION_STATE:
                    showDeviceSelectionHeader();
                    headingLayoutTitle = themedContext.getString(R.string.LineIn);
                    statusText.setText(R.string.Search_For_Devices);
                    headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_spotify_hairline);

                    isRemoteVolSession = false;
                    break;
                case SOURCE_SPEAKER_SELECTION_STATE:
                case INPUT_SOURCE_FETCH_PROGRESS_STATE:
                    showDeviceSelectionHeader();
                    statusText.setText(R.string.Search_For_Devices);
                    headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_spotify_hairline);
                    headingLayoutTitle = "TV Multiroom";
                    isRemoteVolSession = false;
                    icon = R.drawable.modular_icon_header_tv_multiroom;
                    break;
                case LINKED_SPEAKER_SELECTION_STATE:
                    showSourceSpeakersHeader();
                    if (session != null) {
                        backgroundColor = defaultColor;
                        headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_redist_hairline);
                    } else {
                        headerLineBackgroundColor = -666;
                    }
                    headingLayoutTitle = this.headerTitle;
                    if (inputChannelList.size() > 1) {
                        headingLayoutTitle = headingLayoutTitle + " - " + selectedInputChannel;
                    }
                    statusText.setText(R.string.Searching_Linked_Speakers);
                    break;
                default:
                    if (session != null) {
                        backgroundColor = defaultColor;
                        headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_redist_hairline);
                    } else {
                        headerLineBackgroundColor = -666;
                    }
                    statusText.setText("");
                    break;
            }
            // In setup the footer overlay takes the header color, and a close button handled by
            // SessionButtonClickListener is always added.
            artOverlayColor = backgroundColor;
            ImageButton closeButton = (ImageButton) LayoutInflater.from(themedContext)
                    .inflate(R.layout.modular_header_layout_close_button, null, false);
            Drawable closeDrawable = closeButton.getDrawable();
            closeButton.setImageDrawable(ThemeUtils.applyIconTint(themedContext, backgroundColor, closeDrawable, getBackgroundStyle()));
            closeButton.setOnClickListener(new SessionButtonClickListener(this));
            additionalViews.add(closeButton);
        }

        Drawable resultDrawable = ContextCompat.getDrawable(themedContext, icon);

        // Remote-style icons are tinted: with the paired color when the session isn't on the
        // primary device, otherwise with the module color. Direct stream icons keep their own
        // colors.
        if (isRemoteVolSession) {
            // Used for remote volume icons
            final int REMOTE_VOL_SESSION_ICON_COLOR_PAIRED = ContextCompat.getColor(themedContext, R.color.modular_remote_paired_icon_color);

            // Tint the icon without a session or for the listed session types
            if (session == null || session.getSessionType() == PlaySessionType.PLAYFI_REMOTE_VOLUME_SESSION ||
                    session.getSessionType() == PlaySessionType.PLAYFI_ALEXA_AVS_SESSION ||
                    session.getSessionType() == PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION ||
                    session.getSessionType() == PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION ||
                    session.getSessionType() == PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION ||
                    session.getSessionType() == PlaySessionType.PLAYFI_QPLAY_DMR_SESSION ||
                    session.getSessionType() == PlaySessionType.PLAYFI_DMR_SESSION ||
                    session.getSessionType() == PlaySessionType.PLAYFI_AIRPLAY2_SESSION ||
                    session.getSessionType() == PlaySessionType.PLAYFI_GOOGLE_CAST_SESSION) {
                resultDrawable = ThemeUtils.tintDrawableWithColor(resultDrawable, (session != null && !session.isPrimaryDevice()) ? REMOTE_VOL_SESSION_ICON_COLOR_PAIRED : defaultColor);
                iconThemeColorEnabled = false;
            } else if (session.getSessionType() == PlaySessionType.PLAYFI_DIRECT_STREAM_SESSION) {
                iconThemeColorEnabled = false;
            }
        }

        // The external source volume icon is tinted with the module background color
        if (session.getSessionType() == PlaySessionType.PLAYFI_EXTERNAL_SOURCE_SESSION && headingLayoutTitle.equals(themedContext.getString(R.string.Volume_Remote))) {
            androidx.core.graphics.drawable.DrawableCompat.setTint(resultDrawable, ContextCompat.getColor(themedContext, R.color.module_background_color));
            iconThemeColorEnabled = false;
        }

        // With a music source, the header gets the icon drawable built above. Without one, the
        // session's header image and the icon resource are passed instead.
        final PlaybackSource playbackSource = PlaybackSource.fromValue(session.getPlaybackSourceId());
        if (playbackSource != null && playbackSource != PlaybackSource.NO_MUSIC_SOURCE) {
            setHeader(backgroundColor, resultDrawable, iconThemeColorEnabled, headingLayoutTitle, additionalViews);
        } else {
            setHeader(backgroundColor, session.getHeaderImage(), icon, headingLayoutTitle, additionalViews, structureChange);
        }

        // Found again because setHeader may have replaced the container's views.
        metadataSwipeLayout = getHeaderContainer().findViewById(R.id.metadata_control_container);

        setHeaderClickListener(clickListener);

        setFooterColors(artOverlayColor, accentColor, false);
        // The footer is shown only when master volume is supported.
        setFooterVisible(isMasterVolumeSupported());

        // -666 means that no step chose a divider color, so the current divider stays.
        if (headerLineBackgroundColor != -666) {
            setDividerColor(headerLineBackgroundColor);
        }

        // With no rows yet, the empty view and its status text are shown.
        if (getItemCount() == 0) {
            showEmptyView();
        }
    }

    protected int getDeviceCode(PlayFiDevice2 device) {
        // The number that compareNames gives for this session and the device's id.
        return controller.compareNames(sessionId, device.getDeviceId());
    }

    /**
     * Returns the index of the icon color matching the given color, or the number of icon colors when none matches.
     */
    private static int findColorIndex(Context context, int colorId) {
        // Example: when the third palette color matches, 2 is returned; when nothing matches, the
        // size of the list is returned.
        int i = 0;

        for (Integer colorResId : SpeakerIconResolver.publicIconColorIds) {
            int color = ContextCompat.getColor(context, colorResId);
            if (color == colorId) {
                return i;
            }

            i++;
        }

        return i;
    }

    /**
     * Lets a device be stored in a Bundle's parcelable list. The device is written as a
     * Serializable, and PlayFiDeviceWrapperCreator reads it back.
     */
    static class PlayFiDeviceWrapper implements Parcelable {
        public static final Parcelable.Creator<PlayFiDeviceWrapper> CREATOR = new PlayFiDeviceWrapperCreator();
        final PlayFiDevice2 device;

        PlayFiDeviceWrapper(PlayFiDevice2 device) {
            this.device = device;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeSerializable(device);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    private boolean canProceedWithoutCommand(PlayFiDevice2 device) {
        // Runs the mandatory update check with no command to resume afterwards.
        return canProceedWithDevice(device, (SolroviaCommand) null);
    }

    /**
     * True when any MCU id of the speaker has the value "1"; the first match ends the loop.
     */
    private boolean isAnyFlagSet(PlayFiDevice2 device) {
        for (String mcuID : device.getMcuIds()) {
            String mcuValue = device.getMcuValue(mcuID);

            if (mcuValue.equals("1")) {
                return true;
            }
        }
        return false;
    }

    private boolean isPreviousEnabled(PlayFiSession session, boolean useCurrentSession) {
        return isActionEnabled(session, useCurrentSession, "previous");
    }

    private boolean isTogglePlayPauseAllowed(PlayFiSession session, boolean useCurrentSession) {
        return canTogglePlayPause(session, useCurrentSession);
    }

    /**
     * Applies a TV multiroom input choice. Without an active input, toggleDeviceLink links the
     * speaker. Choosing the active input again finishes at once, without a progress state. Any
     * other input is sent with requestDeviceCommand, and the progress state then waits for the
     * STATE_TV_MULTIROOM results in onState.
     */
    void switchInputSource(String selectedInput) {
        boolean progress = true;

        if (primarySpeakerName == null) {
            toggleDeviceLink(primaryDevice, selectedInput);
        } else if (primarySpeakerName.equalsIgnoreCase(selectedInput)) {
            onInputSourceSet();
            progress = false;
        } else {
            requestDeviceCommand(primaryDevice, selectedInput);
        }

        if (progress) {
            setOptionSelectState(ProgressState.INPUT_SOURCE_SET_PROGRESS_STATE);
        }
    }

    /**
     * Setup data is saved only while disabled. The remaining fields, and each dialog's showing
     * flag, are always saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (disabled) {
            outState.putString(RESTORE_STATE_SELECTED_INPUT_CHANNEL, selectedInputChannel);
            outState.putString(RESTORE_STATE_REDIST_PRIMARY_DEVICE_NAME, headerTitle);
            outState.putStringArrayList(RESTORE_STATE_INPUT_CHANNEL_LIST, inputChannelList);
            outState.putSerializable(RESTORE_STATE_REDIST_PRIMARY_DEVICE, primaryDevice);
            outState.putSerializable(RESTORE_STATE_REDIST_SESSION, session);
            outState.putBoolean(RESTORE_STATE_REDIST_EDIT_STATUS, disabled);
            outState.putStringArrayList(RESTORE_STATE_REDIST_LINK_PROGRESS_DEVICE_IDS, pendingLinkIds);
            outState.putString(RESTORE_STATE_DEFAULT_INPUT_CHANNEL, defaultInputChannel);

            ArrayList<PlayFiDeviceWrapper> selectedDeviceWrappers = new ArrayList<>();
            for (PlayFiDevice2 device : selectedDevices) {
                selectedDeviceWrappers.add(new PlayFiDeviceWrapper(device));
            }
            outState.putParcelableArrayList(RESTORE_STATE_SELECTED_SPEAKERS_LIST, selectedDeviceWrappers);
            // Timer counts are saved and the timers stopped, so restoreState can start them again
            // from the same second.
            if (pairingTimer != null) {
                outState.putInt(RESTORE_STATE_PAIRING_COUNTER, pairingTimer.getCount());
                stopPairingTimer();
            }
            if (linkTimer != null) {
                outState.putInt(RESTORE_STATE_LINKING_COUNTER, linkTimer.getCount());
                stopLinkUnlinkTimer();
            }
            outState.putStringArrayList(RESTORE_STATE_MULTIROOM_LINKING_DEVICES, connectingNames);
            outState.putStringArrayList(RESTORE_STATE_MULTIROOM_UNLINKING_DEVICES, disconnectingNames);
            outState.putStringArrayList(RESTORE_STATE_MULTIROOM_LINKED_DEVICES, activeNames);
        }
        outState.putBoolean(RESTORE_STATE_SESSION_CLOSE_STATUS, inputSelected);

        outState.putBoolean(RESTORE_STATE_CHECK_DEVICE_COMPATIBILITY, checkCompatibility);
        outState.putBoolean(RESTORE_STATE_EXPLICIT_MODULE_CLOSE, explicitModuleClose);
        outState.putString(RESTORE_STATE_SESSION_ACTIVE_INPUT_CHANNEL, primarySpeakerName);
        outState.putSerializable(RESTORE_STATE_GROUP_BUILDER_STATE, controlMode);

        // Dialogs that have a device or command also save pendingDevice and pendingCommand. These
        // share one key, so a later put replaces an earlier one.
        if (speakerLimitDialog != null) {
            outState.putBoolean(RESTORE_STATE_NEEDS_UPDATE_SPEAKER, speakerLimitDialog.isShowing());
            outState.putSerializable(RESTORE_STATE_DIALOG_DEVICE, pendingDevice);
            outState.putSerializable(RESTORE_STATE_DIALOG_COMMAND, pendingCommand);
            outState.putSerializable(RESTORE_STATE_DIALOG_UPDATE_TYPE, pendingUpdateType);
        }
        if (unpairDialog != null) {
            outState.putBoolean(RESTORE_STATE_TAKE_OVER_DEVICE, unpairDialog.isShowing());
            outState.putSerializable(RESTORE_STATE_DIALOG_DEVICE, pendingDevice);
            outState.putSerializable(RESTORE_STATE_DIALOG_COMMAND, pendingCommand);
        }
        if (confirmDialog2 != null) {
            outState.putBoolean(RESTORE_STATE_NEEDS_UPDATE_MCU, confirmDialog2.isShowing());
            outState.putSerializable(RESTORE_STATE_DIALOG_DEVICE, pendingDevice);
            outState.putSerializable(RESTORE_STATE_DIALOG_COMMAND, pendingCommand);
        }
        if (pendingDialog != null) {
            outState.putBoolean(RESTORE_STATE_STOP_REDISTRIBUTION, pendingDialog.isShowing());
        }
        if (linkConfirmDialog != null) {
            outState.putBoolean(RESTORE_STATE_STOP_REMOTE_SESSION, linkConfirmDialog.isShowing());
        }
        if (closeDialog != null) {
            outState.putBoolean(RESTORE_STATE_CLOSE_REDISTRIBUTION, closeDialog.isShowing());
            outState.putSerializable(RESTORE_STATE_DIALOG_DEVICE, pendingDevice);
            outState.putSerializable(RESTORE_STATE_DIALOG_COMMAND, pendingCommand);
        }
        if (sessionEditingDialog != null) {
            outState.putBoolean(RESTORE_STATE_REDIST_EDIT_PROGRESS, sessionEditingDialog.isShowing());
        }
        if (speakerNotSelectedDialog != null) {
            outState.putBoolean(RESTORE_STATE_LINKED_SPEAKER_MANDATORY, speakerNotSelectedDialog.isShowing());
        }
        if (inputChannelNotSelectedDialog != null) {
            outState.putBoolean(RESTORE_STATE_INPUT_CHANNEL_MANDATORY, inputChannelNotSelectedDialog.isShowing());
        }
        if (compatibilityDialog != null) {
            outState.putBoolean(RESTORE_STATE_APP_NEEDS_UPDATE, compatibilityDialog.isShowing());
            outState.putSerializable(RESTORE_STATE_DIALOG_DEVICE_COMPATIBILITY, compatibilityState);
        }
        if (alertDialog2 != null) {
            outState.putBoolean(RESTORE_STATE_MAX_LINKED_DEVICES, alertDialog2.isShowing());
            outState.putInt(RESTORE_STATE_MAX_LINKED_DEVICES_NUMBER, maxDevices);
        }
        if (destinationDialog != null) {
            outState.putBoolean(RESTORE_STATE_DEVICE_INFO, destinationDialog.isShowing());
            outState.putSerializable(RESTORE_STATE_DIALOG_DEVICE, pendingDevice);
        }
        if (inputChannelDialog != null) {
            outState.putBoolean(RESTORE_STATE_GROUP_BUILDER_NEED_UPDATE_DIALOG, inputChannelDialog.isShowing());
        }
        if (inputSelectionDialog != null) {
            outState.putBoolean(RESTORE_STATE_LIMITED_ONE_SPEAKER, inputSelectionDialog.isShowing());
        }
        if (loadingDialog != null) {
            outState.putBoolean(SPOTIFY_DIALOG, loadingDialog.isShowing());
        }
        if (confirmDialog != null) {
            outState.putBoolean(TRANSFER_UNSUPPORTED_DIRECT_DIALOG, confirmDialog.isShowing());
        }
        if (alertDialog != null) {
            outState.putBoolean(TRANSFER_UNSUPPORTED_MOBILE_DIALOG, alertDialog.isShowing());
        }
    }

    /**
     * Asks the user to confirm stopping the redistribution. OK goes to
     * SessionModuleConfirmClickListener with checkCompat, which is also kept for saving.
     */
    private void showStopRedistributionDialog(boolean checkCompat) {
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setTitle(com.dish.playfi.R.string.Are_you_sure)
                .setMessage(com.dish.playfi.R.string.Closing_This_Would_Stop_Redistribution)
                .setCancelable(true)
                .setOnKeyListener(new SessionModuleMenuKeyListener(this))
                .setPositiveButton(android.R.string.ok, new SessionModuleConfirmClickListener(this, checkCompat))
                .setNegativeButton(android.R.string.cancel, null);

        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }

        this.checkCompatibility = checkCompat;
        this.pendingDialog = builder.create();
        pendingDialog.show();
    }

    /**
     * Stores the current time in linkTimestamps, keyed by getDeviceId.
     */
    private void recordLinkTimestamp(PlayFiDevice2 device) {
        synchronized (linkTimestamps) {
            linkTimestamps.put(device.getDeviceId(), System.currentTimeMillis());
        }
    }

    private void recordPairTimestamp(PlayFiDevice2 device) {
        synchronized (linkTimestamps2) {
            linkTimestamps2.put(device.getDeviceId(), System.currentTimeMillis());
        }
    }

    /**
     * Registers the device with Diagnostics and, unless inputSelected is set, also marks it as
     * active.
     */
    private void trackDevice(String deviceId) {
        Diagnostics.register(deviceId);

        if (!inputSelected) {
            Diagnostics.notifyActive(deviceId);
        }
    }

    /**
     * Registers the device afresh by unregistering it first.
     */
    private void refreshDevice(String deviceId) {
        Diagnostics.unregister(deviceId);
        Diagnostics.register(deviceId);
    }

    /**
     * Asks the user to confirm closing a session whose playback would stop. OK goes to
     * SessionUnlinkDialogClickListener with closed.
     */
    private void showStopPlaybackDialog(boolean closed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setTitle(com.dish.playfi.R.string.Are_you_sure)
                .setMessage(com.dish.playfi.R.string.Closing_will_stop_playback)
                .setCancelable(true)
                .setOnKeyListener(new SessionMenuKeyListener(this))
                .setPositiveButton(android.R.string.ok, new SessionUnlinkDialogClickListener(this, closed))
                .setNegativeButton(android.R.string.cancel, null);

        if (linkConfirmDialog != null) {
            linkConfirmDialog.dismiss();
        }

        this.explicitModuleClose = closed;
        this.linkConfirmDialog = builder.create();
        linkConfirmDialog.show();
    }

    /**
     * Tells the controller to forget primaryDevice. With destroy, the playing theme comes back and
     * inputSelected is set. A DeviceException changes nothing.
     */
    private void forgetPrimaryDevice(boolean destroy) {
        try {
            controller.forgetDevice(primaryDevice);

            if (destroy) {
                applyPlayingTheme();
                inputSelected = true;
            }
        } catch (PlayFiDevice2.DeviceException e) {
            //ignored
        }
    }

    /**
     * Remote-style and Spotify sessions ask the session itself. Line-in, direct stream, external
     * and video sessions can't be removed, and unknown types can.
     */
    protected boolean isRemovable() {
        switch (session.getSessionType()) {
            case PLAYFI_REMOTE_VOLUME_SESSION:
            case PLAYFI_SPOTIFY_SESSION:
            case PLAYFI_ALEXA_AVS_SESSION:
            case PLAYFI_ALEXA_3PDA_SESSION:
            case PLAYFI_QPLAY_DMR_SESSION:
            case PLAYFI_DMR_SESSION:
            case PLAYFI_AIRPLAY2_SESSION:
            case PLAYFI_GOOGLE_CAST_SESSION: {
                return session.isRemovable();
            }
            case PLAYFI_REDISTRIBUTION_SESSION:
            case PLAYFI_TV_MULTIROOM_SESSION:
            case PLAYFI_DIRECT_STREAM_SESSION:
            case PLAYFI_EXTERNAL_SOURCE_SESSION:
            case PLAYFI_WINDOWS_VIDEO_SESSION:
                return false;
            default:
                return true;
        }
    }

    /**
     * Asks whether to take over a speaker in use. Take_Control runs command on device through
     * SessionModulePairClickListener, and both values are kept for restore.
     */
    private void showDeviceInUseDialog(PlayFiDevice2 device, SolroviaCommand command) {
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setIcon(ContextCompat.getDrawable(themedContext, com.dish.playfi.R.drawable.warning_icon_yellow))
                .setTitle(com.dish.playfi.R.string.Device_In_Use)
                .setMessage(com.dish.playfi.R.string.Device_In_Use_Verbose)
                .setCancelable(true)
                .setOnKeyListener(new SessionModuleBackKeyListener(this))
                .setPositiveButton(android.R.string.cancel, null)
                .setNegativeButton(com.dish.playfi.R.string.Take_Control, new SessionModulePairClickListener(this, command, device));

        if (unpairDialog != null) {
            unpairDialog.dismiss();
        }

        pendingDevice = device;
        pendingCommand = command;
        this.unpairDialog = builder.create();
        unpairDialog.show();
    }

    /**
     * Makes device the source of a TV multiroom setup. Without a session, an earlier speaker that
     * differs is released and forgotten and the multiroom lists are reset. Then the speaker's
     * external input is remembered and editing starts.
     */
    private void setPrimaryDevice(PlayFiDevice2 device) {
        if (session == null) {
            if (primaryDevice != null  && !primaryDevice.equals(device)) {
                Diagnostics.release(primaryDevice.getDeviceId());
                forgetPrimaryDevice(false);
                primarySpeakerName = null;
                activeNames.clear();
                connectingNames.clear();
                disconnectingNames.clear();
            }
        }

        this.defaultInputChannel = controller.getExternalInput(device);

        this.primaryDevice = device;
        startEditSession(device);
    }

    /**
     * A DeviceException counts as not in standby.
     */
    private boolean checkDeviceStandby(PlayFiDevice2 device) {
        try {
            return controller.isDeviceStandby(device);
        } catch (PlayFiDevice2.DeviceException e) {
            //ignored
        }

        return false;
    }

    /**
     * Splits a comma list into channel names. StringTokenizer skips empty tokens and keeps spaces:
     * "HDMI,,Optical" gives [HDMI, Optical], and "A, B" gives "A" and " B".
     */
    private void parseInputChannelList(String externalInputNames) {
        inputChannelList.clear();

        StringTokenizer channelTokenizer = new StringTokenizer(externalInputNames, ",");

        while (channelTokenizer.hasMoreTokens()) {
            String channelName = channelTokenizer.nextToken();
            inputChannelList.add(channelName);
        }
    }

    /**
     * Reports the session type's name and its speaker count for a device. A remote volume session
     * uses its music service's name, or "Unknown" when the source or service can't be found.
     */
    private void sendRemoteSessionAnalytic(String deviceId) {
        int speakers = session.getDevices().size();
        String inputName = "Unknown";

        switch (session.getSessionType()) {
            case PLAYFI_REMOTE_VOLUME_SESSION: {
                PlaybackSource source = PlaybackSource.fromValue(session.getSource());

                if (source == null) {

                    break;
                }

                ApplicationSingleton.ServiceType serviceType = ApplicationSingleton.getServiceForSource(source);
                if (serviceType == null) {

                    break;
                }

                inputName = applicationSingleton.buildServiceInfo(serviceType).getName();
                break;
            }

            case PLAYFI_ALEXA_AVS_SESSION:
                inputName = "Alexa Avs";
                break;

            case PLAYFI_ALEXA_3PDA_SESSION:
                inputName = "Alexa 3pda";
                break;

            case PLAYFI_REDISTRIBUTION_SESSION:
                inputName = "Line In";
                break;

            case PLAYFI_SPOTIFY_SESSION:
                inputName = "Spotify Connect";
                break;

            case PLAYFI_TV_MULTIROOM_SESSION:
                inputName = "TV Multiroom";
                break;

            case PLAYFI_DIRECT_STREAM_SESSION:
                inputName = "Direct Stream";
                break;

            case PLAYFI_EXTERNAL_SOURCE_SESSION:
                inputName = "External Source";
                break;

            case PLAYFI_WINDOWS_VIDEO_SESSION:
                inputName = "Video";
                break;

            case PLAYFI_QPLAY_DMR_SESSION:
                inputName = "QPLAY-DMR";
                break;

            case PLAYFI_DMR_SESSION:
                inputName = "DMR";
                break;

            case PLAYFI_AIRPLAY2_SESSION:
                inputName = "AirPlay2";
                break;

            case PLAYFI_GOOGLE_CAST_SESSION:
                inputName = "GooegleCast";
                break;

            default:
                //do nothing
        }

        AppLog.d(TAG, sessionId + " sendRemoteSessionAnalytic for " + deviceId + " and " + inputName + " with "
                + speakers + " devices.");
        controller.setStringIntValue("remote-session", deviceId, inputName, speakers);
    }

    /**
     * Closes the module. From here on onStateChanged ignores events, observing and the pairing
     * timer stop, and every dialog is dismissed. With destroy, the primary speaker is released
     * when the module was editing or shows a TV multiroom or WINDOWS_VIDEO session.
     */
    @Override
    public void destroyModule(boolean destroy) {
        super.destroyModule(destroy);

        AppLog.log(TAG, "destroyModule Session Id [" + sessionId + "] Instance [" + this + "]");

        isRestored = true;

        controller.removeObserver((StateListener) this);

        stopPairingTimer();

        dismissDialogs();

        if (speakerNotSelectedDialog != null) {
            speakerNotSelectedDialog.dismiss();
            speakerNotSelectedDialog = null;
        }
        if (speakerLimitDialog != null) {
            speakerLimitDialog.dismiss();
            speakerLimitDialog = null;
        }
        if (unpairDialog != null) {
            unpairDialog.dismiss();
            unpairDialog = null;
        }
        if (confirmDialog2 != null) {
            confirmDialog2.dismiss();
            confirmDialog2 = null;
        }
        if (inputChannelNotSelectedDialog != null) {
            inputChannelNotSelectedDialog.dismiss();
            inputChannelNotSelectedDialog = null;
        }
        if (compatibilityDialog != null) {
            compatibilityDialog.dismiss();
            compatibilityDialog = null;
        }
        if (destinationDialog != null) {
            destinationDialog.dismiss();
            destinationDialog = null;
        }
        if (inputChannelDialog != null) {
            inputChannelDialog.dismiss();
            inputChannelDialog = null;
        }
        if (inputSelectionDialog != null) {
            inputSelectionDialog.dismiss();
            inputSelectionDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        if (destroy && (primaryDevice != null)) {
            PlayFiSession session = this.session;
            PlaySessionType type = null;

            if (session != null) {
                type = session.getSessionType();
            }

            if (disabled || (type == PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION)
                    || (type == PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION)) {
                Diagnostics.release(primaryDevice.getDeviceId());
            }
        }
    }

    /**
     * A needed app update comes first; then an empty speaker set gives a toast; only otherwise is
     * the one speaker limit dialog shown.
     */
    private void onSpeakerCountChanged(boolean appUpdateRequired, boolean speakers) {
        if (appUpdateRequired) {
            showUpdateRequiredDialog();
            return;
        }

        if (speakers) {
            Toast.makeText(themedContext.getApplicationContext(), com.dish.playfi.R.string.Add_Remove_No_Speakers,
                    Toast.LENGTH_LONG).show();

            return;
        }

        showLimitedToOneSpeakerDialog();
    }

    /**
     * Opens a module for a running session. No setup state is passed, so disabled comes only from
     * a saved bundle, and the session fields are filled afterwards.
     */
    SessionModule(Activity activity, ViewGroup viewGroup, SpeakerView speakerView, PlayFiSession session, Integer paletteColor, Bundle savedInstanceState) {
        this(activity, viewGroup, speakerView, session.getSessionId(), null, savedInstanceState, paletteColor);

        updateModuleState(session);
    }

    /**
     * During setup, what a click does depends on sessionState. In the edit view a click links or
     * unlinks a speaker remotely. Clicks in the control view do nothing here.
     */
    @Override
    protected void onItemClick(ViewGroup parent, View view, int position, long id, final SpeakerListItem clickedItem) {
        if (disabled) {
            switch (sessionState) {
                case PRIMARY_SPEAKER_SELECTION_STATE:
                    // While a redistribution edit is active, no speaker can be chosen; the toast
                    // says whether this speaker is the one being edited.
                    if (controller.isRedistributionActive()) {
                        DeviceEntry deviceEntry = (DeviceEntry) clickedItem.getData();
                        if (isBeingEdited(deviceEntry.device)) {
                            Toast.makeText(themedContext, R.string.This_Speaker_Line_In_Session_Is_Being_Edited, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(themedContext, R.string.Redistribution_Edit_Progress, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    DeviceEntry deviceEntry = (DeviceEntry) clickedItem.getData();
                    PlayFiDevice2 device = deviceEntry.device;

                    // Stereo pairs, speakers changing a setting and speakers being updated can't
                    // be chosen.
                    if (device.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                        Toast.makeText(themedContext, R.string.Break_Stereo_Pair_To_Use_Here, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (application.isSettingChangeInProgress(device)) {
                        Toast.makeText(themedContext, R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (controller.isUpdateInProgress(device)) {
                        Toast.makeText(themedContext, R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (isBeingEdited(device)) {
                        Toast.makeText(themedContext, R.string.This_Speaker_Line_In_Session_Is_Being_Edited, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The module takes the color of the clicked row and counts one more use of
                        // that color in colorCounts.
                        defaultColor = ContextCompat.getColor(themedContext, deviceEntry.colorRes);
                        int colorId = deviceEntry.colorRes;
                        int finalPos = SpeakerIconResolver.publicIconColorIds.indexOf(colorId);
                        colorCounts.set(finalPos, colorCounts.get(finalPos) + 1);
                    }

                    // Pairs with the dismiss and check flags on, using the plain pair command.
                    startPairing(device, true, true, SolroviaCommand.SOLROVIA_PAIR_COMMAND);
                    break;
                case LINKED_SPEAKER_SELECTION_STATE:
                    PlayFiDevice2 device2 = (PlayFiDevice2) clickedItem.getData();

                    if (ApplicationSingleton.isSpeakerReady(device2)) {
                        Toast.makeText(themedContext, R.string.Unplug_mini_jack_to_use, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (application.isSettingChangeInProgress(device2)) {
                        Toast.makeText(themedContext, R.string.Setting_Change_In_Progress, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (controller.isUpdateInProgress(device2)) {
                        Toast.makeText(themedContext, R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Toggle rules: a selected speaker is unticked when it isn't linked yet, when
                    // it is the primary, or when the unlink is allowed. An unselected speaker is
                    // ticked when it is already linked or when the link is allowed. A speaker that
                    // needs confirmation stays as it is while the confirm dialog shows.
                    boolean isSelected = selectedDevices.contains(device2);
                    boolean isLinkedInRedistributionSession = device2.equals(primaryDevice) || getRedistributionDevices().contains(device2);
                    if (isSelected) {
                        if (!isLinkedInRedistributionSession || device2.equals(primaryDevice)
                                || checkLinkAllowed(device2, false, true, SolroviaCommand.SOLROVIA_UNLINK_SPEAKER_SELECTION)) {
                            selectedDevices.remove(device2);
                        }
                    } else if (isLinkedInRedistributionSession || checkLinkAllowed(device2, true, true, SolroviaCommand.SOLROVIA_LINK_SPEAKER_SELECTION)) {
                        selectedDevices.add(device2);
                    }

                    setListItems(buildListItems());
                    break;
                case INPUT_SOURCE_SELECTION_STATE:
                case INPUT_CHANNEL_SELECTION_STATE:
                    /* Set selection state of channel */
                    selectedInputChannel = (String) clickedItem.getData();
                    // The row's data read above is the channel string; the redraw moves the radio
                    // button to it.
                    setListItems(buildListItems());
                    break;
            }
        } else if (getControlMode() == ControlMode.EDIT_STATE) {
            AppLog.debug("SessionModule", sessionId + " - onClick - " + position);

            final PlayFiDevice2 tempDevice = (PlayFiDevice2) clickedItem.getData();
            if (ApplicationSingleton.isSpeakerReady(tempDevice)) {
                Toast.makeText(themedContext, R.string.Unplug_mini_jack_to_use, Toast.LENGTH_SHORT).show();
                return;
            } else if (controller.isUpdateInProgress(tempDevice)) {
                Toast.makeText(themedContext, R.string.Update_In_Progress, Toast.LENGTH_SHORT).show();
                return;
            } else if (session.getType() == PlaySessionType.PLAYFI_SPOTIFY_SESSION && isOldGenDevice(tempDevice)) {
                // Spotify sessions can't add older generation speakers.
                Toast.makeText(themedContext.getApplicationContext(), R.string.Old_Gen_Device_Spotify_Not_Supported, Toast.LENGTH_SHORT).show();
                return;
            } else if (tempDevice.equals(primaryDevice)) {
                // Primary device may not be un-selected
                AppLog.info("SessionModule", sessionId + " theDevice " + tempDevice.getName() + " is the primary device");
                Toast.makeText(themedContext.getApplicationContext(), R.string.Primary_Speaker_May_Not_Be_Deselected, Toast.LENGTH_LONG).show();
            } else {
                // A speaker with entries in both timestamp maps is ignored until they clear.
                if (isRecentlyPaired(tempDevice) && isRecentlyLinked(tempDevice)) {
                    // Device is still being remotely linked
                    AppLog.info("SessionModule", sessionId + " theDevice " + tempDevice.getName() + " is currently remotely linking");
                } else {
                    boolean isLinked = session.getDevices().contains(tempDevice);
                    AppLog.info("SessionModule", sessionId + " theDevice " + tempDevice.getName() + " is linked: " + isLinked);
                    // With needCheck false, checkLinkAllowed returns true, so a linked speaker is
                    // always unlinked.
                    if (isLinked && checkLinkAllowed(tempDevice, false, false, SolroviaCommand.SOLROVIA_REMOTE_UNLINK_COMMAND)) {
                        remoteUnlinkDevice(tempDevice);
                    } else {
                        if (checkLinkAllowed(tempDevice, false, true, SolroviaCommand.SOLROVIA_REMOTE_LINK_COMMAND)) {
                            // Limit check: linked plus linking minus unlinking. Example: 14
                            // linked, 3 in linkTimestamps and 1 in linkTimestamps2 give 16, so the
                            // limit dialog opens instead of a link request.
                            int numberOfLinkedDevices = session.getDevices().size();
                            int numberOfLinkingDevices = linkTimestamps.size();
                            int numberOfUnlinkingDevices = linkTimestamps2.size();
                            numberOfLinkedDevices += numberOfLinkingDevices;
                            AppLog.debug("SessionModule", sessionId + " numberOfLinkedDevices: " + numberOfLinkedDevices
                                    + ", numberOfUnlinkingDevices: " + numberOfUnlinkingDevices);
                            // At most 16 devices per session
                            if (numberOfLinkedDevices - numberOfUnlinkingDevices >= 16) {
                                showMaxDevicesDialog(16);
                                return;
                            } else {
                                remoteLinkDevice(tempDevice);
                            }
                        }
                    }
                }
            }

            // Redraws after any click in edit mode so progress rows and ticks follow the new
            // requests.
            setListItems(buildListItems());
        }
    }

    /** Helper for play/pause button */
    private boolean canTogglePlayPause(PlayFiSession playSession, boolean refresh) {
        // Every session type follows one rule: play/pause is allowed only when refresh is false
        // and the session isn't locked.
        switch (playSession.getType()) {
            default:
                // Every session type follows the same rule
                return !refresh && isEditable();
        }
    }

    // Cases are ordinal positions of PlaySessionType.
    private boolean hasPlayPauseControl(PlayFiSession playSession, PlaybackControlsSpec specialization) {
        // Within ordinals 6 and 7, the resource list decides only for the ALEXA_AVS, ALEXA_3PDA
        // and SPOTIFY types that use resource commands, and a resource named "playpause" must be
        // present.
        final PlaySessionType type = playSession.getType();
        switch (type.ordinal()) {
            case 0:
            case 6:
            case 7:
                if ((type == PlaySessionType.PLAYFI_ALEXA_AVS_SESSION || type == PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION
                        || type == PlaySessionType.PLAYFI_SPOTIFY_SESSION) && playSession.usesResourceCommands()) {
                    for (SessionResource sessionResource : playSession.getResources()) {
                        if ("playpause".equalsIgnoreCase(sessionResource.getName())) {
                            return true;
                        }
                    }
                    return false;
                }
                return specialization.hasPlayPause();
            case 9:
            case 10:
            case 11:
            case 12:
                return true;
            default:
                return specialization.hasPlayPause();
        }
    }

    // Cases are ordinal positions of PlaySessionType.
    private boolean hasPreviousControl(PlayFiSession playSession, PlaybackControlsSpec specialization) {
        // Same pattern for the previous button; ordinal 0 never shows it, and the resource name to
        // look for is "previous".
        final PlaySessionType type = playSession.getType();
        switch (type.ordinal()) {
            case 0:
                return false;
            case 6:
            case 7:
                if ((type == PlaySessionType.PLAYFI_ALEXA_AVS_SESSION || type == PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION
                        || type == PlaySessionType.PLAYFI_SPOTIFY_SESSION) && playSession.usesResourceCommands()) {
                    for (SessionResource sessionResource : playSession.getResources()) {
                        if ("previous".equalsIgnoreCase(sessionResource.getName())) {
                            return true;
                        }
                    }
                    return false;
                }
                return specialization.hasPrevious();
            case 9:
            case 10:
            case 11:
            case 12:
                return true;
            default:
                return specialization.hasPrevious();
        }
    }

    private boolean hasSessionChanged(PlayFiSession playSession) {
        // Check the session status and redraw the screen only if there's a change.
        return !TextUtils.equals(playSession.getName(), lastSessionName) || playSession.getState() != lastSessionType;
    }

    private boolean togglePlayPause(PlayFiSession playSession, boolean refresh) {
        // Play/pause follows the "playpause" resource through isActionEnabled.
        return isActionEnabled(playSession, refresh, "playpause");
    }

    /**
     * Sends the chosen input to the device as its label. A DeviceException is dropped.
     */
    private void requestDeviceCommand(PlayFiDevice2 device, String command) {
        try {
            controller.setDeviceLabelName(device, command);
        } catch (PlayFiDevice2.DeviceException e) {
        }
    }

    /**
     * Asks the controller to link device to primaryDevice with the given server value. A
     * DeviceException is dropped.
     */
    private void requestCommandOnPrimary(PlayFiDevice2 device, String command) {
        try {
            controller.setDeviceLink(primaryDevice, device, command);
        } catch (PlayFiDevice2.DeviceException e) {
        }
    }

    /**
     * Calls unlinkDevices for the primary and device; toggleDeviceLink uses it for a speaker that
     * is currently active.
     */
    private void groupWithPrimary(PlayFiDevice2 device) {
        try {
            controller.unlinkDevices(primaryDevice, device);
        } catch (PlayFiDevice2.DeviceException e) {
        }
    }

    /**
     * Formats the limit into the message, for example 16 into Max_Devices_in_Use_Verbose. The
     * count is kept for restore.
     */
    void showMaxDevicesDialog(int maxDeviceCount) {
        this.maxDevices = maxDeviceCount;
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setIcon(ContextCompat.getDrawable(themedContext, R.drawable.warning_icon_yellow));
        builder.setTitle(R.string.Max_Devices_in_Use);
        String warningMessage = themedContext.getText(R.string.Max_Devices_in_Use_Verbose).toString();
        builder.setMessage(String.format(warningMessage, maxDevices));
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, null);
        if (alertDialog2 != null) {
            alertDialog2.dismiss();
        }
        alertDialog2 = builder.create();
        alertDialog2.show();
    }

    /**
     * The application builds the dialog. When it returns null, nothing is shown and pendingDevice
     * and pendingCommand keep their old values.
     */
    private void showConfirmDialog(final PlayFiDevice2 device, final SolroviaCommand command) {
        AlertDialog dialog = application.buildConfirmDialog(activity, device, new SessionCommandConfirmListener(this, device, command));
        if (confirmDialog2 != null) {
            confirmDialog2.dismiss();
        }

        confirmDialog2 = dialog;
        if (confirmDialog2 != null) {
            pendingDevice = device;
            pendingCommand = command;
            confirmDialog2.show();
        }
    }

    /**
     * needCheck false allows the action. Otherwise a speaker that isRedistributable reports gets
     * the confirm dialog and false, so the action waits for the dialog; any other speaker follows
     * canLink.
     */
    private boolean checkLinkAllowed(PlayFiDevice2 device, boolean skipRdCheck, boolean needCheck, SolroviaCommand command) {
        if (needCheck) {
            if (isRedistributable(device)) {
                showConfirmDialog(device, command);
                return false;
            } else {
                return canLink(device);
            }
        }
        return true;
    }

    /**
     * After the check, addDeviceToZone puts the device into the redistribution zone. Exceptions
     * are dropped.
     */
    void unlinkDevice(PlayFiDevice2 device, boolean needCheck) {
        if (checkLinkAllowed(device, false, needCheck, SolroviaCommand.SOLROVIA_UNLINK_COMMAND)) {
            try {
                controller.addDeviceToZone(device, Zone.REDISTRIBUTION_ZONE);
            } catch (PlayFiDevice2.DeviceException e1) {
            }
        }
    }

    /**
     * Counts down acknowledgements only while it waits for them. Example: pending [A, B]; A
     * arrives and leaves [B]; B arrives and leaves an empty list, so the timer stops and the edit
     * ends. An unknown id removes nothing.
     */
    private void onLinkUnlinkResponse(String additioanlInfo) {
        AppLog.debug("SessionModule", "Link/Unlink Response received for device [" + additioanlInfo + "] in State [" + sessionState + "]");
        switch (sessionState) {
            case LINK_UNLINK_IN_PROGRESS_STATE:
            case START_REDISTRIBUTION_IN_PROGRESS_STATE:
                pendingLinkIds.remove(additioanlInfo);
                if (pendingLinkIds.size() == 0) {
                    AppLog.debug("SessionModule", "Received Link/Unlink Response for all devices, about to unpair to facilitate re-edit");
                    stopLinkUnlinkTimer();
                    unpair2();
                    enterWaitingState();
                }
                break;
        }
    }

    @Override
    protected void onMasterVolumeChanged(int volume) {
        // Base handling runs first; then the new level goes to the controller for the whole
        // session.
        super.onMasterVolumeChanged(volume);
        AppLog.debug("SessionModule",
                "onMasterVolumeChanged Volume [" + volume + "] Session Id [" + sessionId + "] Instance [" + this + "]");
        controller.setSessionVolume(sessionId, volume);
    }

    @Override
    protected void onSpeakerVolumeChanged(PlayFiDevice2 device, int volume) {
        // Volume for a single speaker; a DeviceException is only logged.
        super.onSpeakerVolumeChanged(device, volume);
        AppLog.debug("SessionModule",
                "onSpeakerVolumeChanged Volume [" + volume + "] Session Id [" + sessionId + "] Instance [" + this + "]");
        try {
            controller.setDeviceVolume(device, volume);
        } catch (PlayFiDevice2.DeviceException e) {
            AppLog.debug("SessionModule", "onSpeakerVolumeChanged - " + e);
        }
    }

    @Override
    protected int getDeviceLimit(PlayFiDevice2 device) {
        AppLog.debug("SessionModule", "getDeviceLimit Session Id [" + sessionId + "] Instance [" + this + "]");
        return controller.getDeviceLimit(device);
    }

    @Override
    public void onResult(String id, String info) {
        // Any controller result redraws the header and the option selection.
        refreshUi(false);
        refreshControls();
    }

    /**
     * Takes a new session snapshot. The header views are rebuilt when there was no session or the
     * type changed, when a redistribution waits or a TV multiroom session listens, or when a
     * line-in style session became active or inactive. Example: a TV multiroom session whose
     * source goes from NO_MUSIC_SOURCE to a real source is redrawn.
     */
    void updateSession(PlayFiSession playSession) {
        PlayFiSession currentSession = session;
        boolean redraw = currentSession == null || currentSession.getType() != playSession.getType()
                || playSession.getType() == PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION
                && sessionState == ProgressState.WAITING_STATE
                || playSession.getType() == PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION
                && sessionState == ProgressState.LISTENING_STATE
                || (playSession.getType() == PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION
                || playSession.getType() == PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION
                || playSession.getType() == PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION)
                && isSessionActive(playSession) != isSessionActive(session);
        // This runs before updateModuleState replaces lastSessionName and lastSessionType, which
        // are the old values it compares with.
        if (hasSessionChanged(playSession)) {
            onSessionDetailsChanged();
        }
        updateModuleState(playSession);
        refreshUi(redraw);
    }

    void toggleSwipeLayout(SwipeLayout layout) {
        // A closed layout gets SwipeLayoutOpenRunnable posted and an open one gets
        // SwipeOpenRunnable; a half-open layout gets neither.
        if (layout.getOpenStatus() == SwipeLayout.Status.Close) {
            layout.post(new SwipeLayoutOpenRunnable(this, layout));
        } else if (layout.getOpenStatus() == SwipeLayout.Status.Open) {
            layout.post(new SwipeOpenRunnable(this, layout));
        }
    }

    @Override
    protected boolean enableMusicServiceButton(SpeakerInfo service) {
        Zone playingZone = application.getZoneFor(service.getServiceId());
        AppLog.debug(TAG, "enableMusicServiceButton - " + service.getName() + ", zoneServiceIsPlaying: " + playingZone);
        // A service button is enabled only when that service isn't playing in any zone.
        return playingZone == null;
    }

    @Override
    public void onState(ControlResult state, String deviceId) {
        // Results of commands sent through the state listener. Stop results also unregister this
        // listener, and transport failures refresh the option selection.
        switch (state) {
            case STATE_REDISTRIBUTION_STOP_SUCCEED:
                controller.removeStateListener((StateListener) this);
                break;
            case STATE_REDISTRIBUTION_STOP_FAILED:
                Toast.makeText(themedContext, "Stop Redistribution failed", Toast.LENGTH_SHORT).show();
                controller.removeStateListener((StateListener) this);
                handleStopRedistributionFailure();
                break;
            case STATE_RTC_PLAY_SUCCEED:
            case STATE_RTC_PAUSE_SUCCEED:
            case STATE_RTC_NEXT_TRACK_SUCCEED:
            case STATE_RTC_PREVIOUS_TRACK_SUCCEED:
            case STATE_RTC_REPEAT_SUCCEED:
            case STATE_RTC_SHUFFLE_SUCCEED:
                AppLog.debug("SessionModule", "Command [" + state + "] Succeed [" + this + "]");
                break;
            case STATE_RTC_PAUSE_FAILED:
            case STATE_RTC_PLAY_FAILED:
            case STATE_RTC_NEXT_TRACK_FAILED:
            case STATE_RTC_PREVIOUS_TRACK_FAILED:
            case STATE_RTC_REPEAT_FAILED:
            case STATE_RTC_SHUFFLE_FAILED:
                AppLog.debug("SessionModule", "Command [" + state + "] Failed [" + this + "]");
                refreshOptionSelect();
                break;
            case STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_SUCCEED:
                // Multiroom results count only during setup, while an input change is being
                // awaited.
                if (disabled && sessionState == ProgressState.INPUT_SOURCE_SET_PROGRESS_STATE) {
                    onInputSourceSetSucceeded();
                }
                break;
            case STATE_TV_MULTIROOM_INPUT_SOURCE_CHANGE_FAILED:
                if (disabled && sessionState == ProgressState.INPUT_SOURCE_SET_PROGRESS_STATE) {
                    onInputSourceSetFailed();
                }
                break;
            // A failed connect ends the connecting mark. During an input change it is reported as
            // a failure, and the inner break leaves the switch; otherwise the list is redrawn.
            case STATE_TV_MULTIROOM_CONNECT_FAILED:
                if (disabled) {
                    connectingNames.remove(deviceId);
                    if (sessionState == ProgressState.INPUT_SOURCE_SET_PROGRESS_STATE) {
                        onInputSourceSetFailed();
                        break;
                    }
                    setListItems(buildListItems());
                }
                break;
            case STATE_TV_MULTIROOM_CONNECT_SUCCEED:
                if (disabled && sessionState == ProgressState.INPUT_SOURCE_SET_PROGRESS_STATE) {
                    onInputSourceSetSucceeded();
                }
                break;
            case STATE_TV_MULTIROOM_DISCONNECT_FAILED:
                if (disabled) {
                    disconnectingNames.remove(deviceId);
                    setListItems(buildListItems());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Zone events. After destroyModule nothing is handled. Events for the redistribution zone
     * reach only the module whose sessionId matches the stored zone id, and every other event can
     * refresh a speaker selection list.
     */
    @Override
    public void onStateChanged(ControllerEvent event, String deviceId, Zone zone) {
        if (isRestored) {
            return;
        }

        if (zone == Zone.REDISTRIBUTION_ZONE && sessionId.equalsIgnoreCase(zoneHelper.getCurrentZoneId())) {
            // This local shadows the field. The logs below print this.sessionId, while the dismiss
            // and notify calls use the value from getModuleTag().
            final String sessionId = getModuleTag();
            switch (event) {
                case STATE_UNPAIRED: {
                    cancelRedistributionSetup();
                    break;
                }

                case COMMUNICATION_LOST: {
                    AppLog.log("SessionModule", "Communication Lost, Dismiss Redistribution Module [" + event + "]");
                    dismissOnCommunicationLost(sessionId);
                    break;
                }

                // Pairing is confirmed: Diagnostics tracks the zone, and the flow goes on to
                // channel selection.
                case STATE_PAIRED: {
                    Diagnostics.trackZone(Zone.REDISTRIBUTION_ZONE);
                    onPairedForRedistribution();
                    break;
                }

                case STATE_REDISTRIBUTION_CHANNEL_SWITCH_SUCCEED: {
                    onRedistributionSuccessful();
                    break;
                }
                case STATE_REDISTRIBUTION_CHANNEL_SWITCH_FAILED: {
                    onRedistributionFailed();
                    break;
                }

                case STATE_REDISTRIBUTION_START_SUCCEED: {
                    onRedistributionStarted();
                    break;
                }

                case STATE_REDISTRIBUTION_START_FAILED: {
                    onStartRedistributionFailed();
                    break;
                }

                // These three losses log and notify but leave the module open; only a
                // communication loss and a redistribution stop close it.
                case TAKEN_OVER_MCU: {
                    AppLog.log("SessionModule", "Redistribution stopped by MCU, Dismiss Redistribution Module [" + event + "]");
                    notifyRedistribution(sessionId);
                    break;
                }

                case TAKEN_OVER: {
                    AppLog.log("SessionModule", "Speaker Taken Over, Dismiss Redistribution Module [" + event + "]");
                    notifyUnpaired(sessionId);
                    break;
                }

                case POWER_OFF: {
                    AppLog.log("SessionModule", "Speaker Powered Off, Dismiss Redistribution Module [" + event + "]");
                    showToastAndNotify(sessionId);
                    break;
                }

                case REDISTRIBUTION_STOPPED: {
                    AppLog.log("SessionModule", "Redistribution stopped, Dismiss Redistribution Module [" + event + "]");
                    dismissOnRedistributionStopped(sessionId);
                    break;
                }

                case SET_DEVICE_NAME:
                case NETWORK_HAS_CHANGED: {
                    // Renames and network changes redraw the linked speaker selection.
                    if (sessionState == ProgressState.LINKED_SPEAKER_SELECTION_STATE) {
                        setEditMode(false);
                    }
                    break;
                }

                case LINK_ATTEMPT_COMPLETE: {
                    AppLog.log("SessionModule", "Link attempt success [" + this.sessionId + "]");
                    if (deviceId != null) {
                        onLinkUnlinkResponse(deviceId);
                    }
                    break;
                }

                case LINKED_DEVICE_TAKE_OVER: {
                    AppLog.log("SessionModule", "Linked device taken over [" + this.sessionId + "]");
                    // A linked speaker that was taken over is unticked. The loop stops after the
                    // first match because the list has changed.
                    if (sessionState == ProgressState.LINKED_SPEAKER_SELECTION_STATE) {
                        if(deviceId != null){
                            for (PlayFiDevice2 device :
                                 selectedDevices) {
                                if(device.getId().equals(deviceId)){
                                    selectedDevices.remove(device);
                                    break;
                                }
                            }
                        }
                        setEditMode(false);
                    }
                    break;
                }

                case UNLINK_ATTEMPT_COMPLETE: {
                    AppLog.log("SessionModule", "Unlink attempt success [" + this.sessionId + "]");
                    if (deviceId != null) {
                        onLinkUnlinkResponse(deviceId);
                    }
                    break;
                }
                default: break;
            }
        } else {
            // Outside the zone, found devices, renames and network changes refresh the selection
            // lists.
            switch(event) {
                case FOUND_DEVICES:
                case SET_DEVICE_NAME:
                case NETWORK_HAS_CHANGED: {
                    if (sessionState == ProgressState.PRIMARY_SPEAKER_SELECTION_STATE ||
                            sessionState == ProgressState.SOURCE_SPEAKER_SELECTION_STATE ||
                            sessionState == ProgressState.DESTINATION_SPEAKER_SELECTION_STATE) {
                        boolean shouldUpdate = true;
                        // FOUND_DEVICES refreshes the list at most once every 3 seconds
                        if (event == ControllerEvent.FOUND_DEVICES) {
                            final long now = System.currentTimeMillis();
                            // Example: events at 0, 1500 and 3200 ms after a refresh. The event at
                            // 1500 is skipped, and the one at 3200 refreshes and restarts the 3000
                            // ms window.
                            if (now - lastActionTime > 3000) {
                                shouldUpdate = true;
                            } else {
                                shouldUpdate = false;
                            }

                            if (shouldUpdate) {
                                lastActionTime = now;
                            }
                        }

                        boolean found = false;
                        // Destination selection also syncs the multiroom lists from the primary
                        // speaker's TV multiroom session. Linked speakers leave connectingNames,
                        // and disconnecting names that are no longer active are finished. If no
                        // such session exists, activeNames and disconnectingNames are emptied.
                        if (sessionState == ProgressState.DESTINATION_SPEAKER_SELECTION_STATE) {
                            final List<PlayFiSession> sessions = getRedistributionSessions();
                            final String id = primaryDevice.getId();
                            if (sessions != null) {
                                for (PlayFiSession session: sessions) {
                                    if (session.getSessionType() == PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION
                                            && session.getPrimaryDeviceId().equalsIgnoreCase(id)) {
                                        activeNames.clear();
                                        for (PlayFiDevice2 device : session.getDevices()) {
                                            connectingNames.remove(device.getId());
                                            activeNames.add(device.getId());
                                        }

                                        final List<String> cleared = new ArrayList<String>();
                                        for (String name: disconnectingNames) {
                                            if (!activeNames.contains(name)) {
                                                cleared.add(name);
                                            }
                                        }
                                        disconnectingNames.removeAll(cleared);
                                        found = true;
                                        break;
                                    }
                                }
                            }

                            if (!found) {
                                activeNames.clear();
                                disconnectingNames.clear();
                            }
                        }

                        // The sync above runs on every event; only the redraw is throttled.
                        if (shouldUpdate) {
                            setListItems(buildListItems());
                        }
                    }
                    break;
                }
            }
        }

    }

    /**
     * Restores what onSaveInstanceState stored. Setup fields come back only when disabled was
     * saved as true, and the timers resume from their saved counts. Then each dialog saved as
     * showing is built again with its saved device, command or state.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        inputSelected = savedInstanceState.getBoolean(SESSION_CLOSE_STATUS_KEY);
        disabled = savedInstanceState.getBoolean(SESSION_REDIST_EDIT_STATUS_KEY);

        if (disabled) {
            selectedInputChannel = savedInstanceState.getString(SESSION_SELECTED_INPUT_CHANNEL_KEY);
            headerTitle = savedInstanceState.getString(SESSION_BUNDLE_PRIMARY_DEVICE_NAME_KEY);
            primaryDevice = (PlayFiDevice2) savedInstanceState.getSerializable(
                    SESSION_BUNDLE_PRIMARY_KEY);
            AppLog.log("SessionModule", "restoreModuleState Primary Device [" + primaryDevice + "]");
            session = (PlayFiSession) savedInstanceState.getSerializable(
                    SESSION_BUNDLE_SESSION_KEY);
            defaultInputChannel = savedInstanceState.getString(
                    SESSION_DEVICE_INPUT_CHANNEL_KEY);
            ArrayList<String> list = savedInstanceState.getStringArrayList(SESSION_INPUT_CHANNEL_LIST_KEY);
            if (list != null) {
                inputChannelList = list;
            }

            pendingLinkIds = savedInstanceState.getStringArrayList(SESSION_REDIST_LINK_PROGRESS_DEVICES_KEY);

            ArrayList<PlayFiDeviceWrapper> wrappers = savedInstanceState.getParcelableArrayList(SESSION_SELECTED_SPEAKERS_LIST_KEY);
            if(wrappers != null){
                selectedDevices.clear();
                for (PlayFiDeviceWrapper wrapper :
                        wrappers) {
                    selectedDevices.add(wrapper.device);
                }
            }

            int pairingCounter = savedInstanceState.getInt(
                    SESSION_PAIRING_COUNTER_KEY);
            // The pairing timer resumes only when pairing hadn't finished yet; a saved 10 gives
            // about 15 of the 25 seconds.
            if (pairingCounter > 0 && !controller.isPaired(Zone.REDISTRIBUTION_ZONE)) {
                startPairingTimer(pairingCounter);
            }

            int linkingCounter = savedInstanceState.getInt(
                    SESSION_LINKING_COUNTER_KEY);
            // A saved link count restarts the link timer from that second.
            if (linkingCounter > 0) {
                startLinkTimer(linkingCounter);
            }

            final ArrayList<String> linked = savedInstanceState.getStringArrayList(SESSION_LINKED_DEVICES_KEY);
            activeNames = linked;

            final ArrayList<String> connecting = savedInstanceState.getStringArrayList(SESSION_LINKING_DEVICES_KEY);
            connectingNames = connecting;

            final ArrayList<String> disconnecting = savedInstanceState.getStringArrayList(SESSION_UNLINKING_DEVICES_KEY);
            disconnectingNames = disconnecting;

            // During setup this module observes the controller again.
            controller.setObserver(this);

        }

        checkCompatibility = savedInstanceState.getBoolean(SESSION_COMPATIBILITY_CHECK_KEY);
        explicitModuleClose = savedInstanceState.getBoolean(SESSION_EXPLICIT_MODULE_CLOSE_KEY);
        primarySpeakerName = savedInstanceState.getString(
                SESSION_BUNDLE_ACTIVE_INPUT_CHANNEL_KEY);

        // resume state from dialogs
        controlMode = (ControlMode) savedInstanceState.getSerializable(SESSION_GROUP_BUILDER_STATE_KEY);
        final boolean speakerNeedsUpdate = savedInstanceState.getBoolean(SESSION_DEVICE_NEEDS_UPDATE_KEY);
        final boolean takeOverDevice = savedInstanceState.getBoolean(SESSION_TAKE_OVER_DEVICE_KEY);
        final boolean mcuNeedsUpdate = savedInstanceState.getBoolean(SESSION_LINK_MCU_NEED_UPDATE_KEY);
        final boolean stopRedistribution = savedInstanceState.getBoolean(SESSION_STOP_REDISTRIBUTION_KEY);
        final boolean stopRemote = savedInstanceState.getBoolean(SESSION_STOP_REMOTE_SESSION_KEY);
        final boolean linkedSpeakerMandatory = savedInstanceState.getBoolean(SESSION_LINKED_SPEAKER_MANDATORY_KEY);
        final boolean inputChannelMandatory = savedInstanceState.getBoolean(SESSION_INPUT_CHANNEL_MANDATORY_KEY);
        final boolean appNeedsUpdate = savedInstanceState.getBoolean(SESSION_APP_NEEDS_UPDATE_KEY);
        final boolean redistEditProgress = savedInstanceState.getBoolean(SESSION_REDIST_EDIT_PROGRESS_STATUS_KEY);
        final boolean maxLinkedDevicesDialog = savedInstanceState.getBoolean(SESSION_MAX_LINKED_DEVICES_DIALOG_KEY);
        final int maxLinkedDevicesDialogCount = savedInstanceState.getInt(SESSION_MAX_LINKED_DEVICES_DIALOG_COUNT_KEY);
        final boolean deviceInfo = savedInstanceState.getBoolean(SESSION_DEVICE_INFO_DIALOG_KEY);
        final boolean groupBuilderNeedUpdateDialog = savedInstanceState.getBoolean(SESSION_GROUP_BUILDER_UPDATE_DEVICE_DIALOG_KEY);
        final boolean limitedOneSpeakerDialog = savedInstanceState.getBoolean(SESSION_LIMITED_ONE_SPEAKER_DIALOG_KEY);
        final boolean spotifyDialog = savedInstanceState.getBoolean(SESSION_SPOTIFY_DIALOG_KEY);
        final boolean closeNewRedist = savedInstanceState.getBoolean(SESSION_CLOSE_NEW_REDISTRIBUTION_KEY);
        final boolean unsupportedDirectDialog = savedInstanceState.getBoolean(SESSION_TRANSFER_UNSUPPORTED_DIRECT_DIALOG_KEY);
        final boolean unsupportedMobileDialog = savedInstanceState.getBoolean(SESSION_TRANSFER_UNSUPPORTED_MOBILE_DIALOG_KEY);


        // Each dialog flag reopens its dialog through the show method it came from; the take-over
        // dialog is reopened as a confirmation through sendSolroviaCommand.
        if (speakerNeedsUpdate) {
            final PlayFiDevice2 device = (PlayFiDevice2) savedInstanceState.getSerializable(SESSION_DIALOG_DEVICE_KEY);
            final SolroviaCommand command = (SolroviaCommand) savedInstanceState.getSerializable(SESSION_DIALOG_COMMAND_KEY);
            final UpdateStatus updateStatus = (UpdateStatus) savedInstanceState.getSerializable(SESSION_DIALOG_UPDATE_TYPE_KEY);
            showUpdateDialog(device, updateStatus, command);
        }

        if (takeOverDevice) {
            final PlayFiDevice2 device = (PlayFiDevice2) savedInstanceState.getSerializable(SESSION_DIALOG_DEVICE_KEY);
            final SolroviaCommand command = (SolroviaCommand) savedInstanceState.getSerializable(SESSION_DIALOG_COMMAND_KEY);
            sendSolroviaCommand(device, command);
        }

        if (mcuNeedsUpdate) {
            final PlayFiDevice2 device = (PlayFiDevice2) savedInstanceState.getSerializable(SESSION_DIALOG_DEVICE_KEY);
            final SolroviaCommand command = (SolroviaCommand) savedInstanceState.getSerializable(SESSION_DIALOG_COMMAND_KEY);
            showConfirmDialog(device, command);
        }

        if (stopRedistribution) {
            restoreStopRedistribution(checkCompatibility);
        }

        if (stopRemote) {
            closeModuleExplicitly(explicitModuleClose);
        }

        if (closeNewRedist) {
            final PlayFiDevice2 device = (PlayFiDevice2) savedInstanceState.getSerializable(SESSION_DIALOG_DEVICE_KEY);
            final SolroviaCommand command = (SolroviaCommand) savedInstanceState.getSerializable(SESSION_DIALOG_COMMAND_KEY);
            showCloseConfirmDialog(device, checkCompatibility, command);
        }

        if (appNeedsUpdate) {
            final PlayFiDevice2.CompatibilityState state = (PlayFiDevice2.CompatibilityState) savedInstanceState.getSerializable(SESSION_DIALOG_COMPATIBILITY_KEY);
            showCompatibilityDialog(state);
        }

        if (linkedSpeakerMandatory) {
            showSpeakerNotSelectedDialog();
        }

        if (inputChannelMandatory) {
            showInputChannelNotSelectedDialog();
        }

        if (redistEditProgress) {
            showSessionBeingEditedDialog();
        }

        if (maxLinkedDevicesDialog) {
            showMaxDevicesDialog(maxLinkedDevicesDialogCount);
        }

        if (deviceInfo) {
            final PlayFiDevice2 device = (PlayFiDevice2) savedInstanceState.getSerializable(SESSION_DIALOG_DEVICE_KEY);
            showDeviceInfoDialog(device);
        }

        if (groupBuilderNeedUpdateDialog) {
            showUpdateRequiredDialog();
        }

        if (limitedOneSpeakerDialog) {
            showLimitedToOneSpeakerDialog();
        }

        if (spotifyDialog) {
            showLoadingDialog();
        }

        if (unsupportedDirectDialog) {
            showPairingProgress();
        }

        if (unsupportedMobileDialog) {
            showLinkingProgress();
        }
    }

    private boolean isSessionAllowed(final PlayFiSession session, final boolean log) {
        // Shares the play/pause rule from canTogglePlayPause.
        return canTogglePlayPause(session, log);
    }

    private void showDeviceMessage(final PlayFiDevice2 device) {
        // Toggles a multiroom link with an empty server value.
        toggleDeviceLink(device, "");
    }

    @Override
    protected boolean onPopupMenuItemClick(final androidx.appcompat.widget.PopupMenu menu, final MenuItem item, final SpeakerListItem listItem, final int position) {
        // Only the info item of a device row is handled; every other item returns false so the
        // base class can handle it.
        final Object data = listItem.getData();

        if (data instanceof PlayFiDevice2) {
            final PlayFiDevice2 device = (PlayFiDevice2) data;
            final int id = item.getItemId();
            if (id == R.id.action_info) {
                showDeviceInfoDialog(device);
                return true;
            }
        }

        return false;
    }

    private void setOptionSelectState(final ProgressState state) {
        // Sets the state and applies the playing theme again without redrawing the header.
        sessionState = state;
        applyPlayingTheme();
    }

    /**
     * Asks the user to confirm closing a new redistribution. OK runs command on the device through
     * SessionModuleActionClickListener, and the three values are kept for saving.
     */
    private void showCloseConfirmDialog(PlayFiDevice2 deviceForSetup, boolean checkCompatibility, SolroviaCommand command) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.Are_you_sure);
        dialogBuilder.setMessage(R.string.Closing_This_Would_Stop_Redistribution);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnKeyListener(new SessionModuleKeyListener(this));
        dialogBuilder.setPositiveButton(android.R.string.ok, new SessionModuleActionClickListener(this, command, deviceForSetup, checkCompatibility));
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);

        if (closeDialog != null) {
            closeDialog.dismiss();
        }

        pendingDevice = deviceForSetup;
        pendingCommand = command;
        this.checkCompatibility = checkCompatibility;

        closeDialog = dialogBuilder.create();
        closeDialog.show();
    }

    /**
     * Update dialog; stopping a remote session gets its own message. Connect appears only when
     * there is a command and the update is optional. Example: MANDATORY_UPDATE offers only Cancel
     * and Update.
     */
    private void showUpdateDialog(final PlayFiDevice2 deviceForSetup, final UpdateStatus type, final SolroviaCommand command) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        dialogBuilder.setTitle(R.string.Update_Required);
        if (command == SolroviaCommand.SOLROVIA_STOP_REMOTE_SESSION_COMMAND) {
            dialogBuilder.setMessage(R.string.A_Speaker_Update_Is_Needed_For_Close_Button_To_Work);
        } else {
            dialogBuilder.setMessage(R.string.Update_Required_Verbose);
        }
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnKeyListener(new SessionModuleHomeKeyListener(this));
        dialogBuilder.setPositiveButton(android.R.string.cancel, null);
        dialogBuilder.setNegativeButton(R.string.Update, new SessionUpdateClickListener(this, type));

        if (command != null && type != UpdateStatus.MANDATORY_UPDATE && type != UpdateStatus.NO_LONGER_SUPPORTED &&
                type != UpdateStatus.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY && type != UpdateStatus.RECOVERY_UPDATE) {
            dialogBuilder.setNeutralButton(R.string.Connect, new SessionCommandDialogClickListener(this, command, deviceForSetup));
        }

        if (pendingDialogUpdate != null) {
            pendingDialogUpdate.dismiss();
        }

        pendingDevice = deviceForSetup;
        pendingCommand = command;
        pendingUpdateType = type;

        pendingDialogUpdate = dialogBuilder.create();
        pendingDialogUpdate.show();
    }

    private void showCompatibilityDialog(PlayFiDevice2.CompatibilityState compatibilityState) {
        int msgId;

        // The message follows the compatibility state; any other state gets the generic text.
        switch (compatibilityState){
            case INCOMPATIBLE_SDK_NEEDS_UPDATE:
                msgId = R.string.Please_Update_Application_To_Latest_Version;
                break;
            case INCOMPATIBLE_DEVICE_NO_LONGER_SUPPORTED:
                msgId = R.string.Device_No_Longer_Supported_By_This_App_Version;
                break;
            default:
                msgId = R.string.Device_Not_Compatible;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setIcon(ContextCompat.getDrawable(context, R.drawable.warning_icon_yellow));
        dialogBuilder.setTitle(R.string.Device_Not_Compatible);
        dialogBuilder.setMessage(msgId);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnKeyListener(new SessionMenuKeyListener2(this));
        dialogBuilder.setPositiveButton(android.R.string.ok, null);

        if (compatibilityDialog != null) {
            compatibilityDialog.dismiss();
        }

        this.compatibilityState = compatibilityState;

        compatibilityDialog = dialogBuilder.create();
        compatibilityDialog.show();
    }


    private boolean canProceedWithDevice(final PlayFiDevice2 device, final SolroviaCommand command) {
        // A speaker that needs a mandatory update shows the update dialog and blocks the action.
        boolean needsUpdate = ApplicationSingleton.needsMandatoryUpdate(device);

        if (needsUpdate) {
            final UpdateStatus status = updateManager.getUpdateStatus(device);
            showUpdateDialog(device, status, command);
        }

        return !needsUpdate;
    }

    /**
     * Pairs a speaker as redistribution source. Only the two pair commands go ahead, and only
     * after checkLinkAllowed. The module then enters setup, claims the zone id, starts the 25
     * second timer and asks the speaker for line in. A DeviceException is dropped, and the timer
     * handles a pairing that never completes.
     */
    void startPairing(final PlayFiDevice2 pairedSpeaker, final boolean dismissOnPairingFailed,
                              final boolean dismissOnAlreadyPaired, final SolroviaCommand command) {
        boolean pairSpeaker = ((command == SolroviaCommand.SOLROVIA_PAIR_COMMAND || command == SolroviaCommand.SOLROVIA_PAIR_COMMAND_WITHOUT_CANCEL) && (checkLinkAllowed(pairedSpeaker, dismissOnPairingFailed,
                dismissOnAlreadyPaired, command)));

        if (pairSpeaker) {
            disabled = true;
            zoneHelper.setCurrentZoneId(this.sessionId);
            controller.setAlertOptions(this);
            headerTitle = pairedSpeaker.getName();
            startPairingTimer(0);

            try {
                AppLog.log("SessionModule", "Pair with Device [" + pairedSpeaker.getName() + "] ID [" + pairedSpeaker.getId() + "] Command ["
                        + command + "] Module [" + pairedSpeaker.getModule() + "] Caprica " + pairedSpeaker.getCaprica() +
                        "] Product [" + pairedSpeaker.getProduct() + "] Partner [" + pairedSpeaker.getPartner() + "]");

                // A plain pair first remembers the current input, so selectInputChannel can offer
                // it as the default.
                if (command == SolroviaCommand.SOLROVIA_PAIR_COMMAND) {
                    defaultInputChannel = controller.getInputChannel(pairedSpeaker);
                    controller.selectSource(pairedSpeaker, InputSource2.LINE_IN);
                } else {
                    controller.setLineInSource(pairedSpeaker);
                }
            } catch (PlayFiDevice2.DeviceException e) {

            }
            setOptionSelectState(ProgressState.PAIRING_IN_PROGRESS_STATE);
        }
    }

    void linkDevice(final PlayFiDevice2 device, final boolean dismissOnLaunchFailed, final boolean dismissOnPlaybackFailed) {
        // After the check, the controller links the device into the redistribution zone. A
        // DeviceException is dropped.
        if (checkLinkAllowed(device, dismissOnLaunchFailed, dismissOnPlaybackFailed, SolroviaCommand.SOLROVIA_LINK_COMMAND)) {
            try {
                controller.linkDevice(device, Zone.REDISTRIBUTION_ZONE);
            } catch (PlayFiDevice2.DeviceException e) {
            }
        }
    }

    void stopRedistribution(PlayFiDevice2 deviceForSetup, final boolean checkCompatibility) {
        // After the check, the module observes the controller, asks it to update the device,
        // applies the playing theme again and sets inputSelected.
        if (checkLinkAllowed(deviceForSetup, false, checkCompatibility, SolroviaCommand.SOLROVIA_STOP_REDISTRIBUTION)) {
            try {
                controller.setObserver(this);
                controller.updateDevice(deviceForSetup);
                applyPlayingTheme();
                inputSelected = true;
            } catch (PlayFiDevice2.DeviceException e) {

            }
        }
    }

    /**
     * Shows the view that belongs to the given state.
     */
    private void onStateChanged(ProgressState state, boolean refresh) {
        // Progress, waiting and listening states only show the spinner. Selection states set their
        // state again and redraw.
        switch (state) {
            case PAIRING_IN_PROGRESS_STATE:
            case INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE:
            case LINK_UNLINK_IN_PROGRESS_STATE:
            case START_REDISTRIBUTION_IN_PROGRESS_STATE:
            case INPUT_SOURCE_SET_PROGRESS_STATE:
            case INPUT_SOURCE_FETCH_PROGRESS_STATE:
            case WAITING_STATE:
            case LISTENING_STATE:
                showProgressView();
                break;
            case INPUT_CHANNEL_SELECTION_STATE:
                showInputChannelSelection();
                break;
            case LINKED_SPEAKER_SELECTION_STATE:
                showLinkedSpeakerSelection(refresh);
                break;
            case PRIMARY_SPEAKER_SELECTION_STATE:
                showPrimarySpeakerSelection();
                break;
            case INPUT_SOURCE_SELECTION_STATE:
                showInputSourceSelection();
                break;
            case SOURCE_SPEAKER_SELECTION_STATE:
                showSourceSpeakerSelection();
                break;
            case DESTINATION_SPEAKER_SELECTION_STATE:
                showDestinationSpeakerSelection();
                break;
            default:
                break;
        }
    }

    /**
     * In doInBackground it asks the controller to link target to device or unlink it. A failed
     * link drops the target's linkTimestamps entry, and any failure redraws the list so the
     * progress row goes away.
     */
    private class RemoteLinkingTask extends BackgroundTask<Void, Void, Boolean> {

        private final boolean linking;
        private final PlayFiDevice2 device, target;

        RemoteLinkingTask(boolean linking, PlayFiDevice2 device, PlayFiDevice2 target) {
            this.linking = linking;
            this.device = device;
            this.target = target;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            boolean success = false;
            if (linking) {
                try {
                    success = controller.remoteLinkDevice(device, target);
                    AppLog.debug("SessionModule", sessionId + " - remoteLinkDevice success: " + success);
                    // clear it out if fails
                    if (!success) clearPairedTimestamp(target);
                } catch (PlayFiDevice2.DeviceException e) {
                    AppLog.error("SessionModule", sessionId + " - Exception on RemoteLinkingTask - remoteLinkDevice",  e);
                }
            } else {
                try {
                    controller.remoteUnlinkDevice(device, target);
                    // An unlink counts as a success when the call returns without an exception.
                    success = true;
                    AppLog.debug("SessionModule", sessionId + " - remoteUnlinkDevice success: " + success);
                    // clear it out if fails
                    if (!success) clearLinkedTimestamp(target);
                } catch (PlayFiDevice2.DeviceException e) {
                    AppLog.error("SessionModule", sessionId + " - Exception on RemoteLinkingTask - remoteUnlinkDevice",  e);
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // refresh the list when the request failed
            if (!success) setListItems(buildListItems());
        }
    }

    /**
     * A session is active with a real music source, and always for the ALEXA_AVS, ALEXA_3PDA,
     * QPLAY_DMR, DMR, AIRPLAY2 and GOOGLE_CAST types. Example: a DMR session with NO_MUSIC_SOURCE
     * is active, while a Spotify session with a null source is not.
     */
    private boolean isSessionActive(PlaybackSource playbackSource, PlaySessionType playSessionType) {
        return playbackSource != null && playbackSource != PlaybackSource.NO_MUSIC_SOURCE
                || playSessionType == PlaySessionType.PLAYFI_ALEXA_AVS_SESSION
                || playSessionType == PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION
                || playSessionType == PlaySessionType.PLAYFI_QPLAY_DMR_SESSION
                || playSessionType == PlaySessionType.PLAYFI_DMR_SESSION
                || playSessionType == PlaySessionType.PLAYFI_AIRPLAY2_SESSION
                || playSessionType == PlaySessionType.PLAYFI_GOOGLE_CAST_SESSION;
    }

    /**
     * Returns whether the next control is shown for this session.
     * @param spec PlaybackControlsSpec for this app session
     * @return is this control is available
     */
    private boolean canSkipForward(PlayFiSession activeSession, PlaybackControlsSpec spec) {
        // Ordinal 0 never shows next. Ordinals 6 and 7 use the "next" resource for the ALEXA and
        // SPOTIFY types that have resources, ordinals 9 to 12 always show it, and the rest follow
        // the spec.
        PlaySessionType playSessionType = activeSession.getSessionType();
        int ordinal = playSessionType.ordinal();
        switch (ordinal) {
            case 0:
                return false;
            case 6:
            case 7:
                if ((playSessionType == PlaySessionType.PLAYFI_ALEXA_AVS_SESSION ||
                        playSessionType == PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION ||
                        playSessionType == PlaySessionType.PLAYFI_SPOTIFY_SESSION) && activeSession.hasSessionResources()) {
                    for (SessionResource sessionResource : activeSession.getSessionResources()) {
                        if ("next".equalsIgnoreCase(sessionResource.getName())) {
                            return true;
                        }
                    }
                    return false;
                }
                return spec.supportsNext();
            case 9:
            case 10:
            case 11:
            case 12:
                return true;
            default:
                return spec.supportsNext();
        }
    }

    private boolean isNextEnabled(PlayFiSession session, boolean isControlled) {
        return isActionEnabled(session, isControlled, "next");
    }

    /**
     * Resource-driven types take the enabled flag of the resource named action. Every type then
     * loses the action when isControlled is true or the session isn't editable. Example: a Spotify
     * session whose "next" resource is disabled gives false.
     */
    private boolean isActionEnabled(PlayFiSession session, boolean isControlled, String action) {
        PlaySessionType playSessionType = session.getSessionType();
        boolean isActionEnabled = true;
        switch (playSessionType) {
            case PLAYFI_SPOTIFY_SESSION:
            case PLAYFI_ALEXA_AVS_SESSION:
            case PLAYFI_ALEXA_3PDA_SESSION:
                if ((playSessionType == PlaySessionType.PLAYFI_ALEXA_AVS_SESSION ||
                        playSessionType == PlaySessionType.PLAYFI_ALEXA_3PDA_SESSION ||
                        playSessionType == PlaySessionType.PLAYFI_SPOTIFY_SESSION) && session.hasSessionResources()) {
                    for (SessionResource sessionResource : session.getSessionResources()) {
                        if (action.equalsIgnoreCase(sessionResource.getName())) {
                            isActionEnabled = sessionResource.isEnabled();
                            break;
                        }
                    }
                }
        }
        return isControlled || !isEditable() || !isActionEnabled ? false : true;
    }

    protected boolean isRedistributionSupported() {
        return false;
    }

    private int getButtonColorRes(PlaySessionType playSessionType, boolean isEnabled) {
        // Spotify uses white and its own disabled color; everything else uses black and the remote
        // disabled color.
        switch (playSessionType) {
            case PLAYFI_SPOTIFY_SESSION:
                return isEnabled ? android.R.color.white : R.color.modular_spotify_transport_control_disabled;
            default:
                return isEnabled ? android.R.color.black : R.color.modular_remote_transport_control_disabled;
        }
    }

    /**
     * Updates transport controls to latest state and sets correct click listeners.
     * @param view Current main view
     * @param isControlled Passed on to the checks that enable each control
     */
    /** Sets the transport controls of the view again after a transport command was sent. */
    void unlockUI(View view, boolean isControlled) {
        updateTransportControls(view, isControlled);
    }

    /** Records a transport action of the session (play, pause, next, previous). */
    void tagStats(String action) {
        AppLog.logEvent(getModuleTag(), "transport - " + action + " - " + session.getSessionType());
    }

    /**
     * Sets up the transport buttons in view. Non-controllable sessions hide them, except
     * QPLAY_DMR, DMR, AIRPLAY2 and GOOGLE_CAST, which are always tried. The results of the
     * commands come back through onState, so the module registers as state listener here.
     */
    void updateTransportControls(View view, final boolean isControlled) {
        boolean should_hide = false;
        View playbackControlLayout = view.findViewById(R.id.playback_controls_layout);
        if (!session.isPlaybackControllable() && session.getSessionType() != PlaySessionType.PLAYFI_QPLAY_DMR_SESSION && session.getSessionType() != PlaySessionType.PLAYFI_DMR_SESSION && session.getSessionType() != PlaySessionType.PLAYFI_AIRPLAY2_SESSION && session.getSessionType() != PlaySessionType.PLAYFI_GOOGLE_CAST_SESSION) {
            should_hide = true;
        } else {
            controlsEnabled = isControlled;
            controller.registerStateListener((StateListener) this);
            String source = session.getAudioSource();
            PlaybackSource playbackSource;
            // An unknown audio source string counts as EXTERNAL_STREAMING_MEDIA, which keeps the
            // session active.
            if (PlaybackSource.fromString(source) != null) {
                playbackSource = PlaybackSource.fromString(source);
            } else {
                playbackSource = PlaybackSource.EXTERNAL_STREAMING_MEDIA;
            }

            AppLog.debug("SessionModule", "Audio Source [" + playbackSource + "], Str [" + source +"], Session Type [" + session.getSessionType() + "]");

            if (isSessionActive(playbackSource, session.getSessionType())) {
                final PlayFiDevice2 selectedDevice = session.getPrimaryDevice();

                final PlaySessionType playSessionType = session.getSessionType();

                final ImageButton prev = (ImageButton) playbackControlLayout.findViewById(R.id.previous_button);
                final ImageButton next = (ImageButton) playbackControlLayout.findViewById(R.id.forward_button);
                final ImageButton playPause = (ImageButton) playbackControlLayout.findViewById(R.id.play_pause_button);
                ImageButton repeat = (ImageButton) playbackControlLayout.findViewById(R.id.repeat_button);
                ImageButton shuffle = (ImageButton) playbackControlLayout.findViewById(R.id.shuffle_button);
                // Next is also off for IHEARTRADIO_LIVE_RADIO.
                final boolean forwardEnabled = (playbackSource != PlaybackSource.IHEARTRADIO_LIVE_RADIO && isNextEnabled(session, isControlled));
                final boolean playPauseEnabled = togglePlayPause(session, isControlled);
                final boolean prevEnabled = isPreviousEnabled(session, isControlled);
                final boolean shuffleEnabled = isShuffleEnabled(session, isControlled);
                final boolean repeatEnabled = isSessionAllowed(session, isControlled);

                // set enabled/disabled status for buttons
                next.setEnabled(forwardEnabled);
                playPause.setEnabled(playPauseEnabled);
                prev.setEnabled(prevEnabled);
                shuffle.setEnabled(shuffleEnabled);
                repeat.setEnabled(repeatEnabled);

                // Spotify: keep next / previous pressable once a second has passed since the last transport action
                if (!forwardEnabled && !prevEnabled && session.getSessionType() == PlaySessionType.PLAYFI_SPOTIFY_SESSION
                        && SystemClock.elapsedRealtime() - lastTransportTime > 1000L) {
                    next.setEnabled(true);
                    prev.setEnabled(true);
                }

                // The button tint follows the computed flag, not the Spotify re-enable above, so a
                // re-enabled button can still look disabled.
                next.setColorFilter(ContextCompat.getColor(themedContext, getButtonColorRes(playSessionType, forwardEnabled)));
                playPause.setColorFilter(ContextCompat.getColor(themedContext, getButtonColorRes(playSessionType, playPauseEnabled)));
                prev.setColorFilter(ContextCompat.getColor(themedContext, getButtonColorRes(playSessionType, prevEnabled)));
                shuffle.setColorFilter(ContextCompat.getColor(themedContext, getButtonColorRes(playSessionType, shuffleEnabled)));
                repeat.setColorFilter(ContextCompat.getColor(themedContext, getButtonColorRes(playSessionType, repeatEnabled)));

                // Visibility and icons come from the spec and the session's resources; repeat and
                // shuffle are always hidden.
                final PlaybackControlsSpec spec = getPlaybackControlsSpec(playSessionType);

                if (hasPreviousControl(session, spec)) {
                    prev.setImageResource(spec.getPreviousIconRes());
                    prev.setVisibility(View.VISIBLE);
                } else {
                    prev.setVisibility(View.GONE);
                }
                if (canSkipForward(session, spec)) {
                    next.setImageResource(spec.getNextIconRes());
                    next.setVisibility(View.VISIBLE);
                } else {
                    next.setVisibility(View.GONE);
                }
                if (hasPlayPauseControl(session, spec)) {
                    playPause.setImageResource(spec.getPlayPauseIconRes());
                    playPause.setVisibility(View.VISIBLE);
                    playPause.setSelected(session.getPlaybackState() == PlayFiSession.PlaybackState.PLAYING);
                } else {
                    playPause.setVisibility(View.GONE);
                }
                repeat.setVisibility(View.GONE);
                shuffle.setVisibility(View.GONE);

                // The listeners get the enabled flags, the primary device and the view, so they
                // can send the command and update the controls.
                prev.setOnClickListener(new SessionTouchListener(this, forwardEnabled, prevEnabled, selectedDevice, view));
                next.setOnClickListener(new SessionNextClickListener(this, forwardEnabled, prevEnabled, selectedDevice, view));
                playPause.setOnClickListener(new PlayPauseClickListener(this, selectedDevice, playPause, view));
                repeat.setOnClickListener(new DeviceActionClickListener(this, selectedDevice, view));
                shuffle.setOnClickListener(new SessionClickListener(this, selectedDevice, view));
            } else {
                should_hide = true;
            }
        }

        if (should_hide) {
            playbackControlLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSessionEnded() {
    }

    @Override
    protected boolean supportsMultiroom() {
        return false;
    }

    @Override
    protected boolean isMultiroomAllowed() {
        return true;
    }

    protected boolean supportsPairing() {
        return false;
    }

    /**
     * Waits up to 25 seconds for pairing. When the time runs out, pairing is reported as failed
     * and the module returns to primary speaker selection or to the waiting state.
     */
    private class PairingCounterTask extends BackgroundTask<Void, Void, Void> {

        private int count = 0;

        PairingCounterTask(int i) {
            this.count = i;
        }

        int getCount(){
            return this.count;
        }

        @Override
        protected Void doInBackground(Void... v) {
            // Runs 25 one-second passes, counted from the starting count.
            while (!this.isCancelled() && this.count < 25) {
                try {
                    AppLog.verbose(getModuleTag(), "PairingCounterTask - Counter [" + this.count +"] Instance [" + SessionModule.this +"]");
                    Thread.sleep(1000L);
                } catch(InterruptedException e)
                {}
                this.count +=1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Show pairing failed toast
            AppLog.debug("SessionModule", "Pairing failed [" + sessionId+ "], Instance [" + this +"], Object [" + this + "]");
            Toast.makeText(themedContext,
                    R.string.Pairing_Failed, Toast.LENGTH_SHORT).show();
            this.count = 0; // safeguard to ensure counter is set to 0
            stopPairingTimer(); // canceling any pending pairing timers
            unpair2();
            // The setup data is dropped. Without a session the user picks a speaker again; with
            // one the module waits.
            selectedInputChannel = null;
            inputChannelList.clear();
            if (session == null) {
                primaryDevice = null;
                onStateChanged(ProgressState.PRIMARY_SPEAKER_SELECTION_STATE, false);
            } else {
                enterWaitingState();
            }
        }
    }

    /**
     * Screen states; each one carries the theme used while it is shown.
     */
    enum ProgressState {

        /**
         * The order of these constants matters: buildListItems switches on their ordinals, and the
         * first nine carry the redistribution theme that isRedistribution tests.
         */
        PRIMARY_SPEAKER_SELECTION_STATE(R.style.Theme_Modular_Redistribution),

        PAIRING_IN_PROGRESS_STATE(R.style.Theme_Modular_Redistribution),

        INPUT_CHANNEL_SELECTION_STATE(R.style.Theme_Modular_Redistribution),

        INPUT_CHANNEL_SWITCH_IN_PROGRESS_STATE(R.style.Theme_Modular_Redistribution),

        LINKED_SPEAKER_SELECTION_STATE(R.style.Theme_Modular_Redistribution),

        START_REDISTRIBUTION_IN_PROGRESS_STATE(R.style.Theme_Modular_Redistribution),
        LINK_UNLINK_IN_PROGRESS_STATE(R.style.Theme_Modular_Redistribution),

        WAITING_STATE(R.style.Theme_Modular_Redistribution),

        DISCOVERED_STATE(R.style.Theme_Modular_Redistribution),

        SOURCE_SPEAKER_SELECTION_STATE(R.style.Theme_Modular_Multiroom),

        INPUT_SOURCE_FETCH_PROGRESS_STATE(R.style.Theme_Modular_Multiroom),

        INPUT_SOURCE_SELECTION_STATE(R.style.Theme_Modular_Multiroom),

        INPUT_SOURCE_SET_PROGRESS_STATE(R.style.Theme_Modular_Multiroom),

        DESTINATION_SPEAKER_SELECTION_STATE(R.style.Theme_Modular_Multiroom),

        LISTENING_STATE(R.style.Theme_Modular_Multiroom);

        private final int themeRes;

        ProgressState (int resId) {
            themeRes = resId;
        }

        int getThemeResId() {
            return themeRes;
        }
    }

    /**
     * Shows the control view or the edit view for the given mode.
     */
    void onViewModeChanged(ControlMode mode) {
        switch (mode) {
            case CONTROL_STATE:
                showControlState();
                break;
            case EDIT_STATE:
                showEditState();
                break;
        }
    }

    /**
     * Sets up the option row for the mode. Control mode shows the change button, which a
     * non-leader sees in the update-required color when an update is available. Edit mode titles
     * the row Add_Remove_Speakers and shows Done. super.setEditMode is called directly because
     * this class's override redraws the header, and the redraw would call this method again.
     */
    private void updateHeaderText(ControlMode mode, TextView playerNameTextView, TextView changeTextView, TextView headerTextView, boolean isConnecting, boolean hasSelectedDevice, boolean shouldShowUpdate, int normalColorRes) {
        if (mode == null) mode = ControlMode.CONTROL_STATE;
        switch (mode) {
            case CONTROL_STATE:
                changeTextView.setVisibility(View.VISIBLE);
                headerTextView.setVisibility(View.GONE);
                // the module's edit state; this module's own setEditMode redraws the header, which calls this
                super.setEditMode(false);
                // A non-leader gets the update color or the normal color; a leader gets the normal
                // color only when the session is paired.
                if (isConnecting) {
                    if (shouldShowUpdate)
                        changeTextView.setTextColor(ContextCompat.getColor(themedContext, R.color.modular_remote_linking_update_required));
                    else
                        changeTextView.setTextColor(ContextCompat.getColor(themedContext, normalColorRes));
                } else if (hasSelectedDevice) {
                    changeTextView.setTextColor(ContextCompat.getColor(themedContext, normalColorRes));
                }
                break;
            case EDIT_STATE:
                playerNameTextView.setText(R.string.Add_Remove_Speakers);
                changeTextView.setVisibility(View.GONE);
                headerTextView.setVisibility(View.VISIBLE);
                super.setEditMode(true);
                break;
        }
    }

    /**
     * In edit mode only the primary device and the devices linked to the session are selectable.
     * @param item Item to check.
     * @param position Position to check.
     * @return True if selectable, either false.
     */
    @Override
    protected boolean isItemSelected(SpeakerListItem item, int position) {

        // In edit mode the row's data must be a device; rows without one fall back to the base
        // rule.
        if (getControlMode() == ControlMode.EDIT_STATE) {
            PlayFiDevice2 device = (PlayFiDevice2) item.getData();
            if (device != null)
                return device.equals(primaryDevice) || session.getLinkedDevices().contains(device);
        }

        return super.isItemSelected(item, position);
    }

    /**
     * Links or unlinks a TV multiroom speaker, allowing one request at a time per speaker and at
     * most 4 speakers active or connecting. Example: 3 active and 1 connecting refuse a fifth
     * speaker with a toast.
     */
    private void toggleDeviceLink(PlayFiDevice2 device, String server){

        String deviceName = device.getDeviceId();

        if (disconnectingNames.contains(deviceName)){
            Toast.makeText(themedContext, "Device [" + device.getName() + "] " + "is being unlinked", Toast.LENGTH_SHORT).show();
            return;
        }

        if (connectingNames.contains(deviceName)){
            Toast.makeText(themedContext, "Device [" + device.getName() + "] " + "is being linked", Toast.LENGTH_SHORT).show();
            return;
        }

        // An active speaker is unlinked and marked as disconnecting until a controller event
        // confirms the unlink or reports that it failed.
        if (activeNames.contains(deviceName)) {
            // currently linked: request the unlink and track the device as disconnecting
            groupWithPrimary(device);
            disconnectingNames.add(device.getDeviceId());
            setListItems(buildListItems());
        }
        else {
            // request the link and track the device as connecting
            if (activeNames.size() + connectingNames.size() >= 4) {
                Toast.makeText(themedContext, "Tv Multiroom feature supports only 4 devices", Toast.LENGTH_SHORT).show();
                return;
            }

            requestCommandOnPrimary(device, server);
            connectingNames.add(deviceName);
            setListItems(buildListItems());
        }
    }

}
