/*
 * Builds a paged list screen with an optional album-style header, a loading indicator, a footer
 * spinner, a floating action button and an empty view, and fills it as results arrive from the
 * superclass. createContentView does the one-time wiring: it configures the ActionBar when asked,
 * inflates the subclass layout, requires a ListView with id android.R.id.list, adds the header and
 * footer as non-selectable rows, and installs the empty view. showResult handles incoming data. On
 * the first result after loading it swaps the progress bar for the list, passes the data to
 * bindListData and only then attaches the scroll listener. reloadListView restarts paging from
 * offset 0, and the list position is carried across recreation under the "ListViewPosition" key.
 * Subclasses shape the screen through overridable should* and get* hooks, most of which default to
 * false or null.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * ListFragment with the ability to display a Header View at the top of it.
 * <p/>
 * An Album Art image and Header text can be shown in the header when {@see #shouldShowHeader()} returns true.
 */
public abstract class AbstractHeaderListFragment extends BasePagedFragment {
    /**
     * Scroll listener attached once data is first shown
     */
    private AbsListView.OnScrollListener scrollListener;
    /**
     * View containing the list header layout
     */
    private View headerView;
    /**
     * ListView containing the Fragment's data
     */
    private ListView listView;
    /**
     * Container for Empty View and Loading Footer
     */
    private LinearLayout listContainer;
    /**
     * View shown when the list is empty
     */
    private View emptyView;
    /**
     * Default Loading Footer
     */
    private View footerProgress;
    /**
     * Floating Action Button
     */
    private FloatingActionButton fab;
    /**
     * Saved list position
     */
    int listPosition = -1;

    /**
     * Runs once per view creation. A required view missing from the subclass layout fails here
     * with an exception rather than leaving a half-built screen.
     */
    @Override
    protected View createContentView(Context themedContext, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log(logTag, "onCreateFragmentView [" + this + "]");

        // Configure ActionBar
        FragmentActivity parentActivity = getActivity();
        // The ActionBar is configured only when the host is an AppCompatActivity and
        // shouldUseActionBar() returns true. The up indicator drawable is resolved only when
        // shouldShowActionBarUp() is true, and a new transparent drawable is created on every
        // configured pass.
        if (parentActivity instanceof AppCompatActivity && shouldUseActionBar()) {
            ActionBar actionBar = ((AppCompatActivity) parentActivity).getSupportActionBar();
            actionBar.setTitle(getActionBarTitle());
            final boolean showUp = shouldShowActionBarUp();
            actionBar.setDisplayHomeAsUpEnabled(showUp);
            if (showUp) {
                actionBar.setHomeAsUpIndicator(getUpIndicatorDrawable());
            }
            actionBar.setIcon(createTransparentDrawable());
        }

        // Inflate layout
        LayoutInflater layoutInflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The subclass layout must contain android.R.id.list, R.id.list_view_container and
        // R.id.loading_progress_bar, because later steps look them up and throw or fail without
        // them.
        View view = layoutInflater.inflate(getLayoutId4(), container, false);

        // One listener instance is created per view and reused each time showResult attaches it.
        scrollListener = new HeaderScrollListener(this);

        // Initialize ListView for subclasses
        listView = (ListView) view.findViewById(android.R.id.list);
        if (listView == null) {
            throw new UnsupportedOperationException(
                    "Layout returned by getLayoutId() should have a ListView"
            );
        }

        // Inflate Header for ListView
        headerView = layoutInflater.inflate(
                R.layout.generic_layout_list_album_header, listView, false
        );
        // The header is bound before it is added. The same headerView is kept so
        // reinitializeHeader and reinitializeHeaderActionControls can rebind it in place.
        bindHeader(themedContext, headerView);
        // Passing false makes the header row non-selectable. Because it is a header, list
        // positions are offset by getHeaderViewsCount(), which getListChildAt accounts for.
        listView.addHeaderView(headerView, null, false);

        // Initialize progress bar for subclasses
        final ViewStub progressStub = (ViewStub) view.findViewById(R.id.loading_progress_stub);
        // The stub is optional. When the layout has one, it is replaced by the layout from
        // getLoadingProgressLayoutId().
        if (progressStub != null) {
            progressStub.setLayoutResource(getLoadingProgressLayoutId());
            progressStub.inflate();
        }

        // Initialize FAB
        fab = (FloatingActionButton) view.findViewById(R.id.float_action_button);
        // The FAB is optional. When present it always gets a click listener, even while hidden.
        // Without it, setFabImageResource and setFabImageDrawable do nothing.
        if (fab != null) {
            fab.setVisibility(shouldShowFab() ? View.VISIBLE : View.GONE);
            fab.setOnClickListener(new FabClickListener(this));
        }

        // Inflate the footer progress view
        if (shouldShowFooter()) {
            // Inflated without a parent and added as a non-selectable row. Its progress view
            // starts hidden and is later toggled by onTaskStarted and onResultReceived.
            View footer = layoutInflater.inflate(R.layout.button_display_more, null);
            footer.setClickable(false);
            ApplicationSingleton.applyDefaultPadding(footer);
            listView.addFooterView(footer, null, false);
            footerProgress = listView.findViewById(R.id.footerProgress);
            footerProgress.setVisibility(View.GONE);
        }

        // Initialize empty view for subclasses
        listContainer = (LinearLayout) view.findViewById(R.id.list_view_container);
        // The empty view must be new and have no parent, because ViewGroup.addView rejects a child
        // that already has one. Checking first gives a clearer message.
        emptyView = createEmptyView(layoutInflater);
        if (emptyView == null) {
            throw new UnsupportedOperationException(
                    "View returned by getEmptyView() was null."
            );
        }
        if (emptyView.getParent() != null) {
            throw new IllegalStateException(
                    "View returned by getEmptyView() should not have a parent. LayoutInflater.inflate(layoutId, null, false) should be used."
            );
        }
        listContainer.addView(emptyView);
        // ListView then shows emptyView in place of the list whenever the adapter is missing or
        // empty.
        listView.setEmptyView(emptyView);

        listView.setFastScrollEnabled(shouldEnableFastScroll());
        return view;
    }

