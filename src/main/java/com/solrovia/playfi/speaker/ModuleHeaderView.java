/*
 * Binds to a module's header and master-volume footer views and keeps them in step with state read
 * from a HeaderCallbacks implementation. The constructor looks up each view inside the given
 * detail view, sets the header and playfiButton click listeners, and sets the footer controls'
 * visibility from master-volume support. initializeMasterVolumeControls then attaches the slider
 * and mute listeners and performs a first sync. Later calls repaint the header (background, icon,
 * title, button row, expand/collapse icon) and the footer colors, and updateMasterVolumeControls
 * re-reads volume, mute and block state from the callbacks. The header, footer and their children
 * are dereferenced without null checks, so each must exist in the layout.
 */
package com.solrovia.playfi.speaker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.widget.ImageLoader;

import java.util.List;

/**
 * Holds the header views and the master volume footer views of a module.
 */
class ModuleHeaderView {

    /**
     * Callbacks that supply the state shown by the {@link ModuleHeaderView}.
     */
    interface HeaderCallbacks {
        /**
         * isMasterVolumeSupported controls footer visibility and volume syncing in the
         * constructor, updateMasterVolumeControls and setMasterVolumeFooterVisible.
         */
        boolean isMasterVolumeSupported();
        boolean isMuteLocked();
        boolean isPlayfiButtonVisible();
        boolean isVolumeBlocked();
        boolean isHeaderCollapsible();
        /**
         * getMasterVolume returns 255 while muted; getSavedVolume then supplies the slider
         * position shown during mute.
         */
        int getMasterVolume();
        int getSavedVolume();

        /**
         * Called after each sync of the mute button and slider in updateMasterVolumeControls.
         */
        void onVolumeSynced();
        void onMuteToggled();
        void onPlayfiButtonClicked();

        void onHeaderColorChanged(int primaryColor);
        /**
         * Decides light or dark tinting of the header icon, title, expand/collapse and mute icons;
         * DARK_BACKGROUND forces the dark drawables whatever the color.
         */
        ThemeUtils.BackgroundMode getBackgroundMode();

        /** The volume controls: 255 is the muted volume. */
        void setVolume(int volume);
        int getVolume();
        int getMaxVolume();
        int getMutedProgress();
        void unmute();
        boolean isVolumeEnabled();
        /** Whether each change of the slider is sent while the user drags it. */
        boolean isLiveUpdateEnabled();
        void onControlClicked();

        boolean isPlayPauseEnabled();
        boolean isNextEnabled();
        boolean isPreviousEnabled();
        boolean isPaused();
        void onPlayPauseClicked();
        void onNextClicked();
        void onPreviousClicked();
    }

    /**
     * Source of all displayed state, fixed at construction.
     */
    final HeaderCallbacks callbacks;

    /**
     * Buttons whose view can be looked up with {@link #getViewForButton(ButtonType)}.
     */
    protected static enum ButtonType {
        /**
         * getViewForButton maps this constant to playfiButton in the footer.
         */
        RETURN_PLAYFI_ICON,
    }


    private final Context context;
    /**
     * The view fields start null, so every null check in the constructor passes and each view is
     * looked up once per instance.
     */
    private View headerView;
    private ImageView dividerView;
    private ImageView iconView;
    /**
     * URL last handed to the image loader; repeating the same URL skips the reload unless the
     * refresh is forced.
     */
    private String lastIconUrl;
    private TextView titleView;
    private ImageView expandCollapseIcon;
    private LinearLayout buttonHolder;
    private View masterVolumeFooter;
    private View masterVolumeBlocker;
    private SeekBar masterVolumeSeekBar;
    private ImageView muteButton;
    private ImageView playfiButton;
    /**
     * Read by isActive; nothing in this class assigns it.
     */
    boolean active;

