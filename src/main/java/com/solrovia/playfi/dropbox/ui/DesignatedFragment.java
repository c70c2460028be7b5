package com.solrovia.playfi.dropbox.ui;

/**
 * The folder that was designated for music (its path in the arguments under the designated-path
 * key), with its folders and files.
 */
public class DesignatedFragment extends BrowseFragment {

	@Override
	protected String getPathKey() {
		return "com.solrovia.playfi.dropbxo.extra.designated_path";
	}

	@Override
	protected String getLogTag() {
		return "DropboxDesignatedFragment";
	}
}
