/*
 * Loads recommended items for a query and keeps them for the list. LoadRecommendedTask fetches a
 * RecommendedDataSet through SiriusXmManager inside doInBackground and reports the outcome by
 * local broadcast, on the success action or on the failure action. readResult takes the broadcast
 * set and stores it in the shared SiriusXmChannelsState view model, and getContent reads it back
 * from there. Paging is not used: the page size is 0, and every successful load is marked as
 * having no more data.
 */
package com.solrovia.playfi.siriusxm.browse;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMErrorCode;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;
import com.solrovia.playfi.siriusxm.ui.state.SiriusXmChannelsState;
import com.solrovia.playfi.widget.AbstractListFragment;
import com.solrovia.playfi.widget.BackgroundTask2;

import java.io.Serializable;

public abstract class AbsRecommendedFragment extends AbstractListFragment {

    /**
     * Returns a SiriusXMException in both outcomes: one with the success code when the load works,
     * or the thrown one when it fails. onPostExecute picks the broadcast action by that error
     * code.
     */
    public static class LoadRecommendedTask extends BackgroundTask2<Void, Void, SiriusXMException> {

        private final String query;
        private final AssetType assetType;
        private final LocalBroadcastManager broadcaster;
        private final String successAction;
        private final String failureAction;
        /**
         * Written in doInBackground and read in onPostExecute. It stays null when the query is
         * empty.
         */
        private RecommendedDataSet dataSet;

        public LoadRecommendedTask(String query, AssetType assetType, LocalBroadcastManager broadcaster,
                                   String successAction, String failureAction) {
            this.query = query;
            this.assetType = assetType;
            this.broadcaster = broadcaster;
            this.successAction = successAction;
            this.failureAction = failureAction;
        }

        @Override
        protected SiriusXMException doInBackground(Void... params) {
            try {
                // An empty or null query skips the fetch but still reports success, so the success
                // broadcast carries a null ResultSet.
                if (TextUtils.isEmpty(query)) {
                    return new SiriusXMException(SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS);
                }

                dataSet = SiriusXmManager.getInstance().getRecommendations(query, assetType);
            } catch (SiriusXMException e) {
                e.printStackTrace();
                return e;
            }

            return new SiriusXMException(SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS);
        }

        @Override
        protected void onPostExecute(SiriusXMException exception) {
            super.onPostExecute(exception);
            Intent intent = new Intent();
            if (exception.getErrorEnum() == SiriusXMErrorCode.PLAYFI_SIRIUSXM_SUCCESS) {
                intent.setAction(successAction);
                intent.putExtra("ResultSet", dataSet);
                // The recommendations arrive as one set, so the receiver is told that no further
                // pages follow.
                intent.putExtra("NoMoreData", true);
            } else {
                intent.setAction(failureAction);
                intent.putExtra("com.solrovia.playfi.siriusxm.extra.exception", exception);
            }
            broadcaster.sendBroadcast(intent);
        }

        @Override
        protected int getPriority() {
            return 3;
        }
    }

    private RecommendedDataSet getRecommendedDataSet() {
        // viewModel is cast to SiriusXmChannelsState, which matches getViewModelClass; the two must
        // change together or this cast fails.
        return ((SiriusXmChannelsState) viewModel).recommendedDataSet;
    }

    @Override
    public Object getContent() {
        return getRecommendedDataSet();
    }

    /**
     * Replaces the set held by the view model, which outlives this fragment's view. getContent
     * returns this set.
     */
    protected void setDataSet(RecommendedDataSet dataSet) {
        ((SiriusXmChannelsState) viewModel).recommendedDataSet = dataSet;
    }

    @Override
    protected void broadcastLoadFailure(Intent intent) {
        intent.setAction("com.solrovia.playfi.siriusxm.on_load_failure");
        getLocalBroadcaster().sendBroadcast(intent);
    }

    /**
     * Takes the ResultSet extra only when it is a RecommendedDataSet. A null extra, as sent after
     * an empty query, leaves the previous set in place. The method returns 0 in every case.
     */
    @Override
    protected int readResult(Intent intent) {
        Serializable resultSet = intent.getSerializableExtra("ResultSet");
        if (resultSet instanceof RecommendedDataSet) {
            setDataSet((RecommendedDataSet) resultSet);
        }

        return 0;
    }

    @Override
    protected void onSaveArguments(Bundle outState, String categoryId) {

    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return SiriusXmChannelsState.class;
    }

    @Override
    protected void onRestoreArguments(Bundle arguments, String categoryId) {

    }

    @Override
    protected int getTitleRes() {
        return -1;
    }

    @Override
    protected String getFragmentName() {
        return "RecommendedChannelsFragment";
    }

    @Override
    protected int getPageSize() {
        // The page size is 0 because the task takes no start index or count and loads the whole
        // set at once.
        return 0;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_SiriusXM;
    }
}
