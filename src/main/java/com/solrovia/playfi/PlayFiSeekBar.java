package com.solrovia.playfi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar of the volume and playback controls. It knows whether the user is dragging it, so
 * that updates from the speakers don't move it under the finger.
 */
public class PlayFiSeekBar extends AppCompatSeekBar {

	private boolean tracking;

	public PlayFiSeekBar(Context context) {
		super(context);
	}

	public PlayFiSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayFiSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Makes the bar ready for use: enabled, not dragged. */
	public void init() {
		tracking = false;
		setEnabled(true);
		setPressed(false);
	}

	public void initialize() {
		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			tracking = true;
		}
		return super.onTouchEvent(event);
	}

	/** Called when the user lets go of the bar. */
	public void onTrackingStopped() {
		tracking = false;
		setPressed(false);
	}

	/** @return whether the user is dragging the bar */
	public boolean isTracking() {
		return tracking;
	}
}
