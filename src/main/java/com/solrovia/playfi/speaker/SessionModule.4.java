package com.solrovia.playfi.speaker;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daimajia.swipe.SwipeLayout;
import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.linein.LineInModeEnum;
import com.solrovia.playfi.linein.LineInRoomIcons;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.PlaySessionType;
import com.solrovia.playfi.sdk.controller.ResultCallback;
import com.solrovia.playfi.sdk.controller.StateListener;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.update.UpdateManager;
import com.solrovia.playfi.sdk.update.UpdateStatus;
import com.solrovia.playfi.speaker.service.SpeakerInfo;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Drives one session module in the speaker list: it builds the header, option rows and footer from
 * the current session, or from the pending progress state while no session is live.
 */
class SessionModule extends BaseModule implements ResultCallback, PairingEventListener, StateListener {
    protected final ApplicationSingleton application;
    final PlayFiController controller = PlayFiController.getInstance();
    private final View.OnClickListener clickListener = new SessionVaClickListener(this);
    protected final Activity activity;
    ProgressState sessionState;
    PlayFiSession session;
    PlayFiDevice2 primaryDevice;
    private String lastSessionName;
    private int lastSessionType;
    private String primarySpeakerName;
    private String headerTitle;
    String selectedInputChannel;
    ArrayList<String> inputChannelList = new ArrayList<>();
    List<PlayFiDevice2> selectedDevices = new ArrayList<>();
    ArrayList<String> pendingLinkIds = new ArrayList<>();
    private final HashMap<String, Long> linkTimestamps = new HashMap<>();
    ArrayList<String> speakerIdList = new ArrayList<>();
    String sessionId;
    TextView statusText;
    private ImageView iconView;
    private int counter;
    SwipeLayout metadataSwipeLayout;
    private ControlMode controlMode;
    /**
     * Starts at the same -666 "no colour" marker used for the header colours. The pending-state
     * branches copy it into backgroundColor whenever a session exists.
     */
    private int defaultColor = -666;
    private UpdateStatus pendingUpdateType;
    private androidx.appcompat.app.k alertDialog;
    private androidx.appcompat.app.k secondAlertDialog;
    private ModuleTask moduleTask;
    private LinkingCounterTask linkingCounterTask;
    private boolean disabled;

    /**
     * Static, so the colour override setting is shared by every module instance.
     */
    private static boolean overrideColors;

    enum ControlMode {
        CONTROL_STATE,
        EDIT_STATE
    }

    private void updateModuleState(PlayFiSession session) {
        // The session must be non-null; it is dereferenced straight away, and every cached field
        // below is overwritten from it.
        this.session = session;
        primaryDevice = this.session.getPrimaryDevice();
        lastSessionName = this.session.getSessionName();
        lastSessionType = this.session.getSessionTypeId();
        AppLog.log("SessionModule", "updateModuleState Primary Device [" + primaryDevice + "]");
        primarySpeakerName = this.session.getPrimarySpeakerName();
        sessionId = this.session.getSessionId();
        // Line-in style sessions start in the discovered state
        PlaySessionType playSessionType = session.getSessionType();
        // A disabled module keeps its current progress state even for line-in style sessions.
        if (!disabled && (playSessionType == PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION
                || playSessionType == PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION
                || playSessionType == PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION)) {
            sessionState = ProgressState.DISCOVERED_STATE;
        }
        // The control mode is set only while still null, so a later session update never resets an
        // edit in progress back to control.
        if ((playSessionType.supportsControlMode() || playSessionType == PlaySessionType.PLAYFI_QPLAY_DMR_SESSION
                || playSessionType == PlaySessionType.PLAYFI_AIRPLAY2_SESSION
                || playSessionType == PlaySessionType.PLAYFI_GOOGLE_CAST_SESSION)
                && controlMode == null) {
            controlMode = ControlMode.CONTROL_STATE;
        }
    }