    ModuleHeaderView(Context context, ViewGroup detailView, View.OnClickListener headerClickListener,
                     HeaderCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;

        if (headerView == null) {
            headerView = detailView.findViewById(R.id.header_view);
        }

        if (dividerView == null) {
            dividerView = headerView.findViewById(R.id.divider);
        }

        if (iconView == null) {
            iconView = headerView.findViewById(butterknife.R.id.icon);
        }

        if (titleView == null) {
            titleView = headerView.findViewById(butterknife.R.id.title);
        }

        if (expandCollapseIcon == null) {
            expandCollapseIcon = headerView.findViewById(R.id.expand_collapse_icon);
        }

        if (buttonHolder == null) {
            buttonHolder = headerView.findViewById(R.id.button_holder);
        }

        if (masterVolumeFooter == null) {
            masterVolumeFooter = detailView.findViewById(R.id.master_volume_footer);
        }

        if (masterVolumeBlocker == null) {
            masterVolumeBlocker = masterVolumeFooter.findViewById(R.id.masterVolumeBlocker);
        }

        if (masterVolumeSeekBar == null) {
            masterVolumeSeekBar = masterVolumeFooter.findViewById(R.id.masterVolumeSeekBar);
        }

        if (muteButton == null) {
            muteButton = masterVolumeFooter.findViewById(R.id.mute_button);
        }

        if (playfiButton == null) {
            playfiButton = masterVolumeFooter.findViewById(R.id.playfi_button);
            // The playfiButton listener is created here, while the header listener comes from the
            // caller.
            playfiButton.setOnClickListener(new PlayerControlClickListener(this));
        }

        headerView.setOnClickListener(headerClickListener);

        // Visibility is decided only here from master-volume support. When it is unsupported, the
        // blocker, mute button, slider and playfiButton are all GONE, but the footer itself keeps
        // its current visibility.
        if (callbacks.isMasterVolumeSupported()) {
            muteButton.setVisibility(View.VISIBLE);
            masterVolumeSeekBar.setVisibility(View.VISIBLE);
            if (callbacks.isPlayfiButtonVisible()) {
                playfiButton.setVisibility(View.VISIBLE);
            } else {
                // This makes the Playfi Button invisible, but the space will still be accounted for
                playfiButton.setVisibility(View.INVISIBLE);
            }
        } else {
            masterVolumeBlocker.setVisibility(View.GONE);
            muteButton.setVisibility(View.GONE);
            masterVolumeSeekBar.setVisibility(View.GONE);
            playfiButton.setVisibility(View.GONE);
        }

    }

    /**
     * These casts are unchecked, so the footer and header must be ViewGroups or the getters throw
     * ClassCastException.
     */
    ViewGroup getMasterVolumeFooter() {
        return (ViewGroup) masterVolumeFooter;
    }

    ImageView getDividerView() {
        return dividerView;
    }

    final ImageView getIconView() {
        return iconView;
    }

    ViewGroup getHeaderView() {
        return (ViewGroup) headerView;
    }

    /**
     * Call after construction. The slider is checked first and gets its listener before the mute
     * button is checked, so a missing mute button throws only after the slider listener is already
     * set.
     */
    final void initializeMasterVolumeControls() {
        SeekBar seekBar = masterVolumeSeekBar;
        ImageView volToggle = muteButton;

        if (seekBar == null) {
            throw new IllegalStateException("initializeMasterVolumeControls() called with null getMasterVolumeSeekBar()");
        }

        // dev builds get no seek bar listener
        if (!ApplicationSingleton.isDevBuild()) {
            seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        }
        if (volToggle == null) {
            throw new IllegalStateException("initializeMasterVolumeControls() called with null getMasterVolumeMuteButton()");
        }
        volToggle.setOnClickListener(new VolumeToggleClickListener(this, volToggle, seekBar));

        // Ends with a sync so the controls show the current volume at once.
        updateMasterVolumeControls();
    }

    void invalidateTitle() {
        titleView.invalidate();
    }

