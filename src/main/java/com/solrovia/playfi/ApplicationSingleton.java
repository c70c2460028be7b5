package com.solrovia.playfi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.setup.DeviceRegistry;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.speaker.model.SpeakerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Application-wide state and helpers: the application context and its preferences, the app's
 * switches (dev build, demo mode, ...), and static helpers for theme attributes, action bar icons,
 * padding and opening other apps. The one instance is an {@link AppSession}, which the
 * application initialises with its context in onCreate.
 */
public class ApplicationSingleton {

	/** Result code of a setup screen that was left before setup ended. */
	public static final int RESULT_SETUP_ABORTED = 100;

	/** Name of the preferences file that holds the app's settings. */
	static final String PREFERENCES_NAME = "com.solrovia.playfi.preferences";

	static final String PREF_PUSH_NOTIFICATIONS = "com.solrovia.playfi.preference.push_notification_preference";
	static final String PREF_REMOTE_SESSIONS_NOTIFICATION = "com.solrovia.playfi.preference.remote_sessions_notification_preference";
	static final String PREF_CONNECT_SPEAKER_SCREEN_REMOVAL = "com.solrovia.playfi.preference.connect_speaker_screen_removal_preference";
	static final String PREF_INTRO_VERSION = "com.solrovia.playfi.previous_intro_version_code_key";
	static final String PREF_COACH_POINT = "com.solrovia.playfi.preference.coach_point_";
	static final String PREF_DEMO_MODE = "com.solrovia.playfi.preference.demo_mode";
	static final String PREF_ZONE_NAME = "com.solrovia.playfi.preference.zone_name_";
	static final String PREF_SERVICE_VISIBLE = "com.solrovia.playfi.preference.service_visible_";

	/** Version of the intro screens; the intro shows again when the stored version is older. */
	static final int INTRO_VERSION_CODE = 5;

	/**
	 * Product ids (lower case) of speakers that play critical listening presets although they
	 * don't say so themselves; none is known, so only the speakers' own report counts.
	 */
	public static final Set<String> criticalListeningProductIds = Collections.emptySet();

	/** Names (lower case) of such speakers; none is known. */
	public static final Set<String> criticalListeningDeviceNames = Collections.emptySet();

	/** Model names (lower case) that join a group although they are not standalone; none is known. */
	public static final Set<String> compatibleModelNames = Collections.emptySet();

	/** Product ids (lower case) that count as compatible besides the speakers' own report; none is known. */
	public static final Set<String> compatibleProductIds = Collections.emptySet();

	/** Model names that support presets besides the speakers' own report; none is known. */
	public static final Set<String> supportedModels = Collections.emptySet();

	/** Music services the app knows, with their names and icons. */
	public enum ServiceType {
		AMAZON(R.string.Amazon_Music_core, R.drawable.amazon_list_icon),
		DEEZER(R.string.Deezer_core, R.drawable.deezer_list_icon),
		DLNA(R.string.Media_Server_core, R.drawable.media_server_list_icon_core),
		DROPBOX(R.string.Dropbox_core, R.drawable.dropbox_list_icon_core),
		GOOGLE_PLAY_MUSIC(R.string.Google_Play_Music_core, R.drawable.google_play_music_list_icon_core),
		IHEARTRADIO(R.string.IHeartRadio, R.drawable.iheartradio_list_icon_core),
		JUKE(R.string.Juke_core, R.drawable.juke_list_icon),
		KKBOX(R.string.KKBOX, R.drawable.kkbox_list_icon),
		LOCAL(R.string.Music_On_This_Device_core, R.drawable.music_player_list_icon),
		PANDORA(R.string.Pandora, R.drawable.pandora_list_icon),
		QOBUZ(R.string.Qobuz_core, R.drawable.qobuz_list_icon),
		QQMUSIC(R.string.QQ_Music_core, R.drawable.qq_music_list_icon),
		RADIODOTCOM(R.string.RadioDotCom, R.drawable.radiodotcom_list_icon_core),
		RHAPSODY(R.string.Rhapsody, R.drawable.napster_list_icon),
		SIRIUSXM(R.string.SiriusXM_core, R.drawable.siriusxm_list_icon_core),
		SOUNDMACHINE(R.string.SoundMachine, R.drawable.soundmachine_list_icon_core),
		SPOTIFY(R.string.Spotify, R.drawable.spotify_list_icon_core),
		TIDAL(R.string.Tidal, R.drawable.tidal_list_icon),
		TUNEIN(R.string.TuneIn_core, R.drawable.internet_radio_list_icon),
		VTUNER(R.string.vTuner_core, R.drawable.vtuner_list_icon_core);

		private final int nameResId;

		private final int iconResId;

		ServiceType(int nameResId, int iconResId) {
			this.nameResId = nameResId;
			this.iconResId = iconResId;
		}

		public int getNameResId() {
			return nameResId;
		}

		public int getIconResId() {
			return iconResId;
		}
	}

	/** Sides of a view that {@link #applyPadding(View, PaddingSide)} pads. */
	public enum PaddingSide {
		NONE, LEFT, ALL
	}

	/** Wi-Fi bands of the networks seen during setup. */
	public enum BandType {
		SINGLE_BAND, DUAL_BAND, MIXED_BAND, UNKNOWN
	}

	protected Context context;

	private boolean active;

	private boolean sdkReady;

	private boolean notificationsMuted;

	private boolean searchOnStartup = true;

	private boolean setupInProgress;

	private boolean dialogShown;

	private boolean manuallyCleanedUp;

	private boolean resumePlaybackEnabled;

	private BandType bandType = BandType.SINGLE_BAND;

	private Bundle dialogArgs;

	/** The zone that the screens show and control. */
	private Zone currentZone = Zone.ZONE_0;

	/** The music service that plays in each zone, as the player reports it. */
	protected final Map<Zone, ServiceType> zoneToService = new EnumMap<>(Zone.class);

	/** The zone in which each music service plays (one zone per service). */
	protected final Map<ServiceType, Zone> serviceZones = new HashMap<>();

	/** Devices that setup found on the home network: named, then checked for updates by its success screen. */
	private List<PlayFiDevice2> deviceList = new ArrayList<>();

	/** Longest network name (SSID) that Wi-Fi allows, in bytes. */
	static final int MAX_SSID_LENGTH = 32;

	/** Minimum firmware capability level of the features of the newer speaker generation. */
	static final int CURRENT_GENERATION_LEVEL = 3;

	protected ApplicationSingleton() {
	}

