/*
 * Shows a transparent, title-less dialog with a service icon and a title from the arguments, in a
 * layout that holds a progress container and a progress bar. onCreate reads the arguments before
 * onCreateView applies them to the views. ButterKnife binds the views in onCreateView and unbinds
 * them in onDestroyView. The window animation is set separately in onActivityCreated.
 */
package com.solrovia.playfi.slinging.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;

/**
 * Dialog indicating that a login to a Sling service is in progress.
 */
public class SlingDialogLoginFragment extends DialogFragment {

    //Member variables
    ViewGroup mProgressContainer;
    /**
     * mProgressContainer and mProgressBar are bound but never changed in this class, so the layout
     * alone decides how the progress looks.
     */
    ProgressBar mProgressBar;
    ViewGroup mRootView;
    ImageView mIconView;
    TextView mTitleTextView;
    private Unbinder unbinder;
    private int iconRes;
    private String titleText;

    private void applyDialogAnimation() {
        Dialog dialog = getDialog();
        // Each step of the chain is checked because there is no dialog when the fragment is not
        // shown as one; in that case no animation is set.
        if (dialog != null && dialog.getWindow() != null && dialog.getWindow().getAttributes() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.SlingDialogLoginAnimation;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unbind throws IllegalStateException on a second call, so this relies on exactly one bind
        // per created view.
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.sling_login_indication_card_view, container, false);
        unbinder = ButterKnife.bind(this, view);

        // iconRes is 0 and titleText null when no arguments were given.
        mIconView.setImageResource(iconRes);
        mTitleTextView.setText(titleText);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        applyDialogAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        Bundle args = getArguments();
        if (args != null) {
            // Same keys as the instructions dialog, but this dialog reads no playback source, so
            // it has no per-service coloring.
            iconRes = args.getInt("service_icon_drawable_res");
            titleText = args.getString("title_text_string");
        }
    }
}
