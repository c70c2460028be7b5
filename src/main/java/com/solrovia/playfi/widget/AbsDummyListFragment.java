package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dish.playfi.R;

import java.util.List;

/**
 * AbsDummyListFragment should be subclassed for lists which should only have list items not backed by data through a task.
 * No background task is created for it.
 */
public abstract class AbsDummyListFragment extends AbstractListFragment {

    @Override
    protected final int getDefaultResult() {
        // A fixed value, because this fragment never runs a task.
        return -1;
    }

    @Override
    protected final String getSuccessAction() {
        // Fixed action names. This class creates no task that would broadcast them.
        return "com.solrovia.widget.dummy_success";
    }

    @Override
    protected final String getFailAction() {
        return "com.solrovia.widget.dummy_fail";
    }

    /**
     * Null means no background work is done for this list.
     */
    @Override
    protected final BackgroundTask2<Void, Void, ?> createTask(int offset, int count) {
        // as this fragment is for a static view, we do not need a task to handle a background work
        return null;
    }

    @Override
    protected final void handleIntent(Intent intent) {}

    @Override
    protected final int getResourceId() {
        return 0;
    }

    @Override
    protected final Object createStateObject() {
        return new Object();
    }

    /**
     * The result set is ignored, and the items always come from getDummyItems.
     */
    @Override
    protected final List<ListItem> getItems2(Object resultSet) {
        return getDummyItems();
    }

    /**
     * Returns a blank View as a placeholder, and subclasses may override it.
     */
    @Override
    protected View createView(LayoutInflater inflater) {
        // as this fragment is for a static view, we do not need to inflate any views..
        View view = new View(inflater.getContext());
        return view;
    }

    @Override
    protected final int getResultCount(Intent intent) {
        return 0;
    }

    /**
     * Loading stays off, since all the items are known up front.
     */
    @Override
    protected final boolean isLoadingEnabled() {
        return false;
    }

    /**
     * On a screen that has a footer button, the layout's button1 shows and a click on it goes to
     * {@link #onFooterButtonClick(View)}, unless the screen gives the button a listener of its own.
     * Other screens handle their layout's buttons themselves.
     */
    @Override
    protected View onCreateListView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateListView(context, container, savedInstanceState);
        View footerButton = root.findViewById(R.id.button1);
        if (footerButton != null && hasFooterButton()) {
            footerButton.setVisibility(View.VISIBLE);
            footerButton.setOnClickListener(this::onFooterButtonClick);
        }
        if (hasHeaderText()) {
            View header = onCreateHeaderView(context, (ViewGroup) root, savedInstanceState);
            android.widget.TextView headerText = header != null ? header.findViewById(R.id.text1) : null;
            CharSequence description = getDescription();
            if (headerText != null && description != null) {
                headerText.setText(description);
            }
        }
        View brandName = root.findViewById(R.id.textview_brandable_name);
        if (brandName != null) {
            brandName.setVisibility(usesBrandableLayout() ? View.VISIBLE : View.GONE);
        }
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(isDismissOnTouchOutside());
        }
        fab = null;
        fabRoot = (ViewGroup) root;
        if (isFabEnabled()) {
            addFab((ViewGroup) root);
        }
        if (!useDivider() && getListView() != null) {
            getListView().setDivider(null);
        }
        return root;
    }

    /** Whether the rows have dividers between them; the screens name this hook useDivider or isDividerEnabled. */
    protected boolean useDivider() {
        return isDividerEnabled();
    }

    protected boolean isDividerEnabled() {
        return true;
    }

    /** The text above the list: {@link #getDescription()}, unless the screen writes it in {@link #onCreateHeaderView}. */
    protected boolean hasHeaderText() {
        return getDescription() != null;
    }

    protected CharSequence getDescription() {
        return null;
    }

    /**
     * The view that holds the header text (R.id.text1): the layout's own, or else a text row added
     * above the list.
     */
    protected View onCreateHeaderView(Context context, ViewGroup root, Bundle savedInstanceState) {
        if (root.findViewById(R.id.text1) != null) {
            return root;
        }
        android.widget.TextView header = new android.widget.TextView(context);
        header.setId(R.id.text1);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        getListView().addHeaderView(header, null, false);
        return header;
    }

    /** The floating add button: shown when the screen enables it or gives it an icon; a click goes to {@link #onFooterButtonClick(View)}. */
    private com.google.android.material.floatingactionbutton.FloatingActionButton fab;
    private ViewGroup fabRoot;

    protected boolean isFabEnabled() {
        return false;
    }

    private void addFab(ViewGroup root) {
        fab = new com.google.android.material.floatingactionbutton.FloatingActionButton(root.getContext());
        fab.setId(R.id.fab);
        fab.setContentDescription(getString(R.string.Add));
        fab.setOnClickListener(this::onFooterButtonClick);
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = android.view.Gravity.END;
        int margin = Math.round(16 * root.getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        root.addView(fab, params);
    }

    protected final void setFabIcon(int iconResId) {
        setFabIcon(androidx.core.content.ContextCompat.getDrawable(requireContext(), iconResId));
    }

    protected final void setFabIcon(android.graphics.drawable.Drawable icon) {
        if (fab == null && fabRoot != null) {
            addFab(fabRoot);
        }
        if (fab != null) {
            fab.setImageDrawable(icon);
        }
    }

    protected boolean hasFooterButton() {
        return isFooterEnabled();
    }

    /** Shown as a dialog: whether a touch outside it closes it. */
    protected boolean isDismissOnTouchOutside() {
        return false;
    }

    /** Whether the layout's brand name (R.id.textview_brandable_name) shows above the list. */
    protected boolean usesBrandableLayout() {
        return false;
    }

    /** The footer button was clicked; the screens name this hook onFooterButtonClick or onAddClicked. */
    protected void onFooterButtonClick(View view) {
        onAddClicked(view);
    }

    protected void onAddClicked(View view) {
    }

    /**
     * Return a list of ListItems.
     *
     * @return the list of items to display.
     */
    protected List<ListItem> getDummyItems() {
        return buildMenuItems();
    }

    /** The name that the menu screens give {@link #getDummyItems()}. */
    protected List<ListItem> buildMenuItems() {
        return createItems();
    }

    protected List<ListItem> createItems() {
        return createListItems();
    }

    protected List<ListItem> createListItems() {
        return new java.util.ArrayList<>();
    }

    /** Whether the menu rows show art (their icon, then their image once loaded). */
    protected boolean isArtworkEnabled() {
        return false;
    }
}
