package com.solrovia.playfi.widget.adapter;

import androidx.recyclerview.widget.DiffUtil;

import com.solrovia.playfi.widget.ListItem2;

import java.util.List;

/**
 * Callback responsible for submitting diff comparisons of lists to the {@link ItemListAdapter}
 */
public class ItemDiffCallback extends DiffUtil.Callback {
    private final List<ListItem2> oldItems;
    private final List<ListItem2> newItems;
    private final ContentComparator comparator;

    /**
     * Constructor for the DiffCallback.
     * @param oldItems  The list to be the basis of the initial comparison.
     * @param newItems  The list to serve as the checker from the comparison.
     * @param comparator Interface for checking equality of contents.
     */
    ItemDiffCallback(List<ListItem2> oldItems, List<ListItem2> newItems, ContentComparator comparator) {
        // Holds references, not copies. Neither list may change until DiffUtil.calculateDiff
        // returns.
        this.oldItems = oldItems;
        this.newItems = newItems;
        this.comparator = comparator;
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Called only for pairs whose keys already match.
        return comparator.areContentsEqual(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is the item key, so a null key in the old list throws NullPointerException.
        return oldItems.get(oldItemPosition).getKey().equals(newItems.get(newItemPosition).getKey());
    }

    /**
     * Interface for checking the equality of two items contents
     */
    public interface ContentComparator {
        /**
         * Check if two items have equal contents
         * @param oldItem The first item to check.
         * @param newItem The second item to check
         * @return boolean saying if the items have equal contents.
         */
        boolean areContentsEqual(ListItem2 oldItem, ListItem2 newItem);
    }
}
