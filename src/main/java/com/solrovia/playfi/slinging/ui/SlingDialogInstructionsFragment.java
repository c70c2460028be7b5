/*
 * Shows a transparent, title-less dialog card with a service icon, a title of at most two lines,
 * and a button tinted for the playback source. All of these values are read from the fragment
 * arguments in onCreate, before onCreateView uses them. ButterKnife binds the views in
 * onCreateView and unbinds them in onDestroyView, so the view fields are non-null only between
 * those calls. A continue click arrives through ContinueClickListener and sends an intent with the
 * caprica_login_activity action through the LocalBroadcastManager instance taken in onAttach. CapricaLoginReceiver
 * answers that action with launchCapricaLogin.
 */
package com.solrovia.playfi.slinging.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.player.PlaybackSource;

/**
 * Dialog showing login instructions for a Sling service, with a button that continues to the login page.
 */
public class SlingDialogInstructionsFragment extends DialogFragment {

    ViewGroup mRootView;
    ImageView mIconView;
    TextView mTitleTextView;
    Button mButton;
    /**
     * Null when there are no arguments or the extra is absent, in which case applyButtonColor
     * leaves the layout's own button color.
     */
    private PlaybackSource source;

    private Unbinder unbinder;
    private LocalBroadcastManager localBroadcastManager;

    //Retrieved from the bundle in the onCreate method
    private int iconRes;
    private String titleText;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and the button's click listener; a second unbind throws
        // IllegalStateException, so this relies on exactly one bind per view.
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.sling_login_instructions_card_view,
                container, false);
        unbinder = ButterKnife.bind(this, view);

        // iconRes is still 0 and titleText null when no arguments were supplied.
        mIconView.setImageResource(iconRes);
        mTitleTextView.setText(titleText);
        mTitleTextView.setMaxLines(2);
        applyButtonColor();
        // When the fragment is not shown as a dialog there is no dialog window, so the transparent
        // background and no-title styling are skipped.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    private void applyButtonColor() {
        if (source != null) {
            // Only TIDAL_MEDIA and the two AMAZON sources change the background; every other
            // source falls through with the layout color unchanged.
            switch (source) {
                case TIDAL_MEDIA:
                    mButton.setBackgroundColor(getResources().getColor(R.color.tidal_primary_button_text_color));
                    break;
                case AMAZON_RADIO:
                case AMAZON_TRACK:
                    mButton.setBackgroundColor(getResources().getColor(R.color.amazon_blue));
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        Bundle args = getArguments();
        if (args != null) {
            // Missing keys yield 0 and null, so the caller must put these exact keys in the
            // arguments.
            iconRes = args.getInt("service_icon_drawable_res");
            titleText = args.getString("title_text_string");
            source = (PlaybackSource) args.getSerializable("com.solrovia.playfi.sdk.player.caprica_service_login_request.source_extra");
        }
    }

    /**
     * Called when the 'Continue' button has been clicked. Broadcasts out a local intent to launch the login activity.
     */
    void onContinueClicked() {
        // Null before onAttach, in which case a click sends nothing.
        if (localBroadcastManager != null) {
            Intent intent = new Intent("com.solrovia.playfi.slinging.ui.caprica_login_activity");
            localBroadcastManager.sendBroadcast(intent);
        }
    }
}
