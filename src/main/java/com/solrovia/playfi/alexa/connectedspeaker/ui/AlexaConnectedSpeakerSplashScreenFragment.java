/*
 * Sign-in splash screen for one device. On attach it reads the device from the arguments and, if
 * the device is missing, broadcasts a return to the main menu. The next button starts
 * authorization through the presenter. The presenter reports back through the
 * AuthorizationCallback methods, each of which reposts its result onto the UI thread. A successful
 * result with a non-null string is broadcast to the setup screen together with the device, a base
 * URL option and a stage option. Debug spinners for those options appear only under the feature
 * flags: the stage spinner needs AlexaFeatureFlags, and the base spinner also needs DebugFlags.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.dish.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.debug.DebugBaseUrls;
import com.solrovia.playfi.debug.DebugFlags;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.BaseFragment;
import com.solrovia.playfi.workswithalexa.setup.AlexaFeatureFlags;
import com.solrovia.playfi.workswithalexa.setup.DebugStageOptions;
import com.solrovia.playfi.workswithalexa.setup.auth.AlexaSetupPresenter;
import com.solrovia.playfi.workswithalexa.setup.auth.AuthorizationCallback;

public class AlexaConnectedSpeakerSplashScreenFragment extends BaseFragment implements AuthorizationCallback {

    /**
     * Assigned in c(Context) and read in createContentView and getBaseUrl, so it relies on c
     * running before the view is built.
     */
    AppSession settings;

    /**
     * Created in d(Bundle) with this fragment as both arguments; Ea() resumes it only once it
     * exists.
     */
    private AlexaSetupPresenter presenter;

    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager11;
    boolean deviceValid;

    /**
     * Whether choosing the custom base URL opens its screen; cleared once it opened, set again by
     * choosing another base URL.
     */
    boolean customBaseUrlLaunchEnabled = true;

    private PlayFiDevice2 device;

    /**
     * Injected by the view binding and nulled on unbind. It is shown and read only when both debug
     * flags are on, so onAuthorizeSuccess reads it under the same condition.
     */
    Spinner mBaseDebugSpinner;

    Spinner mStageDebugSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new AlexaSetupPresenter(this,this);
    }

    @Override
    protected View createView(final Context context, final ViewGroup parent, final Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alexa_fragment_connected_speaker_splash_screen, parent, false);
        unbinder = ButterKnife.bind(this, view);

        if(AlexaFeatureFlags.isDebugEnabled()) {

            if (DebugFlags.isEnabled()) {
                // The last saved custom URL, or an empty string if none, is handed to the listener
                // rather than used as a spinner selection.
                String lastSavedBaseUrl = settings.getString("com.solrovia.playfi.ifttt.debug_option_last_saved_url_value", "");
                ArrayAdapter<?> baseUrlAdapter = new ArrayAdapter<>(getThemedContext(), android.R.layout.simple_spinner_item, DebugBaseUrls.baseUrlOptions);
                baseUrlAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                mBaseDebugSpinner.setAdapter(baseUrlAdapter);
                mBaseDebugSpinner.setOnItemSelectedListener(new BaseUrlOptionSelectedListener(this, lastSavedBaseUrl));
                mBaseDebugSpinner.setVisibility(View.VISIBLE);
            }

            // Restores the previously chosen stage position, defaulting to 0; the same list later
            // maps that position back to a value in onAuthorizeSuccess.
            int selectedStageValue = settings.getInt("com.solrovia.playfi.alexa.connectedspeaker.debug_option_last_saved_value", 0);
            ArrayAdapter<?> urlOptionAdapter = new ArrayAdapter<>(getThemedContext(), android.R.layout.simple_spinner_item, DebugStageOptions.stageOptions);
            urlOptionAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
            mStageDebugSpinner.setAdapter(urlOptionAdapter);
            mStageDebugSpinner.setSelection(selectedStageValue);
            mStageDebugSpinner.setOnItemSelectedListener(new DebugOptionSelectedListener(this));
            mStageDebugSpinner.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        broadcastManager11 = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);

        settings = AppSession.getInstance();

        device = null;

        // Expects getArguments() to return a non-null bundle; only a missing device entry is handled below.
        device = (PlayFiDevice2) getArguments().getSerializable("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg");

        // With no device, a toast is shown and the main-menu action is broadcast, but the method
        // still continues to its end.
        if (device == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.Device_Missing, Toast.LENGTH_SHORT).show();
            navigateToMainMenu();
        }

        deviceValid = true;
    }

    protected boolean shouldApplyTheme(){
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter!=null) {
            presenter.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Alexa;
    }

    @Override
    protected CharSequence getSubtitle() {
        String title = getThemedContext().getResources().getString(R.string.Sign_in_with_Amazon);

        // Falls back to the sign-in string when no device is set, for example before c(Context)
        // has run.
        if (device != null) {
            title = device.getDisplayName();
        }

        return title;
    }

    private void navigateToMainMenu() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.alexa.ui.app_main_menu");
        broadcastManager11.sendBroadcast(intent);
    }

    /**
     * Maps the base spinner position to an option. Positions 0 and 1 give fixed endpoints,
     * position 2 gives the last saved custom value (empty if none was saved), and any other
     * position returns null.
     */
    private String getBaseUrl(int optionIndex) {
        String debugUrlOption = null;
        switch (optionIndex) {
            case 0:
                debugUrlOption = "https://api-one.example";
                break;
            case 1:
                debugUrlOption = "https://api-two.example";
                break;
            case 2:
                debugUrlOption = settings.getString("com.solrovia.playfi.ifttt.debug_option_last_saved_url_value", "");
                break;
        }

        return debugUrlOption;
    }

    @Override
    protected String getLogTag() {
        return "AlexaConnectedSpeakerSplashScreenFragment";
    }

    /**
     * Click handler wired to button1 by the view binding; authorization results return
     * asynchronously through onSuccess, onError or onCancel.
     */
    public void nextButton() {
        presenter.authorize();
    }

    void onAuthorizeSuccess(AuthorizeResult authorizeResult) {
        String accessTokenString = authorizeResult.getAccessToken();
        // A null string from a() only logs an error, so no navigation happens.
        if (accessTokenString != null) {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.alexa.connectedspeaker.ui.alexa_connected_speaker_setup_fragment");
            intent.putExtra("com.solrovia.playfi.alexa.extra.playfi_device_serializable_arg", device);
            intent.putExtra("com.solrovia.playfi.alexa.extra.token_string_arg", accessTokenString);
            // The base option stays null unless both debug flags are on, but a stage option is
            // always sent. Under debug, a stage spinner at position 2 sends
            // stageOptions.get(2).toString(); otherwise the first entry is sent.
            String baseUrlOption = null;
            String apiUrlOption;
            if (AlexaFeatureFlags.isDebugEnabled()) {

                if (DebugFlags.isEnabled()) {
                    // Spinner positions index the same lists their adapters were built from, so
                    // the selection maps straight back to a value.
                    int baseUrlSelectedIndex = mBaseDebugSpinner.getSelectedItemPosition();
                    baseUrlOption = getBaseUrl(baseUrlSelectedIndex);
                }
                int stageSelectedIndex = mStageDebugSpinner.getSelectedItemPosition();
                apiUrlOption = DebugStageOptions.stageOptions.get(stageSelectedIndex).toString();
            }
            else{
                apiUrlOption = DebugStageOptions.stageOptions.get(0).toString();
            }
            intent.putExtra("com.solrovia.playfi.alexa.extra.base_url_option_string_arg", baseUrlOption);
            intent.putExtra("com.solrovia.playfi.alexa.extra.url_option_string_arg", apiUrlOption);
            broadcastManager11.sendBroadcast(intent);
        } else {
            AppLog.e(logTag, "onAuthorizeSuccess - accessToken was NULL!");
        }
    }

    void onAuthorizeError(AuthError ae) {
        // Errors and cancellations only show a short toast; the user stays on this screen and can
        // press next again.
        final String message = getString(R.string.Alexa_Authorize_Error, ae.getMessage());
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    void onAuthorizeCancelled(AuthCancellation authCancellation) {
        final String message = getString(R.string.Alexa_Authorize_Cancelled, authCancellation.getDescription());
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(AuthorizeResult result) {
        // The result is handed to the UI thread through runOnUiThread only when isAdded() is true;
        // otherwise it is dropped, not queued.
        if (isAdded()) {
            getActivity().runOnUiThread(new AuthorizeSuccessRunnable(this,result));
        }

    }

    @Override
    public void onError(AuthError ae) {
        if (isAdded()) {
            getActivity().runOnUiThread(new AuthorizeErrorRunnable(this,ae));
        }

    }

    @Override
    public void onCancel(AuthCancellation authCancellation) {
        if (isAdded()) {
            getActivity().runOnUiThread(new AuthorizeCancelRunnable(this,authCancellation));
        }

    }

    /**
     * Set in createContentView and released in Ba().
     */
    private Unbinder unbinder;

}
