/*
 * Runs the calibration screen for one device. A single layout holds an image, a title, a subtitle,
 * two buttons and a progress bar, and showState reconfigures it for each Result.StateEnum value.
 * onCreate subscribes resultObserver to AutoDelayCalibrationProgressViewModel state for the device
 * passed through newInstance. The click listener classes in this package call back into the
 * package-private members here (checkRecordPermission, stopPlayback, showState and the view
 * fields) to move the flow on. Calibration starts only while RECORD_AUDIO is held, and
 * RuntimePermissionsHelper reports through the PermissionCallbacks methods. uiState,
 * calibrationInProgress and calibrationProgress survive recreation through the saved-instance
 * Bundle.
 */
package com.solrovia.playfi.autodelaycalibration;

import static com.solrovia.playfi.autodelaycalibration.AutoDelayCalibrationProgressViewModel.Result.StateEnum.STATE_ENUM_NONE;
import static com.solrovia.playfi.autodelaycalibration.AutoDelayCalibrationProgressViewModel.Result.StateEnum.STATE_ENUM_ZONE_PAIRED;
import static com.solrovia.playfi.autodelaycalibration.AutoDelayCalibrationProgressViewModel.Result.StateEnum.STATE_ENUM_ZONE_UNPAIRED;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.autodelaycalibration.AutoDelayCalibrationProgressViewModel.Result;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.BaseFragment;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;
import com.solrovia.playfi.widget.PermissionCallbacks;
import com.solrovia.playfi.widget.Expandable;

public class AutoDelayCalibrationProgressFragment extends BaseFragment implements Expandable, PermissionCallbacks {
    private static final String TAG = "AutoDelayCalibrationProgressFragment";

    TextView titleText;
    TextView subtitleText;
    ImageView imageView;
    Button primaryButton;
    Button secondaryButton;
    private androidx.appcompat.app.AlertDialog dialog;
    ProgressBar progressBar;
    /**
     * Value the PAIRING_PROGRESS animation starts from. It comes from saved state, or is 0 on a
     * fresh start and after RunAgainClickListener resets it.
     */
    int calibrationProgress;
    /**
     * While true, isExpanded refuses to leave, and losing the permission pops back to the device
     * list.
     */
    private boolean calibrationInProgress;

    /**
     * Last state that showState applied. It is saved and restored, and STATE_ENUM_NONE tells
     * createView to choose the first step from zone activity.
     */
    private Result.StateEnum uiState;

    /**
     * Handle permissions for API 23
     */
    private RuntimePermissionsHelper permissionHelper;

    /**
     * observes the calibration result
     */
    Observer<Result> resultObserver = new CalibrationResultObserver(this);

    /**
     * Return to device list
     */
    final void popBackToDeviceList() {
        // Cleared before the pop, so isExpanded stops refusing.
        setCalibrationInProgress(false);
        // The pop tag is the same string that SyncHelperDeviceListFragment returns from
        // getFragmentTag.
        Intent popToIntent = new Intent();
        popToIntent.setAction("com.solrovia.playfi.spotify.pop_to_specified_tag");
        popToIntent.putExtra("com.solrovia.playfi.spotify.pop_tag_arg", "AutoDelayCalibrationFragment");
        getBroadcastManager().sendBroadcast(popToIntent);
    }

    /**
     * Checks if the audio recording permission is granted, then starts the calibration
     */
    final void checkRecordPermission() {
        // When this returns false nothing starts here. onPermissionsGranted calls this method
        // again, so calibration starts through the same path after a grant.
        if (permissionHelper.checkPermissions(R.string.Sync_Helper_Runtime_Permission_Audio_Recording_Requirement)) {
            // checks if permission is already granted, if already granted start calibration
            AutoDelayCalibrationProgressViewModel viewModel = ViewModelProviders.of(this).get(AutoDelayCalibrationProgressViewModel.class);
            viewModel.startCalibration();
        }
    }

    /**
     * The subtitle keeps whatever text it had and becomes visible again through
     * setProgressVisible(false). That call also re-enables the primary button, which the click
     * listeners disable.
     */
    private void showCalibrationFailed() {
        imageView.setImageDrawable(ContextCompat.getDrawable(getThemedContext(), R.drawable.illustration_audio_sync_helper_g));
        titleText.setText(f(R.string.Unable_To_Calibrate));
        primaryButton.setText(f(R.string.Run_Again));
        primaryButton.setOnClickListener(new RunAgainClickListener(this));
        secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setEnabled(true);
        secondaryButton.setText(f(R.string.View_Instructions_Again));
        secondaryButton.setOnClickListener(new ViewInstructionsClickListener(this));
        setProgressVisible(false);
    }

