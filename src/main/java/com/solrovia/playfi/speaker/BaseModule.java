package com.solrovia.playfi.speaker;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dish.playfi.R;
import com.linearlistview.LinearListView;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.Song;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.player.PlayerStatus;
import com.solrovia.playfi.speaker.controls.ModularListAdapter;
import com.solrovia.playfi.speaker.controls.PopupActionListener;
import com.solrovia.playfi.speaker.controls.SpeakerListItem;
import com.solrovia.playfi.speaker.model.SpeakerInfo;
import com.solrovia.playfi.views.TouchableCardView;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;
import com.transitionseverywhere.extra.Scale;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for the modular speaker cards.
 */
public abstract class BaseModule {
    private static final String TAG = "ModularUI - AbsModule";
    /**
     * Bundle key shared by saveInstanceState and restoreState. Both must use the same key, or the
     * focus flag silently falls back to false on restore.
     */
    private static final String IN_FOCUS_KEY = "abs_module_in_focus";
    /**
     * Length of a full focus-stroke fade, in milliseconds. A fade that interrupts the opposite one
     * runs for only a fraction of this.
     */
    private static final int FOCUS_FADE_DURATION = 250;
    /**
     * Length of the expand/collapse height animation, in milliseconds. Non-animated requests pass
     * 0 instead.
     */
    private static final int EXPAND_COLLAPSE_DURATION = 300;
    /** The volume that mutes the speakers. */
    static final int MUTED_VOLUME = 255;

    //Parent views (created from XMLs)
    private TouchableCardView cardView;
    View listAnimationMask;
    private FrameLayout foregroundView;
    private ProgressBar progressBar;
    private FrameLayout staticListEmptyView;
    private LinearLayout subHeaderView;
    private LinearLayout firstCustomView;

    private View topViewBlocker;
    private View footerViewBlocker;

    private View staticListContainer;
    private LinearLayout expandCollapseHolder;

    LinearListView staticList;
    private FrameLayout moduleContainer;

    // Header
    private ImageView dividerHeader;

    // Footer
    private ImageView dividerFooter;

    // Option select ("Select Your Music") view
    private View optionSelectView;
    private ImageView optionIcon;
    private ProgressBar musicSelectProgressBar;
    private TextView musicSelectText;

    /**
     * Theming
     */
    private int focusRed;
    private int focusGreen;
    private int focusBlue;
    private int artAttr;
    private int focusStrokeWidth;
    /**
     * A single drawable is reused as the module container's foreground. Only its stroke color and
     * alpha change after the constructor gives it a transparent fill.
     */
    private final GradientDrawable focusStroke = new GradientDrawable();

    /**
     * At most one of the two fade animators is kept at a time. Starting one cancels the other and
     * sets that field to null.
     */
    ValueAnimator expandAnimator;
    ValueAnimator collapseAnimator;
    /**
     * This flag decides which fade may start. It is saved to and restored from the instance-state
     * Bundle.
     */
    boolean inFocus;

    /**
     * Helper class to manage state between the standard module header and
     * remote source header.
     */
    ModuleHeaderView header;
    private AbsModuleMetaDataController metadataController;
    private final PopupActionListener popupActionListener = new ActionModeCallbackAdapter(this);

    long lastUpdateTime;
    /**
     * Height of the static list captured before its content changes (used for animating the list
     * height change).
     */
    int listHeight;
    /**
     * Set to -1 each time a height is captured, just before the pre-draw listener is registered.
     */
    int pendingHeight;
    /**
     * Height of the expand/collapse holder recorded by the last collapse. The next expand uses it
     * as its target, so it is 0 if expand runs before any collapse.
     */
    private int sourceHeight;

    protected final ApplicationSingleton appSingleton = ApplicationSingleton.getInstance();
    protected final ZoneModuleStore moduleStore = ZoneModuleStore.getInstance();
    /** When the block message was last shown (ThrottledBlockClickListener). */
    long lastBlockToastTime;
    protected Context themedContext;
    /** The context that the module was created with (its activity). */
    protected final Context context;
    private final ViewGroup parentView;
    protected final SpeakerView speakerView;

    /**
     * getThemeResource() is called here, before a subclass constructor body runs. Overrides must
     * therefore not depend on subclass fields.
     */
    public BaseModule(Context context, ViewGroup parentView, SpeakerView speakerView) {
        // First we need to create a themed context
        themedContext = new ContextThemeWrapper(context, getThemeResource());
        this.context = context;
        this.parentView = parentView;
        this.speakerView = speakerView;

        // resolve some image resource ids
        TypedValue outValue = new TypedValue();
        // Passing true resolves references, so resourceId is the final resource. If the theme
        // lacks the attribute, resourceId stays 0.
        themedContext.getTheme().resolveAttribute(R.attr.now_playing_art, outValue,
                true);
        artAttr = outValue.resourceId;

        // getDimension returns pixels as a float, and the cast truncates them; for example, 2.6px
        // becomes a 2px stroke.
        focusStrokeWidth = (int) context.getResources().getDimension(R.dimen.modular_focus_stroke_width);
        focusStroke.setShape(GradientDrawable.RECTANGLE);
        // The transparent fill lets only the stroke show over the module content.
        focusStroke.setColor(ContextCompat.getColor(context, android.R.color.transparent));
    }

    // Bridges used by the module's listener classes.
    static void access$400(BaseModule module, int alpha) {
        module.applyStrokeAlpha(alpha);
    }

    static void access$2100(BaseModule module, boolean isAnimated, boolean force) {
        module.collapseListIfNeeded(isAnimated, force);
    }

    static void access$2200(BaseModule module, int listCurrentHeight, int listEndHeight, int duration) {
        module.runListHeightChangeAnimation(listCurrentHeight, listEndHeight, duration);
    }

    /**
     * Records the list's current height as the start of the height animation, so it must run
     * before the list content is replaced. The pre-draw listener runs on the next draw, after the
     * new content has been laid out.
     */
    void captureListHeight() {
        listHeight = staticList.getHeight();
        pendingHeight = -1;

        staticList.getViewTreeObserver().addOnPreDrawListener(new ReloadListPreDrawListener(this));
    }

    /**
     * Only the RGB part of the header color is kept; alpha is always recomputed. It is 0xFF only
     * when remote session notifications are on and the module is both in focus and enabled;
     * otherwise it is 0. For example, input 0x80FF0000 becomes 0xFFFF0000 in focus and 0x00FF0000
     * out of focus.
     */
    void updateFocusStroke(int inputColor) {
        focusRed = Color.red(inputColor);
        focusGreen = Color.green(inputColor);
        focusBlue = Color.blue(inputColor);

        int alpha = 0x00;
        if (appSingleton.areRemoteSessionNotificationsOn()) {
            if (inFocus && isEnabledModule()) {
                alpha = 0xFF;
            }
        }

        applyStrokeAlpha(alpha);
    }

