package com.solrovia.playfi.qobuz.ui.purchases;

import com.dish.playfi.R;
import com.solrovia.playfi.qobuz.ui.widgets.AlbumListFragment;
import com.solrovia.playfi.sdk.qobuz.FeaturedCategory;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

/**
 * Fragment which displays the Album one or more Albums available for the current user from his/her purchases on
 * Qobuz.  Only album based actions are available for display.
 */
public class PurchasesAlbumsFragment extends AlbumListFragment {

    /**
     * The tag is distinct from the other Qobuz lists, so log lines from this tab can be told
     * apart.
     */
    @Override
    protected String getLogTag() {
        return "QobuzPurchasesAlbumsFragment";
    }

    @Override
    protected AlbumDataSet fetchAlbums(int offset, int limit) throws QobuzException {
        // ALBUMS selects the album part of the purchases response. Limit and offset are passed
        // through unchanged from the list's paging.
        return qobuzApi.getUserPurchases("", "", false, FeaturedCategory.ItemType.ALBUMS, limit, offset).getAlbumDataSet();
    }

    @Override
    protected int getItemMenuResId() {
        return R.menu.qobuz_album_menu;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Albums_Available_In_Your_Purchases;
    }

    @Override
    protected String getFailureAction() {
        // These actions differ from the tracks tab's actions, so a result broadcast by one tab is
        // not taken up by the other.
        return "com.solrovia.playfi.qobuz.ui.purchases.albums_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.qobuz.ui.purchases.albums_success";
    }
}
