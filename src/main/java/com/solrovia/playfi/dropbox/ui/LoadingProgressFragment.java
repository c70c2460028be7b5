package com.solrovia.playfi.dropbox.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dish.playfi.R;

/**
 * Shows that the sign-in is in progress; back does nothing while it shows.
 */
public class LoadingProgressFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dropbox_loading_progress, container, false);
	}
}
