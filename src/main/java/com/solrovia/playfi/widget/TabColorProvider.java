/*
 * Gives every tab the owner's indicatorColor and dividerColor, whatever the position. The fields
 * are read at call time, so later changes to them apply.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.SlidingTabLayout;

class TabColorProvider implements SlidingTabLayout.TabColorizer {

    final BaseSlidingTabFragment owner;

    TabColorProvider(BaseSlidingTabFragment owner) {
        this.owner = owner;
    }

    @Override
    public int getIndicatorColor(int position) {
        return owner.indicatorColor;
    }

    @Override
    public int getDividerColor(int position) {
        return owner.dividerColor;
    }
}
