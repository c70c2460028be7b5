/*
 * Keeps the setup instructions pager controls in step with the selected page. Each selection
 * stores the index in the activity's currentPage, checks that page's indicator radio button and
 * shows or hides the back and next arrows.
 */
package com.solrovia.playfi.setup.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.solrovia.playfi.setup.networkupdate.PageItem;

/*package*/ class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final SetupInstructionsActivity activity;
    final RadioGroup radioGroup;
    final ImageView backButton;
    final ImageView nextButton;

    PageChangeListener(SetupInstructionsActivity activity, RadioGroup radioGroup, ImageView backButton, ImageView nextButton) {
        this.activity = activity;
        this.radioGroup = radioGroup;
        this.backButton = backButton;
        this.nextButton = nextButton;
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentPage = position;
        // Each entry in activity.pages must be a PageItem; the indicator id it returns has to be a
        // child of radioGroup for check() to select it.
        final int radioId = ((PageItem) activity.pages.get(position)).getIndicatorId();
        // Index 4 is treated as the last page, so the next arrow is hidden only there. For
        // position 2, both arrows are visible.
        final boolean lastPage = position == 4;
        final boolean firstPage = position == 0;

        radioGroup.check(radioId);
        // INVISIBLE rather than GONE keeps the arrow's space, so the layout does not shift as
        // pages change.
        backButton.setVisibility(firstPage ? View.INVISIBLE : View.VISIBLE);
        nextButton.setVisibility(lastPage ? View.INVISIBLE : View.VISIBLE);
    }
}
