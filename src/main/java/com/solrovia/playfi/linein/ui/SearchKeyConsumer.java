package com.solrovia.playfi.linein.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * This class implements an {@link android.content.DialogInterface.OnKeyListener} that prevents the system from
 * receiving the {@link KeyEvent#KEYCODE_SEARCH} key while the dialog is being displayed.
 */
class SearchKeyConsumer implements DialogInterface.OnKeyListener {

	final LineInSetupFragment owner;
	
	SearchKeyConsumer(LineInSetupFragment owner) {
		super();
		this.owner = owner;
		
	}

	@Override
	public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {

        boolean consumeKeyDown = false;
        
        // Consume a KEYCODE_SEARCH event only if it's not a repeat. Ignore all repeat events.
		if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
			consumeKeyDown = true;
		}
		
		// Returning true keeps the first search press from reaching the system; a false result
		// leaves repeats and all other keys to default handling.
		return consumeKeyDown;
	}
}