    void setCalibrationInProgress(boolean calibrationInProgress) {
        this.calibrationInProgress = calibrationInProgress;
    }

    /**
     * provides an indication that the calibration process is in progress by showing a progress bar
     */
    final void setProgressVisible(boolean show) {
        // INVISIBLE keeps the hidden views' layout space while the bar shows; the bar itself goes
        // GONE when hidden. Only the hide branch re-enables the primary button.
        if (show) {
            primaryButton.setVisibility(View.INVISIBLE);
            subtitleText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            primaryButton.setEnabled(true);
            primaryButton.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // checks if all permissions are granted and cancels process if required permissions are denied
        if (calibrationInProgress && !permissionHelper.hasPermissions()) {
            // Permission can be revoked while the app is paused. A running calibration is then
            // abandoned rather than continued without the microphone.
            popBackToDeviceList();
        }
    }

    /**
     * Only asks the view model to check zones and prepare; this method changes no UI. The
     * StopPlaybackClickListener disables the button before calling it.
     */
    void stopPlayback() {
        AutoDelayCalibrationProgressViewModel viewModel = ViewModelProviders.of(this).get(AutoDelayCalibrationProgressViewModel.class);
        viewModel.checkZonesAndPrepare();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key must match the one newInstance writes.
        PlayFiDevice2 device = (PlayFiDevice2) getArguments().getSerializable("device");

        //setup and instantiate permission helper
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        // Created before the restore below, because restoreState needs the helper instance.
        permissionHelper = new RuntimePermissionsHelper(this, permissions, this,
                false, "com.solrovia.playfi.autodelaycalibration.AutoDelayCalibrationProgressFragment");

        // restore any saved state
        if (savedInstanceState != null) {
            // Bundle.getInt yields 0 when the progress key was not written, which happens whenever
            // calibration was not running at save time.
            uiState = savedInstanceState.getParcelable("CalibrationUIStateKey");
            calibrationInProgress = savedInstanceState.getBoolean("CalibrationInProgressKey");
            calibrationProgress = savedInstanceState.getInt("CalibrationProgressBarKey");
            permissionHelper.restoreState(savedInstanceState);
        } else {
            uiState = STATE_ENUM_NONE;
            calibrationInProgress = false;
            calibrationProgress = 0;
        }

        // LiveData delivers to this observer only once the fragment is started, which is after
        // createView has bound the view fields.
        observeDevice(device);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // persist the current state so we can restore progress and any error messages
        outState.putParcelable("CalibrationUIStateKey", uiState);
        outState.putBoolean("CalibrationInProgressKey", calibrationInProgress);
        // The live bar position is saved rather than calibrationProgress. A resumed animation then
        // continues from where the bar visibly was.
        if (calibrationInProgress && progressBar != null) {
            outState.putInt("CalibrationProgressBarKey", progressBar.getProgress());
        }
        permissionHelper.saveState(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // This runs after createView, so the values read here affect later showState calls and
            // not the state createView already displayed.
            uiState = savedInstanceState.getParcelable("CalibrationUIStateKey");
            calibrationInProgress = savedInstanceState.getBoolean("CalibrationInProgressKey");
            calibrationProgress = savedInstanceState.getInt("CalibrationProgressBarKey");
        }
    }

    /**
     * Called when permission helper cancels.
     */
    @Override
    public void onRationaleShown() {
        // The helper's rationale path is treated as a cancel, the same as a denial.
        AppLog.log(TAG, "Permissions Canceled");
        Toast.makeText(getActivity(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        popBackToDeviceList();
    }

    /**
     * Observe the device so we can update the view according to the state per the {@link AutoDelayCalibrationProgressViewModel}
     *
     * @param device the device being calibrated
     */
    void observeDevice(PlayFiDevice2 device) {
        // The view model comes from this fragment's own scope. checkRecordPermission, stopPlayback
        // and the DSP_DELAY_SUCCESS case get the same instance.
        ViewModelProviders.of(this).get(AutoDelayCalibrationProgressViewModel.class).observeState(device).observe(this, resultObserver);
    }

    /**
     * Creates a new instance of this fragment for the given device
     *
     * @param device The device to configure
     * @return a new instance of this fragment.
     */
    public static AutoDelayCalibrationProgressFragment newInstance(PlayFiDevice2 device) {
        AutoDelayCalibrationProgressFragment fragment = new AutoDelayCalibrationProgressFragment();
        Bundle args = new Bundle();
        // The argument key is "device", which onCreate reads back.
        args.putSerializable("device", device);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called when permission helper grants permissions.
     */
    @Override
    public void onPermissionsGranted() {
        AppLog.log(TAG, "Permissions Granted");
        // Re-enters the permission check, so a grant starts calibration the same way an
        // already-held permission would.
        checkRecordPermission();
    }

    /**
     * Called when permission helper denies
     */
    @Override
    public void onPermissionsDenied() {
        AppLog.log(TAG, "Permissions Denied");
        Toast.makeText(getActivity(), R.string.Runtime_Permission_Denied, Toast.LENGTH_SHORT).show();
        popBackToDeviceList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isExpanded() {
        // While calibration runs this returns false and shows a toast; otherwise it returns true.
        if (calibrationInProgress) {
            Toast.makeText(getActivity(), f(R.string.Calibration_In_Progress), Toast.LENGTH_SHORT).show();
        }
        return !calibrationInProgress;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to the helper, which was given this fragment as its callbacks in
        // onCreate.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createView(Context c, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.sync_helper_progress_layout, container, false);

        imageView = view.findViewById(R.id.imageView);
        titleText = view.findViewById(R.id.textView);
        subtitleText = view.findViewById(R.id.textView2);
        primaryButton = view.findViewById(R.id.button1);
        secondaryButton = view.findViewById(R.id.button2);
        progressBar = view.findViewById(R.id.calibration_progress_bar);

        AutoDelayCalibrationProgressViewModel viewModel = ViewModelProviders.of(this).get(AutoDelayCalibrationProgressViewModel.class);

        //use the restored state if any, otherwise determine it from the view model
        if (this.uiState == STATE_ENUM_NONE) {
            // Used only when no state was restored. For example, with an active zone the screen
            // opens on STATE_ENUM_ZONE_PAIRED, the Stop Playback step; otherwise it opens on the
            // unpaired step with a Next button.
            if (viewModel.isAnyZoneActive()) {
                showState(STATE_ENUM_ZONE_PAIRED);
            } else {
                showState(STATE_ENUM_ZONE_UNPAIRED);
            }
        } else {
            showState(this.uiState);
        }
        return view;
    }

    /**
     * updates UI based on new state enum
     *
     * @param newState the state to show
     */
    void showState(Result.StateEnum newState) {
        // uiState still holds the previous state here, so the log shows the transition.
        AppLog.log(TAG, "state = " + uiState.toString() + ", new state = " + newState.toString());
        // Values without a case, such as STATE_ENUM_NONE, hit default and leave the screen and
        // uiState unchanged.
        switch (newState) {
            default:
                break;
            case STATE_ENUM_ZONE_PAIRED:
                imageView.setImageDrawable(ContextCompat.getDrawable(getThemedContext(), R.drawable.illustration_audio_sync_helper_a));
                titleText.setText(f(R.string.Stop_PlayFi_Playback_description));
                subtitleText.setText(getText(R.string.Empty_String));
                primaryButton.setText(f(R.string.Stop_PlayFi_Playback));
                primaryButton.setOnClickListener(new StopPlaybackClickListener(this));
                setProgressVisible(false);
                uiState = newState;
                setCalibrationInProgress(false);
                break;
            // Differs from the paired case only in the button label and the listener: Next instead
            // of Stop Playback.
            case STATE_ENUM_ZONE_UNPAIRED:
                imageView.setImageDrawable(ContextCompat.getDrawable(getThemedContext(), R.drawable.illustration_audio_sync_helper_a));
                titleText.setText(f(R.string.Stop_PlayFi_Playback_description));
                subtitleText.setText(getText(R.string.Empty_String));
                primaryButton.setText(getText(R.string.Next));
                primaryButton.setOnClickListener(new NextClickListener(this));
                setProgressVisible(false);
                uiState = newState;
                setCalibrationInProgress(false);
                break;
            // The test-tone step. Its button leads to PlayTestToneClickListener, which starts
            // calibration.
            case STATE_ENUM_SYNC_HELPER_READY:
                imageView.setImageDrawable(ContextCompat.getDrawable(getThemedContext(), R.drawable.illustration_audio_sync_helper_b));
                titleText.setText(f(R.string.Play_Test_Tone_description));
                subtitleText.setText(f(R.string.Play_Test_Tone_description2));
                primaryButton.setText(f(R.string.Play_Test_Tone));
                primaryButton.setOnClickListener(new PlayTestToneClickListener(this));
                setProgressVisible(false);
                uiState = newState;
                setCalibrationInProgress(false);
                break;
            case STATE_ENUM_PAIRING_PROGRESS:
                imageView.setImageDrawable(ContextCompat.getDrawable(getThemedContext(), R.drawable.illustration_audio_sync_helper_c));
                titleText.setText(f(R.string.Listening_For_Test_Tone));
                subtitleText.setText(getText(R.string.Empty_String));
                progressBar.clearAnimation();
                // The animation runs from the stored progress to the bar's maximum, so a restored
                // screen resumes rather than restarts.
                Animation animation = new ProgressAnimation(progressBar, calibrationProgress, progressBar.getMax());
                // Integer math scales the time to the remaining fraction of 10 seconds. With max
                // 100 and progress 40 the duration is 60*10000/100 = 6000 ms; from 0 it is 10000
                // ms.
                animation.setDuration((progressBar.getMax() - calibrationProgress) * 10000 / progressBar.getMax());
                progressBar.startAnimation(animation);
                setProgressVisible(true);
                uiState = newState;
                setCalibrationInProgress(true);
                break;
            case STATE_ENUM_PAIRING_SUCCESS:
                // Only keeps the bar shown. uiState is not updated, so a save at this point stores
                // the previous state.
                setProgressVisible(true);
                break;
            // Does not clear the animation, so the bar started in PAIRING_PROGRESS keeps moving.
            case STATE_ENUM_CALIBRATION_PROGRESS:
                imageView.setImageDrawable(ContextCompat.getDrawable(getThemedContext(), R.drawable.illustration_audio_sync_helper_f));
                titleText.setText(f(R.string.Running_Sync_Helper));
                setProgressVisible(true);
                uiState = newState;
                setCalibrationInProgress(true);
                break;
            case STATE_ENUM_CALIBRATION_RESULT:
                progressBar.clearAnimation();
                // getData carries the measured result for this state.
                Double delayCalibrationResult = (Double) newState.getData();
                // Only a result exactly equal to -1000.0 is handled here. Null or any other value
                // stops the bar but leaves the screen and uiState as they were.
                if (delayCalibrationResult != null
                        && delayCalibrationResult == -1000.0) {
                    AppLog.log(TAG, "delay = " + delayCalibrationResult);
                    setCalibrationInProgress(false);
                    showCalibrationFailed();
                    uiState = newState;
                }
                break;
            // Each of the four failure states clears the bar's animation, shows the failure screen
            // and ends the in-progress flag.
            case STATE_ENUM_PAIRING_FAILED:
                // If a recording or playback error occurs treat it the same as a pairing error.
            case STATE_ENUM_PLAYBACK_FAILED:
            case STATE_ENUM_RECORDING_FAILED:
            case STATE_ENUM_DSP_DELAY_FAILED:
                progressBar.clearAnimation();
                showCalibrationFailed();
                uiState = newState;
                setCalibrationInProgress(false);
                break;
            case STATE_ENUM_DSP_DELAY_SUCCESS:
                // The device name comes from the view model, not from the fragment arguments.
                PlayFiDevice2 device = ViewModelProviders.of(this).get(AutoDelayCalibrationProgressViewModel.class).getDevice();
                imageView.setImageDrawable(ContextCompat.getDrawable(getThemedContext(), R.drawable.illustration_audio_sync_helper_h));
                titleText.setText(getString(R.string.Done_description, device.getName()));
                primaryButton.setText(getText(R.string.Done));
                primaryButton.setOnClickListener(new DoneClickListener(this));
                // Restores the primary button, now labelled Done, and ends the in-progress flag,
                // so isExpanded returns true again.
                setProgressVisible(false);
                uiState = newState;
                setCalibrationInProgress(false);

                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Brandable_Modular;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getLogTag() {
        return "AutoDelayCalibrationProgressFragement";
    }

    /**
     * Moves a ProgressBar linearly between two values as the animation plays.
     */
    public class ProgressAnimation extends Animation {
        private ProgressBar progressBar;

        private float startValue;
        private float endValue;

        public ProgressAnimation(ProgressBar progressBar, float startValue, float endValue) {
            this.progressBar = progressBar;
            this.startValue = startValue;
            this.endValue = endValue;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Linear interpolation. For start 40, end 100 and interpolatedTime 0.5 it gives 70;
            // the int cast truncates fractions.
            float newValue = startValue + (endValue - startValue) * interpolatedTime;
            progressBar.setProgress((int) newValue);
        }
    }
}
