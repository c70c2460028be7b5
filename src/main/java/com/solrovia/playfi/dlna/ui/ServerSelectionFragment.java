/*
 * Lists the media servers known to the DLNA manager, refreshes them on a timer and lets the user
 * pick one, reporting the choice as SERVERSELECTED on the server_selection_success local
 * broadcast. onCreate builds the handler, and onResume starts a PollingThread with an interval
 * argument of 5000 that drives it. Each message rebuilds the list through getDummyItems. A
 * switch_server argument turns on switch mode, which changes the title, the navigation icon and
 * the row layout. Picking a different server while the current zone is playing first asks for
 * confirmation, and that dialog is carried through saveState and restoreState.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PollingThread;
import com.solrovia.playfi.sdk.dlna.DlnaServerManager;
import com.solrovia.playfi.sdk.dlna.MediaServer;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The ServerSelectionFragment provides users with a list of all DLNA servers on the network
 * and lets them select one.
 */
public class ServerSelectionFragment extends AbsDummyListFragment {
    /**
     * Bundle key for the server awaiting confirmation when the switch dialog is saved.
     */
    private final static String SELECTED_SERVER = "selected_server";

    /**
     * Holds the fragment weakly, so a queued refresh message neither keeps it reachable nor acts
     * after it has been collected.
     */
    private static class ServerSelectionHandler extends Handler {
        private final WeakReference<ServerSelectionFragment> fragmentRef;

        @Override
        public void handleMessage(Message msg) {
            ServerSelectionFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.refreshServerList();
            }
        }

        private ServerSelectionHandler(ServerSelectionFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }

    private PollingThread refreshThread;
    /**
     * Set from the arguments in onAttach; stays false when no arguments are given.
     */
    private boolean switchMode = false;
    /**
     * Package visible so ServerSwitchClickListener can stop playback through it.
     */
    DlnaServerManager dlnaManager;
    private LocalBroadcastManager broadcastManager;
    private ServerSelectionHandler handler;
    private androidx.appcompat.app.AlertDialog switchDialog;
    /**
     * The server the open switch dialog would select; cleared when that dialog is dismissed.
     */
    private MediaServer pendingServer;

