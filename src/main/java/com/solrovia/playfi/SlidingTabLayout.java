package com.solrovia.playfi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs above a {@link ViewPager}, one per page, titled with the page titles. A line
 * under the selected tab follows the pager while it scrolls, and thin dividers stand between the
 * tabs; their colours come from a {@link TabColorizer}. Clicking a tab shows its page; clicking
 * the tab of the page shown tells the reselect listener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/** Gives the colours of the selection line and of the divider right of each tab. */
	public interface TabColorizer {

		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	/** A {@link TabColorizer} under the name that part of the screens use. */
	public interface TabColorProvider extends TabColorizer {
	}

	/** Counts of the items behind each tab, for screens that show them. */
	public interface TabCountProvider {

		int getFilteredCount(int position);

		int getUnfilteredCount(int position);
	}

	public interface OnTabReselectedListener {

		void onTabReselected(int position);
	}

	public interface OnTabClickListener {

		void onTabClicked(int position);
	}

	private static final int INDICATOR_HEIGHT_DP = 3;

	private static final int DIVIDER_WIDTH_DP = 1;

	private final TabStrip tabStrip;

	private ViewPager viewPager;

	private int tabViewLayoutId;

	private int tabViewTextViewId;

	private ViewPager.OnPageChangeListener pageChangeListener;

	private OnTabReselectedListener tabReselectedListener;

	private OnTabClickListener tabClickListener;

	private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
		private int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			tabStrip.onPagerScrolled(position, positionOffset);
			scrollToTab(position, positionOffset);
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.onPagerScrolled(position, 0f);
				scrollToTab(position, 0f);
			}
			tabStrip.selectChild(position);
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
	};

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * @param layoutResId layout of one tab
	 * @param textViewId the text view in it that shows the title
	 */
	public void setTabView(int layoutResId, int textViewId) {
		tabViewLayoutId = layoutResId;
		tabViewTextViewId = textViewId;
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		tabStrip.colorizer = colorizer;
		tabStrip.invalidate();
	}

	/** Also hears the pager's page changes. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		tabReselectedListener = listener;
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		tabClickListener = listener;
	}

	/** Makes the tabs of the pager's pages. */
	public void setViewPager(ViewPager pager) {
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(pagerListener);
		}
		viewPager = pager;
		if (pager != null) {
			pager.addOnPageChangeListener(pagerListener);
		}
		populateTabStrip();
	}

	public PagerAdapter getAdapter() {
		return viewPager == null ? null : viewPager.getAdapter();
	}

	/** Shows the page and selects its tab. */
	public void setCurrentItem(int position) {
		if (viewPager != null) {
			viewPager.setCurrentItem(position);
		}
	}

	/** Makes the tabs again, after the pages or their titles changed. */
	public void notifyDataSetChanged() {
		PagerAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		populateTabStrip();
	}

	/** @return the number of tabs */
	public int getTabCount() {
		return tabStrip.getChildCount();
	}

	private void populateTabStrip() {
		tabStrip.removeAllViews();
		PagerAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView;
			TextView titleView;
			if (tabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
				titleView = (TextView) tabView.findViewById(tabViewTextViewId);
			} else {
				titleView = new TextView(getContext());
				tabView = titleView;
			}
			if (titleView != null) {
				titleView.setText(adapter.getPageTitle(i));
			}
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClicked(position);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			tabStrip.addView(tabView, params);
		}
		int current = viewPager.getCurrentItem();
		tabStrip.selectChild(current);
		tabStrip.onPagerScrolled(current, 0f);
	}

	private void onTabClicked(int position) {
		if (tabClickListener != null) {
			tabClickListener.onTabClicked(position);
		}
		if (viewPager == null) {
			return;
		}
		if (viewPager.getCurrentItem() == position) {
			if (tabReselectedListener != null) {
				tabReselectedListener.onTabReselected(position);
			}
		} else {
			viewPager.setCurrentItem(position);
		}
	}

	private void scrollToTab(int position, float offset) {
		View tab = tabStrip.getChildAt(position);
		if (tab == null) {
			return;
		}
		int target = tab.getLeft() + Math.round(offset * tab.getWidth());
		scrollTo(Math.max(0, target - getWidth() / 3), 0);
	}

	/** The tabs side by side, with the selection line under them. */
	private static final class TabStrip extends LinearLayout {

		private final Paint paint = new Paint();

		private final float density;

		TabColorizer colorizer;

		private int selectedPosition;

		private float selectionOffset;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			setOrientation(HORIZONTAL);
			density = context.getResources().getDisplayMetrics().density;
		}

		void onPagerScrolled(int position, float offset) {
			selectedPosition = position;
			selectionOffset = offset;
			invalidate();
		}

		void selectChild(int position) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setSelected(i == position);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int count = getChildCount();
			if (count == 0 || colorizer == null) {
				return;
			}
			int height = getHeight();
			int dividerWidth = Math.max(1, Math.round(DIVIDER_WIDTH_DP * density));
			for (int i = 0; i < count - 1; i++) {
				View child = getChildAt(i);
				paint.setColor(colorizer.getDividerColor(i));
				canvas.drawRect(child.getRight() - dividerWidth, height / 4f, child.getRight(), height * 3 / 4f, paint);
			}
			View selected = getChildAt(Math.min(selectedPosition, count - 1));
			int left = selected.getLeft();
			int right = selected.getRight();
			int color = colorizer.getIndicatorColor(selectedPosition);
			if (selectionOffset > 0f && selectedPosition < count - 1) {
				View next = getChildAt(selectedPosition + 1);
				left = Math.round(selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
				right = Math.round(selectionOffset * next.getRight() + (1f - selectionOffset) * right);
			}
			paint.setColor(color);
			canvas.drawRect(left, height - INDICATOR_HEIGHT_DP * density, right, height, paint);
		}
	}
}
