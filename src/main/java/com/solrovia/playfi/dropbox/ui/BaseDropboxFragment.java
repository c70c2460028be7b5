/*
 * Base for Dropbox list screens that carry an options menu: onCreate opts in with
 * setHasOptionsMenu, so the framework calls onCreateOptionsMenu, which inflates the menu resource
 * the subclass returns from getMenuResId.
 */
package com.solrovia.playfi.dropbox.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.widget.LoadingListFragment;

public abstract class BaseDropboxFragment extends LoadingListFragment {

	protected abstract int getMenuResId();

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		AppLog.log(TAG, "onCreateOptionsMenu [" + this + "]");
		inflater.inflate(getMenuResId(), menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
}
