package com.solrovia.playfi.common;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.radiodotcom.models.Episode;

/**
 * The Radio.com alerts: Radio.com is not offered where the phone is, or an episode's details.
 * The arguments hold the type's ordinal (alert_dialog_type) and, for details, the episode
 * (episode_model).
 */
public class RadioDotComAlertDialogFragment extends DialogFragment {

    public enum DialogType {
        LOCATION_UNSUPPORTED,
        EPISODE_DETAILS
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        DialogType type = DialogType.values()[args.getInt("com.solrovia.playfi.radiodotcom.extra.alert_dialog_type")];
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity()).setPositiveButton(R.string.OK, null);
        if (type == DialogType.EPISODE_DETAILS) {
            Episode episode = (Episode) args.getSerializable("com.solrovia.playfi.radiodotcom.extra.episode_model");
            if (episode != null) {
                builder.setTitle(episode.getTitle()).setMessage(episode.getPublishedDate());
            }
        } else {
            builder.setMessage(R.string.RadioDotCom_Location_Unsupported);
        }
        return builder.create();
    }
}