    /**
     * Calls super.onDestroyView() first, then detaches the adapter so the ListView no longer references it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView.setAdapter(null);
    }

    /**
     * Binds the Header View.
     */
    private void bindHeader(Context context, final View view) {
        // Check if header should be shown
        boolean showHeader = shouldShowHeader();

        // Grab header views
        final ImageView headerArt = (ImageView) view.findViewById(R.id.header_album_art);
        // All three image views are looked up even when the header is hidden, because the hidden
        // branch clears their drawables.
        final ImageView headerArtBackground = (ImageView) view.findViewById(R.id.header_album_art_background);
        final ImageView headerArtBackgroundGradient = (ImageView) view.findViewById(R.id.header_album_art_background_gradient);
        // The container's visibility is set on every bind, so a later reinitializeHeader can
        // switch the header on or off.
        view.findViewById(R.id.list_header_container).setVisibility(showHeader ? View.VISIBLE : View.GONE);

        // Initialize Header views
        if (showHeader) {
            final String headerTitleText = getHeaderTitle();
            final String headerSubtitleText = getHeaderSubtitle();
            final String headerDetailText = getHeaderDetail();
            final String artBackgroundUrl = getHeaderBackgroundArtUrl();
            final boolean showHeaderArt = shouldShowHeaderArt();
            final ImageLoader imageLoader = ImageLoader.getInstance();

            headerArtBackgroundGradient.setImageResource(R.drawable.album_header_fg);

            // Set header text
            TextView headerTitle = (TextView) view.findViewById(R.id.text1);
            TextView headerSubtitle = (TextView) view.findViewById(butterknife.R.id.text2);
            TextView headerDetail = (TextView) view.findViewById(R.id.text3);
            // Each text line is set only when StringUtils.hasText accepts it. Otherwise that
            // TextView is set to GONE and keeps its previous text.
            if (StringUtils.isNotBlank(headerTitleText)) {
                headerTitle.setText(headerTitleText);
            } else {
                headerTitle.setVisibility(View.GONE);
            }
            if (StringUtils.isNotBlank(headerSubtitleText)) {
                headerSubtitle.setText(headerSubtitleText);
            } else {
                headerSubtitle.setVisibility(View.GONE);
            }
            if (StringUtils.isNotBlank(headerDetailText)) {
                headerDetail.setText(headerDetailText);
            } else {
                headerDetail.setVisibility(View.GONE);
            }

            // Set header art
            final int defaultArtResId = getDefaultArtResId();

            // Background
            if (TextUtils.isEmpty(artBackgroundUrl)) {
                // A null or empty background URL uses the default art resource directly. Otherwise
                // the view is tagged with the URL, and ImageLoader.displayImage receives the URL,
                // the view and the default resource id.
                headerArtBackground.setImageResource(defaultArtResId);
            } else {
                headerArtBackground.setTag(artBackgroundUrl);
                imageLoader.displayImage(artBackgroundUrl, headerArtBackground, defaultArtResId);
            }

            // Art
            if (showHeaderArt) {
                // Use default art when no URL is given
                String artUrl = getHeaderArtUrl();
                // Follows the same rule as the background: a null or empty URL means default art,
                // and any other URL is tagged on the view and passed to ImageLoader.
                if (TextUtils.isEmpty(artUrl)) {
                    headerArt.setImageResource(defaultArtResId);
                } else {
                    headerArt.setTag(artUrl);
                    imageLoader.displayImage(artUrl, headerArt, defaultArtResId);
                }

                // Forward clicks on the header art
                headerArt.setOnClickListener(new HeaderArtClickListener(this));
            } else {
                // Hidden art is not given a new click listener.
                headerArt.setVisibility(View.GONE);
            }

            // Add control buttons for list if necessary
            addHeaderControls(context, view);
        } else {
            // Clear header images
            headerArt.setImageDrawable(null);
            // With the header off, all three image views are left without drawables, and header
            // controls are not rebuilt in this branch.
            headerArtBackground.setImageDrawable(null);
            headerArtBackgroundGradient.setImageDrawable(null);
        }
    }

