/*
 * Hosts the speaker screen as a vertical list of zone modules and session modules, kept in the
 * modules map by module tag and mirrored by views in moduleHolder and entries in ZoneModuleStore.
 * Zone modules come from the four zone slots in onCreateView and onResume. Session modules follow
 * the controller's sessions, which onResume diffs against the mTransitSessionHash baseline and the
 * session listener callbacks keep up to date, skipping ids in ignoredSessionIds. Module callbacks
 * set the current zone or notification focus, or become local broadcasts for the host activity.
 * Dialog visibility and session module records go through onSaveInstanceState, onCreateView and
 * restoreState, and PresetPlaybackTask polls for a preset's remote session.
 */
package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.preset.playback.StartPresetPlaybackNotificationService;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PairingState;
import com.solrovia.playfi.sdk.controller.PlayFiAppCompatActivity;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlayFiSessionListener;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.sling.transfer.TransferFactory;
import com.solrovia.playfi.sling.data.SlingData;
import com.solrovia.playfi.sling.ui.SlingDialogHelper;
import com.solrovia.playfi.sling.ui.TransferUtils;
import com.solrovia.playfi.speaker.model.SpeakerInfo;
import com.solrovia.playfi.speaker.musicservice.MusicService;
import com.solrovia.playfi.speaker.musicservice.MusicServiceHelper;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.TooltipManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 *
 * This fragment manages the Zone Modules. The SpeakerView is the interface that allows other classes to communicate
 * with this fragment.
 *
 */
