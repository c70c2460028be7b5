/*
 * Lists the recommended shows. Each row is titled with the show title and subtitled with a
 * plural-aware count of its on-demand episodes. createTask loads recommendations for the show ids
 * held by SiriusXmManager, and getItems2 builds rows from the first RecommendedData entry. A tap
 * broadcasts a request to open that show's contents, carrying its guid and title.
 */
package com.solrovia.playfi.siriusxm.featured;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.RecommendedDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Show;
import com.solrovia.playfi.siriusxm.browse.AbsRecommendedFragment;
import com.solrovia.playfi.widget.BackgroundTask2;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the recommended shows.
 *
 */

public class RecommendedShowsFragment extends AbsRecommendedFragment {

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.siriusxm.recommended_shows_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.siriusxm.recommended_shows_success";
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        final View emptyView = inflater.inflate(R.layout.generic_emptyview_text,  null, false);
        ((TextView)emptyView).setText(getString(R.string.Recommended_Shows_Not_Available));
        return emptyView;
    }

    @Override
    protected BackgroundTask2<Void, Void, ?> createTask(final int firstResult, final int maxResults) {
        // The recommended show ids come from SiriusXmManager as one string. The task reports
        // through this fragment's success and failure actions.
        String shows = SiriusXmManager.getInstance().getRecommendedIds(AssetType.SHOW);
        return new LoadRecommendedTask(shows, AssetType.SHOW, this.getBroadcastManager(), getSuccessAction(),
				getFailureAction());
    }

    @Override
    protected List<ListItem> getItems2(Object receiver0) {
        List<ListItem> items = new ArrayList<>();

        // Only the first RecommendedData entry is used; a missing level, an empty show array or
        // any other object type gives an empty list.
        if (receiver0 instanceof RecommendedDataSet &&
                ((RecommendedDataSet) receiver0).getRecommendedData() != null &&
                ((RecommendedDataSet) receiver0).getRecommendedData().length > 0 &&
                ((RecommendedDataSet) receiver0).getRecommendedData()[0] != null &&
                ((RecommendedDataSet) receiver0).getRecommendedData()[0].getShows() != null &&
                ((RecommendedDataSet) receiver0).getRecommendedData()[0].getShows().length > 0) {

            for (Show showItem : ((RecommendedDataSet) receiver0).getRecommendedData()[0].getShows()) {
                ListItem show = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT);
                show.setText((CharSequence) showItem.getShowTitle());
                // getQuantityString picks the plural form from the first count and formats the
                // second into it. In English, for example, a count of 1 selects the singular text
                // and 12 the plural, each with the number filled in.
                show.setSubtext(getResources().getQuantityString(R.plurals.SiriusXm_On_Demand_Episodes, showItem
                        .getAodEpisodeCount(), showItem.getAodEpisodeCount()));
                // The Show is kept as row data so onItemClick can read its guid and title.
                show.setData(showItem);

                items.add(show);
            }
        }

        return items;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int index, long id, ListItem item) {
        if (item != null && item.getData() instanceof Show) {
            Show showData = ((Show) item.getData());

            Intent intent = new Intent();
            // ShowContentsFragment reads its id and name from its arguments under these same two
            // keys.
            intent.setAction("com.solrovia.playfi.siriusxm.show_contents_fragment");
            intent.putExtra("com.solrovia.playfi.siriusxm.show_id", showData.getGuid());
            intent.putExtra("com.solrovia.playfi.siriusxm.show_name", showData.getShowTitle());
            getBroadcastManager().sendBroadcast(intent);
        }
    }
}