    private void refreshServerList() {
        // Simply call our super class
        setItems(getDummyItems());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop the timer thread if we are currently running
        if (refreshThread != null) {
            // Nulling the field lets onResume start a new thread when the fragment returns.
            refreshThread.stopPolling();
            refreshThread = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Periodically refresh the server list
        if (refreshThread == null) {
            // handler was created in onCreate, which runs before onResume, so it is non-null here.
            refreshThread = new PollingThread(handler, 5000, "DLNA ServerSelectionThread");
            refreshThread.start();
        }
    }

    @Override
    protected List<ListItem> getDummyItems() {
        List<ListItem> arrayItems = new ArrayList<ListItem>();

        // Get the number of devices
        ArrayList<MediaServer> returnedObjects = dlnaManager.getMediaServers(true);
        // A null list yields an empty list with no broadcast. An empty list also broadcasts
        // NOSERVERSFOUND, and this repeats on every refresh while nothing is found.
        if (returnedObjects != null) {
            // If we have no devices .. we have a problem
            if (returnedObjects.size() == 0) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.dlna.server_selection_success");
                intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.DlnaResult.NOSERVERSFOUND.ordinal());
                broadcastManager.sendBroadcast(intent);
            } else {
                MediaServer preferredServer = dlnaManager.getPreferredServer();

                // Parse through each of the devices to get the device name
                for (MediaServer returnedObject : returnedObjects) {
                    ListItem item;
                    // Switch mode uses radio-button rows. The row whose UDN equals the preferred
                    // server's is checked and gets dlna_accent_color, and every other row gets
                    // dlna_material_colorAccent. With no preferred server, no row is colored or
                    // checked.
                    if (switchMode) {
                        item = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT_RADIO_BUTTON);
                        if (preferredServer != null) {
                            boolean selected =
                                    preferredServer.getDeviceUdn().equals(returnedObject.getDeviceUdn());
                            int colorId = selected
                                    ? R.color.dlna_accent_color
                                    : R.color.dlna_material_colorAccent;
                            item.setColor(
                                    ContextCompat.getColor(
                                            requireContext(),
                                            colorId));
                            item.setChecked(selected);
                        }
                    } else {
                        item = new ListItem(ListItemLayout.LIST_ITEM_ICON_TEXT);
                    }
                    item.setText(returnedObject.getDeviceName());
                    item.setIconResId(R.drawable.dlna_server_icon);
                    // The MediaServer stored as row data is what onItemClick reads back.
                    item.setData(returnedObject);

                    arrayItems.add(item);
                }
            }
        }
        return arrayItems;
    }

    @Override
    public void onAttach(Context context) {
        AppLog.log(logTag, "onAttach called");
        super.onAttach(context);

        broadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        dlnaManager = DlnaServerManager.getInstance();
        Bundle args = getArguments();
        if (args != null) {
            // Read in onAttach, before onCreate, so later lifecycle steps see the final value.
            switchMode = args.getBoolean("com.solrovia.playfi.dlna.extras.switch_server", false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new ServerSelectionHandler(ServerSelectionFragment.this);
    }

    @Override
    protected String getFragmentName() {
        return "ServerSelectionFragment";
    }

    @Override
    protected CharSequence getTitleText() {
        int title = switchMode ? R.string.Switch_Server : R.string.Media_Servers;
        return getResources().getString(title);
    }

    @Override
    protected Drawable getNavigationIcon() {
        if (switchMode) {
            // In switch mode, the back arrow from the current theme is layered with the
            // change-server drawable.
            return ApplicationSingleton.getLayeredDrawable(
                    getResources(),
                    ApplicationSingleton.getThemeResourceId(requireContext(), R.attr.ic_arrow_back_small),
                    R.drawable.dlna_change_server
            );
        }
        return super.getNavigationIcon();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stop the timer thread if we are currently running
        if (refreshThread != null) {
            refreshThread.stopPolling();
            refreshThread = null;
        }

        // Dismissing here keeps the dialog from outliving the fragment.
        if (switchDialog != null) {
            switchDialog.dismiss();
            switchDialog = null;
        }
    }

    @Override
    protected void saveState(Bundle outState, String key) {
        super.saveState(outState, key);

        // Nothing is saved when no dialog exists, so restoreState then finds the flag false and
        // shows nothing.
        if (switchDialog != null) {
            outState.putBoolean("stop_playback_dialog_showing", switchDialog.isShowing());
            outState.putSerializable(SELECTED_SERVER, pendingServer);
        }
    }

    @Override
    protected void restoreState(Bundle savedState, String key)  {
        super.restoreState(savedState, key);

        boolean stopPlaybackShowing = savedState.getBoolean("stop_playback_dialog_showing", false);
        // If the dialog was showing, it is rebuilt around the saved server.
        if (stopPlaybackShowing) {
            MediaServer server = (MediaServer) savedState.getSerializable(SELECTED_SERVER);
            confirmSwitchServer(server);
        }
    }

    private void confirmSwitchServer(final MediaServer server) {

        // Dismiss the dialog before creating another one
        if (switchDialog != null) {
            // Only one confirmation dialog is kept, so opening another replaces the current one.
            switchDialog.dismiss();
            switchDialog = null;
        }

        pendingServer = server;

        FragmentActivity activity = getActivity();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.Switch_Media_Servers_Question);
        builder.setMessage(R.string.Switch_Media_Servers_Message);
        builder.setCancelable(true);
        // Any dismissal, whether by cancel, back press or either button, clears the dialog and the
        // pending server, so saveState stops recording them.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        switchDialog = null;
                        pendingServer = null;
                    }
                });
        // Cancel has no listener and just closes the dialog. Continue stops playback and selects
        // the server through ServerSwitchClickListener.
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.Continue, new ServerSwitchClickListener(this, server));

        switchDialog = builder.create();
        switchDialog.show();
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item)  {
        MediaServer newServer = (MediaServer) item.getData();
        MediaServer existingServer = dlnaManager.getCurrentServer();

        // Confirmation is needed only when the current zone is playing, a current server exists
        // and its UDN differs from the tapped one. For example, tapping the server already in use
        // while playing selects it directly.
        if (dlnaManager.isPlaying(ApplicationSingleton.getInstance().getCurrentZone()) &&
                existingServer != null &&
                !newServer.getDeviceUdn().equals(existingServer.getDeviceUdn())) {
            confirmSwitchServer(newServer);
        } else {
            selectServer(newServer);
        }
    }

    /**
     * Package visible so the dialog listener can call it after stopping playback.
     */
    void selectServer(MediaServer server) {
        dlnaManager.setSelectedServer(server);
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.dlna.server_selection_success");
        intent.putExtra("com.solrovia.playfi.dlna.extras.put_extra_data", DlnaMainActivity.DlnaResult.SERVERSELECTED.ordinal());
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Dlna_ServerSelection;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }
}
