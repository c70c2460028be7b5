package com.solrovia.playfi;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dish.playfi.R;

import java.io.Serializable;

/**
 * Tells the user of an error of the speakers of a zone: that the speakers lost the internet, or
 * that playback failed. The error and the zone come in the arguments.
 */
public class PlayFiErrorDialogFragment extends DialogFragment {

	/** Argument: the error (an enum constant). */
	public static final String EXTRA_ERROR = "com.solrovia.playfi.extra.playfi_error_enum";

	/** Argument: the zone of the error. */
	public static final String EXTRA_ZONE = "com.solrovia.playfi.extra.playfi_zone_enum";

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		Serializable error = args == null ? null : args.getSerializable(EXTRA_ERROR);
		int message = error != null && "NO_INTERNET_CONNECTION".equals(error.toString())
				? R.string.PlayFi_Error_No_Internet_core
				: R.string.PlayFi_Error_Playback_core;
		return new AlertDialog.Builder(requireContext())
				.setTitle(R.string.PlayFi_Error_Title_core)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
