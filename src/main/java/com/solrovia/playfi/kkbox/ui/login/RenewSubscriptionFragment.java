/*
 * Shows the renew-subscription screen with a renew button, a logo and a hidden change-login
 * button. onAttach gets the LocalBroadcastManager, onCreateView styles the action bar and inflates
 * the layout only once, keeping it in view, and onActivityCreated calls setupViews to wire the
 * button. The package-private fields view, renewButton and broadcastManager are read and changed
 * by RenewClickListener, and onResume recolors the action bar each time the screen comes back.
 */
package com.solrovia.playfi.kkbox.ui.login;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;

public class RenewSubscriptionFragment extends Fragment {

    LocalBroadcastManager broadcastManager;
    View view;
    Button renewButton;

    private void setupViews() {
        if (getView() != null) {
            Button changeLoginButton = (Button) getView().findViewById(R.id.change_login_button);
            if(changeLoginButton != null) {
                // INVISIBLE rather than GONE keeps the button's space in the layout, so the other
                // views do not shift.
                changeLoginButton.setVisibility(View.INVISIBLE);
            }

            renewButton = getView().findViewById(R.id.renew_subscription_button);
            // In dev builds no listener is attached, so tapping renew does nothing.
            if(!ApplicationSingleton.isDevBuild()) {
                renewButton.setOnClickListener(new RenewClickListener(this));
            }
            ImageView logoImage = getView().findViewById(R.id.imgLargeIcon);
            logoImage.setContentDescription(this.getString(R.string.KKBOX));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar bar = activity.getSupportActionBar();
        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(),
                    R.color.kkbox_material_colorPrimary)));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The cast assumes the host is an AppCompatActivity; any other host throws
        // ClassCastException here and in onResume.
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            bar.setTitle("");
            bar.setDisplayHomeAsUpEnabled(true);
            // The up indicator is a single drawable that combines the themed back arrow with the
            // header logo.
            bar.setHomeAsUpIndicator(ApplicationSingleton.combineArtDrawables(getResources(),
                    ApplicationSingleton.getThemeResourceId(getActivity(), R.attr.ic_arrow_back_small),
                    R.drawable.kk_header_logo));
            bar.setIcon(new ColorDrawable(ContextCompat.getColor(inflater.getContext(),
                    android.R.color.transparent)));
        }
        // Reuse the view inflated earlier, detached from its old parent
        if (view == null) {
            view = inflater.inflate(R.layout.generic_fragment_renew_subscription, container, false);
        } else {
            // The kept view may still be attached to the container from an earlier view creation;
            // removing it first avoids the IllegalStateException Android throws when a child that
            // already has a parent is added again.
            ViewGroup v = (ViewGroup) view.getParent();
            if(v != null) {
                v.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }
}
