/*
 * A non-cancelable dialog card shown during a transfer. onCreate reads the source type, album art
 * bytes, icon, title and subtitle from the arguments. onCreateView binds the card's views through
 * ButterKnife and fills them, falling back to the default now-playing art for the source when
 * there is no art. showError tints the transfer icon and the spinner red. showComplete runs a
 * Recolor transition on the progress container, notifying the listener given to
 * setTransitionListener, and tints them green, which also swaps the spinner for the completed bar.
 * Both do nothing unless the fragment is added.
 */
package com.solrovia.playfi.slinging.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.transitionseverywhere.Recolor;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

public class SlingDialogFragment extends DialogFragment {

    private PlaybackSource audioSourceType;
    private Bitmap albumArt;
    private int iconRes;
    private String titleText;
    private String subText;

    ViewGroup mRootView;
    ImageView mAlbumArtView;
    ImageView mIconView;
    TextView mTitleTextView;
    TextView mSubTextView;
    ImageView mSlingIcon;
    ProgressBar mProgressBar;
    ProgressBar mCompleteProgressBar;
    ViewGroup mProgressContainer;

    private Transition.TransitionListener transitionListener;
    private Unbinder unbinder;

    /**
     * The cast requires the progress bar's indeterminate drawable to be a RotateDrawable. Only
     * green swaps the two progress bars; red leaves the spinner showing.
     */
    private void tintProgress(int color){
        Drawable drawable = DrawableCompat.wrap(mSlingIcon.getDrawable());
        DrawableCompat.setTint(drawable, color);
        mProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ((RotateDrawable) mProgressBar.getIndeterminateDrawable()).setToDegrees(0);
        if(color == Color.GREEN) {
            mCompleteProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields. Each onCreateView creates a new binding, so each binding
        // is unbound once here.
        unbinder.unbind();
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    public void showError() {
        if(isAdded()) {
            tintProgress(Color.RED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cardLayout = inflater.inflate(R.layout.sling_transfer_card_view, container, false);
        unbinder = ButterKnife.bind(this, cardLayout);
        if(albumArt != null) {
            mAlbumArtView.setImageBitmap(albumArt);
        } else {
            mAlbumArtView.setImageResource(ApplicationSingleton.getDefaultNowPlayingArt(audioSourceType));
        }
        mIconView.setImageResource(iconRes);
        mTitleTextView.setText(titleText);
        mSubTextView.setText(subText);

        if(getDialog()!=null
                && getDialog().getWindow()!=null) {
            // The transparent window background lets the card layout show without the dialog's own
            // frame. requestFeature takes effect only before the dialog's content view is set.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return cardLayout;
    }

    public void showComplete(){
        if(isAdded()) {
            Transition t = new Recolor();
            t.addListener(transitionListener);
            // beginDelayedTransition records the current colors before tintProgress changes them,
            // so the recolor is animated.
            TransitionManager.beginDelayedTransition(mProgressContainer, t);
            tintProgress(Color.GREEN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog cannot be dismissed by the back key or by a touch outside it.
        setCancelable(false);
        Bundle bundle = getArguments();
        if(bundle != null) {
            audioSourceType = (PlaybackSource) bundle.getSerializable("audio_content_source_enum");

            byte[] bytes = bundle.getByteArray("album_art_byte_array");
            if(bytes!=null) {
                // decodeByteArray returns null for bytes it cannot decode, which sends
                // onCreateView to the default art.
                albumArt = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }

            // getInt returns 0 when the key is missing.
            iconRes = bundle.getInt("service_icon_drawable_res");
            titleText = bundle.getString("title_text_string");
            subText = bundle.getString("sub_text_string");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public void setTransitionListener(Transition.TransitionListener transitionListener) {
        this.transitionListener = transitionListener;
    }
}
