/*
 * Lists the user's favorite shows and episodes from the fetched show data set, grouped under a
 * Shows header and an Episodes header. getItems2 turns the data set into list rows and tags each
 * show row with an EpisodeItem that wraps the show. onItemClick reads that tag back to choose
 * between a toast, opening details in the enclosing favorites main fragment, or handing the click
 * to the base class. The success and failure action strings tie this list to the base class's load
 * broadcasts.
 */
package com.solrovia.playfi.siriusxm.favorites;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dish.playfi.R;
import com.solrovia.playfi.sdk.siriusxm.SiriusXMException;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmTimeUtils;
import com.solrovia.playfi.sdk.siriusxm.models.AODShow;
import com.solrovia.playfi.sdk.siriusxm.models.AODShowDataSet;
import com.solrovia.playfi.sdk.siriusxm.models.Episode;
import com.solrovia.playfi.siriusxm.browse.EpisodeItem;
import com.solrovia.playfi.siriusxm.browse.EpisodeListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implementation of {@link EpisodeListFragment} that shows a list of the user's Favorite Shows.
 */
public class FavoriteShowsFragment extends EpisodeListFragment {

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.siriusxm.favorite_shows_failure";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.siriusxm.favorite_shows_success";
    }

    @Override
    protected AODShowDataSet fetchData() throws SiriusXMException {
        return siriusXm.getShows();
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // Show items open the show details; all other items are handled by the base class
        if (!siriusXm.isLive() && item.getTag() instanceof EpisodeItem && ((EpisodeItem) item.getTag()).getShow() != null) {
            AODShow aodShow = ((EpisodeItem) item.getTag()).getShow();
            if (aodShow != null && aodShow.getShow() != null) {
                // A show that reports zero on-demand episodes opens nothing, so the click only
                // toasts the row's label.
                if (aodShow.getShow().getAodEpisodeCount() == 0) {
                    Toast.makeText(getContext(), item.getLabel(), Toast.LENGTH_SHORT).show();
                }
                else {
                    // Details open only when this list sits two tab levels below a
                    // FavoritesMainFragment; otherwise the click does nothing.
                    if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof FavoritesMainFragment) {
                        ((FavoritesMainFragment) getParentFragment().getParentFragment()).showShowDetails(aodShow);
                    }
                }
            }
        }
        else {
            // Show rows also take this path while playback is live, because the live check comes
            // first.
            super.onItemClick(parent, view, position, id, item);
        }
    }

    @Override
    protected List<ListItem> getItems2(Object result) {

        // The list stays empty, not null, when the result is not a show data set or holds no shows
        // or episodes.
        List<ListItem> itemList = new ArrayList<>();
        if (result instanceof AODShowDataSet) {

            AODShowDataSet aodShowDataSet = (AODShowDataSet) result;

            // === bucket title
            if (aodShowDataSet.getAodShows() != null && aodShowDataSet.getAodShows().length > 0 && aodShowDataSet.getAodShows()[0].getShow() != null) {

                ListItem appListItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                appListItem.setTitle((CharSequence) getAppContext().getString(R.string.Shows).toUpperCase(Locale.getDefault()));
                appListItem.setEnabled(false);//Header should be disabled.
                itemList.add(appListItem);

                // === list of items
                for (AODShow aodShowItem : aodShowDataSet.getAodShows()) {
                    if (aodShowItem != null && aodShowItem.getShow() != null) {

                        ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT_SUBTEXT_CONTEXT_MENU);
                        item.setTitle((CharSequence) aodShowItem.getShow().getShowTitle());

                        // A show counts as live if any of its episodes is airing now by its
                        // original air date and duration; the first match ends the scan.
                        boolean isAiringNow = false;

                        if (aodShowItem.getEpisodes() != null) {
                            for (Episode episodeItem : aodShowItem.getEpisodes()) {
                                if (episodeItem != null && SiriusXmTimeUtils.isAiringNow(episodeItem.getOriginalAirDate(), episodeItem.getDuration())) {
                                    isAiringNow = true;
                                    break;
                                }
                            }
                        }

                        // Labels are chosen in this order: airing now, then zero episodes
                        // (upcoming date or unavailable message), then the plural episode count.
                        // For example, 3 episodes with none airing gives the quantity string for
                        // 3.
                        if (isAiringNow) {
                            // show is airing live
                            item.setLabel("1 " + getString(R.string.Now_Playing));

                        } else {
                            if (aodShowItem.getEpisodeCount() == 0) {
                                // Shows with no episodes
                                String formattedUpcomingDate = aodShowItem.getShow().getUpcomingShowAirDate();
                                // A missing upcoming date falls back to the unavailable message
                                // instead of formatting null.
                                if (formattedUpcomingDate != null) {
                                    String formattedAirDate = SiriusXmTimeUtils.formatAirDate(formattedUpcomingDate);
                                    String formattedAirTime = SiriusXmTimeUtils.formatAirTime(formattedUpcomingDate);
                                    item.setLabel(getAppContext().getString(R.string.Upcoming_Show_Airs_On, formattedAirDate, formattedAirTime));
                                } else {
                                    item.setLabel(getAppContext().getString(R.string.Upcoming_Show_Unavailable_Message));
                                }
                            } else {
                                // guaranteed to have at least 1 episode.
                                String episodesAvailableText = getResources().getQuantityString(R.plurals.SiriusXm_On_Demand_Episodes, aodShowItem.getEpisodeCount(), aodShowItem.getEpisodeCount());
                                // The count is passed twice, once to choose the plural form and
                                // once as the number that is shown.
                                item.setLabel(episodesAvailableText);
                            }

                        }

                        // Attach the show to the item so a click can open its details
                        EpisodeItem episodeItem = new EpisodeItem(null, aodShowItem);
                        // onItemClick depends on this tag; a row without it is passed to the base
                        // class.
                        item.setTag(episodeItem);

                        itemList.add(item);
                    }
                }
            }

            // === bucket title
            if (aodShowDataSet.getEpisodes() != null && aodShowDataSet.getEpisodes().length > 0){

                ListItem appListItem = new ListItem(ListItemLayout.LIST_ITEM_HEADER);
                appListItem.setTitle((CharSequence) getAppContext().getString(R.string.Episode).toUpperCase(Locale.getDefault()));
                appListItem.setEnabled(false);//Header should be disabled.
                itemList.add(appListItem);

                // === list of items
                addEpisodeItems(null, aodShowDataSet.getEpisodes(), itemList);
            }

        }
        return itemList;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return false;
    }

    @Override
    protected String getFragmentTag() {
        return "SiriusXmFavoriteShowsFragment";
    }

    @Override
    protected boolean isFavoritesList() {
        return true;
    }
}
