/*
 * Builds the action bar of the search screens. In onActivityCreated a SearchView is placed as the
 * custom view, styled from theme attributes, given a hint that may carry an icon, and focused once
 * its listeners are attached. The query string survives recreation through the saved-state Bundle
 * and is put back in the box. Queries that arrive through onMessage go to child TitleCallback
 * fragments and then to the abstract onSearchSubmit. Focus is cleared on pause, on detach, or on
 * request; the requested clear runs after a delay.
 */
package com.solrovia.playfi.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dish.playfi.R;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.ApplicationSingleton;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides the foundation for fragments with a basic search on their action bar.
 */
public abstract class SearchListFragment extends BaseSearchFragment implements MessageListener, Selectable {
    /**
     * Created in onActivityCreated only when the host is an AppCompatActivity; until then, and for
     * other hosts, it stays null.
     */
    SearchView searchView;
    /**
     * Restored from the SearchQuery key in onCreate and saved under that key in
     * onSaveInstanceState. It is put back in the box in onActivityCreated when not empty.
     */
    String searchQuery;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();

        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            Drawable logoIcon = getLogoIcon();
            if (logoIcon != null) {
                actionBar.setIcon(logoIcon);
            }
            Drawable navIcon = getNavIcon();
            if (navIcon != null) {
                actionBar.setHomeAsUpIndicator(navIcon);
            }
            actionBar.setDisplayShowCustomEnabled(true);

            // The layout is set first, and then the SearchView is found inside the custom view.
            // The ids search_plate, search_close_btn and search_src_text reach into its inner
            // views.
            actionBar.setCustomView(R.layout.generic_searchview_layout);
            searchView = (SearchView) actionBar.getCustomView().findViewById(R.id.generic_search_query);
            // Expanded at once, so the box shows open rather than as an icon.
            searchView.onActionViewExpanded();
            searchView.setIconifiedByDefault(true);
            View plate = searchView.findViewById(R.id.search_plate);
            // Each theme attribute below is applied only when resolveThemeAttr finds it; a result
            // of -1 keeps the SearchView's own look.
            int searchBackground = resolveThemeAttr(R.attr.search_text_background_image_style, activity);
            if (searchBackground != -1) {
                plate.setBackgroundResource(searchBackground);
            }

            ImageView close = (ImageView) searchView.findViewById(R.id.search_close_btn);
            int searchClose = resolveThemeAttr(R.attr.search_text_close_image_style, activity);
            if (searchClose != -1) {
                close.setImageResource(searchClose);
            }

            AutoCompleteTextView searchText = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
            searchText.setFilters(ApplicationSingleton.getInstance().getSsidFilters());
            // Suggestions are offered from the first typed character.
            searchText.setThreshold(1);

            int searchTextColor = resolveThemeAttr(R.attr.search_text_color, activity);
            if (searchTextColor != -1) {
                searchText.setTextColor(getResources().getColor(searchTextColor));
            }

            int searchHintTextColor = resolveThemeAttr(R.attr.search_hint_text_color, activity);
            if (searchHintTextColor != -1) {
                searchText.setHintTextColor(getResources().getColor(searchHintTextColor));
            }

            CharSequence spannableString;
            int hintIcon = resolveThemeAttr(R.attr.search_hint_icon_image_style, activity);
            if (hintIcon != -1) {
                spannableString = buildHintWithIcon(getSearchHint(), searchText, hintIcon);
            } else {
                spannableString = getSearchHint();
            }
            searchView.setQueryHint(spannableString);
            // The query restored in onCreate is put back without submitting it.
            if (StringUtils.isNotEmpty(searchQuery)) {
                searchView.setQuery(searchQuery, false);
            }

