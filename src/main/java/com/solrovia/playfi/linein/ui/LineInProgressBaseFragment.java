/*
 * Shared base for the line-in progress screens. onCreate reads the session, source device, input,
 * mode and expected output devices from the arguments, and onCreateView shows a themed progress
 * layout. exitFlow(false) starts polling by posting checkAttemptsTask, an AttemptCheckRunnable
 * that calls hasAllDevices and then one of the three abstract outcome methods. exitFlow(true)
 * broadcasts FINISH_LINE_IN to end the flow. Back is refused while the screen is shown.
 */
package com.solrovia.playfi.linein.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.databinding.ProgressLayoutBinding;
import com.solrovia.playfi.linein.LineInModeEnum;
import com.solrovia.playfi.linein.LineInRoomIcons;
import com.solrovia.playfi.linein.PlayFiDeviceWrapper;
import com.solrovia.playfi.linein.ui.model.ProgressViewModel;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.widget.Expandable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class LineInProgressBaseFragment extends Fragment implements Expandable {

    /**
     * Set by a field initializer, so getLogTag runs during construction, before any subclass
     * fields are initialized.
     */
    protected final String tag = getLogTag();
    /**
     * Set in onCreate; exitFlow and subclasses need it before sending broadcasts.
     */
    protected androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    protected PlayFiSession session;
    protected PlayFiDevice2 sourceDevice;
    protected String sourceInput;
    /**
     * Expected output devices, unwrapped from the argument list in onCreate.
     */
    protected List<PlayFiDevice2> outputDevices;
    protected LineInModeEnum mode;
    /**
     * Set in onCreateView; the outcome toasts in subclasses use it.
     */
    protected Context themedContext;

    protected PlayFiController controller;

    /**
     * Main looper handler that runs every polling step.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Number of polling steps already reposted; starts at 0 and is only changed by
     * AttemptCheckRunnable.
     */
    int attempts;
    /**
     * Also read during construction, so getMaxAttempts must not depend on subclass fields.
     */
    final int maxAttempts = getMaxAttempts();
    /**
     * One runnable instance is reposted for every step, so all steps share this fragment's state.
     */
    final Runnable checkAttemptsTask = new AttemptCheckRunnable(this);

    protected abstract String getLogTag();

    protected abstract int getMaxAttempts();

    protected abstract int getContainerId();

    protected abstract void onProgressSuccess();

    protected abstract void onProgressPartialSuccess();

    protected abstract void onProgressFail();


    /**
     * false does not exit at once: it starts polling, and the outcome methods decide later whether
     * to exit.
     */
    protected void exitFlow(boolean immediate) {
        if (immediate) {
            Intent intent = new Intent(LineInActivity.FINISH_LINE_IN);
            broadcastManager.sendBroadcast(intent);
        } else {
            handler.post(checkAttemptsTask);
        }
    }

    /**
     * Always returns false, so LineInActivity never pops this screen on Back and shows a toast
     * instead.
     */
    @Override
    public final boolean isExpanded() {
        AppLog.log(tag, "onBackPressed [" + this + "]");
        Toast.makeText(themedContext, R.string.Setup_In_Progress, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Compares the two lists by device ID as multisets. Example: expected [A, B] and session [B,
     * A, C] leave [] and [C], so false. Expected [A, A] and session [A] leave [A] and [], also
     * false.
     */
    boolean hasAllDevices(PlayFiSession fiSession) {
        List<String> uiDevices = new ArrayList<String>();
        List<String> playFiDevices = new ArrayList<String>();

        // Convert the device lists to device ID lists so we can easily compare them
        for (PlayFiDevice2 device : outputDevices)
            uiDevices.add(device.getId());

        for (PlayFiDevice2 device : fiSession.getDevices())
            playFiDevices.add(device.getId());

        // Remove the device IDs that appear in both lists.
        Iterator<String> iterator = playFiDevices.iterator();
        while (iterator.hasNext()) {
            // List.remove takes out only one occurrence, so each session ID cancels at most one
            // expected ID.
            if (uiDevices.remove(iterator.next()))
                iterator.remove();
        }

        // Both lists are empty only when the session holds exactly the expected devices.
        return uiDevices.isEmpty() && playFiDevices.isEmpty();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(tag, "onCreate [" + this + "]");
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes so the handler, attempt count and
        // pending runnable survive.
        setRetainInstance(true);

        // The arguments and the output device list must be present; a missing list throws in the
        // loop below.
        Bundle args = getArguments();
        session = (PlayFiSession) args.getSerializable(LineInActivity.SESSION);
        sourceDevice = (PlayFiDevice2) args.getSerializable(LineInActivity.SOURCE_DEVICE);
        // An edit passes no source device, so the session's own source device is used.
        if (sourceDevice == null && session != null) {
            sourceDevice = session.getSourceDevice();
        }

        sourceInput = args.getString(LineInActivity.SOURCE_INPUT);
        mode = (LineInModeEnum) args.getSerializable(LineInActivity.MODE);
        List<PlayFiDeviceWrapper> outputDevices = args.getParcelableArrayList(LineInActivity
                .OUTPUT_DEVICE_LIST);

        List<PlayFiDevice2> wrappedDevices = new ArrayList<PlayFiDevice2>();
        for (PlayFiDeviceWrapper wrapper : outputDevices)
            wrappedDevices.add(wrapper.getDevice());

        this.outputDevices = wrappedDevices;

        controller = PlayFiController.getInstance();

        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the line-in theme to this screen's inflated layout and to the context kept for
        // toasts.
        themedContext = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_LineIn);
        LayoutInflater themedInflater = LayoutInflater.from(themedContext);

        ProgressLayoutBinding binding = DataBindingUtil.inflate(themedInflater, R.layout.line_in_setup_progress_layout, container, false);
        // Inserts the source device name into the localized progress label.
        String setupLabel = String.format(getString(R.string.LineIn_Setup_Progress), sourceDevice.getName());
        binding.setViewModel(new ProgressViewModel(getContainerId(), LineInRoomIcons.getSpeakerIconResId(getActivity(), sourceDevice, false, mode), sourceDevice.getName(), setupLabel));

        return binding.getRoot();
    }
}