    /**
     * Rebuilds the stroke from the stored RGB and the given alpha. Before any header color is set
     * the RGB fields are 0, so the stroke is black. moduleContainer must already be inflated.
     */
    void applyStrokeAlpha(int alpha) {
        int color = Color.argb(alpha, focusRed, focusGreen, focusBlue);
        focusStroke.setStroke(focusStrokeWidth, color);
        moduleContainer.setForeground(focusStroke);
    }

    /**
     * Initializes the master volume controls displayed in the header.
     */
    protected final void initializeHeaderControls() {
        header.initializeMasterVolumeControls();
    }

    /**
     * Only valid after createModule(). The cast relies on the ModularListAdapter installed by
     * inflateModuleViews.
     */
    protected boolean isListEnabled() {
        return ((ModularListAdapter) getAdapter()).areAllItemsEnabled();
    }

    /**
     * @return whether the module is currently in focus.
     */
    boolean isInFocus() {
        return inFocus;
    }

    /**
     * @return whether a swipe layout is currently visible.
     */
    protected boolean isSwipeVisible() {
        return metadataController.isSwipeLayoutVisible();
    }

    /**
     * @return whether a swipe layout is currently open.
     */
    protected final boolean isSwipeOpen() {
        return metadataController.isSwipeOpen();
    }

    protected void showHeader() {
        speakerView.showSpeakerHeader(getModuleTag());
    }

    /**
     * Call whenever title text changes.
     */
    protected void invalidateTitle() {
        header.invalidateTitle();
    }

    protected final void updateMasterVolume() {
        header.updateMasterVolumeControls();
    }

    protected final void refreshMusicServiceSelection() {
        AppLog.log(TAG, getModuleTag() + " updateMusicServiceSelectionView() - entered");

        metadataController.updateMusicServiceSelectionView2();
    }

    protected final void refreshOptionSelect() {
        metadataController.updateButtonStates();
    }

    /**
     * Fails fast with IllegalStateException if any core view is missing because createModule() has
     * not run yet.
     */
    protected void checkViewsCreated() {
        if (cardView == null) {
            throw new IllegalStateException("mCardView was null. Create() not called");
        }
        if (staticListContainer == null) {
            throw new IllegalStateException("List Container was null. Create() not called");
        }
        if (staticList == null) {
            throw new IllegalStateException("List was null. Create() not called");
        }
    }

    /**
     * Clears all views from within the first custom view's layout container.
     */
    protected final void clearFirstCustomView() {
        firstCustomView.removeAllViews();
    }

    /**
     * @return a ViewGroup representing the card view for this module.
     */
    public ViewGroup createModule() {
        AppLog.log(TAG, getModuleTag() + " - createModule() called");

        return inflateModuleViews(LayoutInflater.from(themedContext));
    }

    /**
     * @return true if the header is being displayed.
     */
    protected final boolean isHeaderActive() {
        return header.isActive();
    }

    /**
     * Gets the current Master volume to display it in the MasterVolume SeekBar
     *
     * @return The volume level for the MasterVolume SeekBar
     */
    protected final int getMasterVolume() {
        return header.getMasterVolume();
    }

    /**
     * @return the ViewGroup that contains the first custom view of the module.
     */
    protected final ViewGroup getFirstCustomView() {
        return firstCustomView;
    }

    protected final ViewGroup getForegroundView() {
        return foregroundView;
    }

    /**
     * @return The ListAdapter used by the static list view of this module.
     */
    protected ListAdapter getAdapter() {
        return staticList.getAdapter();
    }

    /**
     * @return the ViewGroup used as the empty view of the static list.
     */
    protected final ViewGroup getStaticListEmptyView() {
        return staticListEmptyView;
    }

    /**
     * Subclasses should use this method to query the visibility of the progress bar in this
     * module.
     *
     * @return visibility of the progress bar (e.g. {@link android.view.View#GONE},
     * {@link android.view.View#INVISIBLE}, or {@link android.view.View#VISIBLE}).
     */
    protected int getProgressVisibility() {
        return progressBar.getVisibility();
    }

    /**
     * @return True to indicate that this module should be enabled.
     */
    protected abstract boolean isEnabledModule();

    /**
     * @return the main card view for the module.
     */
    public ViewGroup getCardView() {
        TouchableCardView cardView = this.cardView;
        if (cardView == null) {
            throw new IllegalStateException("mCardView was null. Create() not called");
        }
        return cardView;
    }

    /**
     * Gets the holder of the now playing album art.
     */
    protected View getNowPlayingAlbumArtHolder() {
        return metadataController.getNowPlayingView(AbsModuleMetaDataController.NowPlayingView.NOW_PLAYING_ALBUM_ART_HOLDER);
    }

    /**
     * @return the container view that contains remote session subheader for the module.
     */
    protected final ViewGroup getSubHeaderView() {
        return subHeaderView;
    }

    /**
     * Returns the background mode to use for icons of the module.
     *
     * @return AUTOMATIC by default.
     */
    protected ThemeUtils.BackgroundMode getBackgroundMode() {
        return getTintingOptions();
    }

    /**
     * Sets the visibility of the expand/collapse button.
     *
     * @param visibility Visibility to apply to the expand/collapse button.
     */
    protected void setExpandCollapseVisibility(int visibility) {
        header.setExpandCollapseVisibility(visibility);
    }

    /**
     * Start expand animation
     */
    void startExpandAnimation() {
        // Does nothing while an expand fade is running or the module is already in focus. If a
        // collapse fade is partway through, the new fade starts from its fraction and runs
        // proportionally; for example, at 0.4 done it gets 0.4 * 250 = 100 ms.
        if (expandAnimator == null && !inFocus) {
            int duration = FOCUS_FADE_DURATION;
            float first = 1;
            if (collapseAnimator != null) {
                first = collapseAnimator.getAnimatedFraction();
                duration = (int) (FOCUS_FADE_DURATION * first);
                collapseAnimator.cancel();
                collapseAnimator = null;
            }
            expandAnimator = ValueAnimator.ofFloat(0, 0);
            expandAnimator.setDuration(duration);
            expandAnimator.addUpdateListener(new FadeInAnimationListener(this, first));
            expandAnimator.start();
        }
    }

    /**
     * Starts a collapse animation
     */
    void startCollapseAnimation() {
        // This mirrors startExpandAnimation: it does nothing while a collapse runs or when not in
        // focus, and it takes over an interrupted expand's fraction and a proportional duration.
        if (collapseAnimator == null && inFocus) {
            int duration = FOCUS_FADE_DURATION;
            float first = 1;
            if (expandAnimator != null) {
                first = expandAnimator.getAnimatedFraction();
                duration = (int) (FOCUS_FADE_DURATION * first);
                expandAnimator.cancel();
                expandAnimator = null;
            }
            collapseAnimator = ValueAnimator.ofFloat(0, 0);
            collapseAnimator.setDuration(duration);
            collapseAnimator.addUpdateListener(new FadeOutAnimationListener(this, first));

            collapseAnimator.start();
        }
    }

