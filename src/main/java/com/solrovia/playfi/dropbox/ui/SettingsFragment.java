/*
 * Two buttons send local broadcasts to the activity. One removes both stored folder preferences
 * and asks for the set-up screen; the other asks to sign out.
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
 * The Dropbox settings: choose the music folder again, or sign out.
 */
public class SettingsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dropbox_settings, container, false);
		view.findViewById(R.id.dropbox_change_music_folder).setOnClickListener(v -> {
			// Both the chosen music folder and the whole-Dropbox root are removed. This means
			// neither earlier choice survives, and set-up starts with nothing stored.
			PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
					.remove("dropbox_music_directory_name").remove("dropbox_root_directory_name").apply();
			send(new Intent("com.solrovia.playfi.dropbox.set_up"));
		});
		view.findViewById(R.id.dropbox_sign_out).setOnClickListener(v -> send(new Intent("com.solrovia.playfi.dropbox.log_out")));
		return view;
	}

	private void send(Intent intent) {
		LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
	}
}
