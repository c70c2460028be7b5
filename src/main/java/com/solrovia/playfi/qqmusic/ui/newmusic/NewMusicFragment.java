/*
 * Hosts the new-music screen as a pager with three track tabs, Chinese, Japanese-Korean and
 * European-American, under a searchable menu with the QQ Music theme. The pager starts on the tab
 * stored in QQMusicUiHelper, and each page change writes the new index back there, so the screen
 * reopens on the last tab viewed.
 */
package com.solrovia.playfi.qqmusic.ui.newmusic;

import androidx.viewpager.widget.ViewPager;

import com.dish.playfi.R;
import com.solrovia.playfi.qqmusic.ui.QQMusicUiHelper;
import com.solrovia.playfi.qqmusic.ui.search.BaseSearchMenuFragment;
import com.solrovia.playfi.widget.FragmentTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewMusicFragment extends BaseSearchMenuFragment implements ViewPager.OnPageChangeListener {
    @Override
    protected int getTitleResId() {
        return R.string.QQMusic_NewMusic;
    }

    @Override
    protected int getInitialPage() {
        // The stored tab is the string written by onPageSelected, parsed back to an index; 0, the
        // Chinese tab, is used when nothing is stored yet.
        return QQMusicUiHelper.getInstance().getNewMusicTab() != null ? Integer.valueOf(QQMusicUiHelper.getInstance().getNewMusicTab()) : 0;
    }

    @Override
    protected ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return this;
    }

    @Override
    protected List<FragmentTag> getFragmentTags() {
        List<FragmentTag> fragmentTags = new ArrayList<>();

        // List order fixes the tab indices 0 to 2 that getInitialPage and onPageSelected store, so
        // reordering these changes which tab a saved index restores.
        fragmentTags.add(0, new FragmentTag(new ChineseFragment(), getResources().getString(R.string.QQMusic_Chinese).toUpperCase(Locale.getDefault())));
        fragmentTags.add(1, new FragmentTag(new JapaneseKoreanFragment(), getResources().getString(R.string.QQMusic_Japanese_Korean).toUpperCase(Locale.getDefault())));
        fragmentTags.add(2, new FragmentTag(new EuropeanAmericanFragment(), getResources().getString(R.string.QQMusic_European_American).toUpperCase(Locale.getDefault())));

        return fragmentTags;
    }

    @Override
    protected String getPagerTag() {
        return "QQMusicNewMusicFragment";
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_QQMusic;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        QQMusicUiHelper.getInstance().setNewMusicTab(String.valueOf(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
