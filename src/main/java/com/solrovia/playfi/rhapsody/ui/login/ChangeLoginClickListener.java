package com.solrovia.playfi.rhapsody.ui.login;

import android.content.Intent;
import android.view.View;

/**
 * Click listener for the Change Login button: asks the activity to sign the user out, which
 * brings back the login screen.
 */
class ChangeLoginClickListener implements View.OnClickListener {

    final RenewSubscriptionFragment owner;

    ChangeLoginClickListener( RenewSubscriptionFragment owner ) {

        this.owner = owner;
    }

    @Override
    public void onClick( View v ) {

        owner.broadcastManager.sendBroadcast( new Intent( "com.solrovia.playfi.rhapsody.log_out" ) );
    }
}
