/*
 * Lists the devices of zone 0, sorted alphabetically, and lets the user pick a DSP delay between
 * -50 and 50 for one of them. A click opens a non-cancelable dialog with a NumberPicker whose
 * positions index into delayLabels. The OK listener turns the chosen label back into an int and
 * calls startDelayTask, which runs DSPDelayTask to send the delay through PlayFiController and
 * toast the outcome. While resumed, the fragment listens for pairing events and rebuilds the list
 * when devices are found or the network changes, throttled by lastRefreshTime.
 */
package com.solrovia.playfi.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PairingEventListener;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment displaying PlayFi devices in the zone allowing the user to add a DSP delay to their playback
 */
public class DSPDelayFragment extends AbsDummyListFragment implements PairingEventListener {
    private PlayFiController zoneController;
    private LocalBroadcastManager localBroadcast;
    /**
     * Time in ms of the last event-driven rebuild. It starts at 0, so the first qualifying event
     * always refreshes.
     */
    private long lastRefreshTime;
    private final int minDelay = -50;
    private final int maxDelay = 50;
    /**
     * One label per whole value from minDelay to maxDelay: 50 - (-50) + 1 = 101 entries, filled in
     * onCreate. It is package-private so DelayPickerClickListener can map a picker index back to a
     * delay.
     */
    final String[] delayLabels = new String[maxDelay - minDelay + 1];

    @Override
    public void onPause() {
        super.onPause();
        // Removes the listener registered in onResume, so pairing events stop arriving while the
        // fragment is paused.
        zoneController.removePairingEventListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        zoneController.addPairingEventListener(this);
    }

    /**
     * Applies one delay to one device and reports the result in a toast; the device and delay are
     * fixed when the task is created.
     */
    private class DSPDelayTask extends BackgroundTask<Void, Void, Boolean> {
        final private PlayFiDevice2 device;
        final private int delay;

        DSPDelayTask(PlayFiDevice2 device, int dspDelay) {
            this.device = device;
            this.delay = dspDelay;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            AppLog.debug(logTag, "DSPDelayTask - mDevice: " + device.getName() + ", mDSPDelay: " + delay);

            boolean success = false;

            try {
                // A DeviceException is caught and leaves success false, so the user sees the
                // unsuccessful message rather than an error.
                success = zoneController.setDspDelay(device, delay);
            } catch (PlayFiDevice2.DeviceException unused) {
            }

            AppLog.debug(logTag, "DSPDelayTask - mDevice: " + device.getName() + ", success: " + success);

            return success;
        }

        /**
         * This method is invoked to perform any post processing that should take place immediately after returning from doInBackground()
         * @param success success indicator from doInBackground()
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // The toast needs getActivity()'s application context. When getActivity() returns null, the result is
            // dropped without any message.
            if (DSPDelayFragment.this.getActivity() != null) {
                CharSequence text = DSPDelayFragment.this.getString((success.booleanValue()) ? R.string.Audio_Sync_Sent_Successfully : R.string.Audio_Sync_Sent_Unsuccessfully);
                // Both strings are format patterns that take the device name as their argument.
                text = String.format(text.toString(), device.getName());
                int duration = Toast.LENGTH_LONG;
                Toast.makeText(DSPDelayFragment.this.getActivity().getApplicationContext(), text, duration).show();
            }
        }
    }

    /**
     * Gets a {@link List<ListItem>} to be displayed.
     *
     * @return The List of ListItems to be displayed.
     */
    @Override
    protected List<ListItem> getDummyItems() {
        ArrayList<ListItem> items = new ArrayList<>();

        // get the list of playfi devices in the current zone
        List<PlayFiDevice2> playFiDevices = zoneController.getZoneDevicesSorted(Zone.ZONE_0, SortOrder.ALPHABETICAL);

        // iterate thru the playfi devices and create list item for each device
        if (playFiDevices != null) {
            // A null device list yields an empty list, which shows the empty view from
            // createEmptyView. Each row's tag is the device itself, which onListItemClick casts
            // back.
            for (PlayFiDevice2 device : playFiDevices) {
                ListItem device_LI = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
                device_LI.setTitle(device.getName());
                device_LI.setTag(device);
                items.add(device_LI);
            }
        }
        return items;
    }

