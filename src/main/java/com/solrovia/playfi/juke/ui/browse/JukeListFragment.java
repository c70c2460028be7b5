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
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getEmptyText());
        return emptyView;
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
