/*
 * Shows a non-cancelable card for a just-saved preset. It first shows album art, service icon,
 * title and subtitle, then, after about one second counted by a background task, a scale
 * transition swaps them for a check mark and a saved label. The countdown position and whether the
 * transition has finished are kept across recreation, and a restored dialog whose transition had
 * ended dismisses itself at once. onResume starts the countdown once per instance, and onDestroy
 * cancels it, or dismisses the dialog when none was started.
 */
package com.solrovia.playfi.preset.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ImageLoader;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import com.transitionseverywhere.extra.Scale;

/**
 * SavePresetDialogFragment.java
 *
 * This Fragment represent a dialog fragment that is used to show save Preset to UX. Once present,
 * Dialog shows the preset card for 1 second. Then switches to display a save preset success card.
 */
public class SavePresetDialogFragment extends DialogFragment {
    ViewGroup mRootView;

    ImageView mAlbumArtView;

    ImageView mIconView;

    TextView mTitleTextView;

    TextView mSubTextView;

    ImageView mCheckView;

    TextView mPresetSavedView;

    /**
     * Created in onResume and cancelled in onDestroy; null means no countdown has been started on
     * this instance.
     */
    private CountdownTask countdownTask;
    private String titleTextString;
    private String subTextString;
    private PlaybackSource audioContentSource;
    private String albumArtUrlString;
    private int serviceIconRes;

    /**
     * Tick count, in 100 ms steps, from which the countdown starts; saved and restored through the
     * instance state.
     */
    private int timer = 0;
    Handler handler = new Handler(Looper.getMainLooper());
    private Unbinder unbinder;
    /**
     * Saved with the instance state; when it is true on restore, the dialog dismisses during
     * onCreate.
     */
    boolean transitionEnded = false;
    private final Transition.TransitionListener transitionListener = new SaveDialogTransitionListener(this);

    /**
     * The dialog for a preset just saved, with the arguments that onCreate reads.
     */
    public static SavePresetDialogFragment newInstance(PlaybackSource source, String albumArtUrl, int serviceIconRes,
                                                       String titleText, String subText) {
        Bundle args = new Bundle();
        args.putSerializable("audio_content_source_enum", source);
        args.putString("album_art_url_string", albumArtUrl);
        args.putInt("service_icon_drawable_res", serviceIconRes);
        args.putString("title_text_string", titleText);
        args.putString("sub_text_string", subText);
        SavePresetDialogFragment fragment = new SavePresetDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches can't close the card.
        setCancelable(false);

        Bundle arguments = getArguments();
        audioContentSource = (PlaybackSource) arguments.getSerializable("audio_content_source_enum");
        albumArtUrlString = arguments.getString("album_art_url_string");
        serviceIconRes = arguments.getInt("service_icon_drawable_res");
        titleTextString = arguments.getString("title_text_string");
        subTextString = arguments.getString("sub_text_string");

        // Only a recreated fragment has saved state; a fresh one keeps timer at 0 and
        // transitionEnded false.
        if (savedInstanceState != null) {
            timer = savedInstanceState.getInt("mTimer", 0);
            transitionEnded = savedInstanceState.getBoolean("transition_ended", false);
            if (transitionEnded) {
                dismissIfTransitionEnded();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mTimer", timer);
        outState.putBoolean("transition_ended", transitionEnded);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // Window features must be requested before the dialog's content is set, which is why
            // this happens here.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A running countdown is cancelled and cleared; otherwise pending handler work is dropped
        // and the dialog is dismissed, tolerating already saved state.
        if (countdownTask != null) {
            countdownTask.cancel(true);
            countdownTask = null;
        } else {
            handler.removeCallbacksAndMessages(null);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.preset_saved_card_view, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Load our icon resource for the source type and album art into our views
        ImageLoader imageLoader = ImageLoader.getInstance();
        int defaultArtResource = ApplicationSingleton.getDefaultNowPlayingArt(audioContentSource);
        // A missing URL is logged as an exception and replaced with an empty string, so the loader
        // still gets a non-null URL along with the source's default art.
        if (albumArtUrlString == null) {
            AppLog.logException(new IllegalArgumentException("SavePresetDialogFragment - mAlbumArtUrl was null! Passed from " + audioContentSource));
            albumArtUrlString = "";
        }
        mAlbumArtView.setTag(albumArtUrlString);
        imageLoader.load(albumArtUrlString, mAlbumArtView, defaultArtResource);
        mIconView.setImageResource(serviceIconRes);
        mTitleTextView.setText(titleTextString);
        mSubTextView.setText(subTextString);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against starting a second countdown when the dialog resumes again.
        if (countdownTask == null) {
            countdownTask = new CountdownTask();
            countdownTask.execute(new Integer[]{timer});
        }
    }

    /**
     * Counts from the given tick up to 10 on a background thread, sleeping 100 ms per tick, then
     * shows the saved card. Starting at 0 it waits about one second; starting at 4 it runs six
     * ticks, about 600 ms.
     */
    private class CountdownTask extends BackgroundTask<Integer, Void, Void> {
        private int progress = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs before doInBackground, so progress still holds its initial 0 when it is copied
            // into timer.
            timer = progress;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            progress = params[0];
            // Checking isCancelled on each tick lets a cancel end the wait within about 100 ms.
            while (progress < 10 && !isCancelled()) {
                SystemClock.sleep(100);
                progress++;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            showSavedCard();
        }
    }

    /**
     * Dismissal is skipped unless the fragment is attached.
     */
    final void dismissIfTransitionEnded() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    private void showSavedCard() {
        // If the fragment is no longer attached there is nothing to animate, so the dialog is
        // dismissed instead.
        if (isAdded()) {
            final Transition transition = new Scale();
            transition.addListener(transitionListener);

            // Must come before the visibility changes so the scale transition animates them; the
            // listener is attached to follow the transition.
            TransitionManager.beginDelayedTransition(mRootView, transition);

            mAlbumArtView.setVisibility(View.INVISIBLE);
            mIconView.setVisibility(View.INVISIBLE);
            mTitleTextView.setVisibility(View.INVISIBLE);
            mSubTextView.setVisibility(View.INVISIBLE);
            mCheckView.setVisibility(View.VISIBLE);
            mPresetSavedView.setVisibility(View.VISIBLE);
        } else {
            dismissAllowingStateLoss();
        }
    }
}
