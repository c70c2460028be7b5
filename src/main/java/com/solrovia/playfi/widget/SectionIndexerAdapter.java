/*
 * Adapts a SectionListBase into a SectionIndexer. Section-to-position lookups use getItemPosition,
 * position-to-section lookups use the item's view type, and the section labels come from
 * getExtraItems.
 */
package com.solrovia.playfi.widget;

import android.widget.SectionIndexer;

class SectionIndexerAdapter implements SectionIndexer {

    final SectionListBase delegate;

    SectionIndexerAdapter(SectionListBase delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return delegate.getItemPosition(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return delegate.getItemViewType(position);
    }

    @Override
    public Object[] getSections() {
        return delegate.getExtraItems();
    }
}
