/*
 * Shows the renew-subscription screen with a change-login button and a renew button. onAttach
 * obtains the local broadcast manager. onCreateView adjusts the action bar and inflates the
 * layout. The c step then fetches the Rhapsody session and wires both buttons, so it must run
 * after the view exists. The listeners read this fragment's fields, which is why those fields are
 * package-private.
 */
package com.solrovia.playfi.rhapsody.ui.login;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyApi;

/**
 * Fragment shown when the user's Rhapsody subscription needs renewing.  It contains buttons for
 * the user to change Rhapsody logins or to renew their subscription.
 *
 * */
public class RenewSubscriptionFragment extends Fragment {

    /**
     * Set in onAttach; it is available to the listeners in this package once the fragment is
     * attached.
     */
    LocalBroadcastManager broadcastManager;
    RhapsodyApi rhapsodySession;

    private void setupButtons() {

        View root = getView();
        // If the view is not created yet, neither button gets a listener, and clicks then do
        // nothing.
        if( root != null ) {

            final Button changeLoginButton = (Button) root.findViewById( R.id.change_login_button );
            final Button renewSubscriptionButton = (Button) root.findViewById( R.id.renew_subscription_button );

            // In dev builds both buttons stay without listeners, so tapping them has no effect.
            if( !ApplicationSingleton.isDevBuild() ) {

                //change login
                changeLoginButton.setOnClickListener( new ChangeLoginClickListener( this ) );

                //renew subscription
                renewSubscriptionButton.setOnClickListener( new RenewClickListener( this ) );
            }
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {

        super.onActivityCreated(savedInstanceState);

        // Assigned before setupButtons so that RenewClickListener can read the subscription URL
        // from it on click.
        rhapsodySession = RhapsodyApi.getInstance();
        setupButtons();
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container,
                              final Bundle savedInstanceState ) {

        // The cast has no instanceof check, so the host activity must be an AppCompatActivity.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        final ActionBar ab = activity.getSupportActionBar();
        if ( ab != null ) {

            ab.setTitle( "" );
            ab.setDisplayHomeAsUpEnabled( true );
            ab.setIcon( new ColorDrawable( ContextCompat.getColor( inflater.getContext(), android.R.color.transparent ) ) );
        }

        return inflater.inflate( R.layout.generic_fragment_renew_subscription, container, false );
    }

    @Override
    public void onAttach( Context context ) {

        super.onAttach( context );

        broadcastManager = LocalBroadcastManager.getInstance( context );
    }
}
