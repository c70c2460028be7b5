package com.solrovia.playfi.dropbox.ui;

/**
 * The first screen when the whole Dropbox is used for music: the folders and files of the path
 * in the arguments ("" for the account's root).
 */
public class MainMenuFragment extends BrowseFragment {

	@Override
	protected String getLogTag() {
		return "DropboxMainMenuFragment";
	}
}
