package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;
import com.solrovia.playfi.SlidingTabLayout;
import com.solrovia.playfi.widget.adapter.TabPagerAdapter;

/**
 * Base Class for a Sliding Tab Interface.
 * Classes deriving from this class should implement the following:
 *
 * <ul>
 * <li>{@link #getThemeResId()}</li>
 * <li>{@link #getFragmentName()}</li>
 * <li>{@link #getTitleResId()}</li>
 * <li>{@link #getOffscreenPageLimit()}</li>
 * <li>{@link #createAdapter}</li>
 * </ul>
 */
public abstract class BaseSlidingTabFragment extends Fragment {

    private Context themeContext;
    private SlidingTabLayout slidingTabs;
    int dividerColor;
    int indicatorColor;

    /**
     * This runs during the base constructor, before any subclass field initializers, so
     * getFragmentName must not depend on subclass fields.
     */
    public final String fragmentName = getFragmentName();

    protected int getThemeResId() {
        return getThemeRes();
    }

    /** The theme of the tabs' content; the app's theme unless the screen names its own. */
    protected int getThemeRes() {
        return getThemeResource();
    }

    /** The same; the tab screens name this hook getThemeResource or getTabThemeResId. */
    protected int getThemeResource() {
        return getTabThemeResId();
    }

    protected int getTabThemeResId() {
        return com.dish.playfi.R.style.AppTheme;
    }

    /**
     * Uses the themed context, so it is valid only once the view has been created.
     */
    protected Drawable getTransparentDrawable() {
        return new ColorDrawable(ContextCompat.getColor(getThemedContext(), android.R.color.transparent));
    }

    /**
     * Get the name of the class so for the {@link #fragmentName} field.
     * @return a string correlation to the actual class name.
     */
    protected String getFragmentName() {
        return getFragmentTag();
    }

    /** The tag of this screen in the fragment stack; getFragmentName must not depend on fields. */
    protected String getFragmentTag() {
        return getClass().getSimpleName();
    }

