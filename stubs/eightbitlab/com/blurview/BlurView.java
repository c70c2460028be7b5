/*
 * Stand-in for the BlurView library (not served): a frame that draws, behind its children, a
 * blurred, scaled-down copy of what the root view it was set up with shows beneath it.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {

	private static final int SCALE = 8;

	private ViewGroup root;
	private Drawable frameClearDrawable;
	private BlurAlgorithm algorithm;
	private float radius = 16f;
	private boolean drawing;

	public BlurView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public BlurView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public BlurView setupWith(ViewGroup rootView) {
		this.root = rootView;
		invalidate();
		return this;
	}

	public BlurView setFrameClearDrawable(Drawable drawable) {
		this.frameClearDrawable = drawable;
		return this;
	}

	public BlurView setBlurAlgorithm(BlurAlgorithm algorithm) {
		this.algorithm = algorithm;
		return this;
	}

	public BlurView setBlurRadius(float radius) {
		this.radius = radius;
		return this;
	}

	/**
	 * The argument is ignored here and the method does nothing, unlike the BlurView library, where
	 * passing true lets the view skip recalculating its transformation matrix on each frame
	 * because its position does not change.
	 */
	public BlurView setHasFixedTransformationMatrix(boolean fixed) {
		return this;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawing || root == null || algorithm == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int w = Math.max(1, getWidth() / SCALE);
		int h = Math.max(1, getHeight() / SCALE);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas snapshot = new Canvas(bitmap);
		int[] rootAt = new int[2];
		int[] selfAt = new int[2];
		root.getLocationInWindow(rootAt);
		getLocationInWindow(selfAt);
		snapshot.scale(1f / SCALE, 1f / SCALE);
		snapshot.translate(rootAt[0] - selfAt[0], rootAt[1] - selfAt[1]);
		if (frameClearDrawable != null) {
			frameClearDrawable.setBounds(0, 0, root.getWidth(), root.getHeight());
			frameClearDrawable.draw(snapshot);
		}
		drawing = true;
		try {
			root.draw(snapshot);
		} finally {
			drawing = false;
		}
		Bitmap blurred = algorithm.blur(bitmap, radius / SCALE);
		canvas.drawBitmap(blurred, null, new Rect(0, 0, getWidth(), getHeight()), null);
	}

	@Override
	public void draw(Canvas canvas) {
		if (!drawing) {
			super.draw(canvas);
		}
	}
}
