/*
 * Mirrors ViewPager page changes onto the owner's radio group: each selection is logged, then the
 * button whose id follows the page position is checked, so page 0 checks id 1.
 */
package com.solrovia.playfi.speaker;

import androidx.viewpager.widget.ViewPager;

import com.solrovia.playfi.AppLog;

class PageSelectionListener extends ViewPager.SimpleOnPageChangeListener {

    final AbsModuleMetaDataController owner;

    PageSelectionListener(AbsModuleMetaDataController owner) {
        this.owner = owner;
    }

    @Override
    public void onPageSelected(int position) {
        AppLog.d("ModularUI - AbsModuleMetaDataController", "getViewPagerAdapter - onPageSelected: " + position);
        // Radio button ids are offset by one from the page positions
        owner.radioGroup.check(position + 1);
    }
}
