package com.solrovia.playfi.speaker;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * A {@link DialogInterface.OnKeyListener} that dismisses the dialog when back is pressed.
 */
class DialogDismissKeyListener implements DialogInterface.OnKeyListener {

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
    DialogDismissKeyListener(ModularAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    	// Intercept search keypresses
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        }
        
        // Back dismisses the dialog even when it is not cancelable. This listener sees both the
        // key down and the key up events.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
