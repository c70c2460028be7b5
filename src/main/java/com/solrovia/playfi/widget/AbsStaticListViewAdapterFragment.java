package com.solrovia.playfi.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * The <code>AbsStaticListViewAdapterFragment</code> should be subclassed for lists which should only have list items not
 * backed by a background task.
 */
public abstract class AbsStaticListViewAdapterFragment extends SectionListBase {

    /**
     * A fixed value, because this fragment never runs a task.
     */
    @Override protected final int getDefaultResult() {
        return -1;
    }

    @Override protected final String getSuccessAction() {
        // Fixed action names. This class creates no task that would broadcast them.
        return "com.solrovia.widget.absstaticlistviewadapterfragment_dummy_success";
    }

    @Override protected final String getFailAction() {
        return "com.solrovia.widget.absstaticlistviewadapterfragment_dummy_fail";
    }

    /**
     * Null means no background work is done for this list.
     */
    @Override protected final BackgroundTask2<Void, Void, ?> createTask(int offset, int count) {
        // as this fragment is for a static view, we do not need a task to handle a background work
        return null;
    }

    @Override protected final void handleIntent(Intent intent) {}

    @Override protected final int getResourceId() {
        return 0;
    }

    @Override protected final Object createStateObject() {
        return new Object();
    }

    @Override protected void writeResultSet(Bundle bundle, String postFix) {}

    @Override protected void readResultSet(Bundle bundle, String postFix) {}

    /**
     * The result set is ignored, and the items always come from getStaticItems.
     */
    @Override protected final List<ListItem> getItemsFor(Object resultSet) {
        return getStaticItems();
    }

    /**
     * Returns a blank View as a placeholder, and subclasses may override it.
     */
    @Override protected View createView(LayoutInflater inflater) {
        // as this fragment is for a static view, we do not need to inflate any views..
        View view = new View(inflater.getContext());
        return view;
    }

    /**
     * Always 0, since no result intent carries items here.
     */
    @Override protected final int getResultCount(Intent intent) {
        return 0;
    }

    /**
     * Return a list of ListItems.
     *
     * @return the list of items to display.
     */
    protected abstract List<ListItem> getStaticItems();

    /** The tag of this dialog; the screens name this hook getDialogTag. */
    @Override
    protected String getFragmentTag() {
        return getDialogTag();
    }

    protected String getDialogTag() {
        return super.getFragmentTag();
    }

    /** The title of the dialog that shows the items, null for none. */
    protected CharSequence getDialogTitle() {
        return null;
    }

    /** The dialog's theme; the screens name the dialog style getDialogThemeResId. */
    @Override
    protected int getDialogStyle() {
        return getDialogThemeResId();
    }

    protected int getDialogThemeResId() {
        return 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialogTitle() != null) {
            getDialog().setTitle(getDialogTitle());
        }
    }
}
