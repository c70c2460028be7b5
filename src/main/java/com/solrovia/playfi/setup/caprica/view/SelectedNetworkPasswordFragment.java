/*
 * Password step for a network picked from the list, built on AbsPasswordFragment. It supplies the
 * Wi-Fi password subtitle and keeps the base Next button INVISIBLE, so the button still takes
 * layout space but cannot be seen. Its navigateNext sends a local broadcast for the
 * confirm-settings screen.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Intent;
import android.view.View;

import com.dish.playfi.R;
import com.solrovia.playfi.setup.caprica.listener.DeviceFoundListener;

/**
 * SelectNetwork fragment that displays the password dialog
 *
 * @see AbsPasswordFragment
 */
public class SelectedNetworkPasswordFragment extends AbsPasswordFragment implements DeviceFoundListener {

    @Override
    protected CharSequence getSubtitle() {
        return getString(R.string.WiFi_Password);
    }

    @Override
    protected int getNextButtonVisibility() {
        return View.INVISIBLE;
    }

    @Override
    protected void navigateNext(){
        getBroadcastManager().sendBroadcast(new Intent("com.solrovia.playfi.setup.caprica.view.confirm_settings_fragment"));
    }

    @Override
    protected String getLogTag() {
        return "SelectedNetworkPasswordFragment";
    }

}
