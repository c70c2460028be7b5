package com.solrovia.playfi.speaker;

import com.daimajia.swipe.SwipeLayout;

/**
 * Runnable that acts on the given swipe layout of the session module.
 */
class SwipeLayoutOpenRunnable implements Runnable {

    //==============
	//  Variables
	//==============
	
	/** The session module */
    final SessionModule module;

    /** The swipe layout */
    final SwipeLayout layout;



    //===========
	//  Methods
	//===========
	
    SwipeLayoutOpenRunnable( SessionModule module, SwipeLayout layout) {
        this.module = module;
        this.layout = layout;
    }

    @Override
    public void run() {
        // Acts on the layout captured at construction, even if the module uses another layout by
        // the time this runs.
        layout.open(true);
    }
}
