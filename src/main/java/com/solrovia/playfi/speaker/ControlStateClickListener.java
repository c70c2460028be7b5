package com.solrovia.playfi.speaker;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener that switches the session module to the control state.
 */
 class ControlStateClickListener extends DebouncingOnClickListener {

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
    ControlStateClickListener(SessionModule module) {
        super();
        this.module = module;
    }

    /**
     * The debouncing base drops rapid repeat taps before doClick. Every accepted tap asks for
     * CONTROL_STATE.
     */
    @Override
    public void doClick(View v) {
    	module.onViewModeChanged(SessionModule.ControlMode.CONTROL_STATE);
    }
}
