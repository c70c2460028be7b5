package com.solrovia.playfi.pandora.ui.account;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.pandora.ui.stations.PandoraBaseFragment;

/**
 * Tells how to get a Pandora account (made with Pandora itself, not in this app) and leads back
 * to the sign-in.
 */
public class CreateAccountFragment extends PandoraBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.pandora_create_account;
    }

    @Override
    protected String getSubtitle() {
        return getString(R.string.Pandora_Create_Account);
    }

    @Override
    protected void initViews() {
        View view = getView();
        view.findViewById(R.id.pandora_sign_in).setOnClickListener(v ->
                LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(new Intent("com.solrovia.playfi.pandora.login_fragment")));
    }
}
