package com.solrovia.playfi.iheartradio.ui;

import android.content.Context;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.iheartradio.actions.PlaylistActions;
import com.solrovia.playfi.iheartradio.actions.StationActions;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PreferenceStore;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioErrorCode;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioManager2;
import com.solrovia.playfi.sdk.iheartradio.TalkStation;
import com.solrovia.playfi.sdk.player.PlaybackSource;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the iHeartRadio screens share outside the fragments: the pages to refresh when they show
 * again, the cached screen state, the device's id with the service, the items that presets keep,
 * and whether the user may use favourites and start playback.
 */
public class FragmentStackManager {

    private static final FragmentStackManager INSTANCE = new FragmentStackManager();

    private static String deviceId;

    private final PageStack stack = new PageStack();
    private final PageStack fragmentStack = new PageStack();
    private final PageStack refreshRegistry = new PageStack();
    private final Map<String, Object> stateCache = new HashMap<>();
    private PlayFiDevice2 targetDevice;
    private List<PlayFiDevice2> targetDevices;

    public static FragmentStackManager getInstance() {
        return INSTANCE;
    }

    //region Pages

    /** Pages (fragment tag and arguments) that changed while hidden and refresh when shown. */
    public PageStack getStack() {
        return stack;
    }

    public PageStack getFragmentStack() {
        return fragmentStack;
    }

    /** Pages whose data must be loaded again. */
    public PageStack getRefreshRegistry() {
        return refreshRegistry;
    }

    /** The saved state of each page, by its tag; null drops it. */
    public Map<String, Object> getStateCache() {
        return stateCache;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(refreshRegistry);
    }

    public FragmentTransaction getTransaction() {
        return beginTransaction();
    }

    /** Whether a list still loads (the screens don't navigate meanwhile). */
    public boolean isDownloading() {
        return false;
    }

    //endregion

    //region Actions

    public StationActions getStationActions(Context context) {
        return new StationActions(context, LocalBroadcastManager.getInstance(context));
    }

    public PlaylistActions getPlaylistActions(Context context) {
        return new PlaylistActions(context);
    }

    /**
     * A speaker's session started the screens: the next station to play starts a session on the
     * session's primary speaker and its other speakers.
     */
    public void handleRemoteTakeover(PlayFiDevice2 primaryDevice, ArrayList<PlayFiDevice2> devices) {
        setTargets(primaryDevice, devices);
    }

    public synchronized void setTargets(PlayFiDevice2 device, List<PlayFiDevice2> devices) {
        targetDevice = device;
        targetDevices = devices;
    }

    /** The speaker that the next station starts a session on, or null. */
    public synchronized PlayFiDevice2 getTargetDevice() {
        return targetDevice;
    }

    public synchronized List<PlayFiDevice2> getTargetDevices() {
        return targetDevices;
    }

    /**
     * The item that a preset keeps in its item data (the station, show or artist id, or the
     * playlist as JSON), looked up again for the source: a LiveStation, TalkStation,
     * CustomRadioInfo or PlaylistInfo; null when there is none.
     */
    public Object getItem(String itemData, PlaybackSource source) {
        if (itemData == null || itemData.isEmpty()) {
            return null;
        }
        IHeartRadioManager2 manager = IHeartRadioManager2.getInstance();
        try {
            switch (source) {
                case IHEARTRADIO_LIVE_RADIO:
                    return manager.getLiveStation(itemData);
                case IHEARTRADIO_CUSTOM_RADIO:
                    return manager.getCustomRadioInfo(Integer.parseInt(itemData), 0, false);
                case IHEARTRADIO_CUSTOM_TALK:
                    TalkStation[] stations = manager.getTalkStationDataSet(Integer.parseInt(itemData), false).getTalkStations();
                    return stations.length > 0 ? stations[0] : null;
                case IHEARTRADIO_PLAYLIST:
                    return PlaylistInfo.fromJson(itemData);
                default:
                    return null;
            }
        } catch (IHeartRadioException | RuntimeException e) {
            return null;
        }
    }

    //endregion

    //region The user and the device

    /** The id of this device with the service, made once and kept. */
    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            Context context = ApplicationSingleton.getInstance().getContext();
            PreferenceStore preferences = context != null ? PreferenceStore.getInstance(context) : null;
            deviceId = preferences != null ? preferences.getString("iheartradio_device_id", null) : null;
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                if (preferences != null) {
                    preferences.putString("iheartradio_device_id", deviceId);
                }
            }
        }
        return deviceId;
    }

    public static String getDeviceIdentifier() {
        return getDeviceId();
    }

    /** The SHA-1 of the text, as hex: the signature of a device sign-in. */
    public static String hash(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static boolean isSignedIn(Context context) {
        return IHeartRadioManager2.getInstance().isLoggedIn();
    }

    /** Favourites belong to an account: only a signed-in user has them. */
    public static boolean isFavoritesEnabled(Context context) {
        return isSignedIn(context);
    }

    /** Stations are checked with the service before they play only for a signed-in user. */
    public static boolean shouldVerifyStations(Context context) {
        return isSignedIn(context);
    }

    /** The screens take clicks unless a list still loads. */
    public static boolean isAvailable(Context context) {
        return !INSTANCE.isDownloading();
    }

    public static boolean canStartPlayback(Context context) {
        return isAvailable(context);
    }

    public static void showErrorDialog(Context context, IHeartRadioErrorCode errorCode) {
        Toast.makeText(context, context.getString(R.string.IHeartRadio_Error_Message, errorCode.name()), Toast.LENGTH_LONG).show();
    }

    //endregion

    /**
     * Pages by fragment tag and arguments.
     */
    public static class PageStack {

        private final List<String> pages = new ArrayList<>();

        private static String key(String tag, Object args) {
            return args == null ? tag : tag + "\n" + args;
        }

        public synchronized void push(String tag, Object args) {
            pages.add(key(tag, args));
        }

        /** @return true if the page was on top, and takes it off. */
        public synchronized boolean popIfTop(String tag, Object args) {
            if (!pages.isEmpty() && pages.get(pages.size() - 1).equals(key(tag, args))) {
                pages.remove(pages.size() - 1);
                return true;
            }
            return false;
        }

        public synchronized boolean contains(String tag, Object args) {
            return pages.contains(key(tag, args));
        }

        public synchronized void setNeedsRefresh(String tag, Object args) {
            if (!pages.contains(key(tag, args))) {
                pages.add(key(tag, args));
            }
        }

        /** @return true if the page must load again; the mark is used up. */
        public synchronized boolean needsRefresh(String tag, Object args) {
            return pages.remove(key(tag, args));
        }
    }
}
