/*
 * Sign-in splash screen that shows prompt text and a logo. When the next button is pressed, as
 * wired by LaunchFragment_ViewBinding, it broadcasts a request to open the web view login. Views
 * are bound in createView and released in onDestroyView. A receiver is registered on the local
 * broadcast manager in onCreate and unregistered in onDestroyView.
 */
package com.solrovia.playfi.tidal.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.BaseFragment;

public class LaunchFragment extends BaseFragment {

    /**
     * Package-private so LaunchFragment_ViewBinding can assign it; it is null again after unbind.
     */
    TextView mTextView;

    ImageView mImageView;

    Button mButton;

    private Unbinder unbinder;

    private BroadcastReceiver receiver;

    /**
     * Called from onViewCreated, after createView has bound the views, so these fields are set.
     */
    private void applyLaunchContent() {
        mTextView.setText(R.string.Tidal_SignIn_Text);
        mImageView.setImageResource(R.drawable.tidal_logo_splash_screen);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind throws when called twice, so each onDestroyView must follow exactly one
        // createView.
        unbinder.unbind();
        LocalBroadcastManager broadcaster = getBroadcastManager();
        broadcaster.unregisterReceiver(receiver);
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        return ContextCompat.getDrawable(getThemedContext(), R.drawable.tidal_ab_main_icon_full);
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot false returns the inflated layout without adding it to container.
        View rootView = inflater.inflate(R.layout.tidal_launch_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    protected String getLogTag() {
        return "LaunchFragment";
    }

    @Override
    protected int getLayoutId2() {
        // Returns the screen's style resource, not a layout.
        return R.style.Theme_Tidal;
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
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        IntentFilter filter = new IntentFilter();
        receiver = new LaunchReceiver(this);
        LocalBroadcastManager broadcaster = getBroadcastManager();
        broadcaster.registerReceiver(receiver, filter);
    }

    public void onDone() {
        // All of this fragment's arguments are forwarded, so the login broadcast carries the same
        // extras this screen was opened with.
        Intent launchWebViewLogin = new Intent("com.solrovia.playfi.tidal.launch_webview_login");
        if (getArgs() != null) {
            launchWebViewLogin.putExtras(getArgs());
        }
        LocalBroadcastManager broadcastManager = getBroadcastManager();
        broadcastManager.sendBroadcast(launchWebViewLogin);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyLaunchContent();
    }
}
