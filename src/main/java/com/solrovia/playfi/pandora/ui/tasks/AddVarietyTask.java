package com.solrovia.playfi.pandora.ui.tasks;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.ui.AlertDialogFragment;
import com.solrovia.playfi.services.pandora.ErrorNotifier;
import com.solrovia.playfi.services.pandora.PandoraException;
import com.solrovia.playfi.services.pandora.PandoraResult;
import com.solrovia.playfi.services.pandora.UserSettings;
import com.solrovia.playfi.widget.BackgroundTask2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * Task for adding variety with the provided username/password.
 */
public class AddVarietyTask extends BackgroundTask2<Void, Void, PandoraResult> {
    /**
     * Broadcast manager used to send relevant broadcasts.
     */
    private final LocalBroadcastManager broadcaster;
    /**
     * Reference to the context instantiating this task. Used for displaying any meaningful Toast messages.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Username passed on when adding variety.
     */
    private final String username;
    /**
     * Password passed on when adding variety.
     */
    private final String password;

    /**
     * Constructor for the AddVarietyTask class.
     * 
     * @param context
     *            The context of the Activity instantiating this task.
     * @param broadcastManager
     *            The broadcast manager used to send relevant broadcasts.
     * @param username
     *            The username passed on when adding variety.
     * @param password
     *            The password passed on when adding variety.
     */
    public AddVarietyTask(Context context, LocalBroadcastManager broadcastManager, String username, String password) {
        super();
        this.broadcaster = broadcastManager;
        // Held weakly so the task does not keep the Activity from being garbage collected while
        // the request runs.
        this.contextRef = new WeakReference<Context>(context);
        this.username = username;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Start the progress dialog while adding variety
        Intent showProgressIntent = new Intent("com.solrovia.playfi.pandora.show_progress_dialog");
        broadcaster.sendBroadcast(showProgressIntent);
    }

    @Override
    protected PandoraResult doInBackground(Void... params) {
        try {
            // Attempts to add variety for this username and password
            UserSettings.getInstance().addVariety(username, password);
        } catch (PandoraException e) {
            e.printStackTrace();
            // Failures come back as a result instead of being thrown, so onPostExecute handles
            // success and error alike.
            return e.getResult();
        }

        return PandoraResult.SUCCESS;
    }

    @Override
    protected void onPostExecute(PandoraResult result) {
        super.onPostExecute(result);
        // Stop the progress dialog once the attempt to add variety is done
        Intent hideProgressIntent = new Intent("com.solrovia.playfi.pandora.hide_progress_dialog");
        // Sent before branching, so the progress dialog closes on success and on every error.
        broadcaster.sendBroadcast(hideProgressIntent);

        if (result == PandoraResult.SUCCESS) {
            // Notify the add variety dialog fragment that adding variety succeeded
            Intent finishedAddingIntent = new Intent("com.solrovia.playfi.pandora.add_variety_dialog_fragment");
            finishedAddingIntent.putExtra("com.solrovia.playfi.pandora.extra.alert_dialog_type", AlertDialogFragment.AlertDialogType.ADD_VARIETY);
            broadcaster.sendBroadcast(finishedAddingIntent);
        } else if (result == PandoraResult.CONNECTION_TIMEOUT || result == PandoraResult.LICENSING_RESTRICTIONS || result == PandoraResult.USER_NOT_ACTIVE || result == PandoraResult.ERROR_DEVICE_DISABLED || result == PandoraResult.MAINTENANCE_MODE) {
            ErrorNotifier.getInstance().handleError(result, UserSettings.getInstance().getCurrentUser());
        } else {
            Context context = contextRef.get();
            // The context may already be collected once the task outlives its Activity. The error
            // toast is then skipped with no other notice.
            if (context != null) {
                // Shows a Toast stating the error that occurred when attempting to add variety
                Toast.makeText(context, PandoraErrorMessages.MESSAGES.get(result.getCode()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected int getPriority() {
        return 4;
    }
}
