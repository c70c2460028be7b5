package com.solrovia.playfi.speaker.stereo;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows the soft keyboard for the name field of the StereoNameFragment.
 */
class ShowKeyboardRunnable implements Runnable {
    /* The Fragment this is linked to */
	final StereoNameFragment fragment;

    /**
     * Instantiates a new Show keyboard runnable.
     *
     * @param fragment the fragment
     */
    ShowKeyboardRunnable(StereoNameFragment fragment){
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void run() {	
		// The runnable may run after the fragment is detached. getActivity() is then null and no
		// keyboard is requested.
		if(fragment.getActivity() != null){
		  	InputMethodManager imm = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		  	imm.showSoftInput(fragment.nameEditText, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
