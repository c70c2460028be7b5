/*
 * The shared objects of the Qobuz screens: the screen navigator, the favourite/album/playlist/track
 * action handlers (made once, on the application context), the speaker chosen for the next play
 * request, and the helpers the login and settings screens share (the app id sent with a sign-in,
 * the sign-in error dialog, the streaming quality labels).
 */
package com.solrovia.playfi.qobuz.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.favorites.AlbumActions;
import com.solrovia.playfi.qobuz.favorites.FavoriteActions;
import com.solrovia.playfi.qobuz.favorites.PlaylistActions;
import com.solrovia.playfi.qobuz.favorites.TrackActionHandler;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.qobuz.QobuzErrorCode;
import com.solrovia.playfi.sdk.qobuz.models.StreamingQualityEnum;

import java.util.List;

/**
 * The Qobuz UI singleton.
 */
public class QobuzFactory {

    /** The app id that goes with each sign-in to the Qobuz service. */
    private static final String EXTERNAL_ID = "com.dish.playfi";

    private static final QobuzFactory INSTANCE = new QobuzFactory();

    private final DeviceSelection session = new DeviceSelection();
    private FavoriteActions favoriteActions;
    private AlbumActions albumActions;
    private PlaylistActions playlistActions;
    private TrackActionHandler trackActions;

    /**
     * The speaker that the next play or queue request goes to (with its group), set by whoever opens
     * Qobuz for a given speaker; null plays on the current zone.
     */
    public static class DeviceSelection {
        PlayFiDevice2 device;
        List<PlayFiDevice2> group;

        /** Forgets the chosen speaker. */
        public synchronized void reset() {
            device = null;
            group = null;
        }
    }

    private QobuzFactory() {
    }

    public static QobuzFactory getInstance() {
        return INSTANCE;
    }

    /** The id that identifies this app when signing in again with stored credentials. */
    public static Object create() {
        return getExternalId();
    }

    /** The id that identifies this app when signing in. */
    public static String getExternalId() {
        return EXTERNAL_ID;
    }

    public DeviceSelection getSession() {
        return session;
    }

    public QobuzNavigator getNavigator() {
        return QobuzNavigator.getInstance();
    }

    /** Which screens are up: the navigator knows them. */
    public QobuzNavigator getFragmentRegistry() {
        return QobuzNavigator.getInstance();
    }

    public PlayFiDevice2 getCurrentDevice() {
        synchronized (session) {
            return session.device;
        }
    }

    public List<PlayFiDevice2> getDevices() {
        synchronized (session) {
            return session.group;
        }
    }

    /**
     * Sets the speaker (and its group) for the next request; the play tasks clear it once the
     * speaker has joined.
     */
    public void setCurrentDevices(PlayFiDevice2 device, List<PlayFiDevice2> group) {
        synchronized (session) {
            session.device = device;
            session.group = group;
        }
    }

    public synchronized FavoriteActions getFavoriteActions(Context context) {
        if (favoriteActions == null) {
            favoriteActions = new FavoriteActions(context.getApplicationContext());
        }
        return favoriteActions;
    }

    /** The now playing screen's own handler, apart from the shared one. */
    public FavoriteActions createFavoriteActions(Context context) {
        return new FavoriteActions(context.getApplicationContext());
    }

    public synchronized AlbumActions getAlbumActions(Context context) {
        if (albumActions == null) {
            albumActions = new AlbumActions(context.getApplicationContext());
        }
        return albumActions;
    }

    public synchronized PlaylistActions getPlaylistActions(Context context) {
        if (playlistActions == null) {
            playlistActions = new PlaylistActions(context.getApplicationContext());
        }
        return playlistActions;
    }

    public synchronized TrackActionHandler getTrackActions(Context context) {
        if (trackActions == null) {
            trackActions = new TrackActionHandler(context.getApplicationContext());
        }
        return trackActions;
    }

    /** The now playing screen's own handler, apart from the shared one. */
    public TrackActionHandler createTrackActionHandler(Context context) {
        return new TrackActionHandler(context.getApplicationContext());
    }

    /**
     * Shows why a sign-in failed: wrong credentials, or that the service could not be reached.
     */
    public static void showLoginError(Activity activity, QobuzErrorCode error) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return;
        }
        boolean credentials = error == QobuzErrorCode.PLAYFI_QOBUZ_INVALID_CREDENTIAL || error == QobuzErrorCode.PLAYFI_QOBUZ_REQ_ERROR_UNAUTH;
        Bundle args = new Bundle();
        args.putString("alert_dialog_title", activity.getString(R.string.Qobuz_Sign_In_Failed));
        args.putString("alert_dialog_message", activity.getString(credentials ? R.string.Qobuz_Incorrect_Credentials : R.string.Qobuz_Service_Unavailable));
        args.putString("alert_dialog_negative_button_text", activity.getString(R.string.OK));
        args.putSerializable("alert_dialog_taskenum", AlertDialogFragment.AlertDialogTask.GENERAL_ERROR);
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(args);
        FragmentActivity host = (FragmentActivity) activity;
        if (!host.getSupportFragmentManager().isStateSaved()) {
            dialog.show(host.getSupportFragmentManager(), "QobuzLoginErrorDialog");
        }
    }

    /**
     * The label of a streaming quality; {@code shortHiRes} gives both hi-res levels the one short
     * label.
     */
    public static String getStreamingQualityLabel(Resources resources, StreamingQualityEnum quality, boolean shortHiRes) {
        if (quality == null) {
            return "";
        }
        switch (quality) {
            case CD:
                return resources.getString(R.string.CD_16_bits_44kHz);
            case HD:
            case HIGH_RES_96:
                return resources.getString(shortHiRes ? R.string.Hi_Res_Quality : R.string.Hi_Res_Upto_96kHz);
            case HIGH_RES_192:
                return resources.getString(shortHiRes ? R.string.Hi_Res_Quality : R.string.Hi_Res_Upto_192kHz);
            default:
                return resources.getString(R.string.Mp3_320_kbps);
        }
    }
}
