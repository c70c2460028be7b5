/*
 * Shows PlayFiErrorDialogFragment in a plain AppCompat activity for a given error code and reads
 * the message of the dialog it builds.
 */
package com.solrovia.playfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solrovia.playfi.sdk.controller.ErrorCode;
import com.solrovia.playfi.sdk.controller.Zone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The speakers' error dialog tells which error happened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayFiErrorDialogFragmentTest {

	/**
	 * The error and a zone go into the fragment's arguments before show; idling the main looper
	 * runs the fragment transaction, so the AlertDialog exists and is showing when its
	 * android.R.id.message view is read.
	 */
	private static String showAndReadMessage(ErrorCode error) {
		AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
		PlayFiErrorDialogFragment dialog = new PlayFiErrorDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable(PlayFiErrorDialogFragment.EXTRA_ERROR, error);
		args.putSerializable(PlayFiErrorDialogFragment.EXTRA_ZONE, Zone.ZONE_1);
		dialog.setArguments(args);
		dialog.show(activity.getSupportFragmentManager(), "PlayFiErrorDialogFragment");
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog shown = (AlertDialog) dialog.getDialog();
		assertTrue(shown.isShowing());
		return ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void tellsWhichErrorHappened() {
		// One message is matched by a contained phrase, the other by its whole text.
		assertTrue(showAndReadMessage(ErrorCode.NO_INTERNET_CONNECTION).contains("no internet connection"));
		assertEquals("The speakers in this zone could not play the music.", showAndReadMessage(ErrorCode.PLAYFI_PLAYBACK_ERROR));
	}
}