public class ModuleFragment extends Fragment implements SpeakerView,
        PlayFiSessionListener,
        PairingEventListener {

    private static final String TAG = "ModularUI";

    /**
     * Bundle keys shared by onSaveInstanceState, restoreState and onCreateView. Each dialog key
     * holds that dialog's isShowing() value and is written only when its field is non-null, so
     * restoreState reads an absent key as false through getBoolean's default.
     */
    private static final String RESTORE_KEY_MUSIC_SERVICE_IN_USE_DIALOG = "music_service_in_use_dialog";
    private static final String RESTORE_KEY_MAX_ZONES_DIALOG = "max_zones_dialog";
    /**
     * Holds the ArrayList of ModuleInfo and RedistModuleInfo records. It is written only when at
     * least one session module exists, so onCreateView has to accept a null list here.
     */
    private static final String RESTORE_KEY_SESSION_MODULE_INFO = "session_module_info";
    private static final String RESTORE_KEY_LAST_KNOWN_ZONE = "last_known_zone";
    private static final String RESTORE_KEY_CHECK_FOR_REMOTE_SESSION_FLAG = "zone_module_checked_for_remote_session";
    private static final String RESTORE_KEY_CHECK_LINE_IN_MODULE_ON_CREATED = "check_for_line_in_module_on_created";
    /**
     * The ignore list and the pending update list are always written by onSaveInstanceState, and
     * restoreState replaces both fields with whatever lists were saved under these keys.
     */
    private static final String RESTORE_KEY_REMOTE_SESSION_IGNORE_LIST = "remote_session_ignore_list_key";
    private static final String RESTORE_KEY_REMOTE_SESSION_PENDING_UPDATE_LIST = "remote_session_update_pending_list_key";
    private static final String RESTORE_KEY_OPEN_MODULE_WARNING_DIALOG = "open_module_warning_dialog";
    private static final String RESTORE_KEY_MORE_SPEAKERS_REQUIRED_DIALOG = "more_speakers_required_dialog";
    private static final String RESTORE_KEY_EDIT_EXISTING_SESSIONS_DIALOG = "edit_existing_sessions_dialog";
    private static final String RESTORE_KEY_REDISTRIBUTION_STOPPED_DIALOG = "redistribution_stopped_dialog";
    private static final String RESTORE_KEY_CRITICAL_LISTENING_ACTIVE_DIALOG = "critical_listening_active_dialog";
    private static final String RESTORE_KEY_INTERNET_RADIO_NOT_AVAILABLE_DIALOG = "internet_radio_not_available_dialog";
    private static final String RESTORE_KEY_NO_SPEAKERS_DETECTED_DIALOG = "no_speakers_detected_dialog";
    private static final String RESTORE_KEY_TRANSFER_FAILED_DIALOG = "transfer_failed_dialog";
    private static final String RESTORE_KEY_CRITICAL_LISTENING_INFORMATION_DIALOG = "critical_listening_information_dialog";

    /**
     * Delay before restartSearchRunnable runs once onResume finds no devices and no discovery
     * dialog; dismissDiscoveryFailure removes the pending callback again, so a device found within
     * these 5000 ms cancels the restart.
     */
    private static final long RESTART_SEARCH_DELAY_MS = 5000;
    private final long mRestartDelayMs = RESTART_SEARCH_DELAY_MS;


    /**
     * Created in onCreate; showTooltips asks it to show coach point 102 on the add button and
     * dismissTooltips hides whatever it shows.
     */
    private TooltipManager mCoachPointHelper;
    /**
     * Set at the end of onCreateView and not cleared in this class, so the first-layout scroll
     * setup and the fallback ZONE_0 module are applied only to the first view this fragment
     * instance builds, not to views rebuilt after onDestroyView.
     */
    private boolean viewCreated;
	
	protected ScrollView scrollView;

    protected CoordinatorLayout coordinatorLayout;
	
	/**
	 * Parent of every module view. insertModule adds a zone module's view at its zone index when
	 * that index is within the current child count, and removeModule takes the view out again.
	 */
	protected LinearLayout moduleHolder;

    /**
     * Each dialog field stays null until its show method builds a dialog, and is dismissed and
     * nulled by the next call of the same show method; onSaveInstanceState saves isShowing() for
     * every non-null one.
     */
    private AlertDialog musicServiceInUseDialog;

    private AlertDialog maxZonesDialog;

    private AlertDialog mOpenModuleWarningDialog;

    private AlertDialog mMoreSpeakersDialog;

    private AlertDialog mEditSessionsDialog;

    private AlertDialog mRedistributionStoppedDialog;

    private AlertDialog mCriticalListeningActiveDialog;

    private AlertDialog mCriticalListeningInfoDialog;

    private AlertDialog mInternetRadioDialog;

    /**
     * Package visible. onResume treats a non-null value as a discovery dialog already open and
     * then does not schedule another restart search; dismissDiscoveryFailure and
     * showNoSpeakersDialog null it before replacing it.
     */
    AlertDialog mDiscoveryDialog;

    private AlertDialog mTransferFailedDialog;

    ApplicationSingleton mApp;

    /**
     * Stored per-module data keyed by module tag. hasModuleData decides which zone slots get
     * modules, and insertModule and removeModule add and delete entries together with the modules
     * map.
     */
    ZoneModuleStore mModuleDataStore;
	
	PlayFiController mPlayerController;

    private PlayerManager mPlayback;

    LocalBroadcastManager localBroadcastManager;

    private BroadcastReceiver sessionReceiver;

    /**
     * Tag of the zone module for the current zone, chosen in onCreateView. When awaitingCollapse
     * is set, onModuleCollapsed scrolls to this module once every id in zoneModuleIds has
     * collapsed, then clears both fields.
     */
    private String expandingModuleId;
	
	private boolean awaitingCollapse;

    View emptyView; 
	
	/**
	 * Zone that was current before the last onZoneSelected call; onZoneReleased restores it when
	 * the released zone is the current one. Saved and restored with the instance state.
	 */
	private Zone lastKnownZone = Zone.ZONE_0;

    /**
     * One-shot flag restored from the saved state and cleared by the next onSessionsLoaded, which
     * then removes zone modules whose zone is not in use if a redistribution session exists.
     */
    boolean checkLineInOnCreate;

    /**
     * Static, so one preset transfer task is shared by every instance of this fragment;
     * cancelTransferTask2, pauseTransferTask2 and resumeTransferTask2 act on whichever task was
     * started last by startPresetPlayback.
     */
    private static PresetPlaybackTask transferTask;

	/**
	 * Keyed by module tag: ZoneModuleStore.describeZone(zone) for zone modules and the session id
	 * for session modules. Created in onCreate and kept across onDestroyView, so modules from an
	 * earlier view are still here when onCreateView runs again.
	 */
	private HashMap<String, BaseModule> modules;
    /**
     * Tags of the zone modules that were stored as expanded when onCreateView built them;
     * onModuleCollapsed removes tags until the set is empty and then scrolls to expandingModuleId.
     */
    private Set<String> zoneModuleIds;
	
	/**
	 * True between onResume and onPause; showTooltips returns without doing anything while it is
	 * false.
	 */
	boolean mbResumed;

    /**
     * Makes the automatic ZONE_0 check in onResume run at most once; it is set before the check
     * and survives recreation through the saved state, so a later resume with zero zones in use
     * adds nothing.
     */
    private boolean zoneModuleCheckedForRemoteSession = false;
	
	/**
	 * Intents in this list are sent through the local broadcast manager by onResume, in list
	 * order, and the list is then cleared.
	 */
	ArrayList<Intent> pendingIntents = new ArrayList<>();

    /**
     * Known sessions by session id, used as the baseline handed to getSessionChanges. onResume
     * replaces the whole map, onCreateView empties it, and the module add, update and remove
     * methods keep individual entries in step with session modules.
     */
    private TreeMap<String, PlayFiSession> mTransitSessionHash = new TreeMap<>();

    /**
     * Colour and saved state of non-redistribution session modules whose module was dropped;
     * addSessionModule reuses them when the same session id is built again, and
     * destroySessionModule forgets them.
     */
    private final TreeMap<String, ModuleInfo> savedModuleInfo = new TreeMap<>();

    /**
     * Ids the user chose to ignore through onIgnoreSession; the session callbacks and
     * sessionExists skip them. onHidden moves an id from here to pendingUpdateSessionIds so the
     * next onSessionsChanged updates that module.
     */
    private ArrayList<String> ignoredSessionIds = new ArrayList<>();
    private ArrayList<String> pendingUpdateSessionIds = new ArrayList<>();

    /**
     * Main-thread handler that runs restartSearchRunnable and dismissRunnable;
     * dismissDiscoveryFailure removes both from its queue.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Marks a discovery failure that is being handled; FOUND_DEVICES and NETWORK_HAS_CHANGED in
     * onStateChanged call dismissDiscoveryFailure only while it is true.
     */
    boolean discoveryFailureShown = false;

    private final Runnable restartSearchRunnable = new RestartSearchRunnable(this);

    final Runnable dismissRunnable = new NoSpeakersAlertRunnable(this);

    //This is for the broadcast receiver that manages the pausing and focusing of currentRouteModules.
    private final BroadcastReceiver sessionUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onResume for the notification update action and unregistered in
            // onPause, so focus follows the notification only while the fragment is resumed.
            syncFocusedModule();
        }
    };
	
	/**************************************
	 * 
	 * Operational Methods.
	 * 
	 **************************************/

    private void detachSessionModules() {
        // Called from onDestroyView and onDestroy. Every module is detached with false and stays
        // in the modules map; removeModule is the path that detaches with true and also deletes
        // the map entry, the view and the stored data.
        for (BaseModule baseModule : modules.values()) {
            Activity activity = getActivity();
            if (activity != null && activity.isFinishing() && baseModule instanceof SessionModule) {
                SessionModule sessionModule = (SessionModule) baseModule;

                // Session modules record their list height first, but only when the host activity
                // is finishing.
                sessionModule.captureListHeight();
            }
            baseModule.detach(false);
        }
    }
	
	/**
	 * This method interacts with the tooltip class to determine if a tooltip should be visible a
     * nd where it should be drawn.
	 */
	final void showTooltips() {

		// Tooltips need a resumed fragment; calls that arrive after onPause are logged and
		// dropped.
		if (!mbResumed) {
			AppLog.info(TAG, "startTooltips() !mbResumed");
			return;
		}

		// Becomes true only if a zone module takes the tooltip itself; otherwise the add button
		// gets it below.
		boolean foundCustomLocation = false;

		// If zone module exists, check if the coachpoint exists.
		for (int i = 0; i < 4; i++) {
			// Walks the four zone slots. A slot counts when it has stored data or its zone is in
			// use, its module exists and is ready, and the module is animating a tooltip or
			// releasing its zone; the first such module ends the loop, even if showTooltip returns
			// false.
			Zone zone = mApp.getZone(i);
			if (mModuleDataStore.hasModuleData(ZoneModuleStore.describeZone(zone)) || mPlayerController.isZoneInUse(zone)) {
				ZoneModule zoneModule = (ZoneModule) modules.get(ZoneModuleStore.describeZone(zone));
				if (zoneModule != null && zoneModule.isReady()) {
					if (zoneModule.isAnimatingTooltip() || zoneModule.isReleasingZoneInOneSecond()) {

						foundCustomLocation = zoneModule.showTooltip(true);
						break;
					}
				}
			}
		}

		// Otherwise show the coach point on the add button.
		if (!foundCustomLocation && !mApp.isCoachPointShown(102)) {
			// Fallback to coach point 102 on the add action view, skipped when mApp reports it
			// already shown. The view is looked up through the activity, and nothing is shown when
			// there is no activity or no such view yet.
			Activity activity = getActivity();
			if (activity != null) {
				View addButton = activity.findViewById(R.id.action_add);
				if (addButton != null) {
					mCoachPointHelper.showTooltip(activity, addButton, 102, getString(R.string.Coach_Point_Module_Holder_Action_Add), new ModuleTapListener(this));
				}
			}
		}
	}
	
	/**
	 * This method interacts with the tooltip class to dismiss a visible tooltip.
	 */
	private void dismissTooltips() {
		// Passes false to hideTooltip; called from onPause and onZoneReset.
		mCoachPointHelper.hideTooltip(false);
	}

	/**
	 * This method associates the playback notification with the correct zone or redistribution module 
	 * by modifying the visual indicators of the app when multiple modules are open.
	 */
	final void syncFocusedModule() {
        //Get the current notification session and zone as a string module ids.
        PlayFiSession notificationSession = mPlayback.getNotificationSession();
        // A notification session takes precedence over the notification zone, and either becomes a
        // module tag in the same form as the keys of modules: the session id, or describeZone for
        // the zone.
        Zone notificationZone = mPlayback.getNotificationZone();
        String currentModuleId = null;
        if (notificationSession != null) {
            currentModuleId = notificationSession.getSessionId();
        } else if(notificationZone != null) {
            currentModuleId = ZoneModuleStore.describeZone(notificationZone);
        }

        // Nothing changes when there is no notification target or its tag has no module.
        if(currentModuleId != null) {
            //Check with the hash of modules to see if it exists.
            BaseModule newModule = modules.get(currentModuleId);
            if (newModule != null) {

                //See what the previous in focus module was.
                BaseModule previousModule = findFocusedModule();

                //If the new module is not the same as the old on, pause the old one.
                if (previousModule != null && !previousModule.getModuleTag().equalsIgnoreCase(currentModuleId)) {
                    // Tags are compared ignoring case. When the focused module is already the
                    // notification target, neither unfocus nor focus runs; when it differs, the
                    // old module is unfocused before the new one is focused.
                    previousModule.unfocus();
                }

                //If the new module is not the same as the old one, focus the new one.
                if (previousModule == null || !previousModule.getModuleTag().equalsIgnoreCase(currentModuleId)) {
                    newModule.focus();
                }
            }

        }
    }

    private void updateSessionModules() {
        // Pushes the latest session object for each session module from the baseline map; session
        // modules without an entry keep their current session. Called at the end of
        // updateOtherModulesFromZoneModule.
        for (BaseModule baseModule : modules.values()) {
            if (baseModule instanceof SessionModule) {
                SessionModule sessionModule = (SessionModule) baseModule;
                String sessionId = sessionModule.getModuleTag();

                PlayFiSession updatedSesssion = mTransitSessionHash.get(sessionId);
                if (updatedSesssion != null) {
                    sessionModule.updateSession(updatedSesssion);
                }
            }
        }
    }

    final boolean removeUnsupportedZoneModules() {
        // Removes zone modules that have stored data but whose zone the controller no longer
        // reports in use, and returns whether at least one was removed. removeModule also deletes
        // the stored data, so those slots count as free afterwards. Called from onSessionsLoaded
        // once a redistribution session is found.
        boolean modulesRemoved = false;
        for (int i = 0; i < 4; i++) {
            Zone currentZone = mApp.getZone(i);
            String zoneModuleId = ZoneModuleStore.describeZone(currentZone);
            if (mModuleDataStore.hasModuleData(zoneModuleId)) {

                boolean littleRockInUse = mPlayerController.isZoneInUse(currentZone);
                if (!littleRockInUse) {
                    AppLog.debug(TAG, "Removing zone module for " + currentZone);
                    removeModule(zoneModuleId);
                    modulesRemoved = true;
                }
            }
        }
        return modulesRemoved;
    }
    /*******************
     * onListener interface implementations
     ********************/


	/**
	 * Asks the host activity to close the Pandora activity.
	 */
	@Override
	public void onLoadFinished() {
		// Sent through the local broadcast manager, so only receivers in this process get it; the
		// extra carries the activity id mApp keeps for the PANDORA service type.
		AppLog.debug(TAG, "onClosePandoraActivity()");
		Intent closePandoraActivityIntent = new Intent();
		closePandoraActivityIntent.setAction("com.solrovia.playfi.action.close_activity");
		closePandoraActivityIntent.putExtra("com.solrovia.playfi.extra.close_activity", mApp.getServiceActivityId(ApplicationSingleton.ServiceType.PANDORA));
		localBroadcastManager.sendBroadcast(closePandoraActivityIntent);
	}

	@Override
	public void onPause() {
		// Cleared before super.onPause so that any showTooltips call from here on returns early.
		mbResumed = false;
		super.onPause();
		
		// No session callbacks arrive while paused; onResume catches up by diffing against
		// mTransitSessionHash before it adds the listener again.
		mPlayerController.removeSessionListener((PlayFiSessionListener) this);
		AppLog.debug(TAG, this + " - onPause() called");

        // Every module is paused but stays in the map; onResume resumes them in the same way.
        for (BaseModule module : modules.values()) {
			module.onPause();
			AppLog.debug(TAG, this + " Module [" + module + "] paused");
		}
		
		dismissTooltips();

        // Unregister for activity events.
        localBroadcastManager.unregisterReceiver(sessionUpdateReceiver);
	}

	@Override
	public void onRefresh() {
		// Dismissing and nulling the dialog also means onSaveInstanceState no longer records it as
		// showing.
		if (musicServiceInUseDialog != null) {
			musicServiceInUseDialog.dismiss();
			musicServiceInUseDialog = null;
		}
	}

	@Override
    public void onResume() {
        // Set before super.onResume so tooltip requests made during the resume are honoured.
        mbResumed = true;

        super.onResume();
        // Get a list of sessions from the library.
        AtomicReference<List<PlayFiSession>> loadedList = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> changedList = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> addedList = new AtomicReference<>();
        AtomicReference<List<PlayFiSession>> removedList = new AtomicReference<>();

        // getSessionChanges receives the baseline map and fills the four references; a reference
        // it leaves unset stays null, and the matching block below is skipped.
        mPlayerController.getSessionChanges(mTransitSessionHash, loadedList, addedList, changedList, removedList);

        final List<PlayFiSession> loadedSessions = loadedList.get();
        final List<PlayFiSession> addedSessions = addedList.get();
        final List<PlayFiSession> changedSessions = changedList.get();
        final List<PlayFiSession> removedSessions = removedList.get();


        // Update mSessionHash with the new sessions.
        final TreeMap<String, PlayFiSession> currentSessions = new TreeMap<>();
        // Each list goes to one session callback before the baseline is rebuilt. The first list is
        // handed to onSessionsFailed and its sessions are not put into currentSessions; the added,
        // loaded and removed lists are also copied into currentSessions by session id, later lists
        // overwriting earlier ones.
        if (changedSessions != null) {
            onSessionsFailed(changedSessions, null);
        }

        if (addedSessions != null) {
            onSessionsAdded(addedSessions, null);

            for (PlayFiSession addedSession : addedSessions) {
                currentSessions.put(addedSession.getSessionId(), addedSession);
            }
        }

        if (loadedSessions != null) {
            onSessionsLoaded(loadedSessions, null);

            for (PlayFiSession loadedSession : loadedSessions) {
                currentSessions.put(loadedSession.getSessionId(), loadedSession);
            }
        }

        if (removedSessions != null) {
            onSessionsChanged(removedSessions, null);
            for (PlayFiSession removedSession : removedSessions) {
                currentSessions.put(removedSession.getSessionId(), removedSession);
            }
        }

        // Replaces the baseline, including entries the callbacks above put into the old map, with
        // the sessions merged from the added, loaded and removed lists.
        mTransitSessionHash = currentSessions;

		// Register for session events.
        mPlayerController.addSessionListener((PlayFiSessionListener) this);

        // Counts in-use zones and builds any missing zone modules; the count drives the automatic
        // ZONE_0 decision below.
        int zoneCount = connectZonesWithSpeakers();

        List<PlayFiDevice2> devices = mPlayerController.getAllDevices();
        int deviceCount = devices != null ? devices.size() : 0;

        boolean autoFillZoneWithRemoteSession = mApp.isConnectSpeakerScreenRemovalEnabled();

        // The automatic ZONE_0 module needs the setting on, no zone in use, at least one known
        // device and no earlier check. Example: zoneCount 0, deviceCount 2 and only external
        // source sessions known: no non-volume remote session exists, so ZONE_0 is added unless
        // its tag is already in modules.
        if(autoFillZoneWithRemoteSession && zoneCount == 0 && deviceCount > 0 && !zoneModuleCheckedForRemoteSession) {
            zoneModuleCheckedForRemoteSession = true;
            boolean remoteSessionExists = hasNonVolumeRemoteSession();
            AppLog.debug(TAG,"remoteSessionExists - " + remoteSessionExists);
            // If there is a remote session, the fragment will handle that. If not, go ahead and add a Zone_0 module.
            if (!remoteSessionExists) {
                // ZONE_0 is added as not user-added, so insertModule neither resumes it nor
                // scrolls to it; the resume loop further down picks it up because it copies
                // modules after this point.
                FragmentActivity activity = getActivity();
                if (!modules.containsKey(ZoneModuleStore.describeZone(Zone.ZONE_0))) {
                    AppLog.debug(TAG, "mApp.isConnectSpeakerScreenRemovalEnabled() - Adding ZONE_0");
                    addZoneModule(activity, Zone.ZONE_0, false);
                }
            }
        }

        // No devices and no discovery dialog: pending runnables are cleared first, since
        // dismissDiscoveryFailure also resets the flag, then the flag is set and a restart search
        // is scheduled after mRestartDelayMs.
        if(deviceCount == 0 && mDiscoveryDialog == null) {
            AppLog.debug(TAG, "DiscoveryFailure - about to call restart search runnable");
            dismissDiscoveryFailure();
            discoveryFailureShown = true;
            mainHandler.postDelayed(restartSearchRunnable, mRestartDelayMs);
        }

        // remove any zone modules that do not have zone data
        ArrayList<BaseModule> modulesCopy = new ArrayList<>(modules.values());
        // Iterates a copy because removeModule deletes from modules, and removing from a HashMap
        // while iterating its values view would throw ConcurrentModificationException.
        for (BaseModule baseModule : modulesCopy) {
            if (baseModule instanceof ZoneModule) {
                String moduleId = ((ZoneModule) baseModule).getModuleTag();
                if (!mModuleDataStore.hasModuleData(moduleId)) {
                    AppLog.report(new Throwable("Removing " + moduleId + " from mHashOfPlayFiModule because ModuleData was missing"));
                    AppLog.error(TAG, this + " removing " + moduleId + " from mHashOfPlayFiModule");
                    removeModule(moduleId);
                }
            }
        }

        AppLog.debug(TAG, this + " - onResume() called");
        
        // A copy is iterated, so modules added or removed by a module's onResume do not disturb
        // this loop.
        ArrayList<BaseModule> modulesToResume = new ArrayList<>(modules.values());
        for (BaseModule module : modulesToResume) {
			module.onResume();
		}

        // Same test as hasActiveZoneModule. When a zone module exists, ModuleRefreshRunnable runs
        // on the scroll view 200 ms later.
        boolean zoneModulesExist = false;

        //Loop through the zones to check if any of the assigned zones have a module.
        for (int i = 0; i < 4; i++) {

            Zone zone = mApp.getZone(i);

            if (mModuleDataStore.hasModuleData(ZoneModuleStore.describeZone(zone)) ||
                    (mPlayerController.isZoneInUse(zone))) {
                ZoneModule module = (ZoneModule) modules.get(ZoneModuleStore.describeZone(zone));
                if (module != null) {
                    zoneModulesExist = true;
                }
            }
        }

        if (zoneModulesExist) {
            scrollView.postDelayed(new ModuleRefreshRunnable(this), 200);
        }


        // While the notification player is active the notification target gets focus; otherwise
        // the focused module, if any, is unfocused.
        if (mApp.isNotificationPlayerActive()) {
            syncFocusedModule();
        } else { // The notification player module has been removed.
            pauseFocusedModule();
        }

		// Queued intents are sent only now that the fragment is resumed, and the list is cleared
		// so none is sent twice.
		for (Intent pendingIntent :pendingIntents) {
			AppLog.debug(TAG, this + "onResume() - Process pending intent [" + pendingIntent + "]");
			localBroadcastManager.sendBroadcast(pendingIntent);
		}
		
		pendingIntents.clear();



         // Register for activity events.
        IntentFilter intentFilter = new IntentFilter("com.solrovia.playfi.sdk.player.notification_update_action");
        // Registered last, after the first syncFocusedModule call, and unregistered in onPause.
        localBroadcastManager.registerReceiver(sessionUpdateReceiver, intentFilter);

     }

    /**
     * Counts in-use zones among the four slots and builds missing modules for them. When getActivity()
     * yields null the zone is still counted, but no module is added.
     */
    private int connectZonesWithSpeakers() {
        // A zone in use is counted whether or not its module already existed. New modules are
        // added as user-added, so insertModule resumes them, updates the other modules and scrolls
        // to them. Example: slot 0 has data and is in use and slot 1 is in use without data:
        // returns 2 and adds one module.
        int zoneCount = 0;
        for (int i = 0; i < 4; i++) {
            Zone zone = mApp.getZone(i);
            if (mPlayerController.isZoneInUse(zone)) {
                zoneCount++;

                if (!mModuleDataStore.hasModuleData(ZoneModuleStore.describeZone(zone))) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // Zone module doesn't exist but speaker does.
                        // Create new zone module.
                        addZoneModule(activity, zone, true);
                    }
                }
            }
        }
        return zoneCount;
    }

    /**
     * Adds a module for the first zone slot without stored data and stops there. The max zones
     * dialog appears only when all four slots have data. When getActivity() yields null nothing is added,
     * but the dialog is still skipped.
     */
    final void ensureZoneModules() {
        // Example: slots 0 and 1 have data and slot 2 does not, so a user-added module for slot
        // 2's zone is created, scrolled to after 400 ms, and slot 3 is not checked.
        boolean moduleAdded = false;

        for (int i = 0; i < 4; i++) {
            Zone zone = mApp.getZone(i);
            if (!mModuleDataStore.hasModuleData(ZoneModuleStore.describeZone(zone))) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Zone module doesn't exist. Create new zone module.
                    addZoneModule(activity, zone, true);
                }
                moduleAdded = true;
                break;
            }
        }
        // If at max zones configured
        if (!moduleAdded) {
            showMaxZonesDialog();
        }
    }

    final boolean checkWifiEnabled() {
        // Returns true exactly when Wi-Fi is off, after a short toast when an activity is
        // attached; returns false when Wi-Fi is on.
        if (!mPlayerController.isWifiEnabled()) {
            Activity parent = getActivity();
            if (parent != null) {
                Toast.makeText(parent.getApplicationContext(), R.string.WiFi_is_Off, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    final boolean zoneModuleExists2() {
        // Looks only at the modules map and ignores stored data and zone use; the first slot whose
        // tag is present ends the search.
        boolean zoneModuleExists = false;

        for (int i = 0; i < 4; i++) {
            Zone zone = mApp.getZone(i);
            String zoneModuleId = ZoneModuleStore.describeZone(zone);
            if (modules.containsKey(zoneModuleId)) {
                zoneModuleExists = true;
                break;
            }
        }

        AppLog.debug(TAG, "zoneModuleExists() - " + zoneModuleExists);
        return zoneModuleExists;
    }

    private boolean hasActiveZoneModule() {
        // Unlike zoneModuleExists2, a map entry counts only when its slot also has stored data or
        // its zone is in use.
        boolean activeZoneModulesExist = false;

        for (int i = 0; i < 4; i++) {

            Zone zone = mApp.getZone(i);

            if (mModuleDataStore.hasModuleData(ZoneModuleStore.describeZone(zone))
                    || (mPlayerController.isZoneInUse(zone))) {
                ZoneModule zoneModule = (ZoneModule) modules.get(ZoneModuleStore.describeZone(zone));
                if (zoneModule != null) {
                    activeZoneModulesExist = true;
                }
            }
        }
        return activeZoneModulesExist;
    }

    final boolean hasNonVolumeRemoteSession() {
        // True for any known, non-ignored session whose type is not
        // PLAYFI_EXTERNAL_SOURCE_SESSION.
        return sessionExists(SessionCheck.NOT_VOLUME_REMOTE);
    }

    final boolean hasLineInSession() {
        // True for any known, non-ignored session of type PLAYFI_REDISTRIBUTION_SESSION.
        return sessionExists(SessionCheck.LINE_IN);
    }

    /**
     * Checks the known sessions that are not ignored for one matching the given check.
     */
    private boolean sessionExists(SessionCheck sessionCheck) {
        // Stops at the first match. An empty baseline, or one in which every id is ignored or maps
        // to null, gives false.
        AppLog.debug(TAG, "sessionExists - mKnownSession.size(): " + mTransitSessionHash.size() + ", sessionCheckEnum: " + sessionCheck);
        boolean sessionsExist = false;

        Iterator<String> keys = mTransitSessionHash.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            if (ignoredSessionIds.contains(key)) {
                continue;
            }

            PlayFiSession session = mTransitSessionHash.get(key);
            if (session == null) {
                continue;
            }

            switch (sessionCheck) {
                case LINE_IN:
                    if (session.getType() == PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION) {
                        sessionsExist = true;
                    }
                    break;
                case NOT_VOLUME_REMOTE:
                    if (session.getType() != PlaySessionType.PLAYFI_EXTERNAL_SOURCE_SESSION) {
                        sessionsExist = true;
                    }
                    break;
                default:
                    break;
            }
            if (sessionsExist) {
                break;
            }
        }

        AppLog.debug(TAG, "sessionExists - exists: " + sessionsExist + ", sessionCheckEnum: " + sessionCheck);
        return sessionsExist;
    }

    /**
     * Posts a delayed scroll of the module list, if the view exists.
     */
    final void scheduleScrollToTop() {
        // The view and the scroll view exist only between onCreateView and onDestroyView; outside
        // that window nothing is posted. The scroll itself runs 500 ms later.
        if (getView() != null && scrollView != null) {
            scrollView.postDelayed(new ModuleFragmentBottomScrollRunnable(this), 500);
        }
    }

    private void releaseZoneSlots() {
        // Resets coach points 102 to 108 inclusive and then 111 in mApp, so showTooltips can show
        // them again.
        for (int i = 102; i <= 108; i++) {
            mApp.resetCoachPoint(i);
        }
        mApp.resetCoachPoint(111);
    }

    /**
     * Pauses the focused module, if any.
     */
    private void pauseFocusedModule() {
        // No module is unfocused when none reports isFocused.
        BaseModule focusedModule = findFocusedModule();
        if (focusedModule != null) {
            focusedModule.unfocus();
        }
    }
    private BaseModule findFocusedModule() {
        // Returns the first focused module in HashMap iteration order, which has no defined order,
        // or null when none is focused.
        BaseModule focusedModule = null;

        for (BaseModule module : modules.values()) {
            if (module != null && module.isFocused()) {
                focusedModule = module;
                break;
            }
        }
        return focusedModule;
    }

    /**
     * Requests a timed release for all zone modules.
     */
    private void releaseZoneModules() {
        // Every zone module is asked to release its zone; onDestroy calls this only when the host
        // activity is finishing.
        for (BaseModule module : modules.values()) {
            if (module instanceof ZoneModule) {
                ZoneModule zoneModule = (ZoneModule) module;
                zoneModule.requestRelease();
            }
        }
    }

    private void onZoneReset() {
        // Coach points are reset before the visible tooltip is hidden.
        releaseZoneSlots();
        dismissTooltips();
    }

    /*******************
	 * Fragment Lifecycle Methods
	 ********************/

    @Override
    public void onDestroyView() {
        // The discovery dialog and its runnables are cleared before modules are detached; modules
        // stay in the map for the next onCreateView.
        AppLog.debug(TAG, this + " - onDestroyView() called");
        super.onDestroyView();
        dismissDiscoveryFailure();
        detachSessionModules();
    }

    final void dismissDiscoveryFailure() {
        // Can be called repeatedly: the flag is cleared, both runnables are removed from the
        // handler, and the dialog is dismissed only if one exists.
        discoveryFailureShown = false;
        AppLog.debug(TAG, "DiscoveryFailure - dismissDiscoveryFailureHandling()");
        mainHandler.removeCallbacks(restartSearchRunnable);
        mainHandler.removeCallbacks(dismissRunnable);
        if (mDiscoveryDialog != null) {
            mDiscoveryDialog.dismiss();
            mDiscoveryDialog = null;
        }
    }

    public void cancelTransferTask2() {
        // Cancels with interruption allowed and drops the static reference; the task sees
        // isCancelled() at the top of its next polling round.
        AppLog.debug(TAG, "cancelTransferTask()");
        if (transferTask != null) {
            transferTask.cancel(true);
            transferTask = null;
        }
    }

    public void pauseTransferTask2() {
        // While paused, each polling round sleeps 5000 ms and restarts the round count, so a long
        // pause does not use up the task's 40 rounds.
        AppLog.debug(TAG, "pauseTransferTask()");
        if (transferTask != null) {
            transferTask.pausePolling();
        }

    }

    public void resumeTransferTask2() {
        // Clears the pause flag; polling resumes on the task's next round.
        AppLog.debug(TAG, "resumeTransferTask()");
        if (transferTask != null) {
            transferTask.resumePolling();
        }
    }

    /*******************
	 * Dialog Show Methods
	 ********************/

    final void showOpenModuleWarningDialog() {
        // Each show method dismisses and drops its earlier dialog first, so the field always
        // points at the one f(Bundle) saves. When getActivity() yields null, no dialog is made and the field
        // stays null.
        if (mOpenModuleWarningDialog != null) {
            mOpenModuleWarningDialog.dismiss();
            mOpenModuleWarningDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle(R.string.Open_Module_Warning_Dialog_Title);
            b.setMessage(R.string.Open_Module_Warning_Dialog_Message);
            // Cancelable, so the back key or a touch outside also closes it; onSaveInstanceState
            // then records it as not showing.
            b.setCancelable(true);
            b.setOnKeyListener(new ModuleFragmentKeyListener2(this));
            b.setPositiveButton(android.R.string.ok, new ModuleFragmentIgnoreClickListener(this));
            mOpenModuleWarningDialog = b.create();
            mOpenModuleWarningDialog.show();
        }
    }

    final void showEditSessionsDialog() {
        if (mEditSessionsDialog != null) {
            mEditSessionsDialog.dismiss();
            mEditSessionsDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Styled with LineInStyle_AlertDialogStyle, like the more-speakers dialog.
            AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.LineInStyle_AlertDialogStyle);
            b.setTitle(R.string.LineIn_Edit_Existing_Session);
            b.setMessage(R.string.LineIn_All_Line_In_Enabled_Devices_Are_Actively_Streaming);
            b.setCancelable(true);
            b.setOnKeyListener(new ModuleFragmentMenuKeyListener(this));
            // A null listener leaves the OK button with the standard AlertDialog behaviour of just
            // dismissing.
            b.setPositiveButton(android.R.string.ok, null);
            mEditSessionsDialog = b.create();
            mEditSessionsDialog.show();
        }
    }

    private void showMoreSpeakersDialog() {
        if (mMoreSpeakersDialog != null) {
            mMoreSpeakersDialog.dismiss();
            mMoreSpeakersDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.LineInStyle_AlertDialogStyle);
            b.setTitle(R.string.LineIn_More_Speakers_Needed);
            b.setMessage(R.string.More_Than_One_Speaker_Needed_Line_In);
            b.setCancelable(true);
            b.setOnKeyListener(new ModuleFragmentMenuKeyHandler(this));
            b.setPositiveButton(android.R.string.ok, null);
            mMoreSpeakersDialog = b.create();
            mMoreSpeakersDialog.show();
        }
    }

    private void showMaxZonesDialog() {
        if (maxZonesDialog != null) {
            maxZonesDialog.dismiss();
            maxZonesDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle(R.string.Max_Zones_Dialog_Title);
            b.setMessage(R.string.Max_Zones_Dialog_Message);
            b.setCancelable(true);
            b.setOnKeyListener(new ModuleFragmentKeyListener(this));
            // The OK button and key events go to listener objects that are given this fragment.
            b.setPositiveButton(android.R.string.ok, new ModuleFragmentNoOpClickListener(this));
            maxZonesDialog = b.create();
            maxZonesDialog.show();
        }
    }

    private void showRedistributionStoppedDialog() {
        if (mRedistributionStoppedDialog != null) {
            mRedistributionStoppedDialog.dismiss();
            mRedistributionStoppedDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle(R.string.Session_Closed);
            b.setMessage(R.string.Session_Has_Been_Closed_By_Another_User);
            b.setCancelable(true);
            b.setOnKeyListener(new ModuleFragmentDismissKeyListener(this));
            b.setPositiveButton(android.R.string.ok, null);
            mRedistributionStoppedDialog = b.create();
            mRedistributionStoppedDialog.show();
        }
    }

    private void showCriticalListeningActiveDialog() {
        if (mCriticalListeningActiveDialog != null) {
            mCriticalListeningActiveDialog.dismiss();
            mCriticalListeningActiveDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle(R.string.Mode_Already_Active);
            b.setMessage(R.string.Critical_Listening_Only_One_Stream);
            b.setCancelable(true);
            b.setOnKeyListener(new ModuleFragmentBackKeyListener(this));
            b.setPositiveButton(android.R.string.ok, new ModuleFragmentSilentClickListener(this));
            mCriticalListeningActiveDialog = b.create();
            mCriticalListeningActiveDialog.show();
        }
    }

    private void showCriticalListeningInfoDialog() {
        if (mCriticalListeningInfoDialog != null) {
            mCriticalListeningInfoDialog.dismiss();
            mCriticalListeningInfoDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle(R.string.Critical_Listening_Mode);
            b.setMessage(R.string.Critical_Listening_Mode_Description);
            b.setCancelable(true);
            b.setPositiveButton(android.R.string.ok, new ModuleFragmentEmptyClickListener(this));
            mCriticalListeningInfoDialog = b.create();
            mCriticalListeningInfoDialog.show();

            // The message TextView exists only after show() has built the dialog's views, so the
            // line spacing is set here: 1 extra pixel and a 1.2 multiplier.
            if (mCriticalListeningInfoDialog != null && mCriticalListeningInfoDialog.isShowing()) {
                TextView message = (TextView) mCriticalListeningInfoDialog.findViewById(android.R.id.message);
                if (message != null) {
                    message.setLineSpacing(1, 1.2f);
                }
            }
        }
    }

    private void showInternetRadioDialog() {
        if (mInternetRadioDialog != null) {
            mInternetRadioDialog.dismiss();
            mInternetRadioDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle(R.string.Internet_Radio_Not_Available);
            b.setMessage(R.string.Internet_Radio_Not_Available_Message);
            b.setCancelable(true);
            b.setOnKeyListener(new ModuleFragmentSearchKeyListener(this));
            b.setPositiveButton(android.R.string.ok, new ModuleFragmentDialogClickListener(this));
            mInternetRadioDialog = b.create();
            mInternetRadioDialog.show();
        }
    }

    /*******************
     * Module Listeners
     ********************/

    /**
     * Called when the primary device of a zone module has been closed remotely.
     *
     * @param moduleId - The id of the Module
     */
    public void onPrimaryDeviceRemoteClosed(String moduleId) {

        // Only zone modules are reported; a session module or an unknown id sends nothing. The
        // zone goes into the intent as an extra.
        Intent launchIntent;

        BaseModule closedModule = modules.get(moduleId);

        if (closedModule instanceof ZoneModule) {
            Zone zone = ((ZoneModule) closedModule).getZone();
            launchIntent = new Intent();
            launchIntent.setAction("com.solrovia.playfi.speaker.action.primary_device_remote_closed");
            launchIntent.putExtra("com.solrovia.playfi.speaker.extra.primary_device_remote_closed", zone);
            localBroadcastManager.sendBroadcast(launchIntent);
        }
    }

    /**
     * Called when a module has been powered off.
     *
     * @param moduleId - The id of the Module
     */
    public void onPrimaryDevicePowerOff(String moduleId) {
        // Same pattern as the remote-closed report: only a zone module's zone is broadcast, here
        // under the power-off action.
        Intent launchIntent;

        BaseModule closedModule = modules.get(moduleId);

        if (closedModule instanceof ZoneModule) {
            Zone zone = ((ZoneModule) closedModule).getZone();
            launchIntent = new Intent();
            launchIntent.setAction("com.solrovia.playfi.speaker.action.primary_device_power_off");
            launchIntent.putExtra("com.solrovia.playfi.speaker.extra.primary_device_power_off", zone);
            localBroadcastManager.sendBroadcast(launchIntent);
        }
    }

    /**
     * Focuses the zone of a zone module and launches now playing for its playback source.
     *
     * @param moduleId - The id of the Module
     */
    public void onLaunchNowPlaying(String moduleId) {

        // Unknown ids and session modules do nothing; for a zone module the current zone is set
        // first and the now-playing launch follows.
        Intent launchIntent;

        BaseModule module = modules.get(moduleId);

        if (module instanceof ZoneModule) {
            ZoneModule zoneModule = (ZoneModule) module;

            Zone oldZone = mApp.getCurrentZone();
            Zone zone = zoneModule.getZone();

            //Store the zone reference.
            applyZone(zone);

            // The notification zone moves when the zone changed or a session currently owns the
            // notification. Example: tapping the module of the zone that is already current, with
            // no notification session, leaves the notification as it is.
            if (oldZone != zone || mPlayback.getNotificationSession() != null) {
                //Force the PlayerManager to swap the zone reference.
                mPlayback.setNotificationZone(zone);
            }

            PlaybackSource playbackSource = null;

            // A playing or paused zone reports its current source; otherwise the last source is
            // used unless it is NO_MUSIC_SOURCE. With no usable source, now playing is not
            // launched.
            if(mPlayback.isPlaying(zone) || mPlayback.isPaused(zone)) {
                playbackSource = mPlayback.getPlaybackSource(zone);
            } else {
                PlaybackSource source = mPlayback.getLastPlaybackSource(zone);
                if(source != null && !(source == PlaybackSource.NO_MUSIC_SOURCE)) {
                    playbackSource = source;
                }
            }

            if (playbackSource != null) {
                launchIntent = new Intent();
                launchIntent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity_now_playing");
                launchIntent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_now_playing", playbackSource);
                localBroadcastManager.sendBroadcast(launchIntent);
            }
        }
    }

    /**
     * Called when the primary device of a module has been taken over.
     *
     * @param moduleId - The id of the Module
     */
    public void onPrimaryDeviceTakenOver(String moduleId) {

        // A session module is reported with REDISTRIBUTION_ZONE, a zone module with its own zone,
        // and an unknown id sends nothing.
        Intent launchIntent;

        BaseModule module = modules.get(moduleId);

        if (module instanceof SessionModule) {
            launchIntent = new Intent();
            launchIntent.setAction("com.solrovia.playfi.speaker.action.primary_device_taken_over");
            launchIntent.putExtra("com.solrovia.playfi.speaker.extra.primary_device_taken_over", Zone.REDISTRIBUTION_ZONE);
            localBroadcastManager.sendBroadcast(launchIntent);
        } else if(module instanceof ZoneModule) {
            ZoneModule zoneModule = (ZoneModule)module;
            Zone zone = zoneModule.getZone();
            launchIntent = new Intent();
            launchIntent.setAction("com.solrovia.playfi.speaker.action.primary_device_taken_over");
            launchIntent.putExtra("com.solrovia.playfi.speaker.extra.primary_device_taken_over", zone);
            localBroadcastManager.sendBroadcast(launchIntent);

        }
    }

    /**
     * Called when communication with the primary device of a module has been lost.
     *
     * @param moduleId - The id of the Module
     */
    public void onCommunicationLost(String moduleId) {

        // Same mapping as the taken-over report: a zone module's zone, or REDISTRIBUTION_ZONE for
        // a session module.
        Intent launchIntent;

        BaseModule module = modules.get(moduleId);

        if (module instanceof ZoneModule) {
            Zone zone = ((ZoneModule) module).getZone();
            launchIntent = new Intent();
            launchIntent.setAction("com.solrovia.playfi.speaker.action.communication_lost");
            launchIntent.putExtra("com.solrovia.playfi.speaker.extra.communication_lost", zone);
            localBroadcastManager.sendBroadcast(launchIntent);
        } else if (module instanceof SessionModule) {
            launchIntent = new Intent();
            launchIntent.setAction("com.solrovia.playfi.speaker.action.communication_lost");
            launchIntent.putExtra("com.solrovia.playfi.speaker.extra.communication_lost", Zone.REDISTRIBUTION_ZONE);
            localBroadcastManager.sendBroadcast(launchIntent);
        }
    }

    /*******************
     *  Session Handling
     ********************/


    public void restoreState(Bundle savedInstanceState) {
        // Restore the state of any non-remote session related modules.
        for (BaseModule baseModule : modules.values()) {
            // Called from onActivityCreated, after onCreateView has built the zone modules, so
            // those modules read their own keys from the bundle; session modules were already
            // given their state bundles in onCreateView.
            if (!(baseModule instanceof SessionModule)) {
                baseModule.restoreState(savedInstanceState);
            }
        }

        // Both lists are replaced by the saved lists rather than merged with what is in memory.
        ignoredSessionIds = savedInstanceState.getStringArrayList(RESTORE_KEY_REMOTE_SESSION_IGNORE_LIST);
        pendingUpdateSessionIds = savedInstanceState.getStringArrayList(RESTORE_KEY_REMOTE_SESSION_PENDING_UPDATE_LIST);


        // Restore user's last known zone
        lastKnownZone = (Zone) savedInstanceState.getSerializable(RESTORE_KEY_LAST_KNOWN_ZONE);

        // Both flags default to false when the key is absent.
        zoneModuleCheckedForRemoteSession = savedInstanceState.getBoolean(RESTORE_KEY_CHECK_FOR_REMOTE_SESSION_FLAG, false);

        checkLineInOnCreate = savedInstanceState.getBoolean(RESTORE_KEY_CHECK_LINE_IN_MODULE_ON_CREATED, false);

        // getBoolean returns false for keys never written, which covers dialogs whose field was
        // null at save time.
        boolean musicServiceInUseDialogVisible = savedInstanceState.getBoolean(RESTORE_KEY_MUSIC_SERVICE_IN_USE_DIALOG);
        boolean showMaxZonesDialog = savedInstanceState.getBoolean(RESTORE_KEY_MAX_ZONES_DIALOG);
        boolean openModuleWarningDialog = savedInstanceState.getBoolean(RESTORE_KEY_OPEN_MODULE_WARNING_DIALOG);
        boolean moreSpeakersRequiredShown = savedInstanceState.getBoolean(RESTORE_KEY_MORE_SPEAKERS_REQUIRED_DIALOG);
        boolean editExistingSessionsDialog = savedInstanceState.getBoolean(RESTORE_KEY_EDIT_EXISTING_SESSIONS_DIALOG);
        boolean redistributionStoppedDialog = savedInstanceState.getBoolean(RESTORE_KEY_REDISTRIBUTION_STOPPED_DIALOG);
        boolean criticalListeningAlreadyActiveDialog = savedInstanceState.getBoolean(RESTORE_KEY_CRITICAL_LISTENING_ACTIVE_DIALOG);
        boolean internetRadioNotAvailableDialog = savedInstanceState.getBoolean(RESTORE_KEY_INTERNET_RADIO_NOT_AVAILABLE_DIALOG);
        boolean discoveryFailureShowing = savedInstanceState.getBoolean(RESTORE_KEY_NO_SPEAKERS_DETECTED_DIALOG, false);
        boolean transferFailedDialog = savedInstanceState.getBoolean(RESTORE_KEY_TRANSFER_FAILED_DIALOG, false);
        boolean criticalListeningInformationDialog = savedInstanceState.getBoolean(RESTORE_KEY_CRITICAL_LISTENING_INFORMATION_DIALOG);

        // At most one dialog is reopened, and the chain order sets the priority. Example: if both
        // the max zones flag and the transfer failed flag were saved as true, only the max zones
        // dialog is shown.
        if (musicServiceInUseDialogVisible) {
            showMusicServiceInUseDialog();
        } else if (showMaxZonesDialog) {
            showMaxZonesDialog();
        } else if (openModuleWarningDialog) {
            showOpenModuleWarningDialog();
        } else if (moreSpeakersRequiredShown) {
            showMoreSpeakersDialog();
        } else if (redistributionStoppedDialog) {
            showRedistributionStoppedDialog();
        } else if (criticalListeningAlreadyActiveDialog) {
            showCriticalListeningActiveDialog();
        } else if (internetRadioNotAvailableDialog) {
            showInternetRadioDialog();
        } else if (editExistingSessionsDialog) {
            showEditSessionsDialog();
        } else if (discoveryFailureShowing) {
            showNoSpeakersDialog();
        } else if (transferFailedDialog) {
            showTransferFailedDialog();
        } else if (criticalListeningInformationDialog) {
            showCriticalListeningInfoDialog();
        }
    }

    @Override
    public androidx.loader.app.LoaderManager getFragment() {
        // Hands out the fragment's loader manager to callers of the SpeakerView interface.
        return getLoaderManager();
    }

    /** @return whether a speaker module waits for a speaker's answer (menu actions wait meanwhile) */
    boolean isBusy() {
        return mApp.isRequestPending();
    }

    /** Tells the user that Wi-Fi must be on for what they asked. */
    private void showWifiDisabledMessage(Activity activity) {
        Toast.makeText(activity, R.string.WiFi_must_be_enabled_and_connected_to_use, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSpeakerHeader(String tag) {
        // scrollToModule throws IllegalArgumentException when the tag has no module.
        scrollToModule(tag);
    }

    @Override
    public void showSpeakerInfo(SpeakerInfo speakerInfo, String tag) {
        // The speaker info's service type is turned into a MusicService and handled as a click on
        // the module named by tag.
        onMusicServiceClicked(MusicServiceHelper.get(speakerInfo.getServiceType()), tag);
    }

    /** No music service is connected yet: the music services screen opens. */
    @Override
    public void showPresetEmpty(String tag) {
        // The tag is not used; any module's empty preset state opens the same screen.
        localBroadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.speaker.music_service_fragment"));
    }

    @Override
    public void showStatus(String tag) {
        // Refreshes only when the tag names a zone module.
        refreshZoneModule(tag);
    }

    @Override
    public void showUpdateProgress(String tag) {
        // The tag is not used; the broadcast opens the device software update screen.
        localBroadcastManager.sendBroadcast(
                new Intent("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment"));
    }

    @Override
    public void resetViews() {
        onRefresh();
    }
	
	/***************************************************
	 * 
	 * Lifecycle Methods
	 * 
	 ***************************************************/
	
	public void resetZones()
	{
		// Delegates to onZoneReset, which resets the coach points and hides the tooltip.
		onZoneReset();
	}
	
	@Override
	public void onDestroy() {
		// Undoes onCreate's registrations after super.onDestroy; sessionUpdateReceiver was already
		// unregistered in onPause.
		super.onDestroy();
		
		// Unregister for activity events.
        if(localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(sessionReceiver);
        }

        // Unregister for pairing events.
        mPlayerController.removePairingListener((PairingEventListener) this);

        // Zones are released only when the activity is finishing, so a recreation that keeps the
        // activity alive does not give them up.
        Activity activity = getActivity();
        //Release all Zone modules if parent activity is finishing.
        if (activity != null && activity.isFinishing()) {
            releaseZoneModules();
        }

        // Detaches the modules again; they were also detached in onDestroyView.
        detachSessionModules();

        // Dismisses and nulls the music-service-in-use, critical-listening-active, internet radio,
        // max zones, open module warning and transfer failed dialogs.
        if (musicServiceInUseDialog != null) {
			musicServiceInUseDialog.dismiss();
			musicServiceInUseDialog = null;
		}

        if (mCriticalListeningActiveDialog != null) {
            mCriticalListeningActiveDialog.dismiss();
            mCriticalListeningActiveDialog = null;
        }

        if (mInternetRadioDialog != null) {
            mInternetRadioDialog.dismiss();
            mInternetRadioDialog = null;
        }

        if (maxZonesDialog != null) {
			maxZonesDialog.dismiss();
			maxZonesDialog = null;
		}

		if (mOpenModuleWarningDialog != null) {
			mOpenModuleWarningDialog.dismiss();
			mOpenModuleWarningDialog = null;
		}

        if (mTransferFailedDialog != null) {
            mTransferFailedDialog.dismiss();
            mTransferFailedDialog = null;
        }

        // Stops the preset playback service that startPresetPlayback starts as a foreground
        // service for presets that are not transferred to the speaker.
        Context context = getContext();
        Intent serviceIntent = new Intent(context, StartPresetPlaybackNotificationService.class);
        context.stopService(serviceIntent);

	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		AppLog.debug(TAG, this + " - onAttach() called");

		// Must run before onCreate, which registers sessionReceiver with this manager.
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Diagnostics.attach(this);
		AppLog.debug(TAG, this + " - onCreate() called");

        // The store, application, controller and player manager are obtained through getInstance,
        // and the fragment reads them through these fields for its lifetime.
        mModuleDataStore = ZoneModuleStore.getInstance();
        // Get the ApplicationSingleton instance
        mApp = ApplicationSingleton.getInstance();
        mPlayerController = PlayFiController.getInstance();

        mPlayback = PlayerManager.getInstance();

        // Created once per fragment instance rather than per view, which is why modules outlive
        // onDestroyView.
        modules = new HashMap<>();
        zoneModuleIds = new HashSet<>();
        // Paired with removePairingListener in onDestroy.
        mPlayerController.addPairingListener((PairingEventListener) this);

        mCoachPointHelper = new TooltipManager();

        // Register for activity events.
        IntentFilter moduleIntentFilter = new IntentFilter();
        // These actions go to ModuleBroadcastReceiver2, which stays registered from onCreate to
        // onDestroy, unlike sessionUpdateReceiver, which is registered only while resumed.
        moduleIntentFilter.addAction("com.solrovia.playfi.speaker.remove_connect_speaker_screen_intent_action");
        moduleIntentFilter.addAction("com.solrovia.playfi.speaker.add_zone_module_intent_action");
        moduleIntentFilter.addAction("com.solrovia.playfi.preset.start_preset_playback_service");
        moduleIntentFilter.addAction("com.solrovia.playfi.pandora_caprica_service_login_dialog_shown");
        moduleIntentFilter.addAction("com.solrovia.playfi.pandora_caprica_service_login_dialog_cancelled");
        moduleIntentFilter.addAction("com.solrovia.playfi.pandora_caprica_service_login_dialog_complete");
        moduleIntentFilter.addAction("com.solrovia.playfi.sling_succes_scroll_to_bottom");
        sessionReceiver = new ModuleBroadcastReceiver2(this);
        localBroadcastManager.registerReceiver(sessionReceiver, moduleIntentFilter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The menu is declared here, and restoreState runs only after onCreateView has rebuilt the
        // modules it restores.
        setHasOptionsMenu(true);
        AppLog.debug(TAG, this + " - onActivityCreated() called");
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(TAG, this + " - onCreateView() called");
        View view = inflater.inflate(R.layout.modular_speaker_fragment, container, false);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        Zone currentZone = mApp.getCurrentZone();
        // Reset on every new view; set below only on the first creation without saved state.
        awaitingCollapse = false;
        // First creation only: with ZONE_0 current, ScrollToTopListener waits for the first
        // layout; with another zone current, the scroll waits until the expanded zone modules
        // collapse, as tracked in onModuleCollapsed.
        if (savedInstanceState == null && !viewCreated) {
            if (currentZone == Zone.ZONE_0) {
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollToTopListener(this));
            } else {
                // Wait for the other zone modules to collapse before scrolling to the current one.
                awaitingCollapse = true;
            }
        }

        // Action bar setup for this screen: brand logo, empty title, no up or home button.
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setHomeButtonEnabled(false);
                actionBar.setLogo(R.drawable.action_bar_speaker_brand_logo);
                actionBar.setTitle(R.string.Empty_String);
            }
        }

        moduleHolder = (LinearLayout) view.findViewById(R.id.module_holder);
        emptyView = view.findViewById(R.id.empty_view);
        // Hierarchy changes in moduleHolder, views added or removed, go to
        // ModuleHierarchyListener.
        moduleHolder.setOnHierarchyChangeListener(new ModuleHierarchyListener(this));
        expandingModuleId = null;

        // Builds a zone module for each slot with stored data or a zone in use, as not user-added,
        // so insertModule does not resume it and onResume does. Expanded modules join
        // zoneModuleIds, and the current zone's module becomes expandingModuleId. Without an
        // activity nothing is added or counted.
        int activeZoneCount = 0;
        for (int i = 0; i < 4; i++) {
            Zone zone = mApp.getZone(i);
            if ((mModuleDataStore.hasModuleData(ZoneModuleStore.describeZone(zone)) || mPlayerController.isZoneInUse(zone))
                    && activity != null) {
                AppLog.debug(TAG, "Adding ZoneModule for Zone: " + zone);
                // Replaces any module from an earlier view under the same tag in modules.
                String moduleId = addZoneModule(activity, zone, false).getModuleTag();
                if (mModuleDataStore.isExpanded(moduleId)) {
                    zoneModuleIds.add(moduleId);
                }
                if (zone == currentZone) {
                    expandingModuleId = moduleId;
                }
                activeZoneCount++;
            }
        }
        AppLog.debug(TAG, "numberOfActiveZones: " + activeZoneCount);

        // Fallback when the setting is off: the first view of this instance, with no saved state
        // and no active zone, still shows a ZONE_0 module.
        if (!mApp.isConnectSpeakerScreenRemovalEnabled() && savedInstanceState == null && !viewCreated
                && activeZoneCount == 0 && activity != null) {
            AppLog.debug(TAG, "NOT mApp.isConnectSpeakerScreenRemovalEnabled() - Adding ZONE_0");
            addZoneModule(activity, Zone.ZONE_0, false);
        }
        viewCreated = true;

        // Without saved state, session modules may remain in modules from an earlier view.
        // Non-redistribution ones whose ids are in the baseline and not ignored leave the map, and
        // their colour and state go to savedModuleInfo for addSessionModule to reuse when the
        // session is built again.
        if (savedInstanceState == null) {
            if (modules.size() > 0) {
                for (String sessionId : mTransitSessionHash.keySet()) {
                    if (ignoredSessionIds.contains(sessionId)) {
                        continue;
                    }
                    SessionModule sessionModule = (SessionModule) modules.get(sessionId);
                    if (sessionModule != null && !sessionModule.isRedistribution()) {
                        modules.remove(sessionId);
                        Bundle sessionModuleState = new Bundle();
                        sessionModule.saveState(sessionModuleState);
                        savedModuleInfo.put(sessionId, new ModuleInfo(sessionId, sessionModule.getSessionColor(), sessionModuleState));
                    }
                }
                // Redistribution modules are rebuilt at once with a new view, their own saved
                // state and colour; addRedistributionModule puts the new module under the same
                // tag, so a copy of the values is iterated.
                for (BaseModule baseModule : new ArrayList<>(modules.values())) {
                    if (baseModule instanceof SessionModule) {
                        SessionModule sessionModule = (SessionModule) baseModule;
                        if (sessionModule.isRedistribution()) {
                            Bundle sessionModuleState = new Bundle();
                            baseModule.saveState(sessionModuleState);
                            addRedistributionModule(sessionModule.getModuleTag(), sessionModule.getSessionState(), sessionModuleState,
                                    sessionModule.getSessionColor(), activity);
                        }
                    }
                }
            }
        } else {
            // With saved state, redistribution records are rebuilt at once from the bundle saved
            // under their session id, and other records wait in savedModuleInfo until their
            // session is reported.
            ArrayList<ModuleInfo> moduleInfos = savedInstanceState.getParcelableArrayList(RESTORE_KEY_SESSION_MODULE_INFO);
            if (moduleInfos != null) {
                List<RedistModuleInfo> redistModuleInfos = new ArrayList<>();
                for (ModuleInfo moduleInfo : moduleInfos) {
                    // instanceof is false for null, so null entries fall through to the null check
                    // below and are skipped.
                    if (moduleInfo instanceof RedistModuleInfo) {
                        redistModuleInfos.add((RedistModuleInfo) moduleInfo);
                        continue;
                    }
                    if (moduleInfo != null) {
                        savedModuleInfo.put(moduleInfo.sessionId, moduleInfo);
                    }
                }
                for (RedistModuleInfo moduleInfo : redistModuleInfos) {
                    Bundle sessionModuleState = savedInstanceState.getBundle(moduleInfo.sessionId);
                    addRedistributionModule(moduleInfo.sessionId, moduleInfo.redistributionState, sessionModuleState,
                            moduleInfo.sessionColor, activity);
                }
            }
        }

        // Empties the baseline, so the next onResume diffs the controller's sessions against an
        // empty map.
        mTransitSessionHash = new TreeMap<>();
        moduleHolder.invalidate();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Session modules save into their own bundle, carried in a ModuleInfo record; other
        // modules write straight into outState, where restoreState later reads them.
        ArrayList<ModuleInfo> moduleInfos = new ArrayList<>();
        for (BaseModule baseModule : modules.values()) {
            if (baseModule instanceof SessionModule) {
                SessionModule sessionModule = (SessionModule) baseModule;
                Integer sessionColor = sessionModule.getSessionColor();
                String sessionId = sessionModule.getModuleTag();

                Bundle sessionModuleState = new Bundle();
                sessionModule.saveState(sessionModuleState);

                // A redistribution module's bundle is also stored under its session id, where
                // onCreateView looks for it, while its RedistModuleInfo adds the progress state.
                if (sessionModule.isRedistribution()) {
                    moduleInfos.add(new RedistModuleInfo(sessionId, sessionColor, sessionModule.getSessionState(), sessionModuleState));
                    outState.putBundle(sessionId, sessionModuleState);
                } else {
                    moduleInfos.add(new ModuleInfo(sessionId, sessionColor, sessionModuleState));
                }
            } else {
                baseModule.saveState(outState);
            }
        }

        // Always written, so restoreState finds both keys even when the lists are empty.
        outState.putStringArrayList(RESTORE_KEY_REMOTE_SESSION_IGNORE_LIST, ignoredSessionIds);
        outState.putStringArrayList(RESTORE_KEY_REMOTE_SESSION_PENDING_UPDATE_LIST, pendingUpdateSessionIds);

        // Each dialog flag is written only when the dialog object exists; restoreState reads
        // missing flags as false.
        if (musicServiceInUseDialog != null) {
            outState.putBoolean(RESTORE_KEY_MUSIC_SERVICE_IN_USE_DIALOG, musicServiceInUseDialog.isShowing());
        }
        if (maxZonesDialog != null) {
            outState.putBoolean(RESTORE_KEY_MAX_ZONES_DIALOG, maxZonesDialog.isShowing());
        }
        if (mOpenModuleWarningDialog != null) {
            outState.putBoolean(RESTORE_KEY_OPEN_MODULE_WARNING_DIALOG, mOpenModuleWarningDialog.isShowing());
        }
        if (mMoreSpeakersDialog != null) {
            outState.putBoolean(RESTORE_KEY_MORE_SPEAKERS_REQUIRED_DIALOG, mMoreSpeakersDialog.isShowing());
        }
        if (mEditSessionsDialog != null) {
            outState.putBoolean(RESTORE_KEY_EDIT_EXISTING_SESSIONS_DIALOG, mEditSessionsDialog.isShowing());
        }
        if (mRedistributionStoppedDialog != null) {
            outState.putBoolean(RESTORE_KEY_REDISTRIBUTION_STOPPED_DIALOG, mRedistributionStoppedDialog.isShowing());
        }
        if (mCriticalListeningActiveDialog != null) {
            outState.putBoolean(RESTORE_KEY_CRITICAL_LISTENING_ACTIVE_DIALOG, mCriticalListeningActiveDialog.isShowing());
        }
        if (mCriticalListeningInfoDialog != null) {
            outState.putBoolean(RESTORE_KEY_CRITICAL_LISTENING_INFORMATION_DIALOG, mCriticalListeningInfoDialog.isShowing());
        }
        if (mInternetRadioDialog != null) {
            outState.putBoolean(RESTORE_KEY_INTERNET_RADIO_NOT_AVAILABLE_DIALOG, mInternetRadioDialog.isShowing());
        }
        if (mDiscoveryDialog != null) {
            outState.putBoolean(RESTORE_KEY_NO_SPEAKERS_DETECTED_DIALOG, mDiscoveryDialog.isShowing());
        }
        if (mTransferFailedDialog != null) {
            outState.putBoolean(RESTORE_KEY_TRANSFER_FAILED_DIALOG, mTransferFailedDialog.isShowing());
        }

        // Left out when there are no session modules, which onCreateView handles as a null list.
        if (moduleInfos.size() > 0) {
            outState.putParcelableArrayList(RESTORE_KEY_SESSION_MODULE_INFO, moduleInfos);
        }
        outState.putSerializable(RESTORE_KEY_LAST_KNOWN_ZONE, lastKnownZone);
        outState.putBoolean(RESTORE_KEY_CHECK_FOR_REMOTE_SESSION_FLAG, zoneModuleCheckedForRemoteSession);
        outState.putBoolean(RESTORE_KEY_CHECK_LINE_IN_MODULE_ON_CREATED, checkLineInOnCreate);
    }

	/***************************************************
	 *
	 * SpeakerView Layout Interface
	 * 
	 ***************************************************/
	
	@Override
	public void onModuleTouched(String moduleId) {

        AppLog.debug(TAG, moduleId + " touched.");

        // The module currently in focus is taken from the notification state, session first, then
        // zone, not from the modules' own focus flags.
        String inFocusModuleId = null;
        // Check the notification playback for an existing session or zone identifier.
        PlayFiSession currentSession = mPlayback.getNotificationSession();

        Zone currentZone = mPlayback.getNotificationZone();

        if (currentSession != null) {
            inFocusModuleId = currentSession.getSessionId();
            AppLog.debug(TAG, "Current Notification Session [" + currentSession + "]");
        } else if (currentZone != null) {
            inFocusModuleId = ZoneModuleStore.describeZone(currentZone);
            AppLog.debug(TAG, "Current Zone [" + currentZone + "]");
        }

        AppLog.debug(TAG, "Previous In Focus Module Id [" + inFocusModuleId + "]");

        // Nothing happens when the touched module already owns the notification; tags are compared
        // ignoring case.
        if (inFocusModuleId == null || !inFocusModuleId.equalsIgnoreCase(moduleId)) {

            // A NullPointerException while unfocusing is logged along with every module's tag and
            // then rethrown unchanged.
            try {
				if(inFocusModuleId != null) {
					// Pause the original
					BaseModule first = modules.get(inFocusModuleId);
					if (first != null)
						first.unfocus();
				}
			} catch (NullPointerException ex) {
				for (BaseModule baseModule : modules.values()) {
					if (baseModule != null) {
						AppLog.debug(TAG, "Module is [" + baseModule + "] Id [" + baseModule.getModuleTag() + "]");
					}
				}

				throw ex;
			}

            // Play the new one.
            BaseModule current = modules.get(moduleId);
            if (current != null) {
                current.focus();
            }

            // Grab the newly touched module and decide on how to set the current notification.
            BaseModule newlyTouchedModule = modules.get(moduleId);
            // A zone module becomes the current zone, and takes the notification when the zone
            // changed or a session held it; a session module puts its session into the
            // notification.
            if (newlyTouchedModule instanceof ZoneModule) {
                ZoneModule zoneModule = (ZoneModule) newlyTouchedModule;
                Zone tmpZone = mApp.getCurrentZone();
                Zone newZone = zoneModule.getZone();

                applyZone(newZone);

                if (tmpZone != newZone || mPlayback.getNotificationSession() != null) {
                    mPlayback.setNotificationZone(newZone);
                }

            } else if (newlyTouchedModule instanceof SessionModule) {
                SessionModule sessionModule = (SessionModule) newlyTouchedModule;
                PlayFiSession newSession = sessionModule.getSessionData();
                PlayerManager.getInstance().setNotificationSession(newSession);
            }
        }
	}

	private void applyZone(Zone newZone) {
		//Store the zone reference.
		mApp.setCurrentZone(newZone);

		// Besides mApp, a host of type PlayFiAppCompatActivity is told which zone is now viewed;
		// other hosts only get the stored value.
		FragmentActivity activity = getActivity();
		if(activity instanceof PlayFiAppCompatActivity) {
			((PlayFiAppCompatActivity)activity).setCurrentlyViewedZone(newZone);
		}
	}

	@Override
	public void onModuleCollapsed(String moduleId) {
		AppLog.debug(TAG, moduleId + " collapsed.");

		// Collapse events matter only while onCreateView's wait is active and a target module
		// exists.
		if (awaitingCollapse) {
			
			if (expandingModuleId != null) {
				AppLog.debug(TAG, moduleId + " contained? " + zoneModuleIds.contains(moduleId));
				
				// Removal of a tag that is not in the set is harmless, and the count is checked
				// anyway. Example: the set holds two tags, the first collapse leaves one, and the
				// second leaves zero and triggers the scroll.
				zoneModuleIds.remove(moduleId);
				
				int count = zoneModuleIds.size();
                AppLog.debug(TAG, "Removed " + moduleId + ", size of set is now " + count);

				// Fires once: both fields are cleared afterwards, even when the target module was
				// missing.
				if (count == 0) {
                    BaseModule module = modules.get(expandingModuleId);

					if (module != null) {
                        scrollView.post(new ModuleFragmentScrollRunnable(this, module));
					} else {
                        AppLog.error(TAG, moduleId + ", currentModule was NULL");
                        AppLog.report(new Throwable("onModuleCollapsed currentModule was NULL [" + expandingModuleId + "]"));
					}

					awaitingCollapse = false;
                    expandingModuleId = null;
				}
			}
		}
	}


	@Override
	public void onFocusModule(String moduleId) {
        AppLog.debug(TAG, moduleId + " onFocusModule");

        BaseModule module = modules.get(moduleId);


        if (module != null) {
            // The top is read now, relative to moduleHolder, and the smooth scroll with the
            // padding runs 200 ms later.
            int topPosition = module.getView().getTop();
            float padding = getResources().getDimension(R.dimen.modular_padding);

            AppLog.verbose(TAG, "onFocusModule - topPosition: " + topPosition + ", paddingPixels: " + padding);
            
            scrollView.postDelayed(new ModuleFragmentSmoothScrollRunnable(this, topPosition, padding), 200);
        } else {
            AppLog.report(new Throwable("onFocusModule focusedModule was NULL [" + moduleId + "]"));
        }
	}

    public void scrollToModule(String moduleId) {
        // Unlike onFocusModule, an unknown id throws and the scroll is immediate. Example: a view
        // top of 640 px with 16 px padding scrolls to y 624.
        AppLog.debug(TAG, moduleId + " scrollToModule");
        BaseModule module = modules.get(moduleId);
        if (module == null) {
            throw new IllegalArgumentException(String.format("moduleId %s does not exist.", moduleId));
        }
        int topPosition = module.getView().getTop();
        float padding = getResources().getDimension(R.dimen.modular_padding);
        AppLog.verbose(TAG, "scrollToModule - topPosition: " + topPosition + ", paddingPixels: " + padding);
        scrollView.scrollTo(0, (int) (topPosition - padding));
    }

    public void onPrimaryDeviceSourceSwitch(String moduleId) {

        Intent launchIntent;

        BaseModule closedModule = modules.get(moduleId);

        // Only zone modules are reported; the zone rides as the extra of the source-switch action.
        if (closedModule instanceof ZoneModule) {
            Zone zone = ((ZoneModule) closedModule).getZone();
            launchIntent = new Intent();
            launchIntent.setAction("com.solrovia.playfi.speaker.action.primary_device_source_switch");
            launchIntent.putExtra("com.solrovia.playfi.speaker.extra.primary_device_source_switch", zone);
            localBroadcastManager.sendBroadcast(launchIntent);
        }
    }

    public void onUpdateSurroundDeviceClicked(String moduleId) {
        AppLog.debug(TAG, moduleId + " - onUpdateSurroundDeviceClicked");
        // With Wi-Fi off a toast is shown; otherwise the update-available screen is requested. The
        // module id is used only for logging.
        if (!mPlayerController.isWifiEnabled()) {
            // show error
            FragmentActivity fa = getActivity();
            if (fa != null) {
                showWifiDisabledMessage(fa);
            }
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.update.update_available_fragment");
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    public void onSessionClosedByOtherUser(String moduleId) {
        showRedistributionStoppedDialog();
    }

    public void showCriticalListeningInformation() {
        showCriticalListeningInfoDialog();
    }

    public void onIgnoreSession(String eId) {
        // Ids are added once; duplicates are not stored.
        if (!ignoredSessionIds.contains(eId)) {
            ignoredSessionIds.add(eId);
        }
    }

    public void startTooltips() {
        showTooltips();
    }

    public void onModuleClosed(String moduleId) {
        // removeModule runs first, so the module is already paused, detached and gone from the map
        // and the store when its zone is released or its session entry dropped.
        AppLog.debug(TAG, "onModuleClosed + " + moduleId);
        BaseModule closedModule = removeModule(moduleId);
        if (closedModule instanceof ZoneModule) {
            Zone zone = ((ZoneModule) closedModule).getZone();
            mApp.releaseZone(zone);
            // Move the focus to a zone that is still playing.
            for (int i = 0; i < 4; i++) {
                // Every playing or paused zone becomes current in turn, so the last one in slot
                // order wins. Example: slots 1 and 3 playing, so slot 3's zone ends as current,
                // and it takes the notification only when no notification session exists.
                Zone otherZone = mApp.getZone(i);
                PlayerManager playback = mPlayback;
                if (playback.isPlaying(otherZone) || playback.isPaused(otherZone)) {
                    Zone previousZone = mApp.getCurrentZone();
                    applyZone(otherZone);
                    if (previousZone != otherZone && mPlayback.getNotificationSession() == null) {
                        mPlayback.setNotificationZone(otherZone);
                    }
                }
            }
            // The remaining zone modules and the session modules are refreshed after the closed
            // zone is released.
            updateOtherModulesFromZoneModule(zone);
        } else if (closedModule instanceof SessionModule) {
            AppLog.debug(TAG, "Remove session [" + moduleId + "] from Known sessions list");
            ((SessionModule) closedModule).captureListHeight();
            // Only the baseline entry goes; any savedModuleInfo record for this session is kept.
            mTransitSessionHash.remove(moduleId);
        }
    }

    @Override
    public void onModuleExpanded(String moduleId) {
        AppLog.debug(TAG, moduleId + " expanded.");
        // Missing modules are reported rather than thrown.
        BaseModule module = modules.get(moduleId);
        if (module != null) {
            module.onExpanded();
        } else {
            AppLog.report(new Throwable("expandedModule expandedModule was NULL [" + moduleId + "]"));
        }
    }

    public void onZoneReleased(Zone zone) {
        // Restores only one level of history: the zone saved by the last onZoneSelected.
        if (mApp.getCurrentZone() == zone) {
            mApp.setCurrentZone(lastKnownZone);
        }
    }

    public void onZoneSelected(Zone zone) {
        // Remembers the outgoing current zone for onZoneReleased before switching.
        lastKnownZone = mApp.getCurrentZone();
        mApp.setCurrentZone(zone);
    }

    public void updateOtherModulesFromZoneModule(Zone zone) {
        // Refreshes every other slot's module; a slot with stored data but no module is reported.
        // Session modules are updated from the baseline afterwards.
        for (int i = 0; i < 4; i++) {
            Zone otherZone = mApp.getZone(i);
            if (otherZone != null && otherZone != zone) {
                String moduleId = ZoneModuleStore.describeZone(otherZone);
                BaseModule module = modules.get(moduleId);
                if (module != null) {
                    refreshModule(module);
                } else if (mModuleDataStore.hasModuleData(moduleId)) {
                    AppLog.report(new Throwable("updateOtherModulesFromZoneModule module was NULL [" + moduleId + "]"));
                }
            }
        }
        updateSessionModules();
    }

    public void updateModuleState(Zone zone) {
        // A null zone or a zone without a module does nothing beyond the report.
        if (zone != null) {
            HashMap<String, BaseModule> currentModules = modules;
            if (currentModules != null) {
                BaseModule module = currentModules.get(ZoneModuleStore.describeZone(zone));
                if (module != null) {
                    refreshModule(module);
                } else {
                    AppLog.report(new Throwable("updateModuleState module was NULL [" + ZoneModuleStore.describeZone(zone) + "]"));
                }
            }
        }
    }

    public void refreshZoneModule(String moduleId) {
        // The id has to name a zone module or nothing; unknown ids are ignored.
        ZoneModule zoneModule = (ZoneModule) modules.get(moduleId);
        if (zoneModule != null) {
            zoneModule.refresh();
        }
    }

    public void onStateChanged(ControllerEvent state, String moduleId, Zone zone) {
        // Pairing: the zone's mode is switched only when its stored data is flagged. Lost
        // communication or takeover: the zone is released and its playback stopped. Power off:
        // playback stops. Found devices or a network change end a discovery failure in progress.
        switch (state) {
            case STATE_PAIRED: {
                AppLog.debug(TAG, "stateChanged - STATE_PAIRED - zone: " + zone);
                String zoneModuleId = ZoneModuleStore.describeZone(zone);
                if (mModuleDataStore.hasModuleData(zoneModuleId)) {
                    boolean switchMode = mModuleDataStore.isFlagged(zoneModuleId);
                    AppLog.debug(TAG, "stateChanged - STATE_PAIRED - zone: " + zone + ", switchMode: " + switchMode);
                    if (switchMode) {
                        mPlayerController.switchZoneMode(zone);
                    }
                }
                break;
            }
            case COMMUNICATION_LOST:
            case TAKEN_OVER: {
                AppLog.debug(TAG, "stateChanged - " + state + " - zone: " + zone);
                mApp.releaseZone(zone);
                // The player manager receives a dispatch with a fixed code and key, and the zone,
                // before playback on that zone is stopped.
                PlayerManager.getInstance()
                        .dispatch(391808, new Object[]{"fe23ht2207d99r74oif169a5fwz035h634g65q64", zone});
                PlayerManager.getInstance().stopZonePlayback(zone);
                break;
            }
            case POWER_OFF:
                PlayerManager.getInstance().stopZonePlayback(zone);
                break;
            case FOUND_DEVICES:
            case NETWORK_HAS_CHANGED:
                if (discoveryFailureShown) {
                    dismissDiscoveryFailure();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpdateDeviceClicked(UpdateStatus updateStatus, String moduleId) {
        AppLog.debug(TAG, moduleId + " - onUpdateDeviceClicked - " + updateStatus);
        // With Wi-Fi off, the user gets a toast and no screen opens.
        if (!mPlayerController.isWifiEnabled()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                showWifiDisabledMessage(activity);
            }
            return;
        }
        // The two NO_LONGER_SUPPORTED statuses open the update-available screen, NO_UPDATE opens
        // nothing, and any other status opens the software update screen.
        if (updateStatus != UpdateStatus.NO_LONGER_SUPPORTED
                && updateStatus != UpdateStatus.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY) {
            if (updateStatus != UpdateStatus.NO_UPDATE) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.ui.update.update_playfi_device_software_fragment");
                localBroadcastManager.sendBroadcast(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.speaker.ui.update.update_available_fragment");
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    public void onMusicServiceClicked(MusicService musicService, String moduleId) {
        // Zone modules go through the switch below; ids found only in the baseline are treated as
        // session modules; any other id does nothing.
        BaseModule module = modules.get(moduleId);
        if (module instanceof ZoneModule) {
            // True when the switch already dealt with the click; false sends the generic launch
            // broadcast below.
            boolean handled = true;
            switch (musicService.getServiceType()) {
                case SPOTIFY:
                    openSpotifyActivity();
                    break;
                // The internet radio dialog appears only when the zone has a primary device that
                // supports neither vTuner radio nor podcast; with no primary device, or with
                // support, control falls into default.
                case VTUNER: {
                    Zone zone = ((ZoneModule) module).getZone();
                    PlayFiDevice2 primaryDevice = mPlayerController.getPrimaryDevice(zone);
                    if (primaryDevice != null
                            && !mPlayback.isSourceSupported(primaryDevice, PlaybackSource.VTUNER_RADIO, zone)
                            && !mPlayback.isSourceSupported(primaryDevice, PlaybackSource.VTUNER_PODCAST, zone)) {
                        showInternetRadioDialog();
                        break;
                    }
                }
                // falls through when internet radio is available
                default:
                    handled = false;
                    break;
            }
            if (!handled) {
                String musicServiceUrl = musicService.getUrl();
                Class<?> activityClass = musicService.getActivityClass();
                // A service with a URL but no activity class only logs a warning, and the zone is
                // not switched; the launch broadcast is still sent.
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(musicServiceUrl) && activityClass == null) {
                    AppLog.warn(TAG, "MusicService URL is NOT Empty! musicServiceURL: " + musicServiceUrl);
                } else {
                    // The zone becomes current; the notification moves only when the zone changed
                    // or a session held it, and the zone is playing or paused.
                    ZoneModule zoneModule = (ZoneModule) module;
                    Zone previousZone = mApp.getCurrentZone();
                    Zone zone = zoneModule.getZone();
                    applyZone(zone);
                    if ((previousZone != zone || mPlayback.getNotificationSession() != null)
                            && (mPlayback.isPlaying(zone) || mPlayback.isPaused(zone))) {
                        mPlayback.setNotificationZone(zone);
                    }
                }
                AppLog.verbose(TAG, "onMusicServiceClicked - launch task");
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity");
                intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity", musicService);
                localBroadcastManager.sendBroadcast(intent);
            }
        } else if (mTransitSessionHash.containsKey(moduleId)) {
            PlayFiSession session = mTransitSessionHash.get(moduleId);
            PlayFiDevice2 primaryDevice = session.getPrimaryDevice();
            // getDevices has to return an ArrayList for this cast; the list goes into the intent
            // as the device list extra.
            ArrayList deviceList = (ArrayList) session.getDevices();
            AppLog.verbose(TAG,
                    "onMusicServiceClicked - SessionModule - launch task - session: " + session + ", primaryDevice: "
                    + primaryDevice + ", deviceList: " + deviceList);
            if (primaryDevice != null && deviceList != null) {
                // For the SPOTIFY service type the session's device checks lead straight to the
                // same screen as for zone modules.
                if (musicService.getServiceType() == ApplicationSingleton.ServiceType.SPOTIFY) {
                    openSpotifyActivity();
                    return;
                }
                // At the zone limit the max zones dialog replaces the launch.
                if (MusicServiceHelper.isMaxZonesReached()) {
                    showMaxZonesDialog();
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.speaker.action.launch_music_service_activity");
                    intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity", musicService);
                    intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_primary_device",
                            primaryDevice);
                    intent.putExtra("com.solrovia.playfi.speaker.extra.launch_music_service_activity_session_device_list",
                            deviceList);
                    localBroadcastManager.sendBroadcast(intent);
                }
            } else {
                AppLog.error(TAG, "onMusicServiceClicked - SessionModule - primary device was null! Session: " + session);
            }
        }
    }

    public boolean isCriticalListeningActive(boolean showDialog) {
        // True when any zone module has the CRITICAL_LISTENING_ZONE type; the dialog appears only
        // when showDialog is true as well.
        boolean criticalListeningActive = false;
        for (BaseModule module : modules.values()) {
            if (module instanceof ZoneModule
                    && ((ZoneModule) module).getZoneType() == ZoneModule.ZoneType.CRITICAL_LISTENING_ZONE) {
                criticalListeningActive = true;
                break;
            }
        }
        if (criticalListeningActive && showDialog) {
            showCriticalListeningActiveDialog();
        }
        return criticalListeningActive;
    }

    public void replaceModule(String oldModuleId, String newModuleId) {
        // Moves the module and its stored data from the old key to the new one; an unknown old id
        // changes nothing.
        BaseModule module = modules.remove(oldModuleId);
        if (module != null) {
            AppLog.error(TAG, "Replacing Old Module [" + oldModuleId + "] with New Module [" + newModuleId + "]");
            modules.put(newModuleId, module);
            mModuleDataStore.renameModuleData(oldModuleId, newModuleId);
        }
    }

    /*******************
     * Handle Session Change Events
     ********************/

    @Override
    public void onSessionsLoaded(List<PlayFiSession> sessions, String origin) {
        // && binds tighter than ||, so a session is skipped when it is this device's own external
        // source session while those are hidden, or when it is ignored.
        List<PlayFiSession> existingSessions = new ArrayList<>();
        for (PlayFiSession session : sessions) {
            String sessionId = session.getSessionId();
            // Skip this device's own external source session and ignored sessions.
            if (!mPlayerController.isExternalSourceSessionShown() && mPlayerController.getLocalSession() != null
                    && mPlayerController.getLocalSession().getSessionId() != null
                    && session.getType() == PlaySessionType.PLAYFI_EXTERNAL_SOURCE_SESSION
                    && mPlayerController.getLocalSession().getSessionId().equals(sessionId)
                    || ignoredSessionIds.contains(sessionId)) {
                continue;
            }
            // A session whose module exists is put into the baseline if absent and passed on for
            // updating instead of getting a second module.
            if (modules.containsKey(sessionId)) {
                if (!mTransitSessionHash.containsKey(sessionId)) {
                    mTransitSessionHash.put(sessionId, session);
                }
                existingSessions.add(session);
                continue;
            }
            // Without an activity, no module is built for a new session and it is not added to the
            // baseline.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                addSessionModule(session, activity);
            }
        }
        // Every forwarded session has a module and a baseline entry, so onSessionsAdded only
        // updates them and does not call back into this method with them.
        onSessionsAdded(existingSessions, origin);
        // Consumed on the first load after restoration, whether or not a redistribution session is
        // found.
        if (checkLineInOnCreate) {
            checkLineInOnCreate = false;
            if (hasLineInSession()) {
                removeUnsupportedZoneModules();
            }
        }
    }

    @Override
    public void onSessionsFailed(List<PlayFiSession> sessions, String origin) {
        // Besides the own-session and ignore filters, sessions missing from the baseline are
        // skipped.
        for (PlayFiSession session : sessions) {
            String sessionId = session.getSessionId();
            if (!mPlayerController.isExternalSourceSessionShown() && mPlayerController.getLocalSession() != null
                    && mPlayerController.getLocalSession().getSessionId() != null
                    && session.getType() == PlaySessionType.PLAYFI_EXTERNAL_SOURCE_SESSION
                    && mPlayerController.getLocalSession().getSessionId().equals(sessionId)
                    || mTransitSessionHash.get(sessionId) == null || ignoredSessionIds.contains(sessionId)) {
                continue;
            }
            boolean destroy = false;
            // For the redistribution, TV multiroom and Windows video types, only an existing
            // module that is not a redistribution module is destroyed; other types are always
            // passed on, and destroySessionModule skips sessions without a module.
            switch (session.getType()) {
                case PLAYFI_REDISTRIBUTION_SESSION:
                case PLAYFI_TV_MULTIROOM_SESSION:
                case PLAYFI_WINDOWS_VIDEO_SESSION: {
                    SessionModule sessionModule = (SessionModule) modules.get(sessionId);
                    if (sessionModule != null) {
                        destroy = !sessionModule.isRedistribution();
                        AppLog.debug(TAG, "Ignore Session Destroy [" + session + "] as it is being edited");
                    }
                    break;
                }
                default:
                    destroy = true;
                    break;
            }
            if (destroy) {
                destroySessionModule(session);
            }
        }
    }

    @Override
    public void onSessionsAdded(List<PlayFiSession> sessions, String origin) {
        // Sessions that are neither filtered nor already shown are collected and built by
        // onSessionsLoaded.
        List<PlayFiSession> newSessions = new ArrayList<>();
        for (PlayFiSession session : sessions) {
            String sessionId = session.getSessionId();
            boolean externalSourceSessionShown = mPlayerController.isExternalSourceSessionShown();
            boolean destroy = false;
            // This device's own hidden external source session gets no module; if the baseline
            // holds a session that is not equal to the reported one, its non-redistribution module
            // is destroyed.
            if (!externalSourceSessionShown && mPlayerController.getLocalSession() != null
                    && mPlayerController.getLocalSession().getSessionId() != null
                    && session.getType() == PlaySessionType.PLAYFI_EXTERNAL_SOURCE_SESSION
                    && mPlayerController.getLocalSession().getSessionId().equals(sessionId)) {
                PlayFiSession knownSession = mTransitSessionHash.get(sessionId);
                if (knownSession != null && !knownSession.equals(session)) {
                    SessionModule sessionModule = (SessionModule) modules.get(sessionId);
                    if (sessionModule != null) {
                        destroy = !sessionModule.isRedistribution();
                    }
                    if (destroy) {
                        destroySessionModule(knownSession);
                    }
                }
                continue;
            }
            // Ignored sessions follow the same rule: no new module, and a non-redistribution
            // module of a changed session is destroyed.
            if (ignoredSessionIds.contains(sessionId)) {
                PlayFiSession knownSession = mTransitSessionHash.get(sessionId);
                if (knownSession != null && !knownSession.equals(session)) {
                    SessionModule sessionModule = (SessionModule) modules.get(sessionId);
                    if (sessionModule != null) {
                        destroy = !sessionModule.isRedistribution();
                    }
                    if (destroy) {
                        destroySessionModule(knownSession);
                    }
                }
                continue;
            }
            // Known sessions with a module are updated in place.
            if (mTransitSessionHash.get(sessionId) != null && modules.get(sessionId) != null) {
                updateSessionModule(session);
                continue;
            }
            newSessions.add(session);
        }
        if (newSessions.size() > 0) {
            onSessionsLoaded(newSessions, origin);
        }
    }

    @Override
    public void onSessionsChanged(List<PlayFiSession> sessions, String origin) {
        // First pass, only while ids are pending: a session is updated if its id was moved here by
        // onHidden, is not ignored and has a module; its id is removed, and the pass ends when
        // none is left.
        if (!pendingUpdateSessionIds.isEmpty()) {
            for (PlayFiSession session : sessions) {
                String sessionId = session.getSessionId();
                if (!mPlayerController.isExternalSourceSessionShown() && mPlayerController.getLocalSession() != null
                        && mPlayerController.getLocalSession().getSessionId() != null
                        && session.getType() == PlaySessionType.PLAYFI_EXTERNAL_SOURCE_SESSION
                        && mPlayerController.getLocalSession().getSessionId().equals(sessionId)
                        || ignoredSessionIds.contains(sessionId) || !pendingUpdateSessionIds.contains(sessionId)
                        || modules.get(sessionId) == null) {
                    continue;
                }
                pendingUpdateSessionIds.remove(sessionId);
                updateSessionModule(session);
                if (pendingUpdateSessionIds.isEmpty()) {
                    break;
                }
            }
        }
        // Second pass over every reported session with a session module, ignored or not: a module
        // in WAITING_STATE is updated along with the baseline, and an expanded module is given the
        // session as well, so both can apply.
        for (PlayFiSession session : sessions) {
            BaseModule module = modules.get(session.getSessionId());
            if (module instanceof SessionModule) {
                SessionModule sessionModule = (SessionModule) module;
                if (sessionModule.getSessionState() == SessionModule.ProgressState.WAITING_STATE) {
                    updateSessionModule(session);
                }
                if (sessionModule.isExpanded()) {
                    sessionModule.updateSession(session);
                }
            }
        }
    }

    public void onSessionClosed(PlayFiSession session) {
        destroySessionModule(session);
    }

    @Override
    public void onSessionRemoved(String sessionId) {
        // Unknown ids are ignored; known ones are destroyed with their module.
        PlayFiSession session = mTransitSessionHash.get(sessionId);
        if (session != null) {
            onSessionClosed(session);
        }
    }

    public void onModulesChanged() {}

    public void onModuleReady(String moduleId) {}

    private void updateModulesExcept(BaseModule module) {
        // Uses equals, so every module except the one passed in updates its state.
        for (BaseModule otherModule : modules.values()) {
            if (!otherModule.equals(module)) {
                otherModule.updateState();
            }
        }
    }

    private void refreshModule(BaseModule module) {
        // Delegates to the module's updateState.
        module.updateState();
    }

    public void refreshModule(String moduleId) {
        BaseModule module = modules.get(moduleId);
        if (module != null) {
            refreshModule(module);
        }
    }

    /** Puts a zone's module back to plain speaker control, e.g. after a preset failed to play. */
    public void resetModule(String moduleId) {
        BaseModule module = modules.get(moduleId);
        if (module instanceof ZoneModule) {
            ((ZoneModule) module).resetToSpeakerControl();
        }
    }

    private void removeSessionModule(PlayFiSession session) {
        // removeModule logs and reports when the module is missing; the baseline entry is dropped
        // either way.
        AppLog.debug(TAG, "Session Module removed for [" + session.getSessionId() + "], info [" + session + "]");
        removeModule(session.getSessionId());
        mTransitSessionHash.remove(session.getSessionId());
    }

    private void destroySessionModule(PlayFiSession session) {
        // The list height is captured before removal. savedModuleInfo is cleared too, so a session
        // that comes back gets a fresh colour and no saved state.
        SessionModule sessionModule = (SessionModule) modules.get(session.getSessionId());
        if (sessionModule != null) {
            sessionModule.captureListHeight();
            removeSessionModule(session);
            savedModuleInfo.remove(session.getSessionId());
        }
    }

    private void updateSessionModule(PlayFiSession session) {
        // Without a module, nothing is updated and the baseline keeps its old entry.
        SessionModule sessionModule = (SessionModule) modules.get(session.getSessionId());
        AppLog.debug(TAG, "Session Module updated for [" + session.getSessionId() + "], info [" + session + "]");
        if (sessionModule != null) {
            sessionModule.updateSession(session);
            mTransitSessionHash.put(session.getSessionId(), session);
        }
    }

    private ZoneModule addZoneModule(Activity activity, Zone zone, boolean userAdded) {
        // Plain zone modules carry no preset.
        return createZoneModule(activity, zone, userAdded, false, null);
    }

    private ZoneModule createZoneModule(Activity activity, Zone zone, boolean userAdded, boolean applyPreset,
            Preset preset) {
        // With a preset, the store entry is made before setPreset, then the module goes in at its
        // zone index.
        ZoneModule zoneModule = new ZoneModule(activity, moduleHolder, zone, this);
        if (applyPreset) {
            if (!mModuleDataStore.hasModuleData(zoneModule.getModuleTag())) {
                mModuleDataStore.addModuleData(zoneModule.getModuleTag());
            }
            zoneModule.setPreset(preset);
        }
        insertModule(zoneModule, userAdded, mApp.getZoneIndex(zone));
        return zoneModule;
    }

    private void addModule(BaseModule module, boolean userAdded) {
        // Index -1 appends the view at the end of moduleHolder.
        insertModule(module, userAdded, -1);
    }

    private void insertModule(BaseModule module, boolean userAdded, int index) {
        // The store entry is made before the view, and the map put replaces any module under the
        // same tag.
        if (!mModuleDataStore.hasModuleData(module.getModuleTag())) {
            mModuleDataStore.addModuleData(module.getModuleTag());
        }
        ViewGroup moduleView = module.createView();
        modules.put(module.getModuleTag(), module);
        // Out-of-range indexes append. Example: zone index 3 while moduleHolder has one child, so
        // the view goes last.
        if (index != -1 && index < moduleHolder.getChildCount()) {
            moduleHolder.addView(moduleView, index);
        } else {
            moduleHolder.addView(moduleView);
        }
        // Zone modules are only resumed here when added by the user.
        if (module instanceof ZoneModule) {
            // Zone modules are resumed here only when user-added; other modules are resumed
            // whenever they are inserted.
            if (userAdded) {
                module.onResume();
            }
        } else {
            module.onResume();
        }
        // A user-added module refreshes all other modules and is scrolled into view 400 ms later.
        if (userAdded) {
            updateModulesExcept(module);
        }
        if (userAdded) {
            scrollView.postDelayed(new ScrollToModuleRunnable(this, moduleView), 400L);
        }
    }

    private SessionModule addSessionModule(PlayFiSession session, Activity activity) {
        // A saved record supplies colour and state; otherwise non-SPOTIFY sessions get a newly
        // allocated colour and SPOTIFY sessions get none.
        ModuleInfo moduleInfo = savedModuleInfo.get(session.getSessionId());
        Integer sessionColor = null;
        Bundle sessionModuleState;
        if (moduleInfo != null) {
            sessionColor = moduleInfo.sessionColor;
            sessionModuleState = moduleInfo.moduleState;
        } else if (session.getType() != PlaySessionType.PLAYFI_SPOTIFY_SESSION) {
            // The colour is allocated against getActivity() rather than the activity passed in.
            sessionColor = SessionModule.allocateColorIndex(getActivity());
            sessionModuleState = null;
        } else {
            sessionModuleState = null;
        }
        return createSessionModule(session, sessionColor, activity, sessionModuleState);
    }

    private SessionModule createSessionModule(PlayFiSession session, Integer sessionColor, Activity activity,
            Bundle sessionModuleState) {
        // Not user-added, so other modules are not refreshed and no scroll happens; the session
        // joins the baseline after the module is in the map.
        SessionModule sessionModule = new SessionModule(activity, moduleHolder, this, session, sessionColor, sessionModuleState);
        addModule(sessionModule, false);
        mTransitSessionHash.put(session.getSessionId(), session);
        AppLog.debug(TAG, "Session Module added for [" + sessionModule.getModuleTag() + "], info [" + session + "]");
        return sessionModule;
    }

    private SessionModule addRedistributionModule(String sessionId, SessionModule.ProgressState state, Bundle sessionModuleState,
            Integer sessionColor, Activity activity) {
        // User-added, so other modules refresh and the view is scrolled to; the session id is not
        // put into the baseline here.
        SessionModule sessionModule = new SessionModule(activity, moduleHolder, this, sessionId, state, sessionModuleState, sessionColor);
        addModule(sessionModule, true);
        AppLog.debug(TAG, "Session Module added for redistribution zone [" + sessionModule.getModuleTag() + "]");
        return sessionModule;
    }

    void launchLineInSetup(boolean launchStreamFrom, boolean moreSpeakersRequired) {
        // The two flags travel as extras to the line-in setup action.
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putBoolean("com.solrovia.playfi.linein.ui.launch_stream_from_arg", launchStreamFrom);
        extras.putBoolean("com.solrovia.playfi.linein.ui.more_speakers_required_dialog_arg", moreSpeakersRequired);
        intent.putExtras(extras);
        intent.setAction("com.solrovia.playfi.speaker.line_in_setup_activity");
        localBroadcastManager.sendBroadcast(intent);
    }

    void startPresetPlayback(java.io.Serializable callback, ArrayList<PlayFiDevice2> devices,
            PlayFiDevice2 primaryDevice, Zone zone, Preset preset, boolean unpair) {
        // A zone module already present is removed with its stored data, and a fresh user-added
        // one carrying the preset replaces it.
        if (modules.containsKey(ZoneModuleStore.describeZone(zone))) {
            removeModule(ZoneModuleStore.describeZone(zone));
        }
        FragmentActivity activity = getActivity();
        AppLog.debug(TAG, "startPresetPlaybackNotificationService - Adding zone");
        createZoneModule(activity, zone, true, true, preset);
        // Presets marked for transfer to the speaker run in PresetPlaybackTask; the others go to
        // the foreground service with every argument as an extra.
        if (preset.isTransferToSpeaker()) {
            if (transferTask != null) {
                transferTask = null;
            }
            transferTask = new PresetPlaybackTask(localBroadcastManager, devices, primaryDevice, zone, preset);
            transferTask.execute(new Void[0]);
        } else {
            Context context = getContext();
            Intent intent = new Intent(context, StartPresetPlaybackNotificationService.class);
            intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_callback", callback);
            intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_device_list", devices);
            intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_primary_device", primaryDevice);
            intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_zone", zone);
            intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_preset", preset);
            intent.putExtra("com.solrovia.playfi.preset.start_preset_playback_service_intent_extra_unpair", unpair);
            // startForegroundService through ContextCompat; onDestroy stops this service.
            ContextCompat.startForegroundService(context, intent);
        }
    }


    /*******************
	 * End of SpeakerView Layout Interface
	 ********************/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Icons are mutated before tinting, so the tint does not reach other users of the same
        // drawable.
        AppLog.debug(TAG, "onCreateOptionsMenu [" + this + "]");
        inflater.inflate(R.menu.module_fragment_menu, menu);
        Context context = getContext();
        if (context != null) {
            MenuItem addItem = menu.findItem(R.id.action_add);
            Drawable addIcon = DrawableCompat.wrap(addItem.getIcon().mutate());
            DrawableCompat.setTint(addIcon, ContextCompat.getColor(context, R.color.modular_menu_icon_color));
            addItem.setIcon(addIcon);
            MenuItem settingsItem = menu.findItem(R.id.action_settings);
            Drawable settingsIcon = DrawableCompat.wrap(settingsItem.getIcon().mutate());
            DrawableCompat.setTint(settingsIcon, ContextCompat.getColor(context, R.color.modular_menu_icon_color));
            settingsItem.setIcon(settingsIcon);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The add item opens a popup anchored on its action view with fixed item visibility;
		// settings is blocked while a request is pending.
		switch (item.getItemId()) {
    	case R.id.action_add:
            //Open the popup menu.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                View actionAdd = activity.findViewById(R.id.action_add);
                PopupMenu popup = new PopupMenu(activity, actionAdd);
                popup.inflate(R.menu.module_fragment_add_menu);
                ModuleMenuListener moduleMenuListener = new ModuleMenuListener(this);
                popup.setOnMenuItemClickListener(moduleMenuListener);

                popup.getMenu().findItem(R.id.action_spotify_connect).setVisible(true);
                popup.getMenu().findItem(R.id.action_stream_audio_input).setVisible(true);
                popup.getMenu().findItem(R.id.action_extra_volume_control).setVisible(false);
                popup.getMenu().findItem(R.id.action_presets).setVisible(false);
                popup.getMenu().findItem(R.id.action_app_recents).setVisible(true);
                popup.getMenu().findItem(R.id.action_app_presets).setVisible(true);
                popup.getMenu().findItem(R.id.action_headphones).setVisible(true);
                popup.show();
            }
            return true;
            case R.id.action_settings:
                // Check if a request is pending
                if (checkPendingRequest()) {
                    return true;
                }
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.speaker.settings_activity");
                localBroadcastManager.sendBroadcast(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
	}

    public BaseModule removeModule(String eId) {
        // Teardown order: pause, detach with true, remove the view, the map entry and the stored
        // data. An unknown id is logged and reported, and null is returned.
        BaseModule module = modules.get(eId);
        if (module != null) {
            module.onPause();
            module.detach(true);
            moduleHolder.removeView(module.getView());
            modules.remove(eId);
            mModuleDataStore.removeModuleData(eId);
        } else {
            AppLog.error(TAG, "removeModule - module was null for ID: " + eId);
            AppLog.report(new Throwable("removeModule module was NULL [" + eId + "]"));
        }
        return module;
    }

    /**
     * Displays a Toast if a request is pending.
     *
     * @return <code>true</code> if there is a pending request; <code>false</code> otherwise.
     */
    private boolean checkPendingRequest() {
        if (mApp.isRequestPending()) {
            Activity parent = getActivity();
            if (parent != null) {
                Toast.makeText(parent.getApplicationContext(), R.string.Please_Wait, Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return false;
    }
	
	/**
	 * Selects the session type tested in sessionExists.
	 */
	enum SessionCheck {
		LINE_IN,
		NOT_VOLUME_REMOTE
	}

    final void showTransferFailedDialog() {
        // Built by SlingDialogHelper with a DismissDialogListener for this fragment.
        if (mTransferFailedDialog != null) {
            mTransferFailedDialog.dismiss();
            mTransferFailedDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            mTransferFailedDialog = SlingDialogHelper.createTransferErrorDialog(activity, new DismissDialogListener(this));
            mTransferFailedDialog.show();
        }
    }
	
	final void showNoSpeakersDialog() {
        AppLog.debug(TAG, "DiscoveryFailure - showNoSpeakersDetectedDialog()");
        if (mDiscoveryDialog != null) {
            mDiscoveryDialog.dismiss();
            mDiscoveryDialog = null;
        }

        // Set even when getActivity() yields null and no dialog is built, so FOUND_DEVICES and
        // NETWORK_HAS_CHANGED still clear it.
        discoveryFailureShown = true;

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle(R.string.No_Speakers_Detected);
            b.setMessage(R.string.No_Speakers_Detected_Off_and_On);
            // Not cancelable, so the OK button or the key listener has to close it.
            b.setCancelable(false);
            b.setOnKeyListener(new ModuleKeyListener(this));
            b.setPositiveButton(R.string.OK, new ClearModuleDialogListener(this));
            mDiscoveryDialog = b.create();
            mDiscoveryDialog.show();
        }
	}

    private void showMusicServiceInUseDialog() {
       // Same replace-then-show pattern as the other dialogs.
       if (musicServiceInUseDialog != null) {
            musicServiceInUseDialog.dismiss();
            musicServiceInUseDialog = null;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setTitle(R.string.Sorry_ellipsis);
            b.setMessage(R.string.Each_music_service_on_this_device_can_stream_to_one_set_of_speakers_at_a_time);
            b.setCancelable(true);
            b.setOnKeyListener(new ModuleFragmentKeyListener(this));
            b.setPositiveButton(android.R.string.ok, new ModuleFragmentNoopDialogClickListener(this));
            musicServiceInUseDialog = b.create();
            musicServiceInUseDialog.show();
        }
    }

    void openSpotifyActivity() {
        // The groups flag is false, so the screen opens without groups.
        Intent spotifySettingsIntent = new Intent();
        spotifySettingsIntent.setAction("com.solrovia.playfi.speaker.spotify_activity");
        spotifySettingsIntent.putExtra("com.solrovia.playfi.spotify.extra.launch_spotify_groups_boolean", false);
        localBroadcastManager.sendBroadcast(spotifySettingsIntent);
    }

    public void onShown(String eId) {
        // For a zone module, the service key of the zone's current source, or, with nothing
        // playing, of its last source when that service is enabled, names a module to move under
        // eId; if no module has that key, nothing changes.
        BaseModule module = modules.get(eId);

        if (module instanceof ZoneModule) {
            ZoneModule zoneModule = (ZoneModule)module;
            Zone zone = zoneModule.getZone();
            PlaybackSource source = mPlayback.getPlaybackSource(zone);

            if (source != null && source != PlaybackSource.NO_MUSIC_SOURCE) {
                ApplicationSingleton.ServiceType type = ApplicationSingleton.getServiceType(source);
                if (type != null) {
                    String title = mApp.getServiceKey(type);
                    replaceModule(title, eId);
                }
            } else {
                source = mPlayback.getLastPlaybackSource(zone);
                if (source != null) {
                    ApplicationSingleton.ServiceType type = ApplicationSingleton.getServiceType(source);
                    if (type != null && mApp.isServiceEnabled(type)) {
                        String title = mApp.getServiceKey(type);
                        replaceModule(title, eId);
                    }
                }
            }
        }
    }

    public void onHidden(String eId) {
        // Only ids that were actually ignored move to the pending list.
        if (ignoredSessionIds.remove(eId)) {
            pendingUpdateSessionIds.add(eId);
        }
    }

    public void onDismissed(String eId) {
        // The id is not used; the music-service-in-use dialog is shown.
        showMusicServiceInUseDialog();
    }

    /**
     * Starts a preset on a remote device and polls for the resulting remote session.
     */
    private static class PresetPlaybackTask extends BackgroundTask<Void, Void, PlayerError> {
        /**
         * Set and cleared through pausePolling and resumePolling.
         */
        private boolean paused;
        private final LocalBroadcastManager localBroadcastManager;
        private final ArrayList<PlayFiDevice2> devices;
        private final PlayFiDevice2 primaryDevice;
        private final Zone zone;
        private final Preset preset;
        /**
         * Set when a loaded session's primary device matches the transfer target.
         */
        private boolean foundRemoteSession;

        private void pausePolling() {
            paused = true;
        }

        private void resumePolling() {
            paused = false;
        }

        private PresetPlaybackTask(LocalBroadcastManager localBroadcastManager, ArrayList<PlayFiDevice2> devices,
                PlayFiDevice2 primaryDevice, Zone zone, Preset preset) {
            this.localBroadcastManager = localBroadcastManager;
            this.devices = devices;
            this.primaryDevice = primaryDevice;
            this.zone = zone;
            this.preset = preset;
            foundRemoteSession = false;
        }

        @Override
        protected PlayerError doInBackground(Void... params) {
            // No source, no transfer factory or an unsupported source leave the -666 sentinel in
            // response and end in failure.
            PlaybackSource source = PlaybackSource.fromId(preset.getSourceId());
            int response;
            if (source != null) {
                PlayerManager playerManager = PlayerManager.getInstance();
                TransferFactory provider = TransferUtils.createTransferFactory(source);
                String deviceId = null;
                if (provider != null && provider.isSupported(source)) {
                    boolean canConnect = false;
                    // Stereo pairs with exactly two ids use the first member whose capability
                    // level is at least 3 while the source is supported; other devices use the
                    // primary id with the same test.
                    if (primaryDevice.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES
                            && primaryDevice.getStereoDeviceIds().size() == 2) {
                        for (String stereoDeviceId : primaryDevice.getStereoDeviceIds()) {
                            int capabilityLevel = ApplicationSingleton.getCapabilityLevel(primaryDevice.getFirmwareVersion(stereoDeviceId));
                            if (playerManager.isSourceSupported(primaryDevice, source, zone) && capabilityLevel >= 3) {
                                deviceId = stereoDeviceId;
                                canConnect = true;
                                break;
                            }
                        }
                    } else {
                        deviceId = primaryDevice.getDeviceId();
                        int capabilityLevel = ApplicationSingleton.getCapabilityLevel(primaryDevice.getFirmwareVersion(deviceId));
                        if (playerManager.isSourceSupported(primaryDevice, source, zone) && capabilityLevel >= 3) {
                            canConnect = true;
                        }
                    }
                    // Failing the capability test returns at once, before any request is made.
                    if (!canConnect) {
                        return PlayerError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
                    }
                    // The primary device is excluded from the member ids passed to createTransfer.
                    List<String> deviceIds = TransferUtils.getMembersExcluding(primaryDevice, devices);
                    SlingData request = provider.createTransfer(preset, source, deviceId, deviceIds);
                    if (request != null) {
                        PlayFiController controller = PlayFiController.getInstance();
                        // Resume playback is switched off before the session is created.
                        ApplicationSingleton.getInstance().setResumePlaybackEnabled(false);
                        response = PlayFiController.getInstance()
                                .createSession(request.getServiceName(), request.getStreamUrl(), request.getStationId(),
                                request.getTitle(), request.getArtist(), request.getAlbum(), request.getArtworkUrl(),
                                request.getTrackId(), request.getPlaylistId(), request.getPosition(),
                                request.getDuration(), request.getSessionToken(), request.getUserId(),
                                request.getDeviceIds(), request.getTargetDeviceId(), request.getSourceType());
                        AppLog.debug(TAG, "doInBackground - response: " + response);
                        // Polling starts only on response 0.
                        if (response == 0) {
                            TreeMap<String, PlayFiSession> knownSessions = new TreeMap<>();
                            AtomicReference<List<PlayFiSession>> loadedList = new AtomicReference<>();
                            AtomicReference<List<PlayFiSession>> changedList = new AtomicReference<>();
                            AtomicReference<List<PlayFiSession>> addedList = new AtomicReference<>();
                            AtomicReference<List<PlayFiSession>> removedList = new AtomicReference<>();
                            // Up to 40 rounds of about 1 s each. A paused round sleeps 5 s and
                            // resets i to 0; after the loop increment the count is 1, so 39 more
                            // rounds follow.
                            searchLoop:
                            for (int i = 0; i < 40; i++) {
                                if (isCancelled()) {
                                    AppLog.error(TAG, "doInBackground - isCancelled()");
                                    return PlayerError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
                                }
                                if (this.paused) {
                                    AppLog.warn(TAG, "doInBackground - paused");
                                    try {
                                        Thread.sleep(5000L);
                                    } catch (InterruptedException e) {
                                        AppLog.error(TAG, "doInBackground - InterruptedException");
                                    }
                                    // Restart the search once resumed.
                                    i = 0;
                                } else {
                                    try {
                                        Thread.sleep(1000L);
                                    } catch (InterruptedException e) {
                                        AppLog.error(TAG, "doInBackground - InterruptedException");
                                    }
                                    AppLog.debug(TAG, "doInBackground - searching remote sessions - " + i);
                                    // The same empty knownSessions map is passed every round.
                                    controller.getSessionChanges(knownSessions, loadedList, addedList, changedList, removedList);
                                    List<PlayFiSession> loadedSessions = loadedList.get();
                                    if (loadedSessions != null) {
                                        for (PlayFiSession session : loadedSessions) {
                                            PlayFiDevice2 sessionDevice = session.getPrimaryDevice();
                                            // Stereo sessions match when a member id contains the
                                            // target id; unmatched stereo sessions skip the single
                                            // id test. A match sets the flag and waits 5 s before
                                            // leaving.
                                            if (sessionDevice.getDeviceType() == PlayFiDevice2.DeviceType.STEREO_PAIRED_DEVICES) {
                                                for (String stereoDeviceId : sessionDevice.getStereoDeviceIds()) {
                                                    if (stereoDeviceId.contains(request.getTargetDeviceId())) {
                                                        AppLog.debug(TAG, "doInBackground - foundRemoteSession!");
                                                        this.foundRemoteSession = true;
                                                        SystemClock.sleep(5000L);
                                                        break searchLoop;
                                                    }
                                                }
                                                continue;
                                            }
                                            if (sessionDevice.getDeviceId().contains(request.getTargetDeviceId())) {
                                                AppLog.debug(TAG, "doInBackground - foundRemoteSession!");
                                                this.foundRemoteSession = true;
                                                SystemClock.sleep(5000L);
                                                break searchLoop;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Also -666 when no transfer request could be built.
                        response = -666;
                    }
                } else {
                    response = -666;
                }
            } else {
                response = -666;
            }
            // Success needs response 0 and a found remote session. Example: response 0 but 40
            // rounds without a match gives COULD_NOT_CONNECT_TO_STREAMING_SERVER.
            return response != -666 && this.foundRemoteSession ? PlayerError.NO_ERROR
                    : PlayerError.COULD_NOT_CONNECT_TO_STREAMING_SERVER;
        }

        @Override
        protected void onPostExecute(PlayerError error) {
            super.onPostExecute(error);
            // The result goes out as a broadcast with the zone and the sling flag set to true.
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.preset.preset_playback_notification_service_complete");
            intent.putExtra("com.solrovia.playfi.preset.preset_playback_notification_service_error_enum", error);
            intent.putExtra("com.solrovia.playfi.preset.preset_playback_notification_service_zone", zone);
            intent.putExtra("com.solrovia.playfi.preset.preset_playback_notification_service_sling", true);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    static class RedistModuleInfo extends ModuleInfo implements Parcelable {
        /**
         * Adds the redistribution progress state to ModuleInfo.
         */
        public static final Parcelable.Creator<RedistModuleInfo> CREATOR = new RedistModuleInfoCreator();
        final SessionModule.ProgressState redistributionState;

        RedistModuleInfo(String sessionId, Integer sessionColor, SessionModule.ProgressState redistributionState, Bundle moduleState) {
            super(sessionId, sessionColor, moduleState);
            this.redistributionState = redistributionState;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The parent's fields are written first, then the state; the creator has to read them
            // in the same order.
            super.writeToParcel(parcel, flags);
            parcel.writeSerializable(redistributionState);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    static class ModuleInfo implements Parcelable {
        /**
         * A parcel holds sessionId, then the colour as an int, then the state bundle;
         * ModuleInfoCreator has to read them in that order.
         */
        public static final Parcelable.Creator<ModuleInfo> CREATOR = new ModuleInfoCreator();
        final String sessionId;
        final Integer sessionColor;
        final Bundle moduleState;

        ModuleInfo(String sessionId, Integer sessionColor, Bundle moduleState) {
            this.sessionId = sessionId;
            this.sessionColor = sessionColor;
            this.moduleState = moduleState;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(sessionId);
            parcel.writeInt(sessionColor);
            parcel.writeBundle(moduleState);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
