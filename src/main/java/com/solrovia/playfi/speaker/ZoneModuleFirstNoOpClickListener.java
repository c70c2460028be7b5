package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

/**
 *  Click listener that does nothing when the button is clicked.
 */
class ZoneModuleFirstNoOpClickListener implements DialogInterface.OnClickListener {

    //==============
	//  Variables
	//==============
	
	/** The module controller */
    final ZoneModule zoneModule;



    //===========
	//  Methods
	//===========
	
    ZoneModuleFirstNoOpClickListener(ZoneModule zoneModule) {
        this.zoneModule = zoneModule;
    }

    /**
     * Does nothing itself. The AlertDialog still closes after a button listener runs.
     */
    @Override
    public void onClick(DialogInterface unused, int which) {
    	// no-op
    }
}