	/**
	 * @param securityCode the {@link com.solrovia.playfi.sdk.controller.SecurityType#getCode() code} of the network's security
	 * @return whether the password fits that security: none takes any, WEP 5 or 13 characters or
	 * 10 or 26 hex digits, WPA 8 to 63 characters or 64 hex digits
	 */
	public boolean isValidWifiPassword(int securityCode, String password) {
		com.solrovia.playfi.sdk.controller.SecurityType security = com.solrovia.playfi.sdk.controller.SecurityType.values()[securityCode];
		int length = password == null ? 0 : password.length();
		boolean hex = length > 0 && password.matches("[0-9a-fA-F]+");
		switch (security) {
			case NONE:
				return true;
			case WEP:
			case WEP_SHARED:
				return length == 5 || length == 13 || hex && (length == 10 || length == 26);
			default:
				return length >= 8 && length <= 63 || hex && length == 64;
		}
	}

	/** @return the test sound that a new surround set plays once it is set up (a one-second tone) */
	public String getPlayTestUri() {
		return "android.resource://" + getContext().getPackageName() + "/" + R.raw.surround_play_test;
	}

	public static ApplicationSingleton getInstance() {
		return AppSession.getInstance();
	}

	/**
	 * Keeps the application context; called once from the application's onCreate.
	 * @param context any context of the application
	 */
	public void initialize(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public Context getContext() {
		return context;
	}

	/** @return the name under which the app shows the music service */
	public String getCustomServiceName(ServiceType service) {
		return context.getString(service.getNameResId());
	}

	// zones

	/** @return the SDK's controller */
	public PlayFiController getSdk() {
		return PlayFiController.getInstance();
	}

	/** @return the id of the session that this phone plays, null when it plays none */
	public String getSessionKey() {
		com.solrovia.playfi.sdk.controller.PlayFiSession session = PlayFiController.getInstance().getLocalSession();
		return session == null ? null : session.getSessionId();
	}

	/** @return the zone that the screens show and control */
	public Zone getCurrentZone() {
		return currentZone;
	}

	public void setCurrentZone(Zone zone) {
		if (zone != null) {
			currentZone = zone;
		}
	}

	public Zone getActiveZone() {
		return getCurrentZone();
	}

	public Zone getSelectedZone() {
		return getCurrentZone();
	}

	public Zone getZone() {
		return getCurrentZone();
	}

	public Zone getCurrentDevice() {
		return getCurrentZone();
	}

	/** @return the index of the current zone */
	public int getCurrentZoneId() {
		return getSdk().zoneToIndex(currentZone);
	}

	/** @return the index of the zone */
	public int getZoneOrdinal(Zone zone) {
		return getSdk().zoneToIndex(zone);
	}

	public int getZoneId(Zone zone) {
		return getZoneOrdinal(zone);
	}

	public int getZoneIndex(Zone zone) {
		return getZoneOrdinal(zone);
	}

	/**
	 * Names the zone, e.g. after the group that plays in it.
	 * @param name the name; null gives the zone back the name of its speaker
	 * @param index the zone's index
	 */
	public void setZoneName(String name, int index) {
		if (name == null) {
			getPreferences().edit().remove(PREF_ZONE_NAME + index).apply();
		} else {
			getPreferences().edit().putString(PREF_ZONE_NAME + index, name).apply();
		}
	}

	/** @return the name given to the zone, else the name of its speaker */
	public String getZoneName(int index) {
		String name = getString(PREF_ZONE_NAME + index, null);
		return name != null ? name : getSdk().getZoneName(getZone(index));
	}

	/** @return the zone of the index (ZONE_0 for an unknown index) */
	public Zone getZone(int index) {
		return getSdk().getZoneFromIndex(index);
	}

	public static Zone getZoneAt(int index) {
		return getInstance().getZone(index);
	}

	/**
	 * Makes the zone the current one, e.g. the zone in which a service needs the user.
	 * @param zone the zone
	 */
	public void releaseZone(Zone zone) {
		setCurrentZone(zone);
	}

	/** Goes back to the first zone and forgets which service plays where. */
	public void resetZones() {
		currentZone = Zone.ZONE_0;
		zoneToService.clear();
		serviceZones.clear();
	}

	/**
	 * Forgets the service of the zone.
	 * @param zone the zone
	 * @return the zone's index
	 */
	public static int removeZoneService(Zone zone) {
		ApplicationSingleton app = getInstance();
		app.serviceZones.remove(app.zoneToService.remove(zone));
		return getInstance().getSdk().zoneToIndex(zone);
	}

	/** @return the zone in which the service plays, or null */
	public Zone getPlayingZone(ServiceType service) {
		return serviceZones.get(service);
	}

	/**
	 * @return the key of the root screen of the service; the close broadcast names a screen by it
	 */
	public String getActivityName(ServiceType service) {
		return "com.solrovia.playfi.service_root_activity." + service.name();
	}

	public String getServiceActivityId(ServiceType service) {
		return getActivityName(service);
	}

	/**
	 * Opens the root screen of the music service that plays the source. The screens are named by
	 * class, so that this core class doesn't depend on every service's package.
	 */
	public void launchMusicServiceActivity(Activity activity, PlaybackSource source) {
		launchMusicServiceActivity(activity, source, ActivityLauncher.TransitionType.ZOOM_IN, null);
	}

	public void launchMusicServiceActivity(Activity activity, PlaybackSource source, ActivityLauncher.TransitionType transition, Bundle extras) {
		ServiceType service = getServiceForSource(source);
		String className = service == null ? null : SERVICE_ACTIVITIES.get(service);
		if (className == null) {
			AppLog.warn("ApplicationSingleton", "launchMusicServiceActivity - no screen for " + source);
			return;
		}
		try {
			ActivityLauncher.launchActivity(activity, Class.forName(className), transition, extras);
		} catch (ClassNotFoundException e) {
			AppLog.error("ApplicationSingleton", "launchMusicServiceActivity - " + className + " is not in this build");
		}
	}

	private static final Map<ServiceType, String> SERVICE_ACTIVITIES = new EnumMap<>(ServiceType.class);

	static {
		SERVICE_ACTIVITIES.put(ServiceType.AMAZON, "com.solrovia.playfi.amazon.ui.AmazonActivity");
		SERVICE_ACTIVITIES.put(ServiceType.DEEZER, "com.solrovia.playfi.deezer.ui.DeezerActivity");
		SERVICE_ACTIVITIES.put(ServiceType.DLNA, "com.solrovia.playfi.dlna.ui.DlnaMainActivity");
		SERVICE_ACTIVITIES.put(ServiceType.DROPBOX, "com.solrovia.playfi.dropbox.ui.DropboxActivity");
		SERVICE_ACTIVITIES.put(ServiceType.GOOGLE_PLAY_MUSIC, "com.solrovia.playfi.googleplaymusic.GooglePlayMainMenuActivityFragment");
		SERVICE_ACTIVITIES.put(ServiceType.IHEARTRADIO, "com.solrovia.playfi.iheartradio.ui.IHeartRadioActivity");
		SERVICE_ACTIVITIES.put(ServiceType.JUKE, "com.solrovia.playfi.juke.ui.JukeActivity");
		SERVICE_ACTIVITIES.put(ServiceType.KKBOX, "com.solrovia.playfi.kkbox.ui.KKBoxActivity");
		SERVICE_ACTIVITIES.put(ServiceType.LOCAL, "com.solrovia.playfi.mediabrowser.ui.MediaBrowserActivity");
		SERVICE_ACTIVITIES.put(ServiceType.PANDORA, "com.solrovia.playfi.pandora.ui.PandoraActivity");
		SERVICE_ACTIVITIES.put(ServiceType.QOBUZ, "com.solrovia.playfi.qobuz.ui.QobuzActivity");
		SERVICE_ACTIVITIES.put(ServiceType.QQMUSIC, "com.solrovia.playfi.qqmusic.ui.QQMusicActivity");
		SERVICE_ACTIVITIES.put(ServiceType.RADIODOTCOM, "com.solrovia.playfi.radiodotcom.ui.RadioDotComActivity");
		SERVICE_ACTIVITIES.put(ServiceType.RHAPSODY, "com.solrovia.playfi.rhapsody.ui.RhapsodyActivity");
		SERVICE_ACTIVITIES.put(ServiceType.SIRIUSXM, "com.solrovia.playfi.siriusxm.SiriusXmActivity");
		SERVICE_ACTIVITIES.put(ServiceType.SOUNDMACHINE, "com.solrovia.playfi.soundmachine.ui.SoundMachineActivity");
		SERVICE_ACTIVITIES.put(ServiceType.SPOTIFY, "com.solrovia.playfi.spotify.ui.SpotifyActivity");
		SERVICE_ACTIVITIES.put(ServiceType.TIDAL, "com.solrovia.playfi.tidal.ui.TidalActivity");
		SERVICE_ACTIVITIES.put(ServiceType.TUNEIN, "com.solrovia.playfi.tunein.ui.TuneInActivity");
		SERVICE_ACTIVITIES.put(ServiceType.VTUNER, "com.solrovia.playfi.vtuner.ui.VtunerActivity");
	}

	/** @return the root screen of the service, or null when it has none or it isn't in this build */
	public static Class<?> getServiceActivityClass(ServiceType service) {
		String className = service == null ? null : SERVICE_ACTIVITIES.get(service);
		try {
			return className == null ? null : Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	// music services

	/**
	 * @param source what a preset or a zone plays
	 * @return the art that a preset card of the source shows until its own art is loaded (the card's adapter reads it so)
	 */
	public static int getSortIndex(PlaybackSource source) {
		return getDefaultNowPlayingArt(source);
	}

	/**
	 * @param source what a zone plays
	 * @return the music service it comes from, or null for none (no music, an outside stream)
	 */
	public static ServiceType getServiceForSource(PlaybackSource source) {
		if (source == null) {
			return null;
		}
		String name = source.name();
		if (name.startsWith("GOOGLE_PLAY")) {
			return ServiceType.GOOGLE_PLAY_MUSIC;
		}
		if (name.equals("LOCAL_MEDIA")) {
			return ServiceType.LOCAL;
		}
		for (ServiceType service : ServiceType.values()) {
			if (name.startsWith(service.name() + "_")) {
				return service;
			}
		}
		return null;
	}

	public static ServiceType getServiceType(PlaybackSource source) {
		return getServiceForSource(source);
	}

	public static ServiceType getSourceType(PlaybackSource source) {
		return getServiceForSource(source);
	}

	/** @return the art shown while nothing better is known of what plays */
	public static int getDefaultNowPlayingArt(PlaybackSource source) {
		return R.drawable.generic_noskin_now_playing_art;
	}

	/** @return the icon of the service that plays the source */
	public static int getSourceArt(PlaybackSource source) {
		return getServiceForSource(source).getIconResId();
	}

	/** @return the name and icon of the service */
	public SpeakerInfo buildServiceInfo(ServiceType service) {
		return new SpeakerInfo(service, context.getString(service.getNameResId()), null, service.getIconResId());
	}

	public SpeakerInfo getServiceInfo(ServiceType service) {
		return buildServiceInfo(service);
	}

	public SpeakerInfo getSpeakerInfo(ServiceType service) {
		return buildServiceInfo(service);
	}

	public SpeakerInfo getSourceInfo(ServiceType service) {
		return buildServiceInfo(service);
	}

	/**
	 * @param visibleOnly whether to leave out the services that the user has hidden
	 * @return the services, in the order of {@link ServiceType}
	 */
	public List<SpeakerInfo> getServiceInfos(boolean visibleOnly) {
		List<SpeakerInfo> infos = new ArrayList<>();
		for (ServiceType service : ServiceType.values()) {
			if (!visibleOnly || isServiceVisible(service)) {
				infos.add(buildServiceInfo(service));
			}
		}
		return infos;
	}

	/** @return whether the user shows the service in the list of music services */
	public boolean isServiceVisible(ServiceType service) {
		return getBoolean(PREF_SERVICE_VISIBLE + service.name(), true);
	}

	public void setServiceVisible(ServiceType service, boolean visible) {
		putBoolean(PREF_SERVICE_VISIBLE + service.name(), visible);
	}

	/** Stops each zone that plays from a music service that the user hid. */
	public void stopPlaybackOfDisabledServices() {
		PlayerManager players = PlayerManager.getInstance();
		for (int i = 0; i < 4; i++) {
			Zone zone = getZone(i);
			ServiceType service = zone == null ? null : getServiceForSource(players.getCurrentSource(zone));
			if (service != null && !isServiceVisible(service) && players.isPlaying(zone)) {
				players.stopPlayback(zone);
			}
		}
	}

	// what the speaker screens ask (speaker part)

	/** Keys of the requests (one per speaker module) that wait for a speaker's answer. */
	private final Set<String> pendingKeys = new java.util.HashSet<>();
	/** Ids of the speakers whose settings are being changed (setup, stereo pair, surround). */
	private final Set<String> devicesBeingEdited = new java.util.HashSet<>();

	public synchronized void addPendingKey(String key) {
		pendingKeys.add(key);
	}

	public synchronized void removePendingKey(String key) {
		pendingKeys.remove(key);
	}

	/** @return whether a speaker module waits for a speaker's answer */
	public synchronized boolean isRequestPending() {
		return !pendingKeys.isEmpty();
	}

	public synchronized void setBeingEdited(PlayFiDevice2 device, boolean edited) {
		if (edited) {
			devicesBeingEdited.add(device.getDeviceId());
		} else {
			devicesBeingEdited.remove(device.getDeviceId());
		}
	}

	/** @return whether the speaker's settings are being changed, so that it can't be used now */
	public synchronized boolean isBeingEdited(PlayFiDevice2 device) {
		return device != null && devicesBeingEdited.contains(device.getDeviceId());
	}

	public boolean isSettingChangeInProgress(PlayFiDevice2 device) {
		return isBeingEdited(device);
	}

	public boolean isRearMasterBeingEdited(PlayFiDevice2 device) {
		return isBeingEdited(device);
	}

	/** @return whether the speaker can join a zone: a speaker of the app whose settings aren't being changed */
	public boolean canUseDevice(PlayFiDevice2 device) {
		return isPlayFiDevice(device) && !isBeingEdited(device);
	}

	/** @return the service's name, as the speaker screens show it */
	public String getServiceKey(ServiceType service) {
		return context.getString(service.getNameResId());
	}

	public boolean isServiceEnabled(ServiceType service) {
		return isServiceVisible(service);
	}

	public SpeakerInfo getDefaultIcon(ServiceType service) {
		return buildServiceInfo(service);
	}

	/** @return the zone (of the four) that plays the service, or null */
	public Zone getZoneFor(ServiceType service) {
		PlayerManager playerManager = PlayerManager.getInstance();
		for (int i = 0; i < 4; i++) {
			Zone zone = getZone(i);
			if (getServiceForSource(playerManager.getPlaybackSource(zone)) == service) {
				return zone;
			}
		}
		return null;
	}

	/** @return whether the playback notification shows a session, or a zone that plays or is paused */
	public boolean isNotificationPlayerActive() {
		PlayerManager playerManager = PlayerManager.getInstance();
		Zone zone = playerManager.getNotificationZone();
		return playerManager.getNotificationSession() != null
				|| (zone != null && (playerManager.isPlaying(zone) || playerManager.isPaused(zone)));
	}

	/** @return the URL under which the app's web server serves the source's default art, null while it serves nothing */
	public String getHostedDefaultArtUrl(PlaybackSource source) {
		return hostDrawable("default_art_" + String.valueOf(source).toLowerCase(java.util.Locale.ROOT) + ".png", getDefaultNowPlayingArt(source));
	}

	/** @return the URL under which the app's web server serves the service's icon, null while it serves nothing */
	public String getHostedServiceIconUrl(ServiceType service) {
		return hostDrawable("service_icon_" + service.name().toLowerCase(java.util.Locale.ROOT) + ".png", service.getIconResId());
	}

	/** Draws the drawable into a bitmap that the app's web server serves under the name; @return its URL */
	private String hostDrawable(String name, int resId) {
		com.solrovia.playfi.sdk.webserver.WebServerManager server = com.solrovia.playfi.sdk.webserver.WebServerManager.getInstance();
		String hostAddress = server.getHostAddress();
		android.graphics.drawable.Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, resId);
		if (hostAddress == null || drawable == null) {
			return null;
		}
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 256;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 256;
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new android.graphics.Canvas(bitmap));
		server.hostBitmap(name, bitmap);
		return hostAddress + name;
	}

	/** @return the album art, or the source's default art when there is none */
	public static android.graphics.Bitmap withArtBackground(Context context, PlaybackSource source, android.graphics.Bitmap art) {
		if (art != null) {
			return art;
		}
		return android.graphics.BitmapFactory.decodeResource(context.getResources(), getDefaultNowPlayingArt(source));
	}

	/** @return a dialog that asks whether to take over a speaker that plays elsewhere */
	public androidx.appcompat.app.AlertDialog createDeviceDialog(Activity activity, PlayFiDevice2 device,
			android.content.DialogInterface.OnClickListener listener) {
		return new androidx.appcompat.app.AlertDialog.Builder(activity)
				.setTitle(R.string.Device_In_Use)
				.setMessage(activity.getString(R.string.Device_In_Use_Verbose, device.getDisplayName()))
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	public androidx.appcompat.app.AlertDialog buildConfirmDialog(Activity activity, PlayFiDevice2 device,
			android.content.DialogInterface.OnClickListener listener) {
		return createDeviceDialog(activity, device, listener);
	}

	/** @return a dialog that says a speaker needs a software update first: Update runs the first listener, Cancel the second (null: only closes) */
	public androidx.appcompat.app.AlertDialog buildMandatoryUpdateDialog(Activity activity,
			android.content.DialogInterface.OnClickListener updateListener, android.content.DialogInterface.OnClickListener cancelListener) {
		return new androidx.appcompat.app.AlertDialog.Builder(activity)
				.setTitle(R.string.Update_Required)
				.setMessage(R.string.Update_Required_Verbose)
				.setPositiveButton(R.string.Update, updateListener)
				.setNegativeButton(android.R.string.cancel, cancelListener)
				.create();
	}

	// devices

	/** @return the devices on the network, alphabetically */
	public List<PlayFiDevice2> getDevices() {
		List<PlayFiDevice2> devices = new ArrayList<>();
		for (Zone zone : Zone.values()) {
			List<PlayFiDevice2> zoneDevices = getSdk().getZoneDevicesSorted(zone, SortOrder.ALPHABETICAL);
			if (zoneDevices != null) {
				for (PlayFiDevice2 device : zoneDevices) {
					if (!devices.contains(device)) {
						devices.add(device);
					}
				}
			}
		}
		return devices;
	}

	public List<PlayFiDevice2> getPendingDevices() {
		return deviceList;
	}

	public void clearPendingDevices() {
		deviceList.clear();
	}

	public void setDeviceList(List<PlayFiDevice2> devices) {
		deviceList = devices == null ? new ArrayList<PlayFiDevice2>() : devices;
	}

	public List<PlayFiDevice2> getCompletedDevices() {
		// the speakers that the list-based setup handed a network join once they show up on the home network
		for (PlayFiDevice2 device : DeviceRegistry.getInstance().getDevicesToRename()) {
			if (!deviceList.contains(device)) {
				deviceList.add(device);
			}
		}
		return deviceList;
	}

	/** A network that the user typed in (name and security) instead of picking one from the list. */
	private String manualSsid;

	private String manualSecurity;

	/** The password that the user gave for the chosen network. */
	private String networkPassword;

	/** Keeps a network that the user typed in; it is handed to the speakers instead of the picked one. */
	public void setManualNetwork(String ssid, String security) {
		manualSsid = ssid;
		manualSecurity = security;
	}

	public boolean isManualNetwork() {
		return manualSsid != null;
	}

	public boolean getUsingHiddenAccessPoint() {
		return isManualNetwork();
	}

	/** @return the typed-in network as its security and its name */
	public List<String> getManualNetworkDetails() {
		return java.util.Arrays.asList(manualSecurity, manualSsid);
	}

	/** @return the typed-in network as its name and its password */
	public List<String> getHiddenAccessPointInfo() {
		return java.util.Arrays.asList(manualSsid, networkPassword);
	}

	public String getHiddenAccessPointSecurity() {
		return manualSecurity;
	}

	/** @return the network picked from the list for the speakers */
	public com.solrovia.playfi.sdk.setup.PasswordStatus getSelectedNetwork() {
		return DeviceRegistry.getInstance().getSelectedAccessPoint();
	}

	public com.solrovia.playfi.sdk.setup.PasswordStatus getSelectedAccessPoint() {
		return getSelectedNetwork();
	}

	public void setSelectedNetwork(com.solrovia.playfi.sdk.setup.PasswordStatus network) {
		manualSsid = null;
		DeviceRegistry.getInstance().setSelectedAccessPoint(network);
	}

	/** @return the network of the list that this phone is on, null when none */
	public com.solrovia.playfi.sdk.setup.PasswordStatus findCurrentNetwork(List<com.solrovia.playfi.sdk.setup.PasswordStatus> networks) {
		for (com.solrovia.playfi.sdk.setup.PasswordStatus network : networks) {
			if (network.isConnected()) {
				return network;
			}
		}
		return null;
	}

	/**
	 * Keeps the password for the chosen network when it fits the network's security.
	 * @return whether it was kept
	 */
	public boolean submitPassword(String ssid, String password) {
		for (com.solrovia.playfi.sdk.controller.DeviceSearchCallback network : DeviceRegistry.getInstance().getNetworks()) {
			if (network.getName().equals(ssid) && !isValidWifiPassword(network.getSecurityType().ordinal(), password)) {
				return false;
			}
		}
		networkPassword = password;
		return password != null && !password.isEmpty();
	}

	public String getNetworkPassword() {
		return networkPassword;
	}

	/** @return whether the setup success screen follows the naming of the speakers (during setup) */
	public boolean shouldShowSuccessScreen() {
		return isActive();
	}

	/**
	 * @param countMandatory whether a mandatory update counts too
	 * @return whether the microcontroller of the device (a TV (surround) device) has an update
	 */
	public boolean isMcuUpdateAvailable(PlayFiDevice2 device, boolean countMandatory) {
		return isUpdateAvailable(device) && (countMandatory || !needsMandatoryUpdate(device));
	}

	public boolean hasMcuUpdate(PlayFiDevice2 device, boolean countMandatory) {
		return isMcuUpdateAvailable(device, countMandatory);
	}

	/** @return whether the device's microcontroller must be updated before the device may be used */
	public boolean isMcuUpdateRequired(PlayFiDevice2 device) {
		return isUpdateAvailable(device) && needsMandatoryUpdate(device);
	}

	/** @return the dialog that asks for the update of the device's microcontroller (Update runs the listener) */
	public androidx.appcompat.app.AlertDialog createMcuUpdateDialog(Activity activity, PlayFiDevice2 device,
			android.content.DialogInterface.OnClickListener updateListener) {
		return activity == null ? null : buildMandatoryUpdateDialog(activity, updateListener, null);
	}

	public androidx.appcompat.app.AlertDialog buildMcuUpdateDialog(Activity activity, PlayFiDevice2 device,
			android.content.DialogInterface.OnClickListener updateListener) {
		return createMcuUpdateDialog(activity, device, updateListener);
	}

	/**
	 * @param checkUpdate whether a device that must be updated first counts as unavailable
	 * @return whether the device is on the network and free to be used
	 */
	public boolean isDeviceAvailable(PlayFiDevice2 device, boolean checkUpdate) {
		try {
			return device != null && getSdk().isDeviceAvailable(device) && !(checkUpdate && isUpdateRequired(device));
		} catch (PlayFiDevice2.DeviceException e) {
			return false;
		}
	}

	/** @return filters for a text field in which the user names a speaker */
	public InputFilter[] getDeviceNameFilters() {
		return getSdk().getInputFilters();
	}

	public InputFilter[] getNameInputFilters() {
		return getDeviceNameFilters();
	}

	public InputFilter[] getInputFilters() {
		return getDeviceNameFilters();
	}

	/** @return filters for a text field in which the user types a network name (at most 32 characters) */
	public InputFilter[] getSsidFilters() {
		return new InputFilter[] {new InputFilter.LengthFilter(MAX_SSID_LENGTH)};
	}

	/** @return whether the device is one the app can use */
	public boolean isPlayFiDevice(PlayFiDevice2 device) {
		return device != null && device.isCompatible();
	}

	public static boolean isSupportedDevice(PlayFiDevice2 device) {
		return device != null && device.isCompatible();
	}

	/** @return whether the device is a single speaker (not a stereo pair) */
	public static boolean isSingleDevice(PlayFiDevice2 device) {
		return device != null && device.getDeviceType() == PlayFiDevice2.DeviceType.SINGLE_DEVICE;
	}

	/**
	 * @param firmwareVersion a firmware version such as "3.1.0"
	 * @return its capability level: the major version number, 0 when there is none
	 */
	public static int getCapabilityLevel(String firmwareVersion) {
		if (firmwareVersion == null) {
			return 0;
		}
		int end = firmwareVersion.indexOf('.');
		return parseIntOrDefault(end < 0 ? firmwareVersion : firmwareVersion.substring(0, end));
	}

	/** @return whether the device is of the older speaker generation */
	public static boolean isOlderGeneration(PlayFiDevice2 device) {
		return device != null && getCapabilityLevel(device.getVersion()) < CURRENT_GENERATION_LEVEL;
	}

	public static boolean isStereoPairSupported(PlayFiDevice2 device) {
		return device != null && isSingleDevice(device) && !isOlderGeneration(device);
	}

	/** @return whether a cable is plugged into the device's line in, so that it can't stream */
	public static boolean isMiniJackConnected(PlayFiDevice2 device) {
		return device != null && getInstance().getSdk().isMiniJackConnected(device);
	}

	// preferences

	/** @return the app's shared preferences */
	public static SharedPreferences getSettings() {
		return getInstance().getPreferences();
	}

	SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return getPreferences().getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).apply();
	}

