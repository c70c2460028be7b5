package com.solrovia.playfi.dropbox.ui;

import android.preference.PreferenceManager;

import com.solrovia.playfi.sdk.dropbox.Metadata;

/**
 * Chooses the folder that holds the music: the account's folders at the path in the arguments. The
 * tapped folder is kept as the music folder, and the screen then shows its content.
 */
public class SelectMusicFolderFragment extends BrowseFragment {

	@Override
	protected boolean showsFiles() {
		return false;
	}

	@Override
	protected String getLogTag() {
		return "DropboxSelectMusicFolderFragment";
	}

	@Override
	protected void onFolderClicked(Metadata folder) {
		PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
				.putString("dropbox_music_directory_name", folder.getPathDisplay()).apply();
		send("com.solrovia.playfi.dropbox.browse_folder", folder.getPathDisplay());
	}
}
