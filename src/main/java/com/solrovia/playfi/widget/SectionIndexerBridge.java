/*
 * Implements SectionIndexer by asking the AbstractListFragment's hooks, which by default give null
 * sections and -1 for both lookups. The fragment hands it to a SectionedGenericListAdapter when
 * usesSectionIndexer is true.
 */
package com.solrovia.playfi.widget;

import android.widget.SectionIndexer;

class SectionIndexerBridge implements SectionIndexer {
    final AbstractListFragment owner;

    SectionIndexerBridge(final AbstractListFragment owner) {
        this.owner = owner;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return owner.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return owner.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return owner.getSections();
    }
}
