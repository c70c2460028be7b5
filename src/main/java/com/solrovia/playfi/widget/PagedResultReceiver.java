/*
 * Receives a BasePagedFragment's local broadcasts. Any broadcast first clears the fragment's
 * pending task. A refresh action is then handed to the fragment, while a result action advances
 * the offset, records the no-more-data flag and shows the result set.
 */
package com.solrovia.playfi.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

class PagedResultReceiver extends BroadcastReceiver {
    final BasePagedFragment fragment;

    PagedResultReceiver(BasePagedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // startTask only launches when task is null, so clearing it here lets the next page or a
        // refresh start.
        fragment.task = null;
        fragment.onResultReceived();

        String header = intent.getAction();

        if (header.equals(fragment.refreshAction)) {
            fragment.handleRefreshIntent(intent);
        } else if (header.equals(fragment.resultAction)) {
            // The offset moves past the items just fetched, so offset 20 with 10 results makes the
            // next createTask call start at 30.
            fragment.offset = fragment.offset + fragment.getResultCount(intent);

            if(!intent.hasExtra("NoMoreData")) {
                // A result broadcast without this extra is rejected rather than defaulting to
                // false.
                throw new IllegalStateException(" Fragment [" + this +
                        "] should have a boolean extra NO_MORE_DATA set in the intent");
            }
            fragment.noMoreData = intent.getBooleanExtra("NoMoreData", false);
            Serializable result = intent.getSerializableExtra("ResultSet");
            fragment.showResult(result);

        }
    }
}