	public boolean getBooleanPreference(String key, boolean defaultValue) {
		return getBoolean(key, defaultValue);
	}

	public void putBooleanPreference(String key, boolean value) {
		putBoolean(key, value);
	}

	public int getInt(String key, int defaultValue) {
		return getPreferences().getInt(key, defaultValue);
	}

	public void putInt(String key, int value) {
		getPreferences().edit().putInt(key, value).apply();
	}

	public long getLong(String key, long defaultValue) {
		return getPreferences().getLong(key, defaultValue);
	}

	public void putLong(String key, long value) {
		getPreferences().edit().putLong(key, value).apply();
	}

	public String getString(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	public boolean isRemoteSessionsNotificationEnabled() {
		return getBoolean(PREF_REMOTE_SESSIONS_NOTIFICATION, true);
	}

	public boolean areRemoteSessionNotificationsOn() {
		return isRemoteSessionsNotificationEnabled();
	}

	public boolean isConnectSpeakerScreenRemovalEnabled() {
		return getBoolean(PREF_CONNECT_SPEAKER_SCREEN_REMOVAL, false);
	}

	public boolean isConnectScreenRemovalEnabled() {
		return isConnectSpeakerScreenRemovalEnabled();
	}

	/** @return whether the advanced settings' hidden option is on */
	public boolean isHiddenOptionEnabled() {
		return getBoolean("com.solrovia.playfi.preference.hidden_option_preference", false);
	}

	public void setHiddenOptionEnabled(boolean enabled) {
		putBoolean("com.solrovia.playfi.preference.hidden_option_preference", enabled);
	}

	/** @return the voice assistant partner that made the device's lead speaker, UNKNOWN when none */
	public static com.solrovia.playfi.sdk.controller.AlexaPartner getPartnerOf(PlayFiDevice2 device) {
		return getBrandForPartner(device.getBrand());
	}

	/** @return the voice assistant partner that made the speaker at the index of a stereo pair */
	public static com.solrovia.playfi.sdk.controller.AlexaPartner getDeviceBrandAt(PlayFiDevice2 device, int index) {
		return getBrandForPartner(device.getManufacturer(device.getModelForDevice(device.getPairedDevices().get(index))));
	}

	/** @return the partner of the maker's name (e.g. "Polk Omni"), UNKNOWN when it is none */
	public static com.solrovia.playfi.sdk.controller.AlexaPartner getBrandForPartner(String partner) {
		String name = partner == null ? "" : partner.trim().toUpperCase(java.util.Locale.US).replace(' ', '_');
		for (com.solrovia.playfi.sdk.controller.AlexaPartner candidate : com.solrovia.playfi.sdk.controller.AlexaPartner.values()) {
			if (candidate.name().equals(name)) {
				return candidate;
			}
		}
		return com.solrovia.playfi.sdk.controller.AlexaPartner.UNKNOWN;
	}

	/** @return whether the device must be updated before it may be used */
	public static boolean needsMandatoryUpdate(PlayFiDevice2 device) {
		com.solrovia.playfi.sdk.update.UpdateStatus status = UpdateManager.getInstance().getUpdateStatus(device);
		return status == com.solrovia.playfi.sdk.update.UpdateStatus.MANDATORY_UPDATE
				|| status == com.solrovia.playfi.sdk.update.UpdateStatus.RECOVERY_UPDATE;
	}

	public static boolean isMandatoryUpdate(PlayFiDevice2 device) {
		return needsMandatoryUpdate(device);
	}

	/** @return whether the device's firmware is too old for this app (it must be updated first) */
	public static boolean isNoLongerSupported(PlayFiDevice2 device) {
		com.solrovia.playfi.sdk.update.UpdateStatus status = UpdateManager.getInstance().getUpdateStatus(device);
		return status == com.solrovia.playfi.sdk.update.UpdateStatus.NO_LONGER_SUPPORTED
				|| status == com.solrovia.playfi.sdk.update.UpdateStatus.NO_LONGER_SUPPORTED_UPDATEABLE_PR5_UTILITY;
	}

	/** @return whether the device, a TV (surround) device, has an update: its surround set must be disbanded first */
	public static boolean isUpdateAvailable(PlayFiDevice2 device) {
		return device != null && device.isTvDevice()
				&& UpdateManager.getInstance().getUpdateStatus(device) != com.solrovia.playfi.sdk.update.UpdateStatus.NO_UPDATE;
	}

	/** @return whether the speaker is held by a cable in its mini-jack (line-in): it can't play the zone then */
	public static boolean isSpeakerReady(PlayFiDevice2 device) {
		return device != null && device.getDeviceRole() == com.solrovia.playfi.sdk.controller.DeviceRole.SPEAKER
				&& PlayFiController.getInstance().isAuxiliaryPlugged(device);
	}

	/** @return whether the device is taken in a zone (linked, paired or playing there) rather than free */
	public static boolean isZoneAvailable(PlayFiDevice2 device, Zone zone) {
		return device != null && PlayFiController.getInstance().getDeviceZoneInfo(device, zone)
				!= com.solrovia.playfi.sdk.controller.ConnectionStatus.AVAILABLE_TO_PAIR_OR_LINK;
	}

	/** @return the index of this app's zone (0 to 3) that holds the device, -1 if none does */
	public int findZoneIndex(PlayFiDevice2 device) {
		Zone[] zones = {Zone.ZONE_0, Zone.ZONE_1, Zone.ZONE_2, Zone.ZONE_3};
		for (int index = 0; index < zones.length; index++) {
			if (PlayFiController.getInstance().isDeviceInZone(device, zones[index])) {
				return index;
			}
		}
		return -1;
	}

	/** @return whether the device must be updated before it can be used (mandatory update, or no longer supported) */
	public static boolean isUpdateRequired(PlayFiDevice2 device) {
		return needsMandatoryUpdate(device) || isNoLongerSupported(device);
	}

	/** @return whether what the current zone plays is paused */
	public boolean isPlaybackPaused() {
		return PlayerManager.getInstance().isPaused(getCurrentZone());
	}

	/** @return whether the zone plays (or has paused) music */
	public static boolean isZonePlaying(Zone zone) {
		return PlayerManager.getInstance().isPlaying(zone) || PlayerManager.getInstance().isPaused(zone);
	}

	public boolean isPushNotificationSupported() {
		return getBoolean(PREF_PUSH_NOTIFICATIONS, true);
	}

	/** @return whether the intro screens changed since the user last saw them */
	public boolean isIntroVersionUpdated() {
		return getInt(PREF_INTRO_VERSION, 0) < INTRO_VERSION_CODE;
	}

	public boolean isCoachPointShown(int coachPoint) {
		return getBoolean(PREF_COACH_POINT + coachPoint, false);
	}

	public boolean isToolTipShown(int tooltip) {
		return isCoachPointShown(tooltip);
	}

	public boolean isTooltipShown(int tooltip) {
		return isCoachPointShown(tooltip);
	}

	/** Records that the user has seen this coach point (tooltip), so it shows no more. */
	public void setCoachPointShown(int coachPoint) {
		getPreferences().edit().putBoolean(PREF_COACH_POINT + coachPoint, true).apply();
	}

	public void resetCoachPoint(int coachPoint) {
		getPreferences().edit().remove(PREF_COACH_POINT + coachPoint).apply();
	}

	/** Shows every warning and tip again: forgets which coach points were seen. */
	public void resetWarningsAndTips() {
		SharedPreferences preferences = getPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : preferences.getAll().keySet()) {
			if (key.startsWith(PREF_COACH_POINT)) {
				editor.remove(key);
			}
		}
		editor.apply();
	}

