/*
 * Shows a fixed three-entry menu for the Google Play Music section and starts the matching
 * activity when an entry is tapped. The overridden c fetches the controller, player and music
 * manager singletons and builds the list and its adapter. loadMainMenu runs LoadMainMenuTask,
 * which shows a spinner, calls connect on the manager in the background, then posts a dismiss
 * message through MainMenuHandler and either shows a network alert or calls setResult(673) and
 * finish on getActivity(). The overridden za cancels the latest task, and its onCancelled posts the same
 * dismiss message.
 */
package com.solrovia.playfi.googleplaymusic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.googleplaymusic.adapter.MainMenuAdapter;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayErrorCode;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicException;
import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayMusicManager;
import com.solrovia.playfi.sdk.player.PlayerManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GooglePlayMainMenuListFragment extends ListFragment {
    //Data
    private final String logTag = "com.solrovia.playfi";                    //Tag for outputting info to the log
    private final String logPrefix = GooglePlayMainMenuListFragment.class.getSimpleName() + " - ";  //The prefix used for each message output to the log from this class

    //Controller
    private PlayFiController controller;
    private PlayerManager player;                                           //The player

    //Model
    private ArrayList<String> menuItems;
    /**
     * Stays null until initMenuItems runs from c, which is why Ea checks it before notifying.
     */
    private MainMenuAdapter adapter;
    /**
     * Read by LoadMainMenuTask on its background thread for connect, and on the main thread for
     * the login check.
     */
    private GooglePlayMusicManager service;

    //Async Progress
    private LoadMainMenuTask loadTask;
    /**
     * Null whenever no dialog is live; dismissProgressDialog clears it, so the next show builds a
     * fresh dialog.
     */
    private ProgressDialog progressDialog;

    //Handlers
    @SuppressWarnings("FieldCanBeLocal")
    private MainMenuHandler handler = new MainMenuHandler(this);


    /**
     * Sends a message to the handler to dismiss the progress dialog.
     */
    private void sendDismissMessage() {
        // The message's what value is never inspected, so any message sent to the handler leads to
        // a dismiss.
        handler.sendEmptyMessage(0);
    }

    /**
     * Handles a message to dismiss the progress spinner.
     */
    static class MainMenuHandler extends Handler {
        //Views
        private final WeakReference<GooglePlayMainMenuListFragment> activityRef;

        /**
         * Keeps a weak reference to the fragment whose dialog is dismissed.
         */
        MainMenuHandler(GooglePlayMainMenuListFragment activity) {
            // Held weakly so that a queued dismiss message does not keep a discarded fragment
            // reachable; handleMessage then finds null and does nothing.
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GooglePlayMainMenuListFragment activity = activityRef.get();
            //Only execute code if the fragment still exists
            if (activity != null) {
                activity.dismissProgressDialog(msg);
            }
        }
    }

    /**
     * Creates the progress dialog that is shown when a long running task is performed.
     *
     */
    private void createProgressDialog() {
        // The dialog cannot be cancelled by the user, so only a dismiss message or
        // MainMenuProgressKeyListener ends it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.Please_Wait));
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new ProgressDialogKeyListener());
    }

    /**
     * Creates a preset list of menu items.
     */
    private void initMenuItems() {
        menuItems = new ArrayList<>();
        // The order of these adds fixes the positions that onListItemClick switches on (0 library,
        // 1 playlists, 2 settings), so reordering here needs a matching change there.
        menuItems.add(getResources().getString(R.string.My_Library));
        menuItems.add(getResources().getString(R.string.Playlists));
        menuItems.add(getResources().getString(R.string.Settings));
        setupAdapter();

    }

    /**
     * Initializes and sets the adapter for the main menu list View.
     */
    private void setupAdapter() {
        adapter = new MainMenuAdapter(getActivity(), R.layout.generic_list_item_simple, menuItems);
        setListAdapter(adapter);
    }

    /**
     * Shows the progress dialog.
     */
    private void showProgressDialog() {
        // Creating the dialog lazily lets it be shown again after a dismiss has nulled the field.
        if (progressDialog == null) {
            createProgressDialog();
        }
        progressDialog.show();
    }

    /**
     * Logs that the screen is paused.
     */
    @Override
    public void onPause() {
        AppLog.debug(logTag, logPrefix + "onPause()");
        super.onPause();
    }

    /**
     * Refreshes the session flags and the menu list.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Refreshes the session flags.
        SessionFlags.getInstance().reset();
        // The shared SessionFlags singleton is cleared and disabled each time this runs, before
        // the list is redrawn.
        SessionFlags.getInstance().setRefreshNeeded(false);

        //Update UI
        if (adapter != null) {
            // Re-reads menuItems into the list; skipped if c has not yet built the adapter.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Logs that the screen is stopped.
     */
    @Override
    public void onStop() {
        AppLog.debug(logTag, logPrefix + "onStop()");
        super.onStop();
    }

    /**
     * Shows an alert for the network / connection timeout error.
     */
    public void showNetworkError() {
        AlertDialogHelper helper = new AlertDialogHelper();
        MainMenuDialogListener listener = new MainMenuDialogListener(this);
        helper.show(getActivity(), getString(R.string.Network_Connection_Failure),
                getString(R.string.Please_Try_Again_Later), getString(R.string.OK), null,
                listener, false);
    }

    /**
     * Loads the Google Play Music Main Menu View.
     */
    public void loadMainMenu() {
        // Each call builds a new task and overwrites the field, so za can cancel only the most
        // recent one.
        loadTask = new LoadMainMenuTask();
        loadTask.execute();
    }

    /**
     * Cancels any running AsyncTasks when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        AppLog.debug(logTag, logPrefix + "onDestroy()");
        if (loadTask != null) {
            // cancel(true) may interrupt connect; AsyncTask then calls onCancelled instead of
            // onPostExecute, which still posts the dismiss message.
            loadTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Sets up the managers and the menu list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.debug(logTag, logPrefix + "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        getListView().setFastScrollEnabled(true);

        // The same null checks appear in onCreateView, so the managers are set whichever of the
        // two runs first, and a second run keeps the existing instances.
        if (controller == null) {
            controller = PlayFiController.getInstance();
        }

        if (player == null) {
            player = PlayerManager.getInstance();
        }

        if (this.service == null) {
            this.service = GooglePlayMusicManager.getInstance();
        }

        // The list and adapter are rebuilt on every call, replacing any earlier adapter.
        initMenuItems();
    }

    /***
     * Inflates the layout file associated with this file and sets up the managers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug(logTag, logPrefix + "onCreateView()");
        if (controller == null) {
            controller = PlayFiController.getInstance();
        }

        if (player == null) {
            player = PlayerManager.getInstance();
        }

        if (service == null) {
            service = GooglePlayMusicManager.getInstance();
        }
        return inflater.inflate(R.layout.generic_fragment_list, container, false);
    }

    /**
     * Routes to the appropriate screen when the menu item is selected.
     *
     * @param list     ListView
     * @param view     View
     * @param position int
     * @param id       long
     */
    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // Positions follow the order in initMenuItems; any position above 2 falls through and does
        // nothing. All three launches use request code 0.
        switch (position) {
            case 0:
                Intent library = new Intent(view.getContext(), GooglePlayMyLibraryFragmentActivity.class);
                startActivityForResult(library, 0);
                break;
            case 1:
                Intent playlist = new Intent(view.getContext(), GooglePlayPlaylistListFragmentActivity.class);
                startActivityForResult(playlist, 0);
                break;
            case 2:
                Intent settings = new Intent(getActivity(), GooglePlayMusicSettingsFragmentActivity.class);
                startActivityForResult(settings, 0);
                break;
        }
    }

    /**
     * Dismisses the ProgressDialog.
     *
     * @param msg Message
     */
    private void dismissProgressDialog(Message msg) {
        //If the Dialog is visible, then dismiss it.
        if (progressDialog != null && progressDialog.isShowing()) {
            // Close the dialog.
            try {
                // A failure in any of these calls is swallowed, and the field is still cleared
                // below, so later shows build a new dialog.
                progressDialog.hide();
                progressDialog.cancel();
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                //Failures to dismiss the dialog are ignored.
            }
            progressDialog = null;
        }
    }

    //Private Inner Classes

    /**
     * Loads the main menu in a background thread.
     */
    private class LoadMainMenuTask extends AsyncTask<Void, Boolean, Boolean> {
        /**
         * Stays null unless connect threw, so a false result without an exception leads to neither
         * the alert nor the timeout branch.
         */
        GooglePlayErrorCode errorEnum;

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            try {
                // On an exception success stays false, and the error code is kept for
                // onPostExecute.
                success = service.connect();
            } catch (GooglePlayMusicException e) {
                e.printStackTrace();
                errorEnum = e.getErrorEnum();
            }
            return success;
        }

        @Override
        protected void onCancelled() {
            // Cancellation skips onPostExecute, so the spinner would stay up without this message.
            sendDismissMessage();
            super.onCancelled();
        }

        /**
         * Before beginning the task, show loading progress dialog.
         */
        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        /**
         * Removes the progress dialog, shows an error on a timeout and closes the screen if not logged in.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            // The dismiss is posted rather than run directly, so the dialog closes after this
            // method returns, on the handler's looper.
            sendDismissMessage();
            super.onPostExecute(success);
            // A timeout takes precedence: the alert is shown and the login check is skipped.
            if (errorEnum == GooglePlayErrorCode.CONNECTION_TIMEOUT) {
                showNetworkError();
            } else if (!service.isLoggedIn()) {
                //Not logged in: return to the caller
                getActivity().setResult(673);
                getActivity().finish();
            }
        }

    }
}