    /**
     * Does nothing when master volume is unsupported. While mute is locked the volume sync is
     * skipped, but the blocker overlay and alpha are still applied.
     */
    final void updateMasterVolumeControls() {

        if (callbacks.isMasterVolumeSupported()) {

            View volumeBlockerView = masterVolumeBlocker;
            SeekBar seekBarView = masterVolumeSeekBar;
            ImageView volumeToggle = muteButton;

            if (!callbacks.isMuteLocked() && volumeToggle != null && seekBarView != null) {
                int vol = callbacks.getMasterVolume();
                // 255 marks a muted volume
                if (vol == 255) {
                    volumeToggle.setImageLevel(1);
                    volumeToggle.setContentDescription(context.getString(R.string.Unmute));
                    seekBarView.setProgress(callbacks.getSavedVolume());
                    seekBarView.setEnabled(false);
                } else {
                    volumeToggle.setImageLevel(0);
                    seekBarView.setProgress(vol);
                    volumeToggle.setContentDescription(context.getString(R.string.Mute));
                    seekBarView.setEnabled(true);
                }
                callbacks.onVolumeSynced();
            }

            if (volumeBlockerView != null && volumeToggle != null && seekBarView != null) {
                // A blocked volume shows the overlay and dims the toggle and slider to a quarter
                // opacity; otherwise both return to full opacity.
                if (callbacks.isVolumeBlocked()) {
                    volumeBlockerView.setVisibility(View.VISIBLE);
                    volumeToggle.setAlpha(0.25f);
                    seekBarView.setAlpha(0.25f);
                } else {
                    volumeBlockerView.setVisibility(View.GONE);
                    volumeToggle.setAlpha(1.0f);
                    seekBarView.setAlpha(1.0f);
                }
            }
        }
    }

    void setExpandCollapseVisibility(int visibility) {
        expandCollapseIcon.setVisibility(visibility);
    }

    void setExpandCollapseState(int state) {
        // State 1 labels the icon Expand and any other state labels it Collapse; the state also
        // becomes the drawable's image level.
        expandCollapseIcon.setContentDescription(state == 1 ? context.getString(R.string.Expand) : context.getString(R.string.Collapse));
        expandCollapseIcon.setImageLevel(state);
    }

    void setHeaderWithIcon(int color, Drawable icon, boolean tintIcon, String title, List<View> buttons) {
        // A null icon clears and hides the icon view. Otherwise the icon is tinted when requested,
        // using the color and background mode, and then shown.
        if (icon == null) {
            iconView.setImageDrawable(null);
            iconView.setVisibility(View.GONE);
        } else {
            if (tintIcon) {
                icon = ThemeUtils.applyIconTint(context, color, icon, callbacks.getBackgroundMode());
            }

            iconView.setImageDrawable(icon);
            iconView.setVisibility(View.VISIBLE);
        }

        applyHeaderStyle(color, title, buttons);
    }

    final int getMasterVolume() {
        // Reads the slider position, not the callbacks' master volume, so after a muted sync this
        // returns the saved volume.
        return masterVolumeSeekBar.getProgress();
    }

    void setHeaderWithIconUrl(int color, String iconUrl, int placeholderResId, String title, List<View> buttons, boolean forceRefresh) {
        // The icon view is always made visible. A non-empty, valid URL is loaded only when it
        // differs from lastIconUrl or forceRefresh is true. An empty or invalid URL shows the
        // placeholder and leaves lastIconUrl unchanged.
        iconView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(iconUrl) && URLUtil.isValidUrl(iconUrl)) {
            if (forceRefresh || !iconUrl.equals(lastIconUrl)) {
                lastIconUrl = iconUrl;
                ImageLoader.getInstance().loadImage(iconUrl, iconView, placeholderResId);
            }
        } else {
            iconView.setImageResource(placeholderResId);
        }