	// switches

	/** @return whether this is a debuggable (developer) build */
	public static boolean isDevBuild() {
		Context context = getInstance().context;
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** @return whether the app runs in demo mode (no speakers needed) */
	public static boolean isDemoMode() {
		return getInstance().context != null && getSettings().getBoolean(PREF_DEMO_MODE, false);
	}

	/** @return whether the system predates runtime permissions (the legacy permission model) */
	public static boolean isLegacyMode() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
	}

	public static boolean isMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean isMarshmallowOrLater() {
		return isMarshmallow();
	}

	public static boolean isWriteSettingsSupported() {
		return isMarshmallow();
	}

	/** @return whether the app still needs the write-settings permission */
	public static boolean needsWriteSettings(Context context) {
		return isWriteSettingsSupported() && !Settings.System.canWrite(context);
	}

	public static boolean needsPermissions(Context context) {
		return needsWriteSettings(context);
	}

	public static boolean isPushNotificationForced() {
		return false;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setSdkReady(boolean ready) {
		this.sdkReady = ready;
	}

	public boolean needsSdkInitialization() {
		return !sdkReady;
	}

	public boolean isNotificationsMuted() {
		return notificationsMuted;
	}

	public void setNotificationsMuted(boolean muted) {
		this.notificationsMuted = muted;
	}

	public void setSearchOnStartup(boolean search) {
		this.searchOnStartup = search;
	}

	public boolean isSearchOnStartup() {
		return searchOnStartup;
	}

	public void setSetupInProgress(boolean inProgress) {
		this.setupInProgress = inProgress;
	}

	public boolean isSetupInProgress() {
		return setupInProgress;
	}

	public void setDialogShown(boolean shown) {
		this.dialogShown = shown;
	}

	public Bundle getDialogArgs() {
		return dialogArgs;
	}

	public void setResumePlaybackEnabled(boolean enabled) {
		this.resumePlaybackEnabled = enabled;
	}

	public BandType getBandType() {
		return bandType;
	}

	public void setBandType(BandType bandType) {
		this.bandType = bandType;
	}

	/**
	 * @return the bands of the speakers to set up: all dual-band, none dual-band (single), some of
	 * each (mixed), or UNKNOWN when there are none
	 */
	public BandType determineBandType(List<com.solrovia.playfi.sdk.setup.SetupDevice> devices) {
		int dualBand = 0;
		for (com.solrovia.playfi.sdk.setup.SetupDevice device : devices) {
			if (device.isDualBand()) {
				dualBand++;
			}
		}
		if (devices.isEmpty()) {
			return BandType.UNKNOWN;
		}
		return dualBand == devices.size() ? BandType.DUAL_BAND : dualBand == 0 ? BandType.SINGLE_BAND : BandType.MIXED_BAND;
	}

	public boolean wasManuallyCleanedUp() {
		return manuallyCleanedUp;
	}

	/** Drops the session state when the app shuts down. */
	public void cleanup() {
		manuallyCleanedUp = true;
		active = false;
		dialogArgs = null;
	}

	/** Starts the session's connection state over: no zone active and no cleanup done yet. */
	public void resetConnectionState(Context context) {
		if (this.context == null) {
			initialize(context);
		}
		active = false;
		manuallyCleanedUp = false;
		dialogArgs = null;
	}

	/**
	 * Starts the speaker SDK for the app: the player with the music services' sources, and the
	 * search for speakers on the network.
	 */
	public void initializeServices(PlayFiController controller, PlayerManager playerManager, UpdateManager updateManager, DeviceRegistry deviceRegistry, Context context, boolean singleShotSearch) {
		Context appContext = context.getApplicationContext();
		playerManager.initialize(appContext);
		playerManager.setPlayerStatus(new WebServerCallback(AppSession.getInstance()));
		controller.startSearch(appContext, null, singleShotSearch, 0, 1, 0);
		setSdkReady(true);
	}

	/** Records which music service plays in the zone, for the screens that show it. */
	public void updateZoneState(Activity activity, PlaybackSource source) {
		Zone zone = getCurrentZone();
		ServiceType service = getServiceForSource(source);
		serviceZones.remove(zoneToService.remove(zone));
		if (zone != null && service != null) {
			zoneToService.put(zone, service);
			serviceZones.put(service, zone);
		}
	}

	/** @return whether a setup runs now, during which no search for speakers may start */
	public boolean containsControllerSearchBlockingActions() {
		return setupInProgress;
	}

	/** @param persist whether the choice is stored as the user's preference */
	public void setPushNotificationsEnabled(boolean enabled, boolean persist) {
		notificationsMuted = !enabled;
		if (persist) {
			putBoolean("com.solrovia.playfi.preference.push_notification_preference", enabled);
		}
	}

	/** @return whether the expansion file is in the app's OBB folder */
	public boolean isExpansionFileDelivered() {
		java.io.File[] files = context == null || context.getObbDir() == null ? null : context.getObbDir().listFiles();
		return files != null && files.length > 0;
	}

	public boolean shouldAskForWriteSettingsPermission() {
		return context != null && needsWriteSettings(context);
	}

	/** Opens the app that launched this one (the driver app), as the referrer names it. */
	public void startDriverApp(Activity activity) {
		Uri referrer = activity.getReferrer();
		Intent launch = referrer == null ? null : activity.getPackageManager().getLaunchIntentForPackage(referrer.getHost());
		if (launch != null) {
			activity.startActivity(launch);
		}
	}

	/** Makes the new intent the activity's own, so that its extras are read from then on. */
	public static void handleNewIntent(Activity activity, Intent intent) {
		activity.setIntent(intent);
	}

	/** @return whether the device is on a Wi-Fi network */
	public boolean isWifiConnected() {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null || manager.getActiveNetwork() == null) {
			return false;
		}
		NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
		return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
	}