    /**
     * Overwrite this method to give an initial tab to select after the adapter is created.
     * @return the initial tab to select, or -1 for none.
     */
    protected int getInitialItem() {
        // -1 means no tab is selected after creation.
        return -1;
    }

    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return null;
    }

    /**
     * Null before the view is created, since the tabs are set up there.
     */
    public PagerAdapter getPagerAdapter() {
        if (slidingTabs != null) {
            return slidingTabs.getAdapter();
        } else {
            return null;
        }
    }

    /**
     * Return the themed Context created for this Fragment's views.
     */
    protected final Context getThemedContext() {
        // Null until the view is created, where it is set before anything else.
        return themeContext;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The index is compared with the adapter's page count, and an index above the count throws
        // instead of selecting.
        int initialItem = getInitialItem();
        int count = 0;
        PagerAdapter adapter = slidingTabs.getAdapter();
        if (adapter != null) {
            count = adapter.getCount();
        }
        if (initialItem != -1) {
            if (initialItem > count) {
                throw new IllegalStateException(fragmentName + " currentItem [" + initialItem + "] is greater than the page count [" + count + "]");
            }
            selectTab(initialItem);
        }
    }

    /**
     * Return the title resource id for the action bar.
     * @return the title resource id, or -1 to use {@link #getTitle()}.
     */
    protected int getTitleResId() {
        return getTitleRes();
    }

    protected int getTitleRes() {
        return -1;
    }

    /**
     * Return the title for the action bar.
     * @return the title as a character sequence.
     */
    protected CharSequence getTitle() {
        return null;
    }

    /**
     * Get the ActionBar Home As Up Indicator icon from the Theme.
     * @return the HomeAsUpIndicator if found.
     */
    protected Drawable getHomeAsUpIndicator() {
        // The indicator is read from the fragment's theme, not the activity's. The TypedArray must
        // be recycled after use.
        final int[] attrs = { R.attr.homeAsUpIndicator };
        TypedArray a = getThemedContext().obtainStyledAttributes(attrs);
        Drawable upArrow = a.getDrawable(0);
        a.recycle();
        return upArrow;
    }

    /**
     * Whether the HomeAsUp Indicator should be shown.
     * @return true is shown, false otherwise.
     */
    protected boolean shouldShowHomeAsUp() {
        return true;
    }

    protected boolean isActionBarEnabled() {
        return true;
    }

    /**
     * Whether a single tab should be shown.  Override this to hide the SlidingTab widget when there is only one page.
     * @return true if a single tab should be shown, false otherwise.
     */
    protected boolean shouldShowSingleTab() {
        return true;
    }

    protected SlidingTabLayout.OnTabReselectedListener getTabReselectedListener() {
        return null;
    }

    /** The listener of the clicks on the tabs, used when {@link #isTabClickListenerEnabled()}. */
    protected SlidingTabLayout.OnTabClickListener getTabClickListener() {
        return null;
    }

    protected boolean isTabClickListenerEnabled() {
        return false;
    }

    /**
     * The number of pages to keep on either side of the current page in memory. It must not be greater than the page
     * count.
     *
     * {@link ViewPager#setOffscreenPageLimit(int)}
     *
     * @return the limit number of pages.
     */
    protected abstract int getOffscreenPageLimit();

    /**
     * Select the given tab of the sliding tabs.
     * @param page the page to select.
     */
    /** The name that some screens give {@link #selectTab(int)}. */
    public final void setSelectedTab(int page) {
        selectTab(page);
    }

    public void selectTab(int page) {

        // Ignored before the view exists.
        if (slidingTabs != null) {
            slidingTabs.setCurrentItem(page);
        }
    }

    public void notifyDataChanged() {
        if (slidingTabs != null) {
            slidingTabs.notifyDataSetChanged();
        }
    }

    /**
     * Make a new Adapter to use for the ViewPager tabs.
     * @return the adapter.
     */
    protected abstract androidx.fragment.app.FragmentPagerAdapter createAdapter(androidx.fragment.app.FragmentManager fragmentManager);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must come first, because the inflater, the action bar icon and drawable, and the
        // tab colors all read this themed context.
        themeContext = new ContextThemeWrapper(inflater.getContext(), getThemeResId());
        // The inflater is swapped for the themed one so the layout picks up the fragment's theme.
        inflater = (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity && isActionBarEnabled()) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            // -1 makes the CharSequence from getTitle the title instead of a resource.
            if (getTitleResId() == -1) {
                actionBar.setTitle(getTitle());
            } else {
                actionBar.setTitle(getTitleResId());
            }
            boolean shouldShowHomeAsUp = shouldShowHomeAsUp();
            actionBar.setDisplayHomeAsUpEnabled(shouldShowHomeAsUp);
            if (shouldShowHomeAsUp) {
                actionBar.setHomeAsUpIndicator(getHomeAsUpIndicator());
            }
            actionBar.setIcon(getTransparentDrawable());
        }

        View view = inflater.inflate(R.layout.generic_sliding_tab_layout, container, false);

        ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
        // The offscreen limit is checked against this adapter's count before it is applied. For
        // example, a limit of 3 with 2 pages throws.
        PagerAdapter adapter = createAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        int count = adapter.getCount();
        int offscreenPageLimit = getOffscreenPageLimit();
        if (offscreenPageLimit > count) {
            throw new IllegalStateException(fragmentName + " OffScreenLimit [" + offscreenPageLimit + "] is greater than the page count");
        }
        pager.setOffscreenPageLimit(offscreenPageLimit);

        slidingTabs = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabs.setTabView(R.layout.generic_sliding_tab_item, android.R.id.text1);
        slidingTabs.setViewPager(pager);
        // Tabs are hidden only when there is exactly one page and shouldShowSingleTab returns
        // false. Zero or several pages always show them.
        int visibility = View.GONE;
        if (count != 1 || shouldShowSingleTab()) {
            visibility = View.VISIBLE;
        }
        slidingTabs.setVisibility(visibility);
        TypedValue attr = new TypedValue();
        // The background comes from the style that the theme attribute points to, and is 0 if that
        // style has none.
        themeContext.getTheme().resolveAttribute(R.attr.tab_primary_style, attr, true);
        int[] backgroundAttr = new int[] { android.R.attr.background };
        TypedArray a = themeContext.obtainStyledAttributes(attr.resourceId, backgroundAttr);
        slidingTabs.setBackgroundResource(a.getResourceId(0, 0));
        a.recycle();

        // colorValue is reused for both colors, and each resolve overwrites it.
        TypedValue colorValue = new TypedValue();
        themeContext.getTheme().resolveAttribute(R.attr.tab_primary_indicator_color, colorValue, true);
        indicatorColor = ContextCompat.getColor(themeContext, colorValue.resourceId);

        themeContext.getTheme().resolveAttribute(R.attr.tab_primary_divider_color, colorValue, true);
        dividerColor = ContextCompat.getColor(themeContext, colorValue.resourceId);
        // Created after both colors are assigned, since it is handed this fragment.
        slidingTabs.setCustomTabColorizer(new TabColorProvider(this));

        // Either listener may be null, which is the default here.
        slidingTabs.setOnPageChangeListener(getPageChangeListener());
        slidingTabs.setOnTabReselectedListener(getTabReselectedListener());
        slidingTabs.setOnTabClickListener(isTabClickListenerEnabled() ? getTabClickListener() : null);
        return view;
    }

    /**
     * Add a page with the given name to the adapter and refresh the tabs.  Empty names are ignored.
     *
     * @param page
     *         The page to be added.
     * @param name
     *         The name of the page.
     */
    public void addPage(int page, String name) {
        // Null or empty names are dropped without touching the adapter.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Requires a TabPagerAdapter, and any other adapter type throws ClassCastException. Before
        // the view is created the adapter is null and nothing happens.
        TabPagerAdapter adapter = (TabPagerAdapter) getPagerAdapter();
        if (adapter != null) {
            adapter.addPage(page, name);
            notifyDataChanged();
        }
    }
}
