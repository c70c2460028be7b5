/*
 * Adds fast-scroll section lookups to the generic list adapter by passing each SectionIndexer call
 * straight to the indexer given at construction, while rows, menus and playback stay with the
 * superclass.
 */
package com.solrovia.playfi.widget.adapter;

import android.content.Context;
import android.widget.SectionIndexer;

import com.solrovia.playfi.widget.ListItem;

import java.util.List;

/**
 * A {@link GenericListAdapter} whose list can jump by sections (the fast-scroll index); the
 * sections come from the list fragment's indexer.
 */
public class SectionedGenericListAdapter extends GenericListAdapter implements SectionIndexer {
    private final SectionIndexer indexer;

    public SectionedGenericListAdapter(Context context, List<ListItem> items, int defaultIconRes,
                                       MenuListener menuListener, PlaybackListener playbackListener,
                                       AdapterListener adapterListener, SectionIndexer indexer,
                                       int viewTypeCount, boolean enablePlayback) {
        super(context, items, defaultIconRes, menuListener, playbackListener, adapterListener, viewTypeCount, enablePlayback);
        // The indexer is stored without a null check, so each section call needs one. Its sections
        // and positions must match the item list passed to super, which this class never checks.
        this.indexer = indexer;
    }

    @Override
    public Object[] getSections() {
        return indexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return indexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return indexer.getSectionForPosition(position);
    }
}
