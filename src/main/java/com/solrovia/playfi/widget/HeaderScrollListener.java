package com.solrovia.playfi.widget;

import android.widget.AbsListView;

import com.solrovia.playfi.AppLog;

/**
 * Scroll listener of an {@link AbstractHeaderListFragment}: keeps the first visible row as the list
 * position that is saved, loads the next page once the last row shows, and hands scroll state
 * changes to the fragment's onScrollStateChanged hook.
 */
class HeaderScrollListener implements AbsListView.OnScrollListener {

    final AbstractHeaderListFragment owner;

    HeaderScrollListener(AbstractHeaderListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        owner.listPosition = firstVisibleItem;
        if (!owner.noMoreData && firstVisibleItem + visibleItemCount == totalItemCount && !owner.isTaskRunning()) {
            AppLog.info(owner.logTag, "Loading More data in response to Scroll, Current Total [" + totalItemCount + "]");
            owner.startTask(TaskType.TASK_TYPE_SCROLL);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        owner.onScrollStateChanged(view, scrollState);
    }
}