        applyHeaderStyle(color, title, buttons);
    }

    private void applyHeaderStyle(int color, String title, List<View> buttons) {
        headerView.setBackgroundColor(color);

        // Both branches pick the dark expand/collapse drawable for a light color or
        // DARK_BACKGROUND mode and the light one otherwise; they differ only in showing or hiding
        // the icon.
        if(ZoneModuleStore.getInstance().isExpandCollapseEnabled()) {
            expandCollapseIcon.setVisibility(View.VISIBLE);

            int iconResource = R.drawable.modular_icon_expand_collapse_light;
            if (ZoneModuleStore.getInstance().isLightColor(color) || callbacks.getBackgroundMode() == ThemeUtils.BackgroundMode.DARK_BACKGROUND) {
                iconResource = R.drawable.modular_icon_expand_collapse_dark;
            }
            expandCollapseIcon.setImageResource(iconResource);
        }
        else {
            int iconResource = R.drawable.modular_icon_expand_collapse_light;
            if (ZoneModuleStore.getInstance().isLightColor(color) || callbacks.getBackgroundMode() == ThemeUtils.BackgroundMode.DARK_BACKGROUND) {
                iconResource = R.drawable.modular_icon_expand_collapse_dark;
            }
            expandCollapseIcon.setImageResource(iconResource);
            expandCollapseIcon.setVisibility(View.GONE);
        }

        // The button row is rebuilt from scratch on each call, and a null list simply empties it.
        if (buttons != null) {
            buttonHolder.removeAllViews();
            for (View view : buttons) {
                buttonHolder.addView(view);
            }
        } else {
            buttonHolder.removeAllViews();
        }

        titleView.setText(title);

        // The title color follows the same light/dark choice as the icons.
        ThemeUtils.applyTextColor(context, color, titleView, callbacks.getBackgroundMode());
    }

    final void setTitle(String title) {
        titleView.setText(title);
    }

    final void setIconClickListener(View.OnClickListener clickListener) {
        // A non-null listener also makes the icon clickable; null removes the listener and sets
        // the icon non-clickable.
        iconView.setOnClickListener(clickListener);
        if (clickListener == null) {
            iconView.setClickable(false);
        }
    }

    void setMasterVolumeColors(int footerColor, int seekbarColor, boolean enablePlayfiButton) {
        // The mute icon follows the footer color the same way the header icons do. A seekbarColor
        // of -666 makes ThemeUtils use the normal control color for the progress as well.
        masterVolumeFooter.setBackgroundColor(footerColor);
        playfiButton.setEnabled(enablePlayfiButton);
        int muteButtonResource = R.drawable.modular_icon_mute_light;
        if (ZoneModuleStore.getInstance().isLightColor(footerColor) || callbacks.getBackgroundMode() == ThemeUtils.BackgroundMode.DARK_BACKGROUND) {
            muteButtonResource = R.drawable.modular_icon_mute_dark;
        }
        muteButton.setImageResource(muteButtonResource);
        ThemeUtils.applySeekBarColors(context, footerColor, masterVolumeSeekBar, seekbarColor, callbacks.getBackgroundMode());
    }

    void setMasterVolumeFooterVisible(boolean visible) {
        // no-op when master volume isn't supported

        if(callbacks.isMasterVolumeSupported()) {
            if (visible) {
                masterVolumeFooter.setVisibility(View.VISIBLE);
            } else {
                masterVolumeFooter.setVisibility(View.GONE);
            }
        }
    }

    final boolean isActive() {
        return active;
    }

    /**
     * Find and return a child view from the {@link #buttonHolder}.
     *
     * @param id An integer representing the id of the desired child view
     * @return An android {@link View}, if a child view with the matching id is found, {@code null}, if not
     * found.
     */
    View findChildViewById(int id) {
        View retView = null;

        // Scans every child with no early exit, so with duplicate ids the last match wins; an
        // empty holder returns null.
        for (int i = 0; i < buttonHolder.getChildCount(); i++) {
            View v = buttonHolder.getChildAt(i);
            if (v != null && v.getId() == id) {
                retView = v;
            }
        }

        return retView;
    }

    /**
     * This method retrieves the view associated with a specific {@link ButtonType}, or {@code null} if there is
     * none.
     */
    View getViewForButton(ButtonType button) {
        View view = null;
        switch (button) {
            case RETURN_PLAYFI_ICON:
                view = playfiButton;
                break;
        }
        return view;
    }
}
