/*
 * Walks the user through five illustrated setup steps in a ViewPager, with arrow buttons and
 * radio-button page indicators, then moves on to CapricaSetupActivity. initPages must run before
 * the adapter and the indicators are built, because both read pages. The arrow handlers step from
 * currentPage. A PageChangeListener given this activity, the radio group and both arrows handles
 * page changes. The NetworkUpdateViewModel's Caprica availability is observed, and the device list
 * is refreshed on every resume.
 */
package com.solrovia.playfi.setup.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;
import com.solrovia.playfi.ActivityLauncher;
import com.solrovia.playfi.AppLog;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.setup.caprica.CapricaSetupActivity;
import com.solrovia.playfi.setup.networkupdate.NetworkUpdateViewModel;
import com.solrovia.playfi.setup.networkupdate.PageItem;
import com.solrovia.playfi.widget.FragmentTag;
import com.solrovia.playfi.widget.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SetupInstructionsActivity extends PlayFiAppCompatActivityWithOptions {
    /**
     * Tag and prefix that onCreate passes to AppLog.
     */
    private final String logTag = "com.solrovia.playfi";
    private final String logPrefix = "SetupInstructionsActivity - ";

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    private NetworkUpdateViewModel viewModel;

    /**
     * Filled once by initPages. Its order is the page order in the pager and in the indicator
     * group.
     */
    List<PageItem> pages = new ArrayList<>();
    /**
     * Index of the page on screen. The arrow methods step from it, so it must match the pager's
     * current item.
     */
    int currentPage = 0;

    /**
     * Does nothing on the first page.
     */
    private void goToPreviousPage() {
        if (currentPage > 0) {
            viewPager.setCurrentItem(currentPage-1, true);
        }
    }

    /**
     * With five pages the last index is 4, so a tap on page 4 does nothing. A pager with no
     * adapter is also ignored.
     */
    private void goToNextPage() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            if (currentPage < (adapter.getCount() - 1)) {
                viewPager.setCurrentItem(currentPage+1, true);
            }
        }
    }

    /**
     * This activity finishes after starting the next one, so back from Caprica setup does not
     * return here.
     */
    final void launchCapricaSetup() {
        ActivityLauncher.launch(this, CapricaSetupActivity.class, ActivityLauncher.TransitionType.NO_ANIMATION);
        finishAfterTransition();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    private void initPages() {
        // Indicator ids are assigned by position, so the page list and the id list must stay the
        // same length. A sixth page without a sixth id makes get(i++) throw
        // IndexOutOfBoundsException.
        List<Integer> introIndicatorIdList = new ArrayList<>();
        introIndicatorIdList.add(R.id.introIndicator1);
        introIndicatorIdList.add(R.id.introIndicator2);
        introIndicatorIdList.add(R.id.introIndicator3);
        introIndicatorIdList.add(R.id.introIndicator4);
        introIndicatorIdList.add(R.id.introIndicator5);
        pages.add(new PageItem(R.drawable.illustration_setup_1_highlight, R.drawable.illustration_setup_1, R.string.Setup_Illustration_1, true, false, false));
        pages.add(new PageItem(R.drawable.illustration_setup_2, R.drawable.pulsing_wifi_light00, R.string.Setup_Illustration_2, true, true, false));
        pages.add(new PageItem(R.drawable.illustration_setup_3_highlight, R.drawable.illustration_setup_3, R.string.Setup_Illustration_3, true, false, false));
        pages.add(new PageItem(R.drawable.illustration_setup_4_highlight, R.drawable.illustration_setup_4, R.string.Setup_Illustration_4, true, false, false));
        // The first four pages pass true as the first flag and the last page passes false. The
        // second page alone sets the middle flag and uses a pulsing image.
        pages.add(new PageItem(R.drawable.illustration_setup_5_highlight, R.drawable.illustration_setup_5, R.string.Setup_Illustration_5, false, false, true));
        int i = 0;
        for (PageItem page : pages) {
            page.setIndicatorId(introIndicatorIdList.get(i++));
        }
    }

    /**
     * Back leaves the activity instead of stepping to the previous page.
     */
    @Override
    public void onBackPressed() {
        finishAfterTransition();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(logTag, logPrefix + "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_activity_instructions);

        super.initToolbar();
        setupActionBar();
        initPages();

        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = createPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        RadioGroup radioGroup = findViewById(R.id.radiogroup);
        ImageView imageViewLeftCarrot = findViewById(R.id.left_carrot_button);
        ImageView imageViewRightCarrot = findViewById(R.id.right_carrot_button);

        // The pager starts on page 0, where there is no previous page.
        imageViewLeftCarrot.setVisibility(View.INVISIBLE);

        addPageIndicators(radioGroup);

        imageViewLeftCarrot.setOnClickListener(v -> goToPreviousPage());

        imageViewRightCarrot.setOnClickListener(v -> goToNextPage());

        viewPager.addOnPageChangeListener(new PageChangeListener(this, radioGroup, imageViewLeftCarrot, imageViewRightCarrot));

        // Observe the Caprica device state from the view model
        viewModel = ViewModelProviders.of(this).get(NetworkUpdateViewModel.class);
        // SetupFinishObserver is built with this activity. Passing the activity as lifecycle owner
        // ties the observation to its lifecycle.
        viewModel.getCapricaAvailability().observe(this, new SetupFinishObserver(this));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Check whether anything changed while on another screen or in the background
        viewModel.refreshCapricaDevices();
    }

    private void addPageIndicators(RadioGroup radioGroup) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        for (int index = 0; index < pages.size(); index++) {
            RadioButton rb = (RadioButton) layoutInflater.inflate(R.layout.intro_radio_button, radioGroup, false);
            // Only the first button starts checked, matching page 0.
            if (index == 0) {
                rb.setChecked(true);
            }
            // Giving each button its page's indicator id lets the radio group be checked by that
            // id.
            rb.setId(pages.get(index).getIndicatorId());
            radioGroup.addView(rb, index, rb.getLayoutParams());
        }
    }

    /**
     * Builds one fragment per page in pages order, each labelled with the Setup string.
     */
    private TabPagerAdapter createPagerAdapter(FragmentManager fragmentManager) {
        List<FragmentTag> fragmentTags = new ArrayList<>();
        for (PageItem pageItem : pages) {
            SetupInstructionsFragment fragment =
                    SetupInstructionsFragment.newInstance(
                        pageItem.getHighlightImageId(),
                        pageItem.getImageId(),
                        pageItem.getTextId(),
                        pageItem.hasNextPage(),
                        pageItem.isPulsing(),
                        pageItem.isLastPage());
            fragmentTags.add(
                    new FragmentTag(fragment,
                    getString(R.string.Setup))
            );
        }
        return new TabPagerAdapter(fragmentManager, fragmentTags);
    }

}