    /**
     * Sets the visibility of the view containing the static list for the module.
     *
     * @param visibility Visibility for the list
     */
    protected void setStaticListVisibility(int visibility) {
        staticListContainer.setVisibility(visibility);
    }

    /**
     * Sets the specified view as the empty view for the Linear List.
     *
     * @param emptyView The view to use as the empty view. Must not be a child of another view.
     */
    protected final void setEmptyView(View emptyView) {
        // The container is cleared before validation. A null or already-parented view therefore
        // leaves the empty view blank and then throws.
        staticListEmptyView.removeAllViews();
        if (emptyView == null) {
            throw new UnsupportedOperationException("emptyView was null.");
        } else if (emptyView.getParent() != null) {
            throw new IllegalStateException("emptyView should not have a parent. " +
                    "LayoutInflater.inflate(layoutId, null, false) should be used.");
        } else {
            staticListEmptyView.addView(emptyView);
        }
    }

    /**
     * Does nothing when expand/collapse is disabled in the store. With force set, it collapses
     * even if the store already says collapsed. The stored state is updated before the animation
     * starts.
     */
    void collapseListIfNeeded(boolean isAnimated, boolean force) {
        if (moduleStore.isExpandCollapseEnabled()) {
            if (force || moduleStore.isExpanded(getModuleTag())) {
                moduleStore.setExpanded(false, getModuleTag());
                int duration = isAnimated ? EXPAND_COLLAPSE_DURATION : 0;
                animateCollapse(expandCollapseHolder, duration);
            }
        }
    }

    /**
     * Enables or disables the 'Select Your Music' option.
     *
     * @param visible boolean to indicate visibility of the view actually being executed on.
     */
    protected void setSelectYourMusicVisible(boolean visible) {
        metadataController.setSelectYourMusicVisible(visible);
    }

    /**
     * Saves whether the module is in focus.
     *
     * @param outState Bundle to place state value.
     */
    public void saveInstanceState(Bundle outState) {
        // Only the focus flag is saved here; expansion state lives in ModuleStore.
        outState.putBoolean(IN_FOCUS_KEY, inFocus);
    }

    /**
     * Makes the given view the foreground.
     *
     * @param foregroundView View to display as foreground view.
     */
    protected final void showForegroundView(View foregroundView) {
        // The previous foreground view is removed first, so the container holds at most one child.
        // The given view must not already have a parent, or addView throws.
        this.foregroundView.removeAllViews();
        this.foregroundView.addView(foregroundView);
        this.foregroundView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears all views from within the subheader's layout container.
     */
    protected final void clearSubHeader() {
        subHeaderView.removeAllViews();
    }

    /**
     * Assemble and begin scaling transition for the given view.
     *
     * @param changingView View that is changing.
     * @param listener     TransitionListener to set for the transition, if desired.
     */
    protected final void beginScaleTransition(ViewGroup changingView, Transition.TransitionListener listener) {
        Transition transition = new Scale();
        if (listener != null) {
            transition.addListener(listener);
        }
        TransitionManager.beginDelayedTransition(changingView, transition);
    }

    /**
     * Sets both blocker views visible or gone.
     *
     * @param visible True to show blocker, false to set it as gone.
     */
    protected final void setBlockersVisible(boolean visible) {
        if (visible) {
            topViewBlocker.setVisibility(View.VISIBLE);
            footerViewBlocker.setVisibility(View.VISIBLE);
        } else {
            topViewBlocker.setVisibility(View.GONE);
            footerViewBlocker.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the current state of the expand collapse button
     *
     * @param expandCollapseState state to apply to the expand collapse button.
     */
    protected void setExpandCollapseState(int expandCollapseState) {
        header.setExpandCollapseState(expandCollapseState);
    }

    /**
     * Hides the view specified as the foreground view. Should only be used after showing one.
     */
    protected final void hideForegroundView() {
        this.foregroundView.removeAllViews();
        this.foregroundView.setVisibility(View.GONE);
    }

    /**
     * A new themed context is built and the art attribute is resolved again, as in the
     * constructor.
     */
    public ViewGroup recreateModule(Context context) {
        AppLog.log(TAG, getModuleTag() + " - recreateModule() called");

        themedContext = new ContextThemeWrapper(context, getThemeResource());

        LayoutInflater inflater = LayoutInflater.from(themedContext);
        // resolve some image resource ids
        TypedValue outValue = new TypedValue();
        themedContext.getTheme().resolveAttribute(R.attr.now_playing_art, outValue,
                true);
        artAttr = outValue.resourceId;

        final TouchableCardView oldView = cardView;
        // Only views whose fields are still null are looked up again. The adapter, header and
        // metadata controller are always rebuilt with the new themed context, and the list starts
        // empty.
        ViewGroup moduleView = inflateModuleViews(inflater);

        // First we need to find if the parent container still contains the old module view
        int position = 0;
        // Linear search for the old card in the parent. It ends at -1 when the parent no longer
        // holds the card; the returned view is then not attached here.
        while (true) {
            if (position >= parentView.getChildCount()) {
                position = -1;
                break;
            }
            if (parentView.getChildAt(position).equals(oldView)) {
                break;
            }
            position++;
        }
        AppLog.log(TAG, getModuleTag() + " - recreateModule() - position " + position + ", oldView: "
                + oldView + ", moduleView: " + moduleView);

        // If the position is found update the modules view to the new instance of the view
        if (position != -1) {
            // Removing first and re-adding at the same index keeps the card's position among its
            // siblings.
            this.parentView.removeViewAt(position);
            this.parentView.addView(moduleView, position);
        }

        return moduleView;
    }

    /**
     * Adds the given view to the subheader at the top of the current module.
     *
     * @param view View to include at the top of the module.
     */
    protected final void addSubHeaderView(View view) {
        subHeaderView.addView(view);
    }

    /**
     * Controls whether the custom swipe layout is visible for the current module.
     *
     * @param visible boolean to indicate visibility of the view actually being executed on.
     */
    protected void setSwipeLayoutVisible(boolean visible) {
        metadataController.setSwipeLayoutVisible(visible);
    }

    /**
     * Returns the unique identifier assigned to this module.
     *
     * @return The module identifier.
     */
    public abstract String getModuleTag();

    /**
     * Gets the theme resource used to create the appropriate themed context for the implementing
     * module.
     *
     * @return the style resource id to use to create a themed context.
     */
    protected abstract int getThemeResource();

    /**
     * Handles the user toggling the expand/collapse button.
     *
     * @param startExpanded true collapses the list, false expands it.
     */
    protected void onExpandCollapseToggled(boolean startExpanded) {
        AppLog.log(TAG, getModuleTag() + ", mMasterVolumeExpandCollapseButton - expanded: " + startExpanded);
        if (startExpanded) {
            collapseListIfNeeded(true, false);
        } else {
            expandListIfNeeded(true, false);
        }
    }

    /**
     * Convenience method to color the progress bar used in the module.
     *
     * @param color Tint color to set for the progress bar.
     */
    protected final void tintProgressBar(int color) {
        // Null drawables are skipped. On Lollipop and later a drawable is tinted in place; on
        // older builds a tinted drawable from ThemeUtils replaces it.
        Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
        Drawable progressDrawable = progressBar.getProgressDrawable();

        if (indeterminateDrawable != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                indeterminateDrawable.setTint(color);
            } else {
                indeterminateDrawable = ThemeUtils.tintDrawableWithColor(indeterminateDrawable, color);
                progressBar.setIndeterminateDrawable(indeterminateDrawable);
            }
        }

        if (progressDrawable != null) {
            Drawable progressDrawableDrawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDrawable.setTint(color);
            } else {
                progressDrawableDrawable = ThemeUtils.tintDrawableWithColor(progressDrawable, color);
                progressBar.setProgressDrawable(progressDrawableDrawable);
            }
        }
    }

    /**
     * Sets the visibility of the indeterminate progress bar for the module.
     *
     * @param visibility Visibility to place on the progress bar
     *                   (e.g. {@link android.view.View#GONE}, {@link android.view.View#INVISIBLE}, or {@link android.view.View#VISIBLE}).
     */
    protected void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    /**
     * Convenience method to tint the header divider icons used in the module.
     *
     * @param color Tint color to set for the header.
     */
    protected void tintHeaderIcons(int color) {
        // Requires the header to exist, since the option icon comes from it. On pre-Lollipop
        // builds each replaced drawable is also explicitly invalidated.
        Drawable drawableSource = ThemeUtils.tintDrawableWithColor
                (dividerHeader.getDrawable(), color);
        dividerHeader.setImageDrawable(drawableSource);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dividerHeader.invalidate();
        }

        drawableSource = ThemeUtils.tintDrawableWithColor(dividerFooter.getDrawable(), color);
        dividerFooter.setImageDrawable(drawableSource);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dividerFooter.invalidate();
        }