            // The listeners are set before setIconified(false) and requestFocus, so the focus
            // gained here already reaches SearchFocusListener and brings up the keyboard.
            searchView.setOnQueryTextListener(new SearchQueryListener(this));
            searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
            searchView.setIconified(false);
            searchView.requestFocus();
        }
    }

    @Override
    public final boolean isSelected() {
        // Always true for every search screen; it is final, so subclasses keep it.
        return true;
    }

    protected Drawable getNavIcon() {
        return null;
    }

    protected Drawable getLogoIcon() {
        return null;
    }

    protected abstract void onSearchSubmit(String query);

    protected abstract void onSearchChange(String query);

    protected abstract void onSearchCleared();

    /**
     * Clears focus at once, without the delay that clearSearchFocus uses.
     */
    protected final void clearFocus() {
        searchView.clearFocus();
    }

    @Override
    public void onDetach() {
        AppLog.log(logTag, "onDetach this [" + this + "]");
        super.onDetach();
        // searchView is null if onActivityCreated did not build it.
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (searchView.hasFocus()) {
            searchView.clearFocus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(logTag, "onCreate this [" + this + "]");
        super.onCreate(savedInstanceState);
        // On a fresh start the Bundle is null, so the query stays null and nothing is put in the
        // box.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("SearchQuery");
        }
    }

    /** Whether the search box holds the focus (the keyboard is up for it). */
    protected final boolean isSearchFocused() {
        return searchView != null && searchView.hasFocus();
    }

    protected final void clearSearchFocus() {
        if (searchView.hasFocus()) {
            // Runs ClearFocusTask 100 ms later on the view's queue, and only if the box held focus
            // at the time of the call.
            searchView.postDelayed(new ClearFocusTask(this), 100L);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLog.log(logTag, "onSaveInstanceState this [" + this + "]");
        super.onSaveInstanceState(outState);
        // May store null; onCreate reads it back under the same key.
        outState.putString("SearchQuery", searchQuery);
    }

    protected String getSearchHint() {
        return getResources().getString(R.string.Search);
    }

    /**
     * Passes the query to every child fragment that is a {@link TitleCallback},
     * then to {@link #onSearchSubmit(String)}.
     */
    @Override
    public final void onMessage(String query) {
        // Each child that is a TitleCallback gets the query as its title before onSearchSubmit
        // runs. A null list skips straight to onSearchSubmit.
        List<Fragment> fragments = getChildFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof TitleCallback) {
                    ((TitleCallback) fragment).setTitle(query);
                }
            }
        }
        onSearchSubmit(query);
    }

    /**
     * Returns the resource id that the theme attribute resolves to, following references, or -1
     * when the theme lacks the attribute.
     */
    private int resolveThemeAttr(int attrId, Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(attrId, value, true)) {
            return value.resourceId;
        }

        return -1;
    }

    /**
     * The flag goes to SearchView.setQuery as its submit argument, so true also submits the query.
     */
    protected final void setQueryText(String query, boolean clear) {
        searchView.setQuery(query, clear);
    }

    /** Puts the text in the search box; submit also runs the search. */
    protected final void setQuery(String query, boolean submit) {
        setQueryText(query, submit);
    }

    /** @return the child screen with this tag, or null */
    protected final androidx.fragment.app.Fragment findChildFragment(String tag) {
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    private CharSequence buildHintWithIcon(CharSequence hintText, TextView searchText, int hintIcon) {
        Drawable drawable = getResources().getDrawable(hintIcon);
        // The icon is square, 1.25 times the text size: a 16 px text gives bounds of 20 by 20.
        int desiredWidth = (int) (searchText.getTextSize() * 1.25);
        drawable.setBounds(0, 0, desiredWidth, desiredWidth);
        // Three spaces lead the hint. The ImageSpan replaces only the middle one (index 1 to 2),
        // which leaves a space on either side of the icon before the hint text starts at index 3.
        SpannableStringBuilder spannableString = new SpannableStringBuilder("   ");
        spannableString.append(hintText);
        spannableString.setSpan(new ImageSpan(drawable), 1, 2, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
