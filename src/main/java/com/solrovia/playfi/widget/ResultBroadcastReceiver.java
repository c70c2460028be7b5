/*
 * Feeds a BaseTaskFragment's result broadcasts back into it: the finished task is cleared and the
 * data refreshed, then a refresh action goes to handleRefreshIntent while a result action advances
 * the offset and shows the result set.
 */
package com.solrovia.playfi.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * BroadcastReceiver for the actions defined by subclasses of {@link BaseTaskFragment}.
 */
class ResultBroadcastReceiver extends BroadcastReceiver {

    final BaseTaskFragment owner;

    ResultBroadcastReceiver(BaseTaskFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.task = null;
        owner.refreshData();
        String action = intent.getAction();
        // Any other action stops after the refresh.
        if (action.equals(owner.refreshAction)) {
            owner.handleRefreshIntent(intent);
        } else if (action.equals(owner.resultAction)) {
            // The offset grows by the page's count, e.g. 20 plus 10 results gives 30.
            owner.offset += owner.getResultCount(intent);
            // A result intent without the "NoMoreData" extra throws.
            if (!intent.hasExtra("NoMoreData")) {
                throw new IllegalStateException(" Fragment [" + this + "] should have a boolean extra NO_MORE_DATA set in the intent");
            }
            owner.noMoreData = intent.getBooleanExtra("NoMoreData", false);
            Serializable resultSet = intent.getSerializableExtra("ResultSet");
            owner.showResult(resultSet);
        }
    }
}
