/*
 * Shows the albums of one category as a paged, refreshable list on top of AlbumListFragment, which
 * calls the hooks here for data, title, empty message, broadcast actions and tag. onCreate reads
 * the Category from the fragment arguments and derives the title and the string id that
 * fetchAlbums passes to kkboxManager with the offset and limit it is given. saveState and
 * restoreState carry the category and its name through the Bundle across recreation. reload clears
 * the held data set and reloads only while the session reports the named screen as active.
 */
package com.solrovia.playfi.kkbox.ui.browse;

import android.os.Bundle;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.ui.callbacks.Reloadable;
import com.solrovia.playfi.kkbox.ui.widgets.AlbumListFragment;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Category;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;

public class AlbumCategoriesFragment extends AlbumListFragment implements Reloadable {
    private String categoryName;
    private String categoryId;
    private Category category;

    @Override
    protected AlbumType getAlbumType() {
        return AlbumType.TYPE_ALBUMS;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState, String TAG) {
        super.restoreState(savedInstanceState, TAG);

        // savedInstanceState is read with no null check, so this relies on always being given a
        // non-null Bundle; the keys must match those written in saveState.
        categoryName = savedInstanceState.getString("com.solrovia.playfi.kkbox.extra.category.name");
        category = (Category) savedInstanceState.getSerializable("com.solrovia.playfi.kkbox.extra.category");
    }

    @Override
    protected void saveState(Bundle outState, String TAG) {
        super.saveState(outState, TAG);

        outState.putString("com.solrovia.playfi.kkbox.extra.category.name", categoryName);
        // putSerializable accepts Category, so it is Serializable, which is what lets restoreState
        // cast it back.
        outState.putSerializable("com.solrovia.playfi.kkbox.extra.category", category);
    }

    @Override
    protected AlbumDataSet fetchAlbums(int offset, int limit) throws KKBoxException {
        return kkboxManager.getCategoryAlbums(categoryId, offset, limit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            category = (Category) getArguments().getSerializable("com.solrovia.playfi.kkbox.extra.category");
            if (category != null) {
                categoryName = category.getTitle();
                // The id is turned into a String for fetchAlbums; for example an id of 42 becomes
                // "42".
                categoryId = String.valueOf(category.getId());
            }
        }
    }

    @Override
    public void reload() {
        // If the session does not report this screen as active, reload does nothing and the albums
        // already shown stay as they are.
        if (KKBoxSingleton.getInstance().getSession().isActive("CategoryAlbumsFragment")) {
            setAlbumDataSet(null);
            reloadItems();
        }
    }

    @Override
    protected CharSequence getTitle() {
        return categoryName;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected String getFailAction() {
        return "com.solrovia.playfi.kkbox.ui.album_categories_fail";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.ui.album_categories_success";
    }

    @Override
    protected String getFragmentTag() {
        return "AlbumCategoryFragment";
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }
}
