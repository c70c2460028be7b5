package com.solrovia.playfi.speaker;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * <p>
 * Changes the control mode of the {@link SessionModule} to the {@link com.solrovia.playfi.speaker.SessionModule.ControlMode#CONTROL_STATE} mode.
 */
class ControlStateClickListener2 extends DebouncingOnClickListener {
    final SessionModule sessionModule;

    ControlStateClickListener2(SessionModule sessionModule) {
        this.sessionModule = sessionModule;
    }

    /**
     * Runs through butterknife's debouncing, so taps within the same debounce window count as one
     * mode change.
     */
    @Override
    public void doClick(View view) {
        sessionModule.onViewModeChanged(SessionModule.ControlMode.CONTROL_STATE);
    }
}
