/*
 * Handles the Play Test Tone button. It requests calibration start and at once switches the screen
 * to its listening look, so progress shows before any state arrives.
 */
package com.solrovia.playfi.autodelaycalibration;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.dish.playfi.R;

class PlayTestToneClickListener implements View.OnClickListener {
    final AutoDelayCalibrationProgressFragment fragment;

    PlayTestToneClickListener(AutoDelayCalibrationProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        // Runs first. If permission is missing, calibration starts later from onPermissionsGranted
        // while the UI below already shows listening.
        fragment.checkRecordPermission();
        // disables the primary button so it cannot be pressed again with no indicator of progress
        fragment.primaryButton.setEnabled(false);

        // updates UI with STATE_ENUM_PAIRING_PROGRESS
        fragment.imageView.setImageDrawable(ContextCompat.getDrawable(fragment.getThemedContext(), R.drawable.illustration_audio_sync_helper_c));
        // Mirrors the PAIRING_PROGRESS case of showState, but leaves uiState unchanged and starts
        // no animation.
        fragment.titleText.setText(fragment.f(R.string.Listening_For_Test_Tone));
        fragment.subtitleText.setText(fragment.f(R.string.Empty_String));
        fragment.progressBar.clearAnimation();
        fragment.setProgressVisible(true);
        fragment.setCalibrationInProgress(true);
    }
}
