/*
 * Shows the page for one selected device, titled with its name, with one button that opens the
 * Google Home app or, if it isn't installed, its store listing. The device and an optional member
 * index come from the fragment arguments read in onAttach. The button is bound through ButterKnife
 * in createView and released in onDestroyView.
 */
package com.solrovia.playfi.chromecast.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.widget.BaseFragment;

public class ChromecastSpeakerSelectFragment extends BaseFragment {

    private PlayFiDevice2 device;
    /**
     * -1 means no member index. ChromecastActivity never sets the index key, so pages opened from
     * the device list keep -1.
     */
    private int devicePosition;

    Button mButtonOpenGoogleHome;
    private Unbinder unbinder;

    @Override
    protected String getLogTag() {
        return "SpeakerChromecastFragment";
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected CharSequence getSubtitle() {
        // Without a device, the generic Chromecast title is used. With an index, the subtitle
        // names that member, so the index must be within getMemberNames.
        if (device != null) {
            if (devicePosition != -1) {
                return device.getDisplayNameFor(device.getMemberNames().get(devicePosition));
            } else {
                return device.getDisplayName();
            }
        } else {
            return getResources().getString(R.string.Chromecast_Google_Title);
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.style.Theme_Chromecast;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Reset on each attach so a device from an earlier attach is not kept when the arguments
        // are missing.
        device = null;

        Bundle args = getArguments();
        if (args != null) {
            device = (PlayFiDevice2) args.getSerializable("com.solrovia.playfi.chromecast.intent_extra_playfi_device");
            devicePosition = args.getInt("com.solrovia.playfi.preset.ui.intent_extra_playfi_device_index", -1);
        }
    }

    @Override
    protected View createView(Context context, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View fragmentView = inflater.inflate(R.layout.fragment_chromecast_speaker_select, container, false);

        unbinder = ButterKnife.bind(this, fragmentView);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button field is set here because createView already bound it.
        mButtonOpenGoogleHome.setOnClickListener(new OpenGoogleHomeClickListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    final void openGoogleHome() {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed,
            // which sends the user to the store instead. Any other exception, including one from
            // starting the launch intent, is only printed.
            getThemedContext().getPackageManager().getApplicationInfo("com.google.android.apps.chromecast.app", 0);
            startActivity(getThemedContext().getPackageManager().getLaunchIntentForPackage("com.google.android.apps.chromecast.app"));
        } catch (PackageManager.NameNotFoundException e) {
            openPlayStoreForChromecast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPlayStoreForChromecast() {
        try {
            // The market scheme is tried first; if no app handles it, ActivityNotFoundException
            // switches to the web listing. That second start is not caught.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.chromecast.app"));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException ex) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.chromecast.app"));
            startActivity(browserIntent);
        }
    }
}