    private void updateHeader(boolean structureChange, boolean animateChange) {
        int backgroundColor = ContextCompat.getColor(themedContext, R.color.modular_header_background_color);
        // All three colours start at -666, meaning "not chosen". Session-type branches replace
        // them; otherwise the overlay and hairline keep this marker through to the footer and
        // hairline calls below.
        int artOverlayColor = -666;
        int accentColor = -666;
        int headerLineBackgroundColor = -666;

        String headingLayoutTitle = "";
        int icon = R.drawable.modular_icon_aux_in_rebroadcast;

        boolean iconThemeColorEnabled = true;
        boolean isRemoteVolSession = false;
        List<View> additionalViews = new ArrayList<>();
        // On a structural change the header is reset for the activity before any session views are
        // added.
        if (structureChange) {
            prepareHeader(activity);
        }

        if (!disabled && session != null) {
            PlaySessionType playSessionType = session.getSessionType();
            headingLayoutTitle = session.getDisplayName();

            final LayoutInflater inflater = LayoutInflater.from(themedContext);

            // Option views are cleared first so each session-type branch starts from an empty
            // option container.
            clearOptionViews();

            switch (playSessionType) {
                case PLAYFI_SPOTIFY_SESSION:
                    boolean isLeader = session.isGroupLeader();
                    // Any status other than NO_UPDATE counts as an available update.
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

                    // Inflated without a parent because the view is handed to the header as an
                    // extra view, not attached to the option container.
                    View additionalView = inflater.inflate(R.layout.modular_spotify_main_header_info_button, null);
                    additionalView.setOnClickListener(new SpotifyLaunchClickListener(this));
                    additionalViews.add(additionalView);

                    iconThemeColorEnabled = false;
                    break;
                case PLAYFI_REDISTRIBUTION_SESSION:
                    View uiLayoutRef = inflater.inflate(R.layout.modular_redistribution_discovery_sub_header, getOptionContainer(), false);
                    TextView titleFilter = uiLayoutRef.findViewById(butterknife.R.id.title);
                    TextView actionButton = uiLayoutRef.findViewById(R.id.header_action_button);
                    actionButton.setOnClickListener(new SessionClickListener2(this));
                    artOverlayColor = ContextCompat.getColor(themedContext, R.color.linein_material_colorAccent);
                    headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_redist_hairline);
                    icon = R.drawable.stream_from_ab_icon;
                    // Redistribution and TV multiroom use one accent colour for the background,
                    // overlay and icon area.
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

                case PLAYFI_EXTERNAL_SOURCE_SESSION:
                    headerLineBackgroundColor = ContextCompat.getColor(themedContext, R.color.modular_external_source_hairline);
                    backgroundColor = ContextCompat.getColor(themedContext, R.color.modular_external_source_header_footer_background);
                    artOverlayColor = ContextCompat.getColor(themedContext, R.color.modular_external_source_header_footer_background);
                    icon = R.drawable.modular_icon_remote_volume;
                    // External source sessions replace the session display name with the remote
                    // volume title.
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
                default:
                    // Unlisted session types reuse the default background for the overlay and keep
                    // the theme icon colour.
                    artOverlayColor = backgroundColor;
                    headerLineBackgroundColor = -666; // no need to change app bar header line
                    iconThemeColorEnabled = true;
                    icon = R.drawable.modular_icon_remote_volume;
                    break;
            }

            // The stop button is tinted against the background colour the switch chose, so it
            // stays visible on every session colour.
            if (playSessionType.isStoppable()) {
                ImageButton stopButton = (ImageButton) inflater.inflate(R.layout.modular_header_layout_close_button, null, false);
                Drawable closeDrawable = stopButton.getDrawable();
                stopButton.setImageDrawable(ThemeUtils.applyIconTint(themedContext, backgroundColor, closeDrawable, getBackgroundStyle()));
                stopButton.setOnClickListener(new SessionToggleListener(this, playSessionType));
                additionalViews.add(stopButton);
            }

            ViewGroup viewGroupRef = getHeaderContainer();
            SwipeLayout metadataLayout = viewGroupRef.findViewById(R.id.metadata_control_container);
            View metadataView = metadataLayout;

            // The swipe filter is attached only when the metadata container already exists; a
            // container inflated later in this call does not get it here.
            if (metadataView != null) {
                metadataLayout.a(new SessionSwipeFilter(this));
            }

            boolean isPrimaryDevice = session.isPrimaryDevice();

            // Rebuild the header when the metadata layout no longer matches the session
            boolean rebuildLayout = structureChange;
            if (!structureChange) {
                rebuildLayout = (isPrimaryDevice && metadataView == null) ||
                        (!isPrimaryDevice && metadataView != null);
            }
            if (rebuildLayout) {
                clearHeaderViews();
            }

            if (isPrimaryDevice) {
                if (rebuildLayout) {
                    metadataView = inflater.inflate(playSessionType == PlaySessionType.PLAYFI_SPOTIFY_SESSION ?
                            R.layout.modular_spotify_header_track_metadata_swipelayout
                            : R.layout.modular_remote_session_header_track_metadata_swipelayout,
                            viewGroupRef, false);
                }

                ImageView dragHandleView = metadataView.findViewById(R.id.drag_handle);
                dragHandleView.setVisibility(View.VISIBLE);

                // Rebuild the music service logos
                LinearLayout serviceLogoBox = metadataView.findViewById(R.id.music_services_view);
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
                        // Spotify text views get a follow-up one second after the text is set;
                        // other session types do not.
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

                iconView = metadataView.findViewById(R.id.album_art);
                iconView.setOnClickListener(new SpotifySessionClickListener(this, playSessionType));

                setLongClickHandler(iconView);

                int defaultArtResId;
                if (playbackSource != null) {
                    defaultArtResId = ApplicationSingleton.getDefaultNowPlayingArt(playbackSource);
                } else {
                    defaultArtResId = R.drawable.generic_noskin_now_playing_art;
                }

                // An empty or malformed URL falls back to the default art for the playback source,
                // or the generic art when the source id is unknown.
                if (!TextUtils.isEmpty(artUrl) && URLUtil.isValidUrl(artUrl)) {
                    // The image tag holds the last art URL that was requested. Art is reloaded
                    // only when nothing is shown yet or the URL changed, so repeated header
                    // updates for the same track do not restart the load.
                    if (iconView.getDrawable() == null || !artUrl.equals(iconView.getTag())) {
                        final ImageLoader imageLoader = ImageLoader.getInstance();
                        // The tag is set before the load starts, so a second update with the same
                        // URL is skipped while this load is still running.
                        iconView.setTag(artUrl);

                        // Radio station art gets a solid background and FIT_CENTER scaling, so
                        // logos that do not fill the square stay whole.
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
                if (rebuildLayout) {
                    setHeaderView(metadataView);
                }
            } else if (playSessionType == PlaySessionType.PLAYFI_REDISTRIBUTION_SESSION ||
                    playSessionType == PlaySessionType.PLAYFI_TV_MULTIROOM_SESSION ||
                    playSessionType == PlaySessionType.PLAYFI_WINDOWS_VIDEO_SESSION) {

                // Line-in style header for redistribution, TV multiroom and Windows video sessions
                clearHeaderViews();
                String lineInTitle = "";
                // Each of the three session types that reach this branch sets a real background
                // resource, so -1 never reaches setImageResource.
                int headerBackgroundRes = -1;
                View lineInLayout = inflater.inflate(R.layout.modular_line_in_header, viewGroupRef, false);
                int moduleIconsRes = R.drawable.stream_from_module_video_content_icon;
                // Music mode is the default icon; only TV multiroom switches to the TV audio mode
                // icon.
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

                        // A service icon replaces the session icon and switches off both theme
                        // tinting and the remote-volume tint applied further down.
                        if (serviceIconRes != -1) {
                            icon = serviceIconRes;
                            iconThemeColorEnabled = false;
                            isRemoteVolSession = false;
                        }

                        // Service colours replace the session-type colours only when the shared
                        // overrideColors flag is on and the service defines that colour. A -1
                        // resource keeps the colour picked in the switch above.
                        backgroundColor = overrideColors && serviceHeaderBgColorRes != -1 ? ContextCompat.getColor(themedContext, serviceHeaderBgColorRes) : backgroundColor;
                        artOverlayColor = overrideColors && serviceFooterBgColorRes != -1 ? ContextCompat.getColor(themedContext, serviceFooterBgColorRes) : artOverlayColor;
                        headerLineBackgroundColor = overrideColors && serviceHeaderBorderColorRes != -1 ? ContextCompat.getColor(themedContext, serviceHeaderBorderColorRes) : headerLineBackgroundColor;
                    }
                }

                // Cleared again so this remote-style row is the only option row shown for these
                // session types.
                clearOptionViews();

                boolean isLeader = session.isGroupLeader();
                boolean firmwareUpdateAvailable = UpdateManager.getInstance().getUpdateStatus(primaryDevice) != UpdateStatus.NO_UPDATE;
                boolean isEditable = primaryDevice.isEditable();
                boolean hasPrimaryDevice = session.isPrimaryDevice();
                boolean isPaired = session.isPaired();

                // The option row appears for a group leader, an editable device or the primary
                // device. A primary device that is neither leader nor editable gets the row with
                // its buttons hidden and no header text update.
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

            // Views are refreshed and the redistribution request is sent only after the header and
            // option rows for a live session are rebuilt.
            refreshViews();
            sendRedistributionRequest();
        } else {
            isRemoteVolSession = true;
            // This branch runs when the module is disabled or has no session, and the header then
            // follows sessionState. sessionState must be set, since switching on a null enum
            // throws NullPointerException.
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
                    showDestinationSpeakersHeader();
                    // primaryDevice must already be set here even when session is null, because
                    // its name is read directly.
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
                        // The channel is added only when there is a choice, for example a title
                        // "Living Room" with selectedInputChannel "HDMI" becomes "Living Room -
                        // HDMI". With one channel or none the title stays as it is.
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

                    // Unlike the other pending states, device selection leaves the icon untinted
                    // by the remote-volume tint below.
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
            // Without a live session the footer overlay always matches the header background.
            artOverlayColor = backgroundColor;
            ImageButton closeButton = (ImageButton) LayoutInflater.from(themedContext)
                    .inflate(R.layout.modular_header_layout_close_button, null, false);
            Drawable closeDrawable = closeButton.getDrawable();
            closeButton.setImageDrawable(ThemeUtils.applyIconTint(themedContext, backgroundColor, closeDrawable, getBackgroundStyle()));
            closeButton.setOnClickListener(new ActivityDialogClickListener(this));
            additionalViews.add(closeButton);
        }

        Drawable resultDrawable = ContextCompat.getDrawable(themedContext, icon);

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
                // Icons of non-primary sessions get the paired colour; with no session, or on the
                // primary device, defaultColor is used.
                resultDrawable = ThemeUtils.tintDrawableWithColor(resultDrawable, (session != null && !session.isPrimaryDevice()) ? REMOTE_VOL_SESSION_ICON_COLOR_PAIRED : defaultColor);
                iconThemeColorEnabled = false;
            } else if (session.getSessionType() == PlaySessionType.PLAYFI_DIRECT_STREAM_SESSION) {
                iconThemeColorEnabled = false;
            }
        }

        // The external source volume icon is tinted with the module background color
        if (session.getSessionType() == PlaySessionType.PLAYFI_EXTERNAL_SOURCE_SESSION && headingLayoutTitle.equals(themedContext.getString(R.string.Volume_Remote))) {
            androidx.core.graphics.drawable.a.b(resultDrawable, ContextCompat.getColor(themedContext, R.color.module_background_color));
            iconThemeColorEnabled = false;
        }

        final PlaybackSource playbackSource = PlaybackSource.fromValue(session.getPlaybackSourceId());
        // A known, real source gets the prepared drawable. NO_MUSIC_SOURCE or an unknown id falls
        // back to the session header image and the raw icon resource.
        if (playbackSource != null && playbackSource != PlaybackSource.NO_MUSIC_SOURCE) {
            setHeaderWithDrawable(backgroundColor, resultDrawable, iconThemeColorEnabled, headingLayoutTitle, additionalViews);
        } else {
            setHeaderWithIcon(backgroundColor, session.getHeaderImage(), icon, headingLayoutTitle, additionalViews, structureChange);
        }

        // Read again because the header views may have been cleared and replaced above.
        metadataSwipeLayout = getHeaderContainer().findViewById(R.id.metadata_control_container);

        setHeaderClickListener(clickListener);

        setFooterColors(artOverlayColor, accentColor, false);
        applyFooterState(createFooterState());

        // -666 means no colour was picked. Branches that set it leave the app bar hairline as it
        // is, rather than painting it with that value.
        if (headerLineBackgroundColor != -666) {
            setHairlineColor(headerLineBackgroundColor);
        }

        // The empty view is shown only when the module has no items after the header is built.
        if (getItemCount() == 0) {
            showEmptyView();
        }
    }

    /**
     * Pairs a device with a colour resource; both are fixed at construction.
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
     * Waits up to 60 seconds for link/unlink acknowledgements, then forces an unpair.
     */
    private class LinkingCounterTask extends BackgroundTask<Void, Void, Void> {
        private int count = 0;

        /**
         * count is the number of seconds already spent waiting. Passing 60 or more skips the loop
         * entirely.
         */
        LinkingCounterTask(int count) {
            this.count = count;
        }

        int getCount() {
            return count;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each pass sleeps one second and adds one to count, so from 0 the wait lasts about 60
            // seconds, and from 45 about 15. An interrupted sleep still counts as a full second,
            // so interrupts shorten the real wait. Cancelling ends the loop at the next check, not
            // during a sleep.
            while (!isCancelled() && count < 60) {
                try {
                    AppLog.d(getSessionId(), "LinkingCounterTask - Thread.sleep: " + count);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                count++;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void value) {
            // Runs once the wait is over. The pending link ids are dropped before unpairing, so
            // late acknowledgements no longer match anything. The waiting state is entered last,
            // after the timer is stopped and the unpair is issued.
            AppLog.log("SessionModule", "Didn't receive ack for all link/unlink requests, force unpair to enable redistribution");
            // Reset so getCount() reports 0 after the timeout, not 60.
            count = 0;
            pendingLinkIds.clear();
            stopLinkUnlinkTimer();
            unpair2();
            enterWaitingState();
        }
    }
}