	// text and numbers

	/** @return the string without the quotes that Android puts around an SSID */
	public String stripQuotes(String text) {
		if (text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}

	public String formatSsid(String ssid) {
		return stripQuotes(ssid);
	}

	/** @return the number in the text, or 0 when there is none */
	public static int parseIntOrDefault(String text) {
		if (text == null) {
			return 0;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int toInt(String text) {
		return parseIntOrDefault(text);
	}

	/** @return the number of the transport command (a {@link com.solrovia.playfi.sdk.controller.CommandType} name), as stored in presets and transfers */
	public static int modeToInt(String command) {
		return com.solrovia.playfi.sdk.controller.CommandType.valueOf(command).ordinal() + 1;
	}

	/** @return the text in one colour */
	public static SpannableString buildColoredText(int color, String text) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(color), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/** @return the pixels of the given device-independent pixels */
	public int dpToPx(int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	// theme attributes

	/**
	 * @param context a themed context
	 * @param attr the theme attribute
	 * @return the resource id that the theme gives the attribute, 0 when it has none
	 */
	public static int getThemeResourceId(Context context, int attr) {
		TypedValue value = new TypedValue();
		if (context != null && context.getTheme().resolveAttribute(attr, value, true)) {
			return value.resourceId;
		}
		return 0;
	}

	public static int resolveAttribute(Context context, int attr) {
		return getThemeResourceId(context, attr);
	}

	public static int resolveResourceId(Context context, int attr) {
		return getThemeResourceId(context, attr);
	}

	public static int resolveAttrResource(Context context, int attr) {
		return getThemeResourceId(context, attr);
	}

	public static int getResourceIdFromAttr(Context context, int attr) {
		return getThemeResourceId(context, attr);
	}

	public static int getAttributeResourceId(Context context, int attr) {
		return getThemeResourceId(context, attr);
	}

	public static int getThemeAttributeResId(Context context, int attr) {
		return getThemeResourceId(context, attr);
	}

	public static int getResourceIdFromAttribute(Context context, int attr) {
		return getThemeResourceId(context, attr);
	}

	/** @return whether the theme of the context sets the attribute */
	public static boolean hasThemeAttr(Context context, int attr) {
		TypedValue value = new TypedValue();
		return context != null && context.getTheme().resolveAttribute(attr, value, true) && value.data != 0;
	}

	// action bar icons: the small back arrow beside a service's icon

	/**
	 * Puts the back arrow and the icon side by side in one drawable.
	 * @param resources resources to load the drawables from
	 * @param arrowId the back arrow, 0 for none
	 * @param icon the icon to the right of the arrow
	 * @return the two drawables as one, or the icon alone without an arrow
	 */
	public static Drawable combineArtDrawables(Resources resources, int arrowId, Drawable icon) {
		Drawable arrow = arrowId == 0 ? null : ResourcesCompat.getDrawable(resources, arrowId, null);
		if (arrow == null || icon == null) {
			return icon != null ? icon : arrow;
		}
		LayerDrawable layers = new LayerDrawable(new Drawable[] {arrow, icon});
		int arrowWidth = Math.max(arrow.getIntrinsicWidth(), 0);
		int iconWidth = Math.max(icon.getIntrinsicWidth(), 0);
		layers.setLayerInset(0, 0, 0, iconWidth, 0);
		layers.setLayerInset(1, arrowWidth, 0, 0, 0);
		return layers;
	}

	public static Drawable combineArtDrawables(Resources resources, int arrowId, int iconId) {
		return combineArtDrawables(resources, arrowId, ResourcesCompat.getDrawable(resources, iconId, null));
	}

	public static Drawable combineArtDrawables(Context context, int arrowId, int iconId) {
		return combineArtDrawables(context.getResources(), arrowId, iconId);
	}

	public static Drawable getThemedDrawable(Resources resources, int arrowId, int iconId) {
		return combineArtDrawables(resources, arrowId, iconId);
	}

	public static Drawable getThemedDrawable(Context context, int arrowId, int iconId) {
		return combineArtDrawables(context.getResources(), arrowId, iconId);
	}

	public static Drawable resolveDrawable(Resources resources, int arrowId, int iconId) {
		return combineArtDrawables(resources, arrowId, iconId);
	}

	public static Drawable getDrawable(Resources resources, int arrowId, int iconId) {
		return combineArtDrawables(resources, arrowId, iconId);
	}

	public static Drawable getDrawable(Context context, int arrowId, int iconId) {
		return combineArtDrawables(context.getResources(), arrowId, iconId);
	}

	public static Drawable buildHomeIcon(Resources resources, int arrowId, int iconId) {
		return combineArtDrawables(resources, arrowId, iconId);
	}

	public static Drawable createHomeIcon(Context context, int arrowId, int iconId) {
		return combineArtDrawables(context.getResources(), arrowId, iconId);
	}

	public static Drawable createIcon(Resources resources, int arrowId, int iconId) {
		return combineArtDrawables(resources, arrowId, iconId);
	}

	public static Drawable getLayeredDrawable(Resources resources, int arrowId, int iconId) {
		return combineArtDrawables(resources, arrowId, iconId);
	}

	public static Drawable createLayeredDrawable(Resources resources, int arrowId, int iconId) {
		return combineArtDrawables(resources, arrowId, iconId);
	}

	public static Drawable getIconWithBackground(Context context, int arrowId, int iconId) {
		return combineArtDrawables(context.getResources(), arrowId, iconId);
	}

	public static Drawable getUpIndicator(Resources resources, int arrowId, int iconId) {
		return combineArtDrawables(resources, arrowId, iconId);
	}

	public static Drawable buildNavigationIcon(Resources resources, int arrowId, int iconId) {
		return combineArtDrawables(resources, arrowId, iconId);
	}

	public static Drawable getCombinedDrawable(Context context, int arrowId, int iconId) {
		return combineArtDrawables(context.getResources(), arrowId, iconId);
	}

	/** @return the drawable tinted in the colour resource */
	public static Drawable getTintedDrawable(Resources resources, int drawableId, int colorId) {
		Drawable drawable = ResourcesCompat.getDrawable(resources, drawableId, null);
		if (drawable != null) {
			drawable = drawable.mutate();
			drawable.setColorFilter(ResourcesCompat.getColor(resources, colorId, null), PorterDuff.Mode.SRC_IN);
		}
		return drawable;
	}

	/** @return the drawable tinted in the colour (a colour value, not a resource) */
	public static Drawable tintDrawable(Context context, int drawableId, int color) {
		Drawable drawable = drawableId == 0 ? null : ContextCompat.getDrawable(context, drawableId);
		if (drawable != null) {
			drawable = drawable.mutate();
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		return drawable;
	}

	// padding

	/** Pads a list header or footer like the list items around it. */
	public static void applyDefaultPadding(View view) {
		applyPadding(view, PaddingSide.ALL);
	}

	public static void styleView(View view) {
		applyDefaultPadding(view);
	}

	public static void setUpView(View view) {
		applyDefaultPadding(view);
	}

	public static void applyTheme(View view) {
		applyDefaultPadding(view);
	}

	/**
	 * @param view the view to pad
	 * @param side which sides get the list padding; the others keep theirs
	 */
	public static void applyPadding(View view, PaddingSide side) {
		if (view == null || side == null || side == PaddingSide.NONE) {
			return;
		}
		int padding = view.getResources().getDimensionPixelSize(R.dimen.list_item_padding_core);
		if (side == PaddingSide.LEFT) {
			view.setPadding(padding, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
		} else {
			view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
		}
	}

	// other apps and pages

	/** Opens the address in a browser; nothing happens when no browser is installed. */
	public static void openBrowser(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AppLog.warn(AppLog.TAG, "openBrowser - no activity for " + uri);
		}
	}

	public static void openUrl(Context context, Uri uri) {
		openBrowser(context, uri);
	}

	/** Opens the address in a browser from the application context. */
	public void openApp(String url) {
		openBrowser(context, Uri.parse(url));
	}

	/** Opens the Head-Fi page. */
	public static void openHeadFi(Context context) {
		openBrowser(context, Uri.parse(context.getString(R.string.head_fi_url_core)));
	}

	/**
	 * Starts the app of the package, or its store page when it is not installed.
	 * @param context the context to start from
	 * @param packageName the package of the app
	 */
	public static void launchApp(Context context, String packageName) {
		launchApp(context, packageName, null);
	}

	/**
	 * @param extras extras for the app's launch intent, may be null
	 */
	public static void launchApp(Context context, String packageName, Bundle extras) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			openBrowser(context, Uri.parse("market://details?id=" + packageName));
			return;
		}
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void openSpotify(Context context) {
		launchApp(context, "com.spotify.music");
	}
}
