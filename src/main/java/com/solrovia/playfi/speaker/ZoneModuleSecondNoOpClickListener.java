package com.solrovia.playfi.speaker;

import android.content.DialogInterface;

/**
 * Click listener that does nothing when the button is clicked.
 */
class ZoneModuleSecondNoOpClickListener implements DialogInterface.OnClickListener {

    //==============
	//  Variables
	//==============
	
	/** The module controller */
    final ZoneModule zoneModule;



    //===========
	//  Methods
	//===========
	
    /**
     * Parameterized constructor.
     * 
     * @param zoneModule The module controller
     */
    ZoneModuleSecondNoOpClickListener(ZoneModule zoneModule) {
        this.zoneModule = zoneModule;
    }

    /**
     * Does nothing itself. The AlertDialog still closes after its button is clicked.
     */
    @Override
    public void onClick(DialogInterface unused, int which) {
    	// no-op
    }
}
