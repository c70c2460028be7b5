/*
 * Password screen used for a manually named network: it reuses all the entry and validation logic
 * of AbsPasswordFragment, keeps Next visible, and moves on by sending a local broadcast.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.content.Intent;
import android.view.View;

import com.dish.playfi.R;
import com.solrovia.playfi.setup.caprica.listener.DeviceFoundListener;

public class OtherNetworkPasswordFragment extends AbsPasswordFragment implements DeviceFoundListener {

    @Override
    protected CharSequence getSubtitle() {

        return getString(R.string.Other_Network);
    }

    @Override
    protected int getNextButtonVisibility() {

        return View.VISIBLE;
    }

    @Override
    protected void navigateNext() {

        // Navigation is requested by broadcasting this action on the local broadcast manager, and
        // whatever is registered for it moves to the next screen.
        getBroadcastManager().sendBroadcast(new Intent("com.solrovia.playfi.setup.caprica.view.other_network_confirm_fragment"));
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getLogTag() {
		return OtherNetworkPasswordFragment.class.getSimpleName();
	}
}
