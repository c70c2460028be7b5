/*
 * Shows an activation code and sends the user to the login page in a browser. onCreate takes uri
 * and userCode from the arguments. The done menu item or the bound button calls openBrowser, which
 * copies the code to the clipboard, opens the uri and sets loginRequested. On the next onResume
 * the fragment clears the clipboard and sends a service login request to the player with the
 * original zone, user, source and details. It then broadcasts to close the instructions dialog and
 * to pop this fragment.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BaseFragment;

public class TidalCapricaLoginFragment extends BaseFragment {

    private String deepLinkUri;
    private String userCode;
    /**
     * Set when the browser is launched and checked on the next onResume; reset when no app can
     * open the uri, so returning without a browser sends nothing.
     */
    boolean loginRequested;

    TextView mActivationCodeTextView;

    private Unbinder unbinder;

    private void openUri(final String uri) {
        loginRequested = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        try {
            // With no host activity, no browser starts but loginRequested stays true.
            if (getHostActivity() != null) {
                getHostActivity().startActivity(intent);
            }
        } catch (ActivityNotFoundException anfe) {
            loginRequested = false;
            AppLog.log("TidalCapricaLoginFragment", "Browser not found");
            Toast.makeText(getHostActivity(), "Browser is not installed", Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void clearClipboard() {
        if (getHostContext() != null) {
            final ClipboardManager cbm = (ClipboardManager) getHostContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cbm != null) {
                // Replaces the clip with empty text so the activation code can no longer be
                // pasted.
                cbm.setPrimaryClip(ClipData.newPlainText(null, ""));
            }
        }
    }

    private void sendCloseInstructionsBroadcast() {
        final Intent intent = new Intent("com.solrovia.playfi.slinging.ui.close_instructions_dialog");
        // Uses the manager for the application context, while the pop broadcast below uses
        // getBroadcastManager.
        LocalBroadcastManager.getInstance(ApplicationSingleton.getInstance().getContext()).sendBroadcast(intent);
    }

    private void sendPopFragmentBroadcast() {
        final Intent pop = new Intent();
        // Handled by the receiver that TidalCapricaLoginActivity registers for this action.
        pop.setAction("com.solrovia.playfi.tidal.pop_caprica_login_fragment");
        LocalBroadcastManager broadcastManager = getBroadcastManager();
        broadcastManager.sendBroadcast(pop);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after openUri has set the flag; an ordinary resume does nothing.
        if (loginRequested) {
            clearClipboard();
            if (getArgs() != null) {
                Bundle args = getArgs();
                Zone mZoneEnum = (Zone) args.getSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.zone_extra");
                String mUserNameFromCaprica =
                        args.getString("com.solrovia.playfi.sdk.player.caprica_service_login_request.username_extra");
                PlaybackSource mSourceEnum = (PlaybackSource) args.getSerializable(
                        "com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra");
                String loginDetails = args.getString("com.solrovia.playfi.sdk.player.caprica_service_login_request.combo_device_id_extra");
                AppLog.log("TidalCapricaLoginFragment",
                        "Tidal caprica login -> sendServiceLoginRequest()"
                                + " to Caprica with "
                                + "mUserNameFromCaprica = "
                                + mUserNameFromCaprica
                                + ", mSourceEnum = "
                                + mSourceEnum
                                + ", mZoneEnum = "
                                + mZoneEnum);
                // A null username becomes "", the second string is always "", and zone and source
                // are passed as read, so they may be null if they were not in the arguments.
                PlayerManager.getInstance()
                        .sendServiceLoginRequest(mZoneEnum,
                                mUserNameFromCaprica != null ? mUserNameFromCaprica : "",
                                "",
                                mSourceEnum,
                                loginDetails);
            }
            // Cleared before broadcasting, so a later resume does not send the login request
            // again.
            loginRequested = false;
            sendCloseInstructionsBroadcast();
            sendPopFragmentBroadcast();
        }
    }

    @Override
    protected CharSequence getSubtitle() {
        return getThemedContext().getResources().getString(R.string.Sign_In);
    }

    @Override
    protected String getLogTag() {
        return "TidalCapricaLoginFragment";
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Tidal_CapricaLogin;
    }

    @Override
    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.generic_fragment_caprica_login, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The call still reaches super, and its result is returned for every item.
        if (item.getItemId() == R.id.action_done) {
            openBrowser();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArgs() != null) {
            Bundle args = getArgs();
            // These keys are filled by TidalCapricaLoginActivity.handleCapricaLoginRequest, which
            // has already added the https prefix to uri.
            deepLinkUri = args.getString("uri");
            userCode = args.getString("userCode");
        }
        // Without this, onCreateOptionsMenu is not called and the done action never appears.
        setHasOptionsMenu(true);
    }

    // Copies the activation code to the clipboard, then opens the login page.
    public void openBrowser() {

        if (getHostContext() != null) {
            // Clears first and then sets the code; without a clipboard service nothing is copied,
            // but the browser still opens below.
            clearClipboard();
            final ClipboardManager cbm = (ClipboardManager) getHostContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cbm != null) {
                cbm.setPrimaryClip(ClipData.newPlainText(null, userCode));
            }
        }

        openUri(deepLinkUri);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.alexa_done_text_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound in createView, so the text view is set by now; a null userCode shows
        // empty text.
        mActivationCodeTextView.setText(userCode);
    }
}
