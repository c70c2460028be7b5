package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * A {@link DialogInterface.OnKeyListener} that dismisses the remote closed dialog when back is pressed and
 * consumes the first search keypress.
 */
class RemoteClosedKeyListener implements DialogInterface.OnKeyListener {

    //==============
	//  Variables
	//==============
	
	/** The containing activity */
	final ModularAppCompatActivity activity;



    //===========
	//  Methods
	//===========
	
	/**
     * Parameterized constructor.
     * 
     * @param activity The containing activity
     */
    RemoteClosedKeyListener(ModularAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    	// Intercept search keypresses
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        }
        
        // Back dismisses the dialog even though it is not cancelable. Any other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
