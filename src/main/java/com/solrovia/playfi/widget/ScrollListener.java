/*
 * Scroll listener for a stateful list screen: each scroll records the first visible row on the
 * owner and may start a paging task, while scroll-state changes go to the owner unchanged.
 */
package com.solrovia.playfi.widget;

import android.widget.AbsListView;

import com.solrovia.playfi.AppLog;

class ScrollListener implements AbsListView.OnScrollListener {

    final BaseStatefulFragment owner;

    ScrollListener(final BaseStatefulFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Track where we currently are scrolled
        owner.firstVisibleItem = firstVisibleItem;

        // Load more rows once the last row is visible
        if (!owner.noMoreData && owner.isPagingEnabled() && ((firstVisibleItem + visibleItemCount) == totalItemCount)
                && !owner.hasRunningTask()) {
            // Reached when the last row is on screen, e.g. first row 40 plus 10 visible equals 50
            // total, paging is on, more data remains and no task is running.
            AppLog.info(owner.logTag, "Loading More data in response to Scroll, Current Total [" + totalItemCount + "]");
            owner.startTask(TaskType.TASK_TYPE_SCROLL);
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        owner.handleScrollState(view, scrollState);
    }
}
