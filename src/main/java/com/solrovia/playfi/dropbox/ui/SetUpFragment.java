/*
 * Inflates two choices and turns each tap into a local broadcast for the activity. Choosing a
 * folder starts the folder chooser at the account's root, an empty path. Using the whole Dropbox
 * first saves "/" as the root directory preference and then reports success.
 */
package com.solrovia.playfi.dropbox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;

/**
 * The first set-up after signing in: choose the folder that holds the music, or use the whole
 * Dropbox.
 */
public class SetUpFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dropbox_set_up, container, false);
		view.findViewById(R.id.dropbox_choose_music_folder).setOnClickListener(v -> send(
				new Intent("com.solrovia.playfi.dropbox.select_music_folder").putExtra(DropboxReceiver.EXTRA_PATH, "")));
		view.findViewById(R.id.dropbox_use_whole_dropbox).setOnClickListener(v -> {
			// apply updates the in-memory preferences at once, so the value is already readable
			// when the receiver handles the success broadcast sent next.
			PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
					.putString("dropbox_root_directory_name", "/").apply();
			send(new Intent("com.solrovia.playfi.dropbox.set_root_directory_success"));
		});
		return view;
	}

	private void send(Intent intent) {
		LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
	}
}