    /**
     * Adds a control button to the header for each icon returned by {@see #getHeaderControlIconIds()}.
     */
    private void addHeaderControls(Context context, View view) {
        // Nothing happens unless shouldShowHeaderControls() is true. In that case a null icon list
        // throws, while an empty list leaves the holder untouched, including its visibility and
        // any old buttons.
        if (shouldShowHeaderControls()) {
            List<Integer> iconIds = getHeaderControlIconIds();
            if (iconIds == null) {
                throw new IllegalStateException(
                        "getHeaderActionArtResIdList() returned null for action controls"
                );
            }
            if (iconIds.size() > 0) {
                LinearLayout controlsHolder = (LinearLayout) view.findViewById(R.id.header_controls_holder);
                if (controlsHolder == null) {
                    throw new IllegalStateException(
                            "Missing LinearLayout R.id.header_controls_holder"
                    );
                }
                controlsHolder.setVisibility(View.VISIBLE);
                // Old buttons are removed first, so repeated calls such as those from
                // reinitializeHeaderActionControls do not stack duplicates.
                if (controlsHolder.getChildCount() > 0) {
                    controlsHolder.removeAllViews();
                }
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // One LayoutParams object is shared by every button. With equal weight 1 each, the
                // buttons share the holder's space equally along its orientation; three icons get
                // a third each.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
                );
                params.gravity = Gravity.END;
                params.weight = 1.0F;
                for (Integer icon : iconIds) {
                    addHeaderControlButton(controlsHolder, layoutInflater, params, icon);
                }
                controlsHolder.invalidate();
            }
        }
    }

    /**
     * Rebuilds the whole header from the current hook values. It does nothing while the Fragment
     * has no view, because headerView comes from view creation.
     */
    public final void reinitializeHeader() {
        if (getView() == null) {
            AppLog.log(logTag, "Ignore reinitializeHeader as Fragment [" + this + "] isn't visible");
            return;
        }

        bindHeader(getThemedContext(), headerView);
    }

    /**
     * Subclasses call to rebuild the header action controls.
     * <p>
     * Should be called after this Fragment is attached.
     * <br><br>
     * @see #getHeaderControlIconIds()
     * @see #shouldShowHeaderControls()
     */
    protected final void reinitializeHeaderActionControls() {
        // Rebuilds only the controls, and only while the header is shown. Header texts and art are
        // left as they are.
        if (getView() == null) {
            AppLog.log(logTag, "Ignore reinitializeHeaderActionControls as Fragment [" + this + "] isn't visible");
            return;
        }

        if (shouldShowHeader()) {
            addHeaderControls(getThemedContext(), headerView);
        }
    }

    /**
     * Does nothing when there is no view, so a result that arrives after the view is gone is
     * dropped.
     */
    @Override
    protected final void showResult(Object result) {
        View view = getView();
        if (view == null) {
            AppLog.log(logTag, "Ignore Data Set as Fragment [" + this + "] isn't visible");
            return;
        }

        // Check conditions for bound data
        final View loadingProgressBar = view.findViewById(R.id.loading_progress_bar);
        // The bar is required even when shouldShowLoadingProgress() is false, because its
        // visibility decides whether this is the first result after a load.
        if (loadingProgressBar == null) {
            throw new UnsupportedOperationException(
                    "Layout returned by getLayoutId() should have a R.id.loading_progress_bar"
            );
        }

        // Attach listener if necessary
        boolean attachListener = false;
        // Only the change from loading to showing attaches the listener. For example, after
        // reloadListView makes the bar visible again, the next result swaps the views back and
        // attaches the same listener again.
        if (loadingProgressBar.getVisibility() == View.VISIBLE) {
            loadingProgressBar.setVisibility(View.GONE);
            View listViewContainer = view.findViewById(R.id.list_view_container);
            if (listViewContainer == null) {
                throw new UnsupportedOperationException(
                        "Layout returned by getLayoutId() should have a R.id.list_view_container"
                );
            }
            listViewContainer.setVisibility(View.VISIBLE);
            attachListener = true;
        }

        // noMoreData is the inherited paging flag as it stands at this moment. onDataBound runs
        // only after bindListData returns.
        bindListData(listView, result, noMoreData);

        onDataBound(result);

        // Attach Listener
        if (attachListener) {
            // Attached after bindListData and onDataBound, so the listener is not yet set while
            // that first data is being bound.
            listView.setOnScrollListener(scrollListener);
        }
    }

    /**
     * Does nothing without a view. Otherwise it may show the loading state, then restarts paging
     * unless a reload is already the running task.
     */
    protected void reloadListView() {
        View view = getView();
        if (view == null) {
            AppLog.log(logTag, "Ignore reloadListView as Fragment [" + this + "] isn't visible");
            return;
        }

        // When this returns true, the bar is shown and the list hidden, which also lets the next
        // showResult attach the scroll listener again.
        if (shouldShowLoadingProgress()) {
            view.findViewById(R.id.loading_progress_bar).setVisibility(View.VISIBLE);
            view.findViewById(R.id.list_view_container).setVisibility(View.GONE);
        }

        // getLastTaskReason() is read only while a task runs, and UNKNOWN is used otherwise, so a
        // finished reload never blocks a new one. A running reload is left alone, while any other
        // running task is cancelled and replaced.
        boolean runningTask = isTaskRunning();
        TaskType lastTaskReason = runningTask ? getLastTaskReason() : TaskType.TASK_TYPE_UNKNOWN;
        if (lastTaskReason != TaskType.TASK_TYPE_RELOAD) {
            if (runningTask) {
                cancelBackgroundTask();
            }

            // Paging restarts from the first page: offset is set to 0 and noMoreData is cleared
            // before the reload task starts.
            offset = 0;
            noMoreData = false;
            startTask(TaskType.TASK_TYPE_RELOAD);
        }
    }

    /**
     * Swaps the empty view in place and needs an existing view. Unlike createContentView it does
     * not check for null or an existing parent, so createEmptyView must still return a new view
     * with no parent.
     */
    protected final void reinitializeEmptyView() {
        listContainer.removeView(emptyView);
        emptyView = createEmptyView(LayoutInflater.from(getThemedContext()));
        listContainer.addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    /**
     * Restores the saved list position
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only a restored Bundle changes listPosition. A new instance keeps -1, meaning there is
        // no position to restore.
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            listPosition = savedInstanceState.getInt("ListViewPosition");
        }
    }

    /**
     * Saves the List's current position
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Writes whatever listPosition holds at save time, before the superclass saves its own
        // state.
        outState.putInt("ListViewPosition", listPosition);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        // Captured before super.g() runs, so the selection uses the value from entry even if that
        // call changes listPosition. A negative value skips setSelection and leaves listPosition
        // alone.
        int savedPosition = listPosition >= 0
                ? listPosition
                : -1;

        super.onViewStateRestored(savedInstanceState);
        if (savedPosition >= 0) {
            // listPosition is assigned again so it holds the restored value after super.g() has
            // run.
            listView.setSelection(savedPosition);
            listPosition = savedPosition;
        }
    }

    /**
     * The footer progress is shown only when the footer was created. With shouldShowFooter()
     * false, this and onResultReceived do nothing.
     */
    @Override
    protected final void onTaskStarted() {
        if (footerProgress != null) {
            footerProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final void onResultReceived() {
        if (footerProgress != null) {
            footerProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the resource of the FloatingActionButton with the specified resource.
     *
     * @param resId resource to use
     */
    protected final void setFabImageResource(int resId) {
        // Does nothing when the layout has no R.id.float_action_button.
        if (fab != null) {
            fab.setImageResource(resId);
        }
    }

    /**
     * Replaces the resource of the FloatingActionButton with the specified Drawable.
     *
     * @param resId resource to use
     */
    protected final void setFabImageDrawable(Drawable resId) {
        if (fab != null) {
            fab.setImageDrawable(resId);
        }
    }

    /**
     * Subclasses implement to specify the resID of layout to use.
     * <p/>
     * The List's ID <b>must</b> be android.R.id.list.
     *
     * @return layout resource Id.
     */
    protected abstract int getLayoutId4();

    /**
     * Subclasses implement to specify the resID of the header layout.
     *
     * @return layout resource Id.
     */
    protected abstract int getHeaderLayoutId();

    /**
     * Returns the empty View shown when the list is empty.
     * <br><br>
     * <b>NOTE:</b> should not have a parent and if creating from an inflated layout, replace layout params accordingly.
     *
     * @return the empty view, your subclass never returns <code>null</code>
     */
    protected abstract View createEmptyView(LayoutInflater layoutInflater);

    /**
     * Binds data to ListView
     */
    protected abstract void bindListData(ListView listView, Object result, boolean noMoreData);

    /**
     * Subclasses may override; does nothing by default.
     */
    protected void onListItemClick(View v, int position) {

    }

    /**
     * Subclasses may override; does nothing by default.
     */
    protected void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Subclasses may override; does nothing by default.
     *
     * @param view a View
     */
    protected void onHeaderBound(View view) {
        // Default behavior for subclasses
    }

    /**
     * This callback is called immediately after data has been bound to the ListView.
     * <br>
     *
     * @param result Object containing the data that was bound
     */
    protected void onDataBound(Object result) {
        // Default behavior for subclasses
    }

    /**
     * Whether a Header should be shown with this List.
     * <br><br>
     * The default implementation will return {@code false}.  Subclasses may call {@see reinitializeHeader()} to manually
     * rebuild the Header's content if needed.
     *
     * @return True if the Header for this List should be shown
     */
    protected boolean shouldShowHeader() {
        // Default behavior for subclasses
        return false;
    }

    /**
     * Whether the AlbumArt for the header should be shown.
     * Default value is true.
     *
     * @return true if the AlbumArt for the header should be shown, otherwise false
     */
    protected boolean shouldShowHeaderArt() {
        // Default behavior for subclasses
        return true;
    }

    /**
     * Returns the title displayed in the ActionBar.
     *
     * @return ActionBar title
     */
    protected CharSequence getActionBarTitle() {
        // Default behavior for subclasses
        return null;
    }

    /**
     * Whether the ActionBar should be updated by this Fragment.
     *
     * @return True when the ActionBar should be modified.
     */
    protected boolean shouldUseActionBar() {
        // Default behavior for subclasses
        return false;
    }

    /**
     * Whether the ActionBar should show the Up indicator.
     *
     * @return True by default
     */
    protected boolean shouldShowActionBarUp() {
        // Default behavior for subclasses
        return true;
    }

    /**
     * Returns a transparent Drawable used for the ActionBar.
     *
     * @return transparent Drawable
     */
    protected Drawable createTransparentDrawable() {
        // A ColorDrawable of the platform transparent color, resolved against the themed Context.
        return new ColorDrawable(ContextCompat.getColor(getThemedContext(), android.R.color.transparent));
    }

    /**
     * Resolves the Up indicator Drawable from the theme's R.attr.homeAsUpIndicator.
     *
     * @return Up indicator drawable
     */
    protected Drawable getUpIndicatorDrawable() {
        // Reads homeAsUpIndicator from the themed Context and recycles the TypedArray right after.
        // The result is null when the theme does not define the attribute.
        int[] attrs = new int[]{R.attr.homeAsUpIndicator};
        TypedArray ta = getThemedContext().obtainStyledAttributes(attrs);
        Drawable valueToReturn = ta.getDrawable(0);
        ta.recycle();
        return valueToReturn;
    }

    /**
     * Subclasses can return a custom art URL that matches a resolved header item.
     * <br><br>
     *
     * @return header item art URL
     */
    protected String getHeaderArtUrl() {
        // Default behavior for subclasses
        return null;
    }

    /**
     * Subclasses can return a custom art URL for the background of a resolved header item.
     * <br><br>
     * If this value isn't set, the default art will be used.
     *
     * @return header item art URL for background
     */
    protected String getHeaderBackgroundArtUrl() {
        // Default behavior for subclasses
        return null;
    }

    /**
     * Subclasses can return a custom header title.
     * <br><br>
     *
     * @return header title
     */
    protected String getHeaderTitle() {
        // Default behavior for subclasses
        return null;
    }

    /**
     * Subclasses can return a custom header subtitle.
     * <br><br>
     *
     * @return header subtitle
     */
    protected String getHeaderSubtitle() {
        // Default behavior for subclasses
        return null;
    }

    /**
     * Subclasses can return a List of drawable resources that are added to the header as action controls
     * <br>
     * Need to use header_controls_holder id for containers
     *
     * @return List of drawables for header_controls_holder
     */
    protected List<Integer> getHeaderControlIconIds() {
        // Default behavior for subclasses
        return null;
    }

    /**
     * Subclasses can provide the default image shown for the Header.
     * <br>
     *
     * @return resource ID for image
     */
    @SuppressWarnings("WeakerAccess")
    protected int getDefaultArtResId() {
        // Show Theme Album Art
        return ApplicationSingleton.getThemeResourceId(getThemedContext(), R.attr.list_album_art);
    }

    /**
     * Subclasses can return a text detail to display in the header if necessary
     * <br><br>
     *
     * @return header detail
     */
    protected String getHeaderDetail() {
        // Default behavior for subclasses
        return null;
    }

    /**
     * Controls whether addHeaderControls runs. When it returns true, getHeaderControlIconIds must
     * not return null.
     */
    protected boolean shouldShowHeaderControls() {
        return false;
    }

    /**
     * Reached through HeaderArtClickListener, which bindHeader attaches only when both the header
     * and its art are shown.
     */
    protected void onHeaderArtClicked() {
        // Default behavior for subclasses
    }

    /**
     * Reached through FabClickListener, which createContentView attaches when the layout has a
     * FAB.
     */
    protected void onFabClicked(View view) {
        // Default behavior for subclasses
    }

    /**
     * Reached through HeaderControlClickListener, with the icon id the clicked button was built
     * for (one of getHeaderControlIconIds()).
     */
    protected void onHeaderControlClicked(View view, int iconId) {
        // Default behavior for subclasses
    }

    protected void addHeaderControlButton(LinearLayout owner, LayoutInflater layoutInflater,
                                          LinearLayout.LayoutParams params, Integer icon) {
        // An icon id of -1 gets no button. A null entry from getHeaderControlIconIds throws
        // NullPointerException here, because comparing an Integer with -1 unboxes it.
        if (icon != -1) {
            ImageButton buttonControl = (ImageButton) layoutInflater.inflate(R.layout.generic_view_header_control_button, null, false);
            buttonControl.setLayoutParams(params);
            buttonControl.setImageResource(icon);
            // Each button gets its own HeaderControlClickListener, built with this Fragment and
            // that button's icon id.
            buttonControl.setOnClickListener(new HeaderControlClickListener(this, icon));
            owner.addView(buttonControl);
        }
    }

    /**
     * Returns the {@see ListView} of this Fragment.
     * <br><br>
     *
     * @return ListView to use
     */
    public final ListView getListView() {
        return listView;
    }

    /**
     * Returns the View for the List child at the specific position.
     *
     * @param position View to retrieve
     *
     * @return Child at specified position or {@code null} if the child isn't visible
     */
    public View getListChildAt(int position) {
        // Converts a visible list position into a child index. For example, with one header, first
        // visible position 4, last 9 and position 6, the index is 1 + 6 - 4 = 3. Position 10 is
        // outside 4..9 and returns null.
        ListView listView = getListView();
        View valueToReturn = null;

        // Check if child is actually visible
        int firstPos = listView.getFirstVisiblePosition();
        int lastPos = listView.getLastVisiblePosition();
        if (position >= firstPos && position <= lastPos) {
            // Header views come before the list children
            valueToReturn = listView.getChildAt(listView.getHeaderViewsCount() + position - firstPos);
        }

        return valueToReturn;
    }

    /**
     * When this returns false, reloadListView leaves the loading bar and list visibility as they
     * are.
     */
    protected boolean shouldShowLoadingProgress() {
        // Default behavior for subclasses
        return true;
    }

    /**
     * Read once in createContentView, so changing the answer later does not affect an existing
     * view.
     */
    protected boolean shouldShowFooter() {
        // Default behavior for subclasses
        return true;
    }

    /**
     * Whether the FAB should be shown.
     * <br>
     * This is {@code false} by default.
     *
     * @return Show FAB when {@code true}
     */
    protected boolean shouldShowFab() {
        // Default behavior for subclasses
        return false;
    }

    /**
     * Whether list should enable fast scroll
     * <br>
     * This is {@code false} by default.
     * <br><br>
     *
     * @return enable fast scroll
     */
    protected boolean shouldEnableFastScroll() {
        // Default behavior for subclasses
        return false;
    }

    /**
     * Returns the Layout ID that will be used for the progress bar and displayed when the list is loading.
     *
     * @return Layout ID
     */
    protected int getLoadingProgressLayoutId() {
        // Default behavior for subclasses
        return R.layout.generic_list_progress;
    }
}
