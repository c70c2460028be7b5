package com.solrovia.playfi.speaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.swipe.SwipeLayout;
import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sling.transfer.TransferFactory;
import com.solrovia.playfi.sling.ui.TransferUtils;
import com.solrovia.playfi.speaker.model.SpeakerInfo;
import com.solrovia.playfi.speaker.controls.ViewListPagerAdapter;
import com.solrovia.playfi.widget.ViewAlphaUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The purpose of this class is to remove activity code that isn't necessary for an activity to manage, such as track
 * metadata updates, swipe state based behaviour, showing/hiding music source tiles, assigning UI event callbacks for buttons,
 * etc. This class is also responsible for updating button states and visibilities, getting the required information
 * from the player, updating button states, and callback into this class, all relating to track metadata.
 */
class AbsModuleMetaDataController {

    @NonNull
    private final Context context;

    @NonNull
    final ControllerCallbacks callbacks;

    /**
     * Swipe layout that contains the button, music service selection, and track metadata views.
     */
    SwipeLayout swipeLayout;

    /**
     * View that contains all the track metadata views - album art, song name, artist/album name, etc.
     */
    private View trackMetadataView, albumArtHolder;

    /**
     * Album art UI.
     */
    private ImageView albumArt;

    /**
     * Sling album art UI.
     */
    private View albumArtSlingBackground;

    private ImageView albumArtSlingIcon;

    /**
     * Textviews that show track metadata - song name, artist name, and album name UI.
     */
    private TextView songNameText,
                     artistNameText,
                     albumNameText;

    /**
     * ImageButtons that control track metadata - previous, play/pause, and forward.
     */
    ImageButton previousButton,
                playPauseButton,
                forwardButton;

    private FrameLayout forwardButtonContainer;

    private ProgressBar nextTrackProgress;

    /**
     * Linear layout that holds the select music service tiles UI when the swipe layout is visible.
     */
    private LinearLayout musicServicesView;

    /**
     * View that makes up the whole select your music UI.
     */
    private View selectYourMusicHolder;

    private ViewPager viewPager;

    RadioGroup radioGroup;

    /**
     * List of services installed that the select music UI contains.
     */
    private List<SpeakerInfo> serviceList;

    /**
     * Looks up every view from the given layout and wires its listeners once. The layout must
     * contain each id used here, or the first call on a missing view throws. Album art, sling and
     * text views are searched inside their holders, so the holders must be found first.
     */
    AbsModuleMetaDataController(@NonNull final Context context, @NonNull ViewGroup layout,
                                @NonNull final ControllerCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;

        if (swipeLayout == null) {
            swipeLayout = (SwipeLayout) layout.findViewById(R.id.swipe_layout);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.addSwipeListener(new SwipeStateListener(this));
            swipeLayout.addSwipeDenier(new SpeakerSwipeFilter(this));
        }

        if (trackMetadataView == null) {
            trackMetadataView = layout.findViewById(R.id.track_metadata);
        }

        if (albumArtHolder == null) {
            albumArtHolder = layout.findViewById(R.id.album_art_holder);
            albumArtHolder.setOnClickListener(new BackClickListener(this));
        }
        if (albumArt == null) {
            albumArt = (ImageView) albumArtHolder.findViewById(R.id.album_art);
        }

        if (albumArtSlingBackground == null) {
            albumArtSlingBackground = albumArtHolder.findViewById(R.id.album_art_sling_background);
        }
        if (albumArtSlingIcon == null) {
            albumArtSlingIcon = (ImageView) albumArtHolder.findViewById(R.id.album_art_sling_icon);
        }
        if (songNameText == null) {
            songNameText = (TextView) trackMetadataView.findViewById(R.id.text1);
        }
        if (artistNameText == null) {
            artistNameText = (TextView) trackMetadataView.findViewById(R.id.text2);
        }
        if (albumNameText == null) {
            albumNameText = (TextView) trackMetadataView.findViewById(R.id.text3);
        }

        if (previousButton == null) {
            previousButton = (ImageButton) trackMetadataView.findViewById(R.id.previous_button);
            previousButton.setContentDescription(context.getString(R.string.Previous));
            previousButton.setOnClickListener(new SourceClickListener(this));
        }
        if (playPauseButton == null) {
            playPauseButton = (ImageButton) trackMetadataView.findViewById(R.id.play_pause_button);
            playPauseButton.setOnClickListener(new PresetClickListener(this));
        }
        if (forwardButtonContainer == null) {
            forwardButtonContainer = (FrameLayout) trackMetadataView.findViewById(R.id.forward_button_container);
        }
        if (forwardButton == null) {
            forwardButton = (ImageButton) trackMetadataView.findViewById(R.id.forward_button);
            forwardButton.setContentDescription(context.getString(R.string.Next));
            forwardButton.setOnClickListener(new VolumeClickListener(this));
        }
        if(nextTrackProgress == null){
            nextTrackProgress = (ProgressBar)trackMetadataView.findViewById(R.id.next_track_progress);
        }

        if (musicServicesView == null) {
            musicServicesView = (LinearLayout) layout.findViewById(R.id.music_services_view);
        }
        if (selectYourMusicHolder == null) {
            selectYourMusicHolder = layout.findViewById(R.id.select_your_music_holder);
        }
        if (viewPager == null) {
            viewPager = (ViewPager) selectYourMusicHolder.findViewById(R.id.viewpager);
            viewPager.addOnPageChangeListener(new PageSelectionListener(this));
        }
        if (radioGroup == null) {
            radioGroup = (RadioGroup) selectYourMusicHolder.findViewById(R.id.radio_group);
        }
    }

