/*
 * Lists the contents of one vTuner directory item, which is read from the fragment's arguments.
 * With no item it is the root. With a category it lists that category's entries, and with a
 * podcast it lists the podcast's episodes. The inherited list base calls loadItems and the other
 * hooks. The hooks read the same argument keys that VtunerActivity's broadcast extras use.
 */
package com.solrovia.playfi.vtuner.ui.list;

import android.os.Bundle;

import com.solrovia.playfi.sdk.vtuner.VtunerCategory;
import com.solrovia.playfi.sdk.vtuner.VtunerException;
import com.solrovia.playfi.sdk.vtuner.VtunerPodcast;

import java.util.ArrayList;

/**
 * A vTuner directory page: the root, a category's entries, or a podcast's episodes. Its
 * arguments are the extras of the launch_common_list_fragment broadcast.
 */
public class VtunerBrowseFragment extends VtunerListFragment {

    public static VtunerBrowseFragment newInstance(Bundle args) {
        VtunerBrowseFragment fragment = new VtunerBrowseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Object getItem() {
        // Without arguments there is no item, so this returns null.
        return getArguments() == null ? null : getArguments().getSerializable("com.solrovia.playfi.vtuner.extras.general_object");
    }

    @Override
    protected ArrayList<Object> loadItems() throws VtunerException {
        Object item = getItem();
        // A podcast loads its episodes. Anything else, including a null item at the root, is
        // passed to browse as a category.
        if (item instanceof VtunerPodcast) {
            return new ArrayList<>(vtunerManager.getEpisodes((VtunerPodcast) item));
        }
        return new ArrayList<>(vtunerManager.browse((VtunerCategory) item));
    }

    @Override
    protected VtunerPodcast getPodcast() {
        return getItem() instanceof VtunerPodcast ? (VtunerPodcast) getItem() : null;
    }

    @Override
    protected boolean isFavorite() {
        // Missing arguments or a missing key both read as false.
        return getArguments() != null && getArguments().getBoolean("com.solrovia.playfi.vtuner.extras.is_favorite");
    }

    @Override
    protected boolean isLocation() {
        return getArguments() != null && getArguments().getBoolean("com.solrovia.playfi.vtuner.extras.is_location");
    }

    @Override
    protected CharSequence getTitle() {
        Object item = getItem();
        // The title is the category's name or the podcast's title. At the root it is null.
        return item instanceof VtunerCategory ? ((VtunerCategory) item).getName()
                : item instanceof VtunerPodcast ? ((VtunerPodcast) item).getTitle() : null;
    }

    @Override
    protected String getLoadSuccessAction() {
        // These actions are specific to the browse list, so its load broadcasts can be told apart
        // from other lists' ones.
        return "com.solrovia.playfi.vtuner.browse_load_success";
    }

    @Override
    protected String getLoadFailAction() {
        return "com.solrovia.playfi.vtuner.browse_load_fail";
    }

    @Override
    protected String getTagName() {
        return "VtunerBrowseFragment";
    }
}
