/*
 * Shown at start-up while old presets are moved into the preset database (PresetMigrationHelper);
 * when done, it asks the main screen to take it away.
 */
package com.solrovia.playfi.presetsupport.migration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.widget.BackgroundTask;

public class PresetMigrationFragment extends Fragment {

    /** The action on which the main screen pops this fragment. */
    static final String DONE_ACTION = "com.solrovia.playfi.preset.migration.preset_migration_fragment";

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager attaches the view.
        return inflater.inflate(R.layout.preset_migration, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The application context keeps the task from holding the fragment or activity. The task
        // runs on every view creation; a later run finds the old list already removed and moves 0.
        new MigrationTask(requireContext().getApplicationContext()).execute();
    }

    /**
     * Static for the same reason: it keeps no link to the fragment.
     */
    private static class MigrationTask extends BackgroundTask<Void, Void, Integer> {

        private final Context context;

        MigrationTask(final Context context) {
            this.context = context;
        }

        @Override
        protected Integer doInBackground(final Void... params) {
            // The result is the count of presets moved, and it is only logged.
            return PresetMigrationHelper.migrate(context);
        }

        @Override
        protected void onPostExecute(final Integer moved) {
            AppLog.log("PresetMigrationFragment", "presets migrated: " + moved);
            // Sent for any count, 0 included.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(DONE_ACTION));
        }
    }
}
