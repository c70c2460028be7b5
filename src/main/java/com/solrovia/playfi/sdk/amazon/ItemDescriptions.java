/*
 * The items of a browse node.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

public class ItemDescriptions implements Serializable {

    private static final long serialVersionUID = 1L;

    private ItemDescription[] itemsList;
    private int itemDescCount;

    public ItemDescription[] getItemsList() {
        return itemsList;
    }

    public void setItemsList(final ItemDescription[] itemsList) {
        this.itemsList = itemsList;
    }

    /** @return the number of items the service sent in the page */
    public int getItemDescCount() {
        return itemDescCount;
    }

    public void setItemDescCount(final int itemDescCount) {
        this.itemDescCount = itemDescCount;
    }
}
