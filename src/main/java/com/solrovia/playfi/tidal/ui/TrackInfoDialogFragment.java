/*
 * Shows a dialog listing a track's contributors, grouped by role, on top of the SectionListBase
 * paging machinery. onCreate reads the track id from the arguments, and createTask builds a
 * TrackInfoLoaderTask that fetches the contributor set off the UI thread. The task reports back by
 * a local broadcast on the success or fail action returned at the bottom of the class.
 * handleLoadResult stores the result set from the success intent, and getItemsFor turns it into
 * one non-selectable row per role. onSaveState and onRestoreState keep contributorResults across
 * recreation under the same key.
 */
package com.solrovia.playfi.tidal.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.tidal.Contributor;
import com.solrovia.playfi.sdk.tidal.ContributorResultSet;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalResultCode;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;
import com.solrovia.playfi.widget.SectionListBase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This fragment extends the {@link SectionListBase} to show the Track Info for a particular Track.
 */
public class TrackInfoDialogFragment extends SectionListBase {


    /**
     * Track id as a string from the arguments; the loader parses it with Integer.valueOf, so it
     * has to hold an int value.
     */
    private String trackId;
    /**
     * Last loaded contributor set; null until a load succeeds or state is restored, and while null
     * getItemsFor returns no items.
     */
    private ContributorResultSet contributorResults;

    @Override
    protected int getLoaderType() {
        return -1;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The inflated root is cast to TextView, so generic_emptyview_text must have a TextView as
        // its root view.
        View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView)v).setText(R.string.Tidal_No_Track_Info_Available);
        return v;
    }

    @Override
    protected Object getData() {
        return contributorResults;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createTask(int limit, int offset) {
        // The task reports through the broadcaster using the action strings returned by
        // getSuccessAction and getFailAction.
        return new TrackInfoLoaderTask(trackId, limit, offset, getSuccessAction(), getFailAction(), getBroadcaster());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both the view and button1 may be absent, so each is checked before the button is
        // relabelled with the close text.
        if(getView() != null) {
            Button done = ((Button) getView().findViewById(R.id.button1));
            if (done != null)
                done.setText(getResources().getString(R.string.Tidal_Close));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            trackId = args.getString("com.solrovia.playfi.tidal.extra.track_id");
            AppLog.log(logTag, "TRACK_ID : " + trackId);

        }

    }

    @Override
    protected CharSequence getTitle() {
        return getResources().getString(R.string.Tidal_Track_Info);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds an AppCompatDialog themed with the Tidal alert style from getThemeResId.
        return new AppCompatDialog(getContext(), getThemeResId());
    }

    @Override
    protected void onRestoreState(Bundle savedState, String articleId) {
        // Reads back the set written by onSaveState under the same key; a missing key gives null.
        contributorResults = (ContributorResultSet) savedState.getSerializable(articleId);
    }

    @Override
    protected void onLoadFailure(Intent result) {
        Toast.makeText(getSafeContext(), "Load failure...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onSaveState(Bundle outState, String key) {
        outState.putSerializable(key, contributorResults);
    }

    @Override
    protected int handleLoadResult(Intent result) {
        // Reads the ContributorResultSet that TrackInfoLoaderTask.onPostExecute put under the
        // ResultSet extra.
        contributorResults = (ContributorResultSet) result.getSerializableExtra("ResultSet");
        return 0;
    }

    @Override
    protected List<ListItem> getItemsFor(Object data) {
        List<ListItem> items = new ArrayList<>();
        if(data != null) {
            ContributorResultSet trackInfo = (ContributorResultSet) data;

            final Contributor[] contributors;
            int artistCount = 0;
            contributors = trackInfo.getContributors();
            // A null contributor array leaves artistCount at 0, so the loop below adds nothing and
            // the list stays empty.
            if (contributors != null) {
                artistCount = contributors.length;
            }

            // Groups names by role and keeps each role's names in contributor order; for
            // (Producer, A), (Composer, B), (Producer, C) the map ends as Producer to [A, C] and
            // Composer to [B].
            HashMap<String, List<String>> labelNameMap = new HashMap<>();
            String label;
            ListItem item;
            for (int i = 0; i < artistCount; i++) {
                //Logic for grouping list items with same key
                if(!labelNameMap.containsKey(contributors[i].getRole())) {
                    labelNameMap.put(contributors[i].getRole(), new ArrayList<String>());
                }
                labelNameMap.get(contributors[i].getRole()).add(contributors[i].getName());
            }
            // HashMap iteration order is unspecified, so role rows are not guaranteed to appear in
            // order of first appearance.
            for (Map.Entry<String, List<String>> me2 : labelNameMap.entrySet()) {
                label = me2.getKey();
                item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
                item.setTitle(label);
                List<String> names = me2.getValue();
                String name = "";
                // Joins the names with a comma and space but adds nothing after the last one, so
                // [A, C] becomes "A, C" and a single name stays as it is.
                for(int i=0; names.size()>i; i++) {
                    if(names.size()-1==i) {
                        name = name + names.get(i);
                    } else {
                        name = name + names.get(i) + ", ";
                    }
                }
                item.setSubtitle(name);
                // Rows are informational only; onItemClick ignores clicks as well.
                item.setSelectable(false);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected int getPageSize() {
        return 50;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Tidal_AlertDialogStyle;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Do nothing.
    }

    /**
     * Helper object responsible for loading data on another thread
     * and then coming and posting it to the UI thread.
     */
    private static class TrackInfoLoaderTask extends BackgroundTask2<Void, Void, TidalResultCode> {
        private final int offset;
        private final int limit;
        private final String trackId;
        private final String successAction;
        private final String failAction;
        private final LocalBroadcastManager broadcaster;
        /**
         * Written in doInBackground and read in onPostExecute to attach to the success broadcast.
         */
        private ContributorResultSet result;

        TrackInfoLoaderTask(String trackId, int offset, int limit, String successAction, String failAction, LocalBroadcastManager broadcaster) {
            this.trackId = trackId;
            this.offset = offset;
            this.limit = limit;
            this.successAction = successAction;
            this.failAction = failAction;
            this.broadcaster = broadcaster;
        }

        @Override
        protected TidalResultCode doInBackground(Void... params) {
            // Starts as SUCCESS and is replaced by the exception's error enum when the fetch
            // throws TidalException.
            TidalResultCode status = TidalResultCode.SUCCESS;
            try {
                // Runs on the background thread and keeps the set in a field, since the method
                // only returns the status code.
                result = TidalManager.getInstance().
                        getContributorResults(Integer.valueOf(trackId), offset, limit);
            } catch (TidalException e) {
                status = e.getErrorEnum();
            }
            return status;
        }

        @Override
        protected void onPostExecute(TidalResultCode result) {
            // Buildup an intent to let the Section List UI know what happened.
            final Intent broadcast = new Intent();
            // A success broadcast carries the result set and NoMoreData set to true every time; a
            // failure carries only the result code under the error_code extra.
            if (result == TidalResultCode.SUCCESS) {
                broadcast.setAction(successAction);
                broadcast.putExtra("ResultSet", this.result);
                broadcast.putExtra("NoMoreData", true);
            } else {
                broadcast.setAction(failAction);
                broadcast.putExtra("com.solrovia.playfi.tidal.error_code", result);
            }
            // Send off our response to all who are listening.
            broadcaster.sendBroadcast(broadcast);
        }

        @Override
        protected int getPriority() {
            return 4;
        }
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.tidal.track_info_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.track_info_success";
    }

    @Override
    protected String getLogTag() {
        return "TidalTrackInfoDialogFragment";
    }

}
