package com.solrovia.playfi.juke.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.juke.JukeManager;
import com.solrovia.playfi.widget.AbstractListFragment;

/**
 *
 * Base class for JukeFragments that contain ListViews.
 *
 */
public abstract class JukeListFragment extends AbstractListFragment {

    /** A reference to the JukeManager. */
    protected JukeManager jukeManager;

    /** The broadcaster through which the list asks the Juke activity for screens and playback. */
    protected androidx.localbroadcastmanager.content.LocalBroadcastManager getIntentHandler() {
        return getBroadcastManager();
    }

    /**
     *  Creates the view that is displayed when the list is empty.
     *
     * @param inflater Inflates any views found in the layout.
     * @return A references to the empty view.
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The cast assumes the root of generic_emptyview_text is a TextView.
        if (!isEmptyViewEnabled()) {
            return null;
        }
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyMessage());
        return emptyView;
    }

    /** Whether a message shows while the list is empty. */
    protected boolean isEmptyViewEnabled() {
        return isEmptyViewShown();
    }

    protected boolean isEmptyViewShown() {
        return true;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return supportsRefresh();
    }

    /** Whether the list may be loaded again (pull to refresh, reload). */
    protected boolean supportsRefresh() {
        return true;
    }

    @Override
    protected int onDataLoaded(Intent intent) {
        return restoreResults(intent);
    }

    /** The result hook under the name that some Juke lists give it. @return the number of items, -1 if unknown */
    protected int restoreResults(Intent intent) {
        return -1;
    }

    @Override
    protected boolean isCurrentTrackItem(com.solrovia.playfi.widget.ListItem listItem, int position) {
        return isItemSelectable(listItem, position);
    }

    /** Whether the row is the one now playing, which the list highlights. */
    protected boolean isItemSelectable(com.solrovia.playfi.widget.ListItem listItem, int position) {
        return false;
    }

    @Override
    protected CharSequence getTitle() {
        CharSequence title = getScreenTitle();
        return title != null ? title : super.getTitle();
    }

    /** The title of the screen, or null for the title resource's text. */
    protected CharSequence getScreenTitle() {
        return null;
    }

    /** @return whether a page is being loaded */
    protected boolean isLoading() {
        return isTaskRunning();
    }

    /** Loads the list again from its first page. */
    protected void loadData() {
        reloadPage();
    }

    /** The message shown while the list is empty: the text of {@link #getEmptyText()}. */
    protected CharSequence getEmptyMessage() {
        return getText(getEmptyText());
    }

    @Override
    protected java.util.List<com.solrovia.playfi.widget.ListItem> getItems(Object data) {
        return getListItems(data);
    }

    /** The rows for the loaded data, under the name that the Juke lists give this hook. */
    protected java.util.List<com.solrovia.playfi.widget.ListItem> getListItems(Object data) {
        return new java.util.ArrayList<>();
    }

    @Override
    protected void onLoadFailure(Intent intent) {
        // The failure intent is reused with a new action, so its error extras pass on unchanged.
        intent.setAction("com.solrovia.playfi.juke.load_failure_intent_action");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context context){
        AppLog.log(TAG, "onAttach this [" + this + "]");
        super.onAttach(context);

        // Get a reference to the JukeManager.
        jukeManager = JukeManager.getInstance();
    }

    /**
     * Returns the value handed to each album list item as its default selection; -1 when there is none.
     *
     * @return The default selection, or -1.
     */
    protected int getDefaultSelection() {
        // -1 means no default selection.
        return -1;
    }

    /**
     * Returns the id of a string resource to be used when the list is empty.
     *
     * @return A string resource id.
     */
    protected int getEmptyText() {
        return R.string.No_Content_Found;
    }

    /**
     * Returns the number of items requested per page.
     *
     * @return Integer value that will determine the page size the server will use.
     */
    @Override
    protected int getPageSize() {
        // This is used as the count of each page request made by the load tasks.
        return 20;
    }


    /**
     * Returns the theme used by Juke list fragments.
     *
     * @return A style resource id.
     */
    @Override
    protected int getThemeRes() {
        return R.style.Theme_Juke;
    }

    @Override
    protected int getDefaultPosition() {
        // -1 means no default position.
        return -1;
    }
}
