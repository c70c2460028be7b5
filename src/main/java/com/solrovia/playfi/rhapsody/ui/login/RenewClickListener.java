/*
 * Opens the owner's session subscription URL in a browser through the application singleton each
 * time the renew button is clicked; it relies on the owner's rhapsodySession having been set.
 */
package com.solrovia.playfi.rhapsody.ui.login;

import android.net.Uri;
import android.view.View;

import com.solrovia.playfi.ApplicationSingleton;

/**
 * Click listener for the Renew Subscription button.
 *
 * */
class RenewClickListener implements View.OnClickListener {

    final RenewSubscriptionFragment owner;

    RenewClickListener( RenewSubscriptionFragment owner ) {

        this.owner = owner;
    }

    @Override
    public void onClick( View v ) {

        ApplicationSingleton.getInstance().openBrowser( owner.getActivity(), Uri.parse( owner.rhapsodySession.getSubscriptionUrl() ) );
    }
}
