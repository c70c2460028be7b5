/*
 * Provides the now-playing screen for Rhapsody radio stations, with thumbs up and down in place of
 * repeat and shuffle and no seek bar. A thumb tap starts a RatingTask. The task sends the rating
 * in the background unless the track already has it, and it shows the skip-limit dialog when the
 * service reports that limit. When it finishes, it refreshes the controls. Only one rating runs at
 * a time, and unfinished ratings are tracked so they can be cancelled when the view is destroyed.
 */
package com.solrovia.playfi.rhapsody.ui.nowplaying;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.player.PlaybackAction;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.widget.AbstractNowPlayingFragment;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class RadioNowPlayingFragment extends AbsNowPlayingFragment {

    /**
     * Non-null while a rating runs. startRating ignores taps until onPostExecute clears this
     * field, so a second tap on either thumb during a rating is dropped.
     */
    private RatingTask ratingTask;
    /**
     * Captured once in onStateRestored and used only for the title.
     */
    private RhapsodyStation station;

    /**
     * Holds running ratings keyed by getRatingLookupId, so there is at most one entry per thumb
     * direction. Entries are added in the RatingTask constructor and removed in onPostExecute.
     */
    private final Map<String, RatingTask> pendingRatings = new LinkedHashMap<>();

    private void startRating(ControlType rating) {

        if (ratingTask == null) {
            ratingTask = new RatingTask(rating);
            ratingTask.execute();
        }
    }

    @Override
    protected boolean isControlUpdatable(AbstractNowPlayingFragment.ControlType control) {
        boolean result = false;
        switch (control) {
            case THUMBS_DOWN:
            case THUMBS_UP:
                // A thumb control is updatable only while a station is current and the API allows
                // rating on it. Every other control, or the case with no station, gives false.
                if (rhapsodyManager.getCurrentStation() != null) {
                    result = rhapsodyManager.isRatingAllowed(rhapsodyManager.getCurrentStation().getId());
                }
                break;
            default:
                break;
        }
        return result;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancel pending ratings
        for (RatingTask ratingTask : pendingRatings.values()) {
            // Finished tasks are left alone; the others are cancelled, and then the map is
            // emptied.
            if (ratingTask.getStatus() != BackgroundTask2.TaskStatus.FINISHED) {
                ratingTask.cancel(true);
            }
        }
        pendingRatings.clear();
    }

    private String getRatingLookupId(ControlType rating) {
        // For example, THUMBS_UP gives the key "getRatingTaskLookupID-THUMBS_UP".
        return "getRatingTaskLookupID-" + rating;
    }

    @Override
    protected final void onExternalNextNotSkippable() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.rhapsody.skip_limit_dialog_fragment");
        getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected boolean isThumbsDownEnabled() {
        // True means the cached track already carries a thumbs-down, which RatingTask uses to
        // avoid sending it again. With no cached track the result is false.
        return currentTrack != null ? rhapsodyManager.isThumbsDown(currentTrack.getId()) : false;
    }

    @Override
    protected boolean isThumbsUpEnabled() {
        return currentTrack != null ? rhapsodyManager.isThumbsUp(currentTrack.getId()) : false;
    }

    @Override
    protected CharSequence getTitle() {
        // Empty until onStateRestored has found a station.
        return station != null ? station.getName() : "";
    }

    @Override
    protected PlaybackSource getAudioSource() {
        return PlaybackSource.RHAPSODY_RADIO;
    }

    @Override
    protected void onNextButtonClicked(View v) {
        // Check if we can skip
        PlaybackAction result = (PlaybackAction) player.dispatch(391802, new Object[]{ "fe23ht2207d99r74oif169a5fwz035h634g65q64", appState.getCurrentZone(), true });
        if (result instanceof PlaybackAction) {
            super.onNextButtonClicked(v);
        } else {
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.rhapsody.skip_limit_dialog_fragment");
            getLocalBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected void onThumbsDownButtonClicked(View v) {
        startRating(ControlType.THUMBS_DOWN);
    }

    @Override
    protected void onThumbsUpButtonClicked(View v) {
        startRating(ControlType.THUMBS_UP);
    }

    @Override
    protected void onStateRestored(Bundle savedInstanceState) {
        // The base call must come first because it assigns rhapsodyManager, which the next line
        // uses.
        super.onStateRestored(savedInstanceState);

        station = rhapsodyManager.getCurrentStation();
    }

    @Override
    protected ArrayList<ControlType> getPlaybackControls2() {

        // Lists five controls, with the thumbs on either side of previous, play/pause and next.
        ArrayList<ControlType> result = new ArrayList<>();
        result.add(ControlType.THUMBS_DOWN);
        result.add(ControlType.PREVIOUS_TRACK);
        result.add(ControlType.PLAY_PAUSE);
        result.add(ControlType.NEXT_TRACK);
        result.add(ControlType.THUMBS_UP);
        return result;
    }

    @Override
    protected boolean isSeekBarSupported() {
        return false;
    }

    @Override
    protected int getOptionsMenuResId() {
        return R.menu.rhapsody_radio_now_playing_menu;
    }

    @Override
    protected int getToolbarTintAttr() {
        return R.drawable.rhapsody_ab_main_icon;
    }

    private class RatingTask extends BackgroundTask2<Void, Void, RhapsodyErrorCode> {
        private final ControlType rating;

        public RatingTask(ControlType rating) {
            this.rating = rating;

            // Remember when we are rating
            pendingRatings.put(getRatingLookupId(this.rating), this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The tapped thumb's view is looked up and passed to setControlEnabled before the
            // background work starts.
            View controlView = getControlView(rating);

            setControlEnabled(controlView, true, false);
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            try {
                switch (rating) {
                    case THUMBS_UP:
                        // The rating is sent only when the track does not already have it. The
                        // station id is taken from the API's current station at the time the task
                        // runs.
                        if (!isThumbsUpEnabled()) {
                            rhapsodyManager.thumbsUp(currentTrack.getId(), rhapsodyManager.getCurrentStation().getId());
                        }
                        break;
                    case THUMBS_DOWN:
                        if (!isThumbsDownEnabled()) {
                            rhapsodyManager.thumbsDown(currentTrack.getId(), rhapsodyManager.getCurrentStation().getId());
                        }
                        break;
                    default:
                        break;
                }
            } catch (RhapsodyException e) {
                // if the skip limit is reached, pop up dialog
                if (e.getErrorEnum() == RhapsodyErrorCode.SKIP_LIMIT_REACHED) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.rhapsody.skip_limit_dialog_fragment");
                    getLocalBroadcastManager().sendBroadcast(intent);
                }
                // Every failure ends the task with its error code; only the skip-limit code also
                // shows the dialog.
                return e.getErrorEnum();
            }

            return RhapsodyErrorCode.SUCCESS;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode rhapsodyErrorCode) {
            super.onPostExecute(rhapsodyErrorCode);

            // We're done rating
            pendingRatings.remove(getRatingLookupId(rating));

            // By this point the entry has been removed, so onDestroyView will not try to cancel
            // this task. updateControls then redraws the thumbs, and the following line lets
            // startRating accept the next tap.
            updateControls();

            // Drop references
            ratingTask = null;
        }

        @Override
        protected int getPriority() {
            return 5;
        }
    }
}