    @Override
    protected CharSequence getTitle() {
        return f(R.string.Audio_Sync_Title);
    }

    void startDelayTask(PlayFiDevice2 device, int dspDelay) {
        AppLog.debug(logTag, "playbackAdditionalDSPDelay - " + device.getName() + ", dspDelay: " + dspDelay);
        // A new task object is made per request; the device and delay travel in its fields, so
        // execute gets no parameters.
        new DSPDelayTask(device, dspDelay).execute((Void[]) new Void[0]);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.zoneController = PlayFiController.getInstance();
        this.localBroadcast = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment object, with its fields and labels, across
        // configuration changes.
        setRetainInstance(true);

        int index = 0;
        // Worked example: i = -50 fills index 0, i = 0 fills index 50, and i = 50 fills index 100.
        for (int i = minDelay; i <= maxDelay; i++) {
            delayLabels[index] = Integer.toString(i);
            index++;
        }
    }

    /**
     * Performs processing upon clicking a list item of the generated list.
     */
    @Override
    protected void onListItemClick(AdapterView<?> l, View v, int position, long id, ListItem item) {
        final PlayFiDevice2 device = (PlayFiDevice2) item.getTag();

        if (device != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

                // Back presses and outside touches do not close the dialog, so it closes through
                // the OK or Cancel buttons.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setOnDismissListener(new DelayDialogDismissListener(this));
                dialogBuilder.setTitle(String.format(getString(R.string.Audio_Sync_for_Device), device.getName()));
                dialogBuilder.setMessage(String.format(getString(R.string.Audio_Sync_Range), minDelay, maxDelay));

                // Initialize a NumberPicker
                final NumberPicker dspDelayPicker = new NumberPicker(activity);
                // The picker works on indexes 0 to 100 and shows the delayLabels entry for each.
                // Starting at 101 / 2 = 50 selects the label "0", so the default is no delay.
                dspDelayPicker.setMinValue(0);
                dspDelayPicker.setMaxValue(delayLabels.length - 1);
                dspDelayPicker.setValue(delayLabels.length/2);
                dspDelayPicker.setDisplayedValues(delayLabels);
                // No wrapping, so scrolling stops at -50 and at 50 instead of jumping from one end
                // to the other.
                dspDelayPicker.setWrapSelectorWheel(false);
                // Blocking descendant focus keeps the picker's text field from taking focus, so
                // values are chosen by scrolling.
                dspDelayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                dialogBuilder.setView(dspDelayPicker);

                // User cancel the dialog
                dialogBuilder.setNegativeButton(android.R.string.cancel, new DelayCancelClickListener(this));
                // The listener gets the picker and the clicked device, and reads the picker's
                // value only when OK is pressed.
                dialogBuilder.setPositiveButton(android.R.string.ok, new DelayPickerClickListener(this, dspDelayPicker, device));
                dialogBuilder.show();
            }
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent, and the layout's root is cast to TextView, so that root must
        // be a TextView.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView textView = (TextView) view;
        textView.setText(R.string.No_PlayFi_Devices);
        return view;
    }

    // refresh the devices in the zone upon detecting either a FOUND_DEVICES or NETWORK_HAS_CHANGED event, at most
    // once every five seconds to avoid excessive refreshes.
    @Override
    public void onStateChanged(ControllerEvent event, String extra, Zone zone) {
        switch (event) {
            case FOUND_DEVICES:
            case NETWORK_HAS_CHANGED:
                // Events within five seconds of the last rebuild are dropped, not delayed. For
                // example, after a refresh at t = 0 an event at t = 4000 ms is ignored, while one
                // at t = 5001 ms is handled.
                if (System.currentTimeMillis() - lastRefreshTime > 5000) {
                    lastRefreshTime = System.currentTimeMillis();
                    setItems(getDummyItems());
                }
                break;
        }
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Settings;
    }

    @Override
    protected String getFragmentTag() {
        return "DSPDelayFragment";
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
