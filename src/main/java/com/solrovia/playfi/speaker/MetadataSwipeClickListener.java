package com.solrovia.playfi.speaker;

import android.view.View;

/**
 * Click listener that toggles the session module's swipe layout when it is present.
 */
class MetadataSwipeClickListener implements View.OnClickListener {

    //==============
	//  Variables
	//==============
	
	/** The containing session module */
    final SessionModule module;



    //===========
	//  Methods
	//===========
	
    /**
     * Parameterized constructor.
     * 
     * @param module The session module
     */
    MetadataSwipeClickListener( SessionModule module) {
        this.module = module;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the module has no metadataSwipeLayout.
        if (module.metadataSwipeLayout != null) {
            module.toggleSwipeLayout(module.metadataSwipeLayout);
        }
    }
}