    /**
     * Returns whether or not the swipe layout is currently visible.
     * @return  True if the swipe layout is currently visible, false otherwise.
     */
    boolean isSwipeLayoutVisible() {
        return swipeLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Set whether or not the swipe layout is visible.
     * @param visible   If true, swipe layout visible, else hide swipe layout.
     */
    void setSwipeLayoutVisible(boolean visible) {
        if (visible) {
            swipeLayout.setVisibility(View.VISIBLE);
        } else {
            swipeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * If the swipe views are visible, retrieve a list of all the available music services and if it has changed, destroy
     * and recreate the UI elements showing the music services available.  Alternatively, if the select your music UI is
     * showing, update the view pager and radio groups with the new set of installed applications.
     */
    final void updateMusicServiceSelectionView2() {
        AppLog.info("ModularUI - AbsModuleMetaDataController", "updateMusicServiceSelectionView() - entered");

        // Starts false; only the comparisons below set it.
        boolean isSpeakerListUpdated = false;
        // allocate layout inflater
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // get list of music services available
        List<SpeakerInfo> serviceInfos = ApplicationSingleton.getInstance().getServiceInfos(true);

        // The first call has nothing to compare against, so it always counts as a change.
        if(serviceList == null) {
            serviceList = serviceInfos;
            isSpeakerListUpdated = true;
        } else {
            if (serviceInfos.size() != serviceList.size()) {
                isSpeakerListUpdated = true;
            } else {
                // Equal sizes fall back to a set comparison using SpeakerInfo equals and hashCode.
                // It ignores order, so a reordered list is not a change. With duplicates, [A, A,
                // B] also equals [A, B, B].
                Set<SpeakerInfo> setSpeakersList = new HashSet<>(serviceInfos);
                Set<SpeakerInfo> setSpeakerListSaved = new HashSet<>(serviceList);
                if (!setSpeakersList.equals(setSpeakerListSaved)) {
                    isSpeakerListUpdated = true;
                }
            }
            // The saved list is replaced even when neither view below is visible. A change seen
            // while both are hidden is therefore not rebuilt by a later call unless the list
            // changes again.
            serviceList = serviceInfos;
        }

        // if the swipe layout is visible
        if (swipeLayout.getVisibility() == View.VISIBLE && isSpeakerListUpdated) {
            // All tiles are rebuilt rather than diffed, so each tile's active state from
            // isSpeakerActive is re-read only when the list changes.
            AppLog.info("ModularUI - AbsModuleMetaDataController", "updateMusicServiceSelectionView() - mSwipeLayout");

            // destroy old list
            musicServicesView.removeAllViews();

            // if this is not the same set as above, then update the UI
            for (SpeakerInfo currentSpeaker : serviceInfos) {
                // create a tile for each music service
                View v = createServiceTile(layoutInflater, musicServicesView, currentSpeaker);

                // add to linear layout
                musicServicesView.addView(v);
            }
        }

        // if the view pager is visible and the speaker list has been updated
        if (selectYourMusicHolder.getVisibility() == View.VISIBLE && isSpeakerListUpdated) {
            // A new adapter replaces the old one, and building it also rebuilds the page
            // indicators.
            AppLog.info("ModularUI - AbsModuleMetaDataController", "updateMusicServiceSelectionView() - mViewPager");
            // get the view pager adapter
            ViewListPagerAdapter viewPagerAdapter = createViewPagerAdapter(layoutInflater, serviceInfos);

            // update adapter for the view pager
            viewPager.setAdapter(viewPagerAdapter);
        }
    }

    /**
     * Update the previous, play/pause, and forward button states, based on if the player is playing.  If the track can't
     * be skipped, the progress bar UI element is shown instead of the forward button (overlapping locations).
     */
    final void updateButtonStates() {
        // Only visible buttons are updated; a hidden play/pause keeps its previous description and
        // selection.
        if (playPauseButton.getVisibility() == View.VISIBLE) {
            if (callbacks.isPlaying()) {
                playPauseButton.setContentDescription(context.getString(R.string.Pause));
                playPauseButton.setSelected(true);
            } else {
                playPauseButton.setContentDescription(context.getString(R.string.Play));
                playPauseButton.setSelected(false);
            }
        }
        // Runs when either the forward button or the progress bar is visible, since they share one
        // slot. When setButtonsState hid both with GONE, this block is skipped and they stay
        // hidden.
        if (forwardButton.getVisibility() == View.VISIBLE || nextTrackProgress.getVisibility() == View.VISIBLE) {
            boolean hasNext = callbacks.canSkipTrack();
            if (hasNext) {
                boolean forwardBtnEnabled = callbacks.isForwardEnabled();
                // 255 is fully opaque and 127 about half, so a disabled forward button stays
                // visible but dimmed.
                int alpha = forwardBtnEnabled ? 255 : 127;
                ViewAlphaUtils.setImageAlphaCompat(forwardButton, alpha);
            }
            // Exactly one of the two is visible afterwards. INVISIBLE rather than GONE keeps the
            // shared slot's size.
            forwardButton.setVisibility(hasNext ? View.VISIBLE : View.INVISIBLE);
            nextTrackProgress.setVisibility(hasNext ? View.INVISIBLE : View.VISIBLE);
        }
        if (previousButton.getVisibility() == View.VISIBLE) {
            // When the track can't be skipped, the previous button keeps whatever alpha it had.
            if (callbacks.canSkipTrack()) {
                boolean prevBtnEnabled = callbacks.isPreviousEnabled();
                int alpha = prevBtnEnabled ? 255 : 127;
                ViewAlphaUtils.setImageAlphaCompat(previousButton, alpha);
            }
        }
    }

    /**
     * Set whether or not the select your music UI is visible.
     * @param visible   If true, select your music UI visible, else hide select your music UI.
     */
    void setSelectYourMusicVisible(boolean visible){
        if (visible) {
            selectYourMusicHolder.setVisibility(View.VISIBLE);
        } else {
            selectYourMusicHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Returns whether or not the swipe layout is open.
     * @return  True if the swipe layout is open, false otherwise.
     */
    final boolean isSwipeOpen() {
        // Only Open counts; Close and a mid-drag state both give false.
        boolean open = swipeLayout.getOpenStatus() == SwipeLayout.Status.Open;
        return open;
    }

    /**
     * Update all track metadata UI elements: album art, song name, artist name, and album name.
     * @param songInfo  Object that contains all the song metadata.
     * @param albumArtBitmap    Set album art UI element as this bitmap, if it is not NULL.  Otherwise, set the UI element
     *                          to the given drawable resource.
     * @param drawableResource  Album art drawable used when there is no bitmap.
     */
    final void updateNowPlaying(Song songInfo, Bitmap albumArtBitmap, int drawableResource) {
        // Does nothing while the swipe layout is hidden, and nothing is remembered, so the views
        // keep old data until a call made after it is shown. songInfo is dereferenced below, so it
        // must be non-null whenever the layout is visible.
        if (swipeLayout.getVisibility() == View.VISIBLE) {
            if (albumArtBitmap != null) {
                albumArt.setImageBitmap(albumArtBitmap);
            } else {
                albumArt.setImageResource(drawableResource);
            }
            PlaybackSource source = PlayerManager.getInstance().getPlaybackSource(ApplicationSingleton
                    .getInstance().getCurrentZone());
            // With no current source, the zone's fallback source decides the badge.
            if (source == PlaybackSource.NO_MUSIC_SOURCE) {
                source = PlayerManager.getInstance().getFallbackPlaybackSource(ApplicationSingleton.getInstance()
                        .getCurrentZone());
            }
            // The transfer badge is shown only for a non-null, non-local source whose transfer
            // factory exists and supports it. Every other path hides the badge and clears its
            // icon.
            if ((source != null) && (source != PlaybackSource.LOCAL_MEDIA)) {
                TransferFactory transferFactory = TransferUtils.createTransferFactory(source);
                if (transferFactory != null) {
                    if (transferFactory.isSupported(source)) {
                        setAlbumArtSling(View.VISIBLE, R.drawable.transfer_playback_icon_16);
                    } else {
                        setAlbumArtSling(View.GONE, -1);
                    }
                } else {
                    setAlbumArtSling(View.GONE, -1);
                }
            } else {
                setAlbumArtSling(View.GONE, -1);
            }

            songNameText.setText(songInfo.getSongName());
            String artistName = songInfo.getArtistName();
            String albumName = songInfo.getAlbumName();

            artistNameText.setText(artistName);
            albumNameText.setText(albumName);
        }
    }

    /**
     * Set the button visibilities and resource images for the previous, play/pause, and forward button.
     * @param showPrevious     If true, show previous button, else hide previous button
     * @param showPlayPause    If true, show play/pause button, else hide play/pause button.
     * @param showNext  If true, show forward button, else hide forward button.
     * @param prevBtnResId      Resource ID for previous button resource image
     * @param playPauseBtnResId Resource ID for play/pause button resource image.
     * @param forwardBtnResId   Resource ID for forward button resource image.
     */
    final void setButtonsState(boolean showPrevious, boolean showPlayPause, boolean showNext, int
            prevBtnResId, int playPauseBtnResId, int forwardBtnResId) {
        // Image resources are applied only to buttons being shown; hidden buttons keep their old
        // images.
        if (showPrevious) {
            previousButton.setImageResource(prevBtnResId);
            previousButton.setVisibility(View.VISIBLE);
        } else {
            previousButton.setVisibility(View.GONE);
        }

        if (showPlayPause) {
            playPauseButton.setImageResource(playPauseBtnResId);
            playPauseButton.setVisibility(View.VISIBLE);
        } else {
            playPauseButton.setVisibility(View.GONE);
        }

        // Both the forward button and the progress bar are made VISIBLE here. updateButtonStates
        // then picks one of them, so it should run after this.
        if (showNext) {
            forwardButtonContainer.setVisibility(View.VISIBLE);
            forwardButton.setImageResource(forwardBtnResId);
            forwardButton.setVisibility(View.VISIBLE);
            nextTrackProgress.setVisibility(View.VISIBLE);
        } else {
            forwardButtonContainer.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
            nextTrackProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Generates the view pager adapter using the music services provided.  The number of pages, rows, and columns are
     * determined based on the project's resources.
     * @param inflater  Layout inflater used to generate the music source tiles.
     * @param speakerInfoList List of music services to add to the view pager UI.
     * @return  Return a generated ViewPagerAdapter given the layout inflater and array of music services.
     */
    private ViewListPagerAdapter createViewPagerAdapter(LayoutInflater inflater, List<SpeakerInfo> speakerInfoList) {

        List<ViewGroup> pageContents = new ArrayList<ViewGroup>();

        // integerFileType is read only for the log line below.
        int integerFileType = context.getResources().getInteger(R.integer.integer_file_type);
        // volume holds the row count and pitch the column count, both from resources. Both must be
        // positive for the page math and the modulo below.
        int volume = context.getResources().getInteger(R.integer.music_service_view_pager_row);
        int pitch = context.getResources().getInteger(R.integer.music_service_view_pager_column);

        int numberOfServicesPerPage = volume * pitch;

        // Rounds up so a partial last page still counts. With 3 rows by 4 columns there are 12 per
        // page, so 14 services give 2 pages. An empty list gives 0 pages and an adapter with no
        // pages.
        int numberOfPages = (int) Math.ceil(speakerInfoList.size() / (double) numberOfServicesPerPage);

        AppLog.debug("ModularUI - AbsModuleMetaDataController", "getViewPagerAdapter - integerFileType: " + integerFileType + ", " +
                "rows: " + volume + ", columns: " + pitch + ", numberOfServicesPerPage: " + numberOfServicesPerPage + ", " +
                "numberOfPages: " + numberOfPages);

        // Indicators are built before the pages, from the page count alone.
        addPageIndicators(inflater, numberOfPages);

        for (int pageNumber = 0; pageNumber < numberOfPages; pageNumber++) {

            GridLayout tempGrid = new GridLayout(context);
            GridLayout.LayoutParams pageViewLP = new GridLayout.LayoutParams();
            // getDimension returns pixels as a float; the cast truncates.
            int pageViewMargin = (int) context.getResources().getDimension(R.dimen.modular_padding);
            pageViewLP.setMargins(pageViewMargin, pageViewMargin, pageViewMargin, pageViewMargin);
            pageViewLP.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            pageViewLP.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            tempGrid.setLayoutParams(pageViewLP);
            tempGrid.setOrientation(GridLayout.HORIZONTAL);
            tempGrid.setRowCount(volume);
            tempGrid.setColumnCount(pitch);

            int numberOfBlankIcons = 0;

            // Blank tiles are added only when the last page holds at most one row. With 12 per
            // page and 14 services the remainder is 2, so 4 - 2 = 2 blanks complete the row. With
            // 17 services the remainder 5 fills more than a row, so no blanks are added. A
            // remainder of 0 means a full page and also adds none.
            if (pageNumber == (numberOfPages - 1)) {
                int numberOfServicesOnThisPage = speakerInfoList.size() % numberOfServicesPerPage;
                if ((numberOfServicesOnThisPage <= pitch) && (numberOfServicesOnThisPage > 0)) {
                    numberOfBlankIcons = (pitch - numberOfServicesOnThisPage);
                }

                AppLog.debug("ModularUI - AbsModuleMetaDataController", "getViewPagerAdapter - numberOfServicesOnThisPage: " +
                        numberOfServicesOnThisPage + ", numberOfBlankIcons: " + numberOfBlankIcons + ", pageNumber: " + pageNumber);
            }

            // Covers indices from pageNumber times the page size up to the next page's start or
            // the list end. With 14 services at 12 per page, page 1 takes indices 12 and 13.
            for (int serviceNumber = (pageNumber * numberOfServicesPerPage); (serviceNumber < (pageNumber + 1) *
                    numberOfServicesPerPage) && (serviceNumber < speakerInfoList.size()); serviceNumber++){
                View v = createServiceTile(inflater, tempGrid, speakerInfoList.get(serviceNumber));
                GridLayout.LayoutParams tileViewLP = new GridLayout.LayoutParams(v.getLayoutParams());
                tileViewLP.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                v.setLayoutParams(tileViewLP);
                tempGrid.addView(v);
            }

            // Blanks go after the real tiles, so services keep their order from the start of the
            // row.
            for (int i = 0; i < numberOfBlankIcons; i++) {
                View v = createBlankTile(inflater, tempGrid);
                GridLayout.LayoutParams tileViewLP = new GridLayout.LayoutParams(v.getLayoutParams());
                tileViewLP.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                v.setLayoutParams(tileViewLP);
                tempGrid.addView(v);
            }


            pageContents.add(tempGrid);
        }

        return new ViewListPagerAdapter(pageContents);
    }

    /**
     * If there is more than one page to the view pager, add page indicators- otherwise, do not show the page indicator UI.
     * @param inflater  Layout inflater used to generate each page indicator.
     * @param numberOfPages Number of pages that the view pager will show, which determines the number of page indicators to
     *                      be generated.
     */
    private void addPageIndicators(LayoutInflater inflater, int numberOfPages) {
        // A single page, or none, hides the indicators. Old buttons are removed only on the
        // multi-page path, so buttons from an earlier build stay in the group while it is hidden.
        if (numberOfPages > 1) {
            radioGroup.setVisibility(View.VISIBLE);
            radioGroup.removeAllViews();

            for (int i = 0; i < numberOfPages; i++) {
                RadioButton temp = (RadioButton) inflater.inflate(R.layout.generic_view_radio_button, radioGroup, false);
                // Page i gets id i + 1, so code that maps a checked id back to a page must
                // subtract 1.
                temp.setId(i + 1);
                // Only the first page's button starts checked.
                if (i == 0) {
                    temp.setChecked(true);
                } else {
                    temp.setChecked(false);
                }
                radioGroup.addView(temp);
            }
        } else {
            radioGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Generate the UI required for a music service tile, also adding a click listener for the tile.
     * @param inflater  Layout inflater to generate the UI.
     * @param targetViewGroup   Parent used for the layout parameters; the tile is not attached to it.
     * @param speakerInfo    Music service that the source tile represents.
     * @return  Completed UI that represents the music service.
     */
    View createServiceTile(LayoutInflater inflater, ViewGroup targetViewGroup, SpeakerInfo speakerInfo) {
        // get the name of the music service
        String applicationName = speakerInfo.getDisplayName();
        // get the icon resource for this music service
        int iconId = speakerInfo.getIconResource();

        // inflate the view
        TextView textTile = (TextView) inflater.inflate(R.layout.modular_tile_icon_text, targetViewGroup, false);
        // set the music service name
        textTile.setText(applicationName);
        // load the icon up
        textTile.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);

        // Inactive services still get a tile and a click listener. They are only dimmed to half
        // alpha, and the listener receives the active flag.
        boolean enabled = callbacks.isSpeakerActive(speakerInfo);
        if (!enabled) {
            textTile.setAlpha(0.5f);
        }
        // add click listener
        textTile.setOnClickListener(new SpeakerClickListener(this, speakerInfo, enabled));
        // return the view
        return textTile;
    }

    /**
     * Used if the page is the last page of the view pager that does not have the number of music services as required by
     * the project's resources (number of rows * column must equal number of music services displayed on the view pager
     * for one page).  When empty music service tiles are created, the view pager can remain consistent, since each tile
     * already has padding based off the project's resources.
     * @param inflater  Layout inflater to generate the UI.
     * @param targetViewGroup   Parent used for the layout parameters; the tile is not attached to it.
     * @return  Completed blank tile that will serve as a page filler.
     */
    private View createBlankTile(LayoutInflater inflater, ViewGroup targetViewGroup) {
        // inflate the view
        TextView textTile = (TextView) inflater.inflate(R.layout.modular_tile_icon_text, targetViewGroup, false);
        // a blank tile has no name
        textTile.setText("");
        // load the icon up
        textTile.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.modular_source_icon_music, 0, 0);

        // Alpha 0 hides the tile but it still takes its cell. It uses the same layout and icon as
        // a real tile, so it measures the same. No click listener is set.
        textTile.setAlpha(0);

        // return the view
        return textTile;
    }

    /**
     * Open or close the swipe layout, unless it is already in that state.
     * @param open  If true, open swipe layout- if false, close swipe layout.
     * @param controls    Passed on to the runnable posted to the swipe layout.
     */
    final void setSwipeOpen(boolean open, boolean controls) {
        // The status is read at call time, but the posted runnable runs later on the layout's
        // thread, so the status may change in between.
        if (open) {
            if (swipeLayout.getOpenStatus() != SwipeLayout.Status.Open) {
                // Opening and closing use different runnables; both receive controls unchanged.
                swipeLayout.post(new ToggleFlagRunnable(this, controls));
            }
        } else if (swipeLayout.getOpenStatus() != SwipeLayout.Status.Close) {
            swipeLayout.post(new HolderVisibilityRunnable(this, controls));
        }
    }

    /**
     * Returns null for any value not listed below.
     */
    protected View getNowPlayingView(NowPlayingView whichView) {
        switch (whichView) {
            case NOW_PLAYING_ALBUM_ART_HOLDER:
                return albumArtHolder;
            case NOW_PLAYING_ALBUM_ART:
                return albumArt;
            default:
                return null;
        }
    }

    private void setAlbumArtSling(int visibility, int resId) {
        albumArtSlingBackground.setVisibility(visibility);
        albumArtSlingIcon.setVisibility(visibility);
        // -1 means no icon: the drawable is cleared rather than left over from an earlier source.
        if (resId == -1) {
            albumArtSlingIcon.setImageDrawable(null);
        } else {
            albumArtSlingIcon.setImageResource(resId);
        }
    }

    protected enum NowPlayingView {
        NOW_PLAYING_ALBUM_ART,
        NOW_PLAYING_ALBUM_ART_HOLDER,
    }

    /**
     * Implemented by the owner. The query methods are called on every button update and tile
     * build, and nothing here caches their results.
     */
    interface ControllerCallbacks {
        boolean isSpeakerActive(SpeakerInfo speakerInfo);
        void onSpeakerClicked(SpeakerInfo speakerInfo, boolean active);
        void onForwardClicked(View v);
        void onPreviousClicked(View v);
        void onPlayPauseClicked(View v);
        void onAlbumArtClicked(View v);
        void onBackClicked();

        boolean canSkipTrack();
        boolean isPlaying();
        boolean isForwardEnabled();
        boolean isPreviousEnabled();

    }
}
