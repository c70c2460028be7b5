package com.solrovia.playfi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.cardview.widget.CardView;

/**
 * Card that tells a listener of every touch on it or on its children, before they handle it.
 */
public class TouchableCardView extends CardView {

	/** Hears the touches of the card. */
	public interface TouchListener {

		void onCardTouched(View view, MotionEvent motionEvent);
	}

	private TouchListener touchListener;

	public TouchableCardView(Context context) {
		super(context);
	}

	public TouchableCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchableCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnTouchInterceptListener(TouchListener listener) {
		touchListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			touchListener.onCardTouched(this, event);
		}
		return super.onInterceptTouchEvent(event);
	}
}