        ImageView drawableOptionIcon = optionIcon;
        drawableSource = ThemeUtils.tintDrawableWithColor
                (drawableOptionIcon.getDrawable(), color);
        drawableOptionIcon.setImageDrawable(drawableSource);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawableOptionIcon.invalidate();
        }
    }

    /**
     * Controls the visibility of the footer view
     *
     * @param shouldShowFooter boolean to indicate visibility of the view actually being executed on.
     */
    protected void showFooterView(boolean shouldShowFooter) {
        AppLog.log(TAG, getModuleTag() + " showFooterView - " + shouldShowFooter);

        header.setMasterVolumeFooterVisible(shouldShowFooter);
    }

    /**
     * Toggles the visibility of the expand/collapse view holder
     *
     * @param visible boolean to indicate visibility of the view actually being executed on.
     */
    protected void setExpandCollapseHolderVisible(boolean visible) {

        if (visible) {
            expandCollapseHolder.setVisibility(View.VISIBLE);
        } else {
            expandCollapseHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Each view is looked up only while its field is null, so repeated calls reuse the first
     * inflation, and click listeners are attached only at that first lookup. The adapter, header
     * and metadata controller are recreated on every call.
     */
    private ViewGroup inflateModuleViews(LayoutInflater inflater) {
        AppLog.debug(getModuleTag(), "inflateModuleViews called");

        if (cardView == null) {
            // Inflate the initial view
            cardView = (TouchableCardView) inflater.inflate(R.layout.modular_speaker_cardview,
                    parentView, false);

            moduleContainer = cardView.findViewById(R.id.module_container);
            cardView.setOnTouchInterceptListener(new CardTouchListener(this));
        }

        if (dividerHeader == null) {
            dividerHeader = cardView.findViewById(R.id.divider_header);
        }

        if (dividerFooter == null) {
            dividerFooter = cardView.findViewById(R.id.divider_footer);
        }

        if (subHeaderView == null) {
            subHeaderView = cardView.findViewById(R.id.sub_header_custom_view);
        }

        if (expandCollapseHolder == null) {
            expandCollapseHolder = cardView.findViewById(R.id.expand_collapse_view_holder);
        }

        if (firstCustomView == null) {
            firstCustomView = cardView.findViewById(R.id.first_custom_view);
        }

        if (staticListContainer == null) {
            staticListContainer = cardView.findViewById(R.id.static_list_container);
        }

        if (staticList == null) {
            staticList = cardView.findViewById(R.id.speaker_static_list);
            staticListEmptyView = cardView.findViewById(R.id.static_list_empty_view);
            // The list shows this container in place of its items whenever the adapter is empty.
            staticList.setEmptyView(staticListEmptyView);
            staticList.setOnItemClickListener(new ModuleItemClickListener(this));
        }

        if (progressBar == null) {
            progressBar = cardView.findViewById(R.id.progress);
        }

        if (listAnimationMask == null) {
            listAnimationMask = cardView.findViewById(R.id.list_animation_mask);
        }

        // A new listener is created on every call, but it is only attached when the blockers are
        // first found. Both blockers share that one instance.
        ThrottledBlockClickListener blockClickListener = new ThrottledBlockClickListener(this);
        if (topViewBlocker == null) {
            topViewBlocker = cardView.findViewById(R.id.top_view_blocker);
            topViewBlocker.setOnClickListener(blockClickListener);
        }

        if (footerViewBlocker == null) {
            footerViewBlocker = cardView.findViewById(R.id.footer_view_blocker);
            footerViewBlocker.setOnClickListener(blockClickListener);
        }

        if (foregroundView == null) {
            foregroundView = cardView.findViewById(R.id.foreground_custom_view);
        }

        // Setup the static list adapter
        ModuleAdapterCallbacks callbacks = new ModuleAdapterCallbacks(this);
        SpeakerModuleCallbacks speakerModuleCallbacks = new SpeakerModuleCallbacks(this);
        // The adapter starts with an empty item list. After any call here, items must be supplied
        // again through setListItems.
        ModularListAdapter adapter = new ModularListAdapter(themedContext, new ArrayList<>(),
                callbacks, speakerModuleCallbacks, popupActionListener,
                usesCustomAdapter());
        staticList.setAdapter(adapter);

        boolean expanded = moduleStore.isExpanded(getModuleTag());
        ViewGroup cardViewGroup = getCardView();
        // The content description follows the stored expansion state: it reads "Collapse" when
        // expanded and "Expand" otherwise.
        cardViewGroup.setContentDescription(expanded ? themedContext.getString(R.string.Collapse) : themedContext.getString(R.string.Expand));

        ModuleNavigationClickListener clickListener = new ModuleNavigationClickListener(this);
        RemoteControlAdapter remoteControlAdapter = new RemoteControlAdapter(this);
        header = new ModuleHeaderView(themedContext, cardView, clickListener, remoteControlAdapter);

        // initialize controls in the header
        initializeHeaderControls();

        BaseModuleListenerAdapter bcListenerAdapter = new BaseModuleListenerAdapter(this);
        // Must be created before the multiroom check below, which goes through this controller.
        metadataController = new AbsModuleMetaDataController(themedContext, cardView, bcListenerAdapter);

        if (optionSelectView == null) {
            optionSelectView = cardView.findViewById(R.id.speaker_option_select_music);
        }

        if (optionIcon == null) {
            optionIcon = optionSelectView.findViewById(butterknife.R.id.icon);
        }
        if (musicSelectProgressBar == null) {
            musicSelectProgressBar = optionSelectView.findViewById(R.id.progress_bar);
        }
        if (musicSelectText == null) {
            musicSelectText = optionSelectView.findViewById(butterknife.R.id.text);
        }

        AppLog.log(TAG, getModuleTag() + " expanded: " + expanded);

        if (!expanded) {
            // Using a post in order make sure the elementary view controls are
            // successfully created before manipulating them.
            expandCollapseHolder.post(new BaseModuleAutoRefreshRunnable(this));
        }

        // Modules without multiroom support hide both the "Select Your Music" option and the swipe
        // layout.
        if (!supportsMultiroom()) {
            setSelectYourMusicVisible(false);
            setSwipeLayoutVisible(false);
        }

        AppLog.debug(getModuleTag(), "inflateModuleViews completed");

        return cardView;
    }

    /**
     * Opens or closes the swipe layout.
     *
     * @param isOpen     True to open the swipe layout.
     * @param isAnimated Flag for animation. True to animate, false otherwise.
     */
    protected final void setSwipeOpen(boolean isOpen, boolean isAnimated) {
        metadataController.setSwipeOpen(isOpen, isAnimated);
    }

    /**
     * The target is the height recorded by the last collapse. The animator set is local, so
     * cancelAnimators cannot stop it.
     */
    private void animateExpand(View v, int duration) {
        int targetHeight = sourceHeight;
        AppLog.log(TAG, getModuleTag() + " ExpandCollapse - expand - " + "targetHeight - " + targetHeight);

        AnimatorSet set = new AnimatorSet();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 0);
        animator.setDuration(duration);
        animator.addUpdateListener(new ExpandAnimationListener(this, targetHeight, v));

        set.play(animator);
        set.start();
    }

    /**
     * Cancels any animators currently running.
     *
     * @param interruptAnimation Not used.
     */
    public void cancelAnimators(boolean interruptAnimation) {
        // Only the focus fade animators are tracked and cancelled here. Expand/collapse and
        // list-height animations keep running.
        if (expandAnimator != null) {
            expandAnimator.cancel();
            expandAnimator = null;
        }

        if (collapseAnimator != null) {
            collapseAnimator.cancel();
            collapseAnimator = null;
        }
    }

    /**
     * Restores whether the module is in focus.
     *
     * @param savedInstanceState Bundle to read state value.
     */
    public void restoreState(Bundle savedInstanceState) {
        // Only the flag is restored; no fade starts and the focus stroke is not redrawn here. A
        // missing key yields false.
        inFocus = savedInstanceState.getBoolean(IN_FOCUS_KEY, false);
        restoreModuleState(savedInstanceState);
    }

    /** @return the module's card view, once created */
    public ViewGroup getView() {
        return cardView;
    }

    /** Creates the module's card view (the speaker screen adds it to its list of modules). */
    public ViewGroup createView() {
        return createModule();
    }

    public void saveState(Bundle outState) {
        saveInstanceState(outState);
        saveModuleState(outState);
        onSaveInstanceState(outState);
    }

    /** @return whether the module's list is open (as the store records it) */
    boolean isExpanded() {
        return moduleStore.hasModuleData(getModuleTag()) && moduleStore.isExpanded(getModuleTag());
    }

    /** Opens or closes the module's list and records it in the store. */
    void setExpanded(boolean expanded, boolean animate) {
        moduleStore.setExpanded(expanded, getModuleTag());
        if (expanded) {
            expandListIfNeeded(animate, true);
        } else {
            collapseListIfNeeded(animate, true);
        }
    }

    boolean isFocused() {
        return isInFocus();
    }

    /** The module gets the focus: its focus stroke fades in. */
    void focus() {
        startExpandAnimation();
        onFocusGained();
    }

    /** The module loses the focus: its focus stroke fades out. */
    void unfocus() {
        startCollapseAnimation();
        onFocusLost();
    }

    /** The user expanded the module: its list opens. */
    void onExpanded() {
        expandListIfNeeded(true, false);
    }

    /** Shows the module's current title and option buttons again. */
    void updateState() {
        if (cardView != null) {
            invalidateTitle();
            refreshOptionSelect();
            updateView();
        }
    }

    // The header's volume and playback controls (through RemoteControlAdapter).

    /** The volume that a muted module goes back to. */
    private int savedVolume;

    /** Sends the module's volume to its speakers (255 mutes them). */
    void setVolume(int volume) {
        if (volume != MUTED_VOLUME) {
            savedVolume = volume;
        }
        onGroupVolumeChanged(volume);
    }

    /** @return the module's volume; 255: muted */
    int getVolume() {
        return getVolumeLevel();
    }

    protected int getVolumeLevel() {
        return savedVolume;
    }

    protected int getMaxVolume() {
        return 100;
    }

    int getSavedVolume() {
        return savedVolume;
    }

    void unmute() {
        setVolume(savedVolume);
    }

    void onMuteToggled() {
        if (getVolume() == MUTED_VOLUME) {
            unmute();
        } else {
            setVolume(MUTED_VOLUME);
        }
    }

    /** The user moved the module's volume slider. */
    protected void onGroupVolumeChanged(int volume) {
        onMasterVolumeChanged(volume);
    }

    protected void onMasterVolumeChanged(int volume) {
    }

    boolean isMasterVolumeSupported() {
        return hasAbsoluteDevices();
    }

    boolean isMuteLocked() {
        return false;
    }

    boolean isPlayfiButtonVisible() {
        return false;
    }

    boolean isVolumeBlocked() {
        return !isEnabledModule();
    }

    boolean isVolumeEnabled() {
        return isMasterVolumeSupported() && !isVolumeBlocked();
    }

    void onVolumeSynced() {
    }

    /** The header's button brings the module's speakers to the front. */
    void onPlayfiButtonClicked() {
        speakerView.showSpeakerHeader(getModuleTag());
    }

    void onHeaderColorChanged(int color) {
        updateFocusStroke(color);
    }

    boolean isPlayPauseEnabled() {
        return isEnabledModule();
    }

    boolean isNextEnabled() {
        return skipEnabled;
    }

    boolean isPreviousEnabled() {
        return skipEnabled;
    }

    boolean isPaused() {
        return false;
    }

    void onPlayPauseClicked() {
        onPlayPauseClicked(null);
    }

    void onNextClicked() {
        onForwardClicked(null);
    }

    void onPreviousClicked() {
        onPreviousClicked(null);
    }

    // Hooks of the modules' lifecycle, called by the base.

    /** Saves the module's own state (called by {@link #saveState}). */
    public void saveModuleState(Bundle outState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Restores the module's own state (called by {@link #restoreState}). */
    public void restoreModuleState(Bundle savedInstanceState) {
    }

    /** The module is removed for good (called by {@link #detach}). */
    public void destroy(boolean dismissDialogs) {
        destroyModule(dismissDialogs);
    }

    public void destroyModule(boolean dismissDialogs) {
    }

    /** The user toggled the expand/collapse button: true (the list is open) closes the list. */
    protected void toggleExpanded(boolean expanded) {
        onExpandCollapseToggled(expanded);
    }

    /** Shows the module's current content again (called by {@link #updateState}). */
    protected void updateView() {
    }

    /** Shows the module in the state that the store holds for it. */
    public void updateModuleState() {
        updateView();
    }

    /** The module's speakers were disconnected. */
    protected void onDisconnect() {
    }

    protected boolean isPaired() {
        return false;
    }

    protected boolean isPlayingState() {
        return false;
    }

    protected void restoreMasterVolume() {
        updateMasterVolume();
    }

    protected ThemeUtils.BackgroundMode getTintingOptions() {
        return getBackgroundStyle();
    }

    protected ThemeUtils.BackgroundMode getBackgroundStyle() {
        return ThemeUtils.BackgroundMode.AUTOMATIC;
    }

    protected boolean hasNoAbsoluteVolumeDevices() {
        return false;
    }

    /** @return whether one of the module's speakers sets its volume by level (a master volume can be shown) */
    protected boolean hasAbsoluteDevices() {
        return !hasNoAbsoluteVolumeDevices();
    }

    // View states that the modules set while they switch between their screens.

    /** Index of the speaker panel shown (0: the zone's speakers, 1: no speakers chosen yet). */
    int speakerPanelIndex;
    /** Index of the header shown (0: a single speaker, 1: a group). */
    int headerIndex;
    /** Index of the section the list shows (see ZoneModule.SectionType). */
    int sectionIndex;
    boolean editMode;
    boolean skipEnabled = true;
    boolean busy;

    void setSpeakerPanelIndex(int index) {
        speakerPanelIndex = index;
    }

    void setHeaderIndex(int index) {
        headerIndex = index;
    }

    void setSectionIndex(int index) {
        sectionIndex = index;
    }

    /** In edit mode the list shows check boxes to add and remove speakers. */
    void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (staticList != null && getAdapter() instanceof ModularListAdapter) {
            ((ModularListAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    boolean isEditMode() {
        return editMode;
    }

    /** Whether the next-track control may be used. */
    void setSkipEnabled(boolean enabled) {
        skipEnabled = enabled;
    }

    void setHeaderVisible(boolean visible) {
        header.getHeaderView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setHeaderVisibility(int visibility, boolean animate) {
        if (animate) {
            beginTransition(getTransitionRoot(), null);
        }
        header.getHeaderView().setVisibility(visibility);
    }

    void setFooterVisible(boolean visible) {
        showFooterView(visible);
    }

    void setFooterVisibility(int visibility) {
        showFooterView(visibility == View.VISIBLE);
    }

    void setFooterEnabled(boolean enabled) {
        header.getMasterVolumeFooter().setEnabled(enabled);
    }

    void setSpeakerListVisible(boolean visible) {
        setStaticListVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The list of music services to choose from (the select-your-music pager). */
    void setListVisible(boolean visible) {
        setSelectYourMusicVisible(visible);
    }

    /** The now-playing controls (the swipe layout under the header). */
    void setControlsVisible(boolean visible) {
        setSwipeLayoutVisible(visible);
    }

    void setSpinnerVisible(boolean visible) {
        setProgressVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** While busy, the module shows its spinner and blocks touches. */
    void setBusy(boolean busy) {
        this.busy = busy;
        setBlockersVisible(busy);
        setSpinnerVisible(busy);
    }

    boolean isBusy() {
        return busy;
    }

    void setHeaderExpanded(boolean expanded) {
        if (expanded) {
            expandListIfNeeded(true, true);
        } else {
            collapseListIfNeeded(true, true);
        }
    }

    void setDividerColor(int color) {
        dividerHeader.setColorFilter(color);
        dividerFooter.setColorFilter(color);
    }

    void setDividerVisibility(int visibility) {
        dividerHeader.setVisibility(visibility);
    }

    void setSubHeaderVisibility(int visibility) {
        subHeaderView.setVisibility(visibility);
    }

    /** @return the holder of the header's buttons */
    ViewGroup getHeaderContainer() {
        return header.getHeaderView().findViewById(R.id.button_holder);
    }

    void addHeaderView(View view) {
        getHeaderContainer().addView(view);
    }

    void setHeaderView(View view) {
        clearHeaderContent();
        addHeaderView(view);
    }

    void clearHeaderContent() {
        getHeaderContainer().removeAllViews();
    }

    void clearHeader() {
        clearHeaderContent();
    }

    void clearHeaderViews() {
        clearHeaderContent();
    }

    /** Colours the volume footer: its background and its slider. */
    void setFooterColors(int footerColor, int sliderColor, boolean enablePlayfiButton) {
        header.setMasterVolumeColors(footerColor, sliderColor, enablePlayfiButton);
    }

    int getItemCount() {
        return getAdapter().getCount();
    }

    /** Shows the list's empty view (the list shows it while it has no rows). */
    void showEmptyView() {
        setStaticListVisibility(View.VISIBLE);
    }

    ViewGroup getModuleContainer() {
        return moduleContainer;
    }

    ViewGroup getHeaderView() {
        return header.getHeaderView();
    }

    ViewGroup getListContainer() {
        return (ViewGroup) staticListContainer;
    }

    /** @return the container of the module's options (the first custom view) */
    ViewGroup getOptionContainer() {
        return firstCustomView;
    }

    void addOptionView(View view) {
        addFirstCustomView(view);
    }

    void clearOptionViews() {
        clearFirstCustomView();
    }

    void setTopContent(ViewGroup content) {
        showForegroundView(content);
    }

    /** Begins the transitions of the header and the footer (as {@link #beginTransitions}). */
    protected final void beginTransition(Transition.TransitionListener listener) {
        beginTransitions(listener);
    }

    void addTransitionListener(Transition.TransitionListener listener) {
        beginTransitions(listener);
    }

    void setTransitionListener(Transition.TransitionListener listener) {
        beginTransitions(listener);
    }

    void attachTransitionListener(Transition.TransitionListener listener) {
        beginTransitions(listener);
    }

    ViewGroup getTransitionRoot() {
        return cardView;
    }

    /** Ends the running transitions at once. */
    void finishTransition() {
        TransitionManager.endTransitions(cardView);
    }

    /**
     * The module's view leaves the screen: its animations stop.
     *
     * @param removed whether the module is removed for good (it is then hidden)
     */
    void detach(boolean removed) {
        cancelAnimators(true);
        if (removed) {
            onHide();
            destroy(true);
        }
    }

    /**
     * Begins the transitions of the header and footer controls with the given listener.
     *
     * @param listener Listener to attach to each transition.
     */
    protected final void beginTransitions(Transition.TransitionListener listener) {
        // Header and footer transitions start before the list height is captured, so all of them
        // observe the same upcoming content change.
        beginTransition(header.getHeaderView(), listener);
        beginTransition(header.getMasterVolumeFooter(), listener);

        // Capture the height of the list so that it can be used to animate
        // after it is replaced by the new data.
        captureListHeight();
    }

    /**
     * Assemble and begin a fade transition for the given view.
     *
     * @param rootView Root View that is changing. Does not need to be the
     *                 View that is actually changing.
     * @param listener TransitionListener to set for the transition, if desired.
     */
    protected final void beginTransition(ViewGroup rootView, Transition.TransitionListener listener) {
        // Create a new transition set that will be used to animate the change
        TransitionSet transition = new TransitionSet();
        // Sequential ordering fades the old content out first, then resizes, then fades the new
        // content in.
        transition.setOrdering(TransitionSet.ORDERING_SEQUENTIAL);
        transition.addTransition(new Fade(Fade.OUT));
        transition.addTransition(new ChangeBounds());
        transition.addTransition(new Fade(Fade.IN));
        if (listener != null) {
            transition.addListener(listener);
        }

        TransitionManager.beginDelayedTransition(rootView, transition);
    }

    /**
     * The mask is sized to the captured listHeight, not to listCurrentHeight. It is shown while
     * the real list is GONE, and nothing in this method makes the list visible again.
     */
    private void runListHeightChangeAnimation(int listCurrentHeight, int listEndHeight, int duration) {
        AppLog.debug(getModuleTag(), "runListHeightChangeAnimation - startHeight: " + listCurrentHeight + ", targetHeight: " + listEndHeight);

        ViewGroup.LayoutParams params = listAnimationMask.getLayoutParams();
        params.height = listHeight;
        listAnimationMask.setLayoutParams(params);
        setStaticListVisibility(View.GONE);

        listAnimationMask.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 0f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ListExpandHeightListener(this, listCurrentHeight, listEndHeight));

        animatorSet.play(animator);
        animatorSet.start();
    }

    protected final void addFirstCustomView(View view) {
        firstCustomView.addView(view);
    }

    /**
     * Does nothing when no adapter is set. Otherwise it replaces the items and notifies the list.
     */
    protected final void setListItems(List<SpeakerListItem> items) {
        ModularListAdapter adapter = (ModularListAdapter) getAdapter();
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Any other state leaves the option view's visibility unchanged.
     */
    protected final void setOptionSelectState(OptionSelectState state) {
        switch (state) {
            case HIDDEN:
                optionSelectView.setVisibility(View.GONE);
                break;
            case SELECT_MUSIC:
                optionSelectView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Setting the header also recolors the focus stroke to the header color.
     */
    protected void setHeader(int color, Drawable icon, boolean tintIcon, String title, List<View> views) {
        header.setHeaderWithIcon(color, icon, tintIcon, title, views);
        updateFocusStroke(color);
    }

    /**
     * Sets the header's colour, title and icon and keeps its buttons.
     *
     * @param loading whether the icon is still being loaded (the spinner shows meanwhile)
     */
    protected void setHeader(int color, String title, Drawable icon, boolean loading) {
        ViewGroup buttons = getHeaderContainer();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            views.add(buttons.getChildAt(i));
        }
        buttons.removeAllViews();
        setHeader(color, icon, true, title, views);
        setSpinnerVisible(loading);
    }

    protected void setHeader(int color, String title, int iconResource, String subtitle, List<View> views, boolean tintIcon) {
        header.setHeaderWithIconUrl(color, title, iconResource, subtitle, views, tintIcon);
        updateFocusStroke(color);
    }

    final void setTitle(String title) {
        header.setTitle(title);
    }

    final void setHeaderClickListener(View.OnClickListener listener) {
        header.setIconClickListener(listener);
    }

    protected void setHeaderColor(int color, boolean tint) {
        setHeaderColor(color, -666, tint);
    }

    protected void setHeaderColor(int color, int secondaryColor, boolean tint) {
        header.setMasterVolumeColors(color, secondaryColor, tint);
    }

    /**
     * Updates the option select view. A null icon shows the progress bar instead of the icon.
     */
    protected void setOptionSelectView(int color, CharSequence text, Drawable icon, boolean tintIcon) {
        // A null icon swaps in the progress bar. INVISIBLE rather than GONE keeps the icon's
        // space, so the text does not shift.
        optionSelectView.setBackgroundColor(color);
        if (icon == null) {
            optionIcon.setVisibility(View.INVISIBLE);
            musicSelectProgressBar.setVisibility(View.VISIBLE);
        } else {
            Drawable drawable = tintIcon ? ThemeUtils.applyIconTint(themedContext, color, icon, getBackgroundMode()) : icon;
            optionIcon.setVisibility(View.VISIBLE);
            optionIcon.setImageDrawable(drawable);
            musicSelectProgressBar.setVisibility(View.INVISIBLE);
        }
        musicSelectText.setText(text);
        ThemeUtils.applyTextColor(themedContext, color, musicSelectText, getBackgroundMode());
    }

    protected final void setNowPlaying(Song info, Bitmap art, int color) {
        metadataController.updateNowPlaying(info, art, color);
    }

    protected final void updateNowPlayingControls(boolean firstEnabled, boolean secondEnabled, boolean thirdEnabled,
                                                  int firstValue, int secondValue, int thirdValue) {
        metadataController.updateButtonStates();
    }

    final View createSpeakerView(LayoutInflater inflater, ViewGroup parent, SpeakerInfo speaker) {
        return metadataController.createServiceTile(inflater, parent, speaker);
    }

    /**
     * With music services connected, speaker info is shown only when multiroom is allowed;
     * otherwise the click does nothing. Without services, the preset-empty view is always shown.
     */
    protected void handleSpeakerClick(SpeakerInfo selectedSpeaker,
                                      boolean hasMusicServicesConnected) {
        AppLog.log(TAG, getModuleTag() + " clicked on " + selectedSpeaker.getDisplayName()
                + ", ableToProceedToMusicService(): " + isMultiroomAllowed());

        if (hasMusicServicesConnected) {
            if (isMultiroomAllowed()) {
                speakerView.showSpeakerInfo(selectedSpeaker, getModuleTag());
            }
        } else {
            speakerView.showPresetEmpty(getModuleTag());
        }
    }

    /**
     * Expands the static list if it is not already open.
     *
     * @param isAnimated True to animate the list expanding.
     * @param force      True to expand even if the list is stored as expanded.
     */
    protected void expandListIfNeeded(boolean isAnimated, boolean force) {

        // Unlike collapseListIfNeeded, this does not check isExpandCollapseEnabled. The stored
        // state is set before the animation starts.
        if (force || !moduleStore.isExpanded(getModuleTag())) {

            moduleStore.setExpanded(true, getModuleTag());
            int duration = isAnimated ? EXPAND_COLLAPSE_DURATION : 0;
            animateExpand(expandCollapseHolder, duration);
        }

    }

    /**
     * The holder's current height is stored as the target for the next expand. If the holder has
     * not been laid out yet, this is 0.
     */
    private void animateCollapse(View v, int duration) {

        int sourceHeight = v.getHeight();
        this.sourceHeight = sourceHeight;
        AppLog.log(TAG, getModuleTag() + " ExpandCollapse - collapse - " + "sourceHeight - " + sourceHeight);

        AnimatorSet set = new AnimatorSet();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 0);
        animator.setDuration(duration);
        animator.addUpdateListener(new CollapseAnimationListener(this, sourceHeight, v));

        set.play(animator);
        set.start();
    }

    /**
     * Returns null for any button not matched below.
     */
    protected final View getViewForAction(ModuleButton button) {
        View view = null;
        switch (button) {
            case CHANGE_MUSIC_SERVICES:
                view = header.findChildViewById(R.id.open_close_source_view_button);
                break;
            case CLOSE_BUTTON:
                view = header.findChildViewById(R.id.close_button);
                break;
            case HEADER_ICON:
                view = header.getIconView();
                break;
            case RETURN_PLAYFI_ICON:
                view = header.getViewForButton(ModuleHeaderView.ButtonType.RETURN_PLAYFI_ICON);
                break;
            case NOW_PLAYING_ALBUM_ART:
                view = metadataController.getNowPlayingView(AbsModuleMetaDataController.NowPlayingView.NOW_PLAYING_ALBUM_ART);
                break;

            default:
                break;
        }
        return view;
    }

    /**
     * The lifecycle and list hooks from here on do nothing or return fixed defaults unless a
     * subclass overrides them.
     */
    protected void onShow() {
    }

    protected void onHide() {
    }

    protected void onFocusGained() {
    }

    protected void onFocusLost() {
    }

    public abstract void onPause();

    protected boolean isCollapsible() {
        return false;
    }

    public abstract void onResume();

    protected void onModuleReset() {
    }

    protected abstract boolean supportsExpand();

    protected abstract boolean supportsMultiroom();

    protected abstract boolean canShowStatus();

    protected boolean isReorderable() {
        return false;
    }

    public abstract void onSessionEnded();

    protected boolean usesCustomAdapter() {
        return false;
    }

    protected boolean hasFooter() {
        return false;
    }

    protected int getDeviceStyle(PlayFiDevice2 device) {
        return 0;
    }

    protected void dragItem(int position) {
    }

    protected abstract void onItemClick(ViewGroup parent, View view, int position, long id, SpeakerListItem item);

    protected void onPreparePopupMenu(androidx.appcompat.widget.PopupMenu popupMenu, SpeakerListItem item, int position) {
    }

    protected void onDeviceUpdated(PlayFiDevice2 device, int position) {
    }

    protected void onPlayerStateChanged(PlayerStatus status) {
    }

    protected boolean isMultiroomAllowed() {
        return false;
    }

    protected boolean onPopupMenuItemClick(androidx.appcompat.widget.PopupMenu popupMenu, MenuItem item, SpeakerListItem listItem, int position) {
        return false;
    }

    protected boolean onListItemLongClick(SpeakerListItem item, int position) {
        return false;
    }

    protected boolean canSelectSpeaker(SpeakerInfo speaker) {
        return true;
    }

    protected int getDeviceColor(PlayFiDevice2 device) {
        return 0;
    }

    protected void onPopupMenuDismissed(androidx.appcompat.widget.PopupMenu popupMenu, SpeakerListItem item, int position) {
    }

    protected boolean isFooterEnabled() {
        return false;
    }

    protected void onViewTouched(View view) {
    }

    protected boolean isSelectionEnabled() {
        return false;
    }

    protected void onViewClicked(View view) {
    }

    // The module's controls. The zone and session modules override these; the adapters of the
    // list, the volume bars and the now-playing controls call them.

    /** The user touched one of the module's controls. */
    protected void onUserInteraction() {
    }

    public void onPlayPauseClicked(View view) {
        onUserInteraction();
    }

    public void onPreviousClicked(View view) {
        onUserInteraction();
    }

    public void onForwardClicked(View view) {
        onUserInteraction();
    }

    protected void onAlbumArtClicked() {
        onUserInteraction();
    }

    /** Whether the track that plays can be skipped at all. */
    protected boolean canSkipTrack() {
        return false;
    }

    /** Whether the previous and next controls can be used now. */
    protected boolean canSkipTracks() {
        return false;
    }

    public boolean isPlaying() {
        return false;
    }

    /** Whether the tile of the music service can be chosen. */
    protected boolean enableMusicServiceButton(SpeakerInfo speakerInfo) {
        return true;
    }

    /** Whether the row shows the selection (and playback) mark. */
    protected boolean isItemSelected(SpeakerListItem item, int position) {
        return false;
    }

    protected void onSpeakerVolumeChanged(PlayFiDevice2 device, int volume) {
    }

    protected int getDeviceVolume(PlayFiDevice2 device) {
        return 0;
    }

    protected int getDeviceLimit(PlayFiDevice2 device) {
        return 0;
    }

    protected void onViewRecycled(View view) {
    }

    protected boolean canHandleKeyboardButton() {
        return false;
    }

    protected int getHeaderStyle() {
        return 0;
    }

    protected int getFooterStyle() {
        return 0;
    }

    /**
     * Defines the buttons that are exposed by the {@link ModuleHeaderView}.
     */
    protected enum ModuleButton {
        CHANGE_MUSIC_SERVICES,
        CLOSE_BUTTON,
        NOW_PLAYING_ALBUM_ART,
        RETURN_PLAYFI_ICON,
        HEADER_ICON
    }

    /**
     * Only these states change the option view; see setOptionSelectState.
     */
    protected enum OptionSelectState {
        HIDDEN,
        SELECT_MUSIC
    }
}
