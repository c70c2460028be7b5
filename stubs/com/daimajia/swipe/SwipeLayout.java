/*
 * Stand-in for the AndroidSwipeLayout library (not served): a frame whose last child (the surface)
 * slides left, by a horizontal drag or by open()/close(), to show its first child (the bottom view)
 * at the right edge. Listeners hear the start, end and progress of each move; a denier may refuse a drag.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

	public enum ShowMode { LayDown, PullOut }

	public enum Status { Middle, Open, Close }

	public interface SwipeListener {
		void onStartOpen(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onStartClose(SwipeLayout layout);

		void onClose(SwipeLayout layout);

		void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

		void onHandRelease(SwipeLayout layout, float xvel, float yvel);
	}

	public interface SwipeDenier {
		boolean shouldDenySwipe(MotionEvent ev);
	}

	private final List<SwipeListener> listeners = new ArrayList<>();
	private final List<SwipeDenier> deniers = new ArrayList<>();
	private final int touchSlop;
	private ShowMode showMode = ShowMode.PullOut;
	private float downX;
	private float startOffset;
	private boolean dragging;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setShowMode(ShowMode mode) {
		this.showMode = mode;
		applyOffset(getSurfaceView() == null ? 0 : getSurfaceView().getTranslationX());
	}

	public ShowMode getShowMode() {
		return showMode;
	}

	public void addSwipeListener(SwipeListener listener) {
		listeners.add(listener);
	}

	public void addSwipeDenier(SwipeDenier denier) {
		deniers.add(denier);
	}

	public View getSurfaceView() {
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	public View getBottomView() {
		return getChildCount() < 2 ? null : getChildAt(0);
	}

	public Status getOpenStatus() {
		View surface = getSurfaceView();
		float offset = surface == null ? 0 : -surface.getTranslationX();
		if (offset <= 0) {
			return Status.Close;
		}
		return offset >= dragDistance() ? Status.Open : Status.Middle;
	}

	public void open() {
		open(true);
	}

	/**
	 * The smooth flag is ignored: the surface jumps into place and onStartOpen and onOpen follow
	 * at once, while the library slides it and reports onOpen when the slide ends; close works the
	 * same way.
	 */
	public void open(boolean smooth) {
		if (getOpenStatus() == Status.Open) {
			return;
		}
		for (SwipeListener l : listeners) {
			l.onStartOpen(this);
		}
		applyOffset(-dragDistance());
		for (SwipeListener l : listeners) {
			l.onOpen(this);
		}
	}

	public void close() {
		close(true);
	}

	public void close(boolean smooth) {
		if (getOpenStatus() == Status.Close) {
			return;
		}
		for (SwipeListener l : listeners) {
			l.onStartClose(this);
		}
		applyOffset(0);
		for (SwipeListener l : listeners) {
			l.onClose(this);
		}
	}

	public void toggle() {
		if (getOpenStatus() == Status.Open) {
			close();
		} else {
			open();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				startOffset = getSurfaceView() == null ? 0 : getSurfaceView().getTranslationX();
				dragging = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(ev.getX() - downX) > touchSlop && !denied(ev) && getBottomView() != null) {
					dragging = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return dragging;
			default:
				return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				startOffset = getSurfaceView() == null ? 0 : getSurfaceView().getTranslationX();
				return getBottomView() != null && !denied(ev);
			case MotionEvent.ACTION_MOVE:
				dragging = true;
				applyOffset(Math.max(-dragDistance(), Math.min(0, startOffset + ev.getX() - downX)));
				for (SwipeListener l : listeners) {
					l.onUpdate(this, (int) getSurfaceView().getTranslationX(), 0);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					for (SwipeListener l : listeners) {
						// Velocities are always zero here, unlike the library, which passes the
						// measured release speed and uses it, with the offset, to choose between
						// opening and closing.
						l.onHandRelease(this, 0f, 0f);
					}
					float offset = -getSurfaceView().getTranslationX();
					boolean wasOpen = startOffset != 0;
					applyOffset(wasOpen ? -dragDistance() : 0);
					if (offset > dragDistance() / 2f) {
						open();
					} else {
						close();
					}
				}
				dragging = false;
				return true;
			default:
				return super.onTouchEvent(ev);
		}
	}

	private boolean denied(MotionEvent ev) {
		for (SwipeDenier d : deniers) {
			if (d.shouldDenySwipe(ev)) {
				return true;
			}
		}
		return false;
	}

	private int dragDistance() {
		View bottom = getBottomView();
		return bottom == null ? 0 : bottom.getWidth();
	}

	private void applyOffset(float offset) {
		View surface = getSurfaceView();
		View bottom = getBottomView();
		if (surface == null) {
			return;
		}
		surface.setTranslationX(offset);
		if (bottom != null) {
			bottom.setTranslationX(showMode == ShowMode.PullOut ? bottom.getWidth() + offset : 0);
		}
	}
}
