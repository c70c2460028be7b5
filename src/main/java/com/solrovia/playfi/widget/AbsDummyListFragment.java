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
        return root;
    }

    protected boolean hasFooterButton() {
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
    protected abstract List<ListItem> getDummyItems();
}
