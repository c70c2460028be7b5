package com.solrovia.playfi.sdk.dlna;

import java.io.Serializable;

/**
 * One page of the children of a container of a DLNA media server: its containers and its items.
 */
public class BrowseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private BrowseContentId[] contentIds = new BrowseContentId[0];
    private ItemId[] itemIds = new ItemId[0];
    private int maxContentIds;
    private int maxItemIds;
    private int numberReturn;
    private String whichContentId;

    public BrowseContentId[] getContentIds() {
        return contentIds;
    }

    public void setContentIds(BrowseContentId[] contentIds) {
        this.contentIds = contentIds;
    }

    public ItemId[] getItemIds() {
        return itemIds;
    }

    public void setItemIds(ItemId[] itemIds) {
        this.itemIds = itemIds;
    }

    public int getMaxContentIds() {
        return maxContentIds;
    }

    public void setMaxContentIds(int maxContentIds) {
        this.maxContentIds = maxContentIds;
    }

    public int getMaxItemIds() {
        return maxItemIds;
    }

    public void setMaxItemIds(int maxItemIds) {
        this.maxItemIds = maxItemIds;
    }

    /** @return how many children the browse returned. */
    public int getNumberReturn() {
        return numberReturn;
    }

    public void setNumberReturn(int numberReturn) {
        this.numberReturn = numberReturn;
    }

    /** @return how many containers and items this page holds. */
    public int getMaxNumberIds() {
        return contentIds.length + itemIds.length;
    }

    /** @return the matches of the browse as far as they are known: the children of this page. */
    public int getTotalMatch() {
        return numberReturn;
    }

    /** Marks every item of this page as coming from the given container (a preset's container). */
    public void setContainerDataForPreset(String containerPath, String containerName, String containerArtUrl) {
        for (ItemId item : itemIds) {
            item.setContainer(containerPath, containerName, containerArtUrl);
        }
    }

    /** @return the id of the container that was browsed. */
    public String getWhichContentId() {
        return whichContentId;
    }

    public void setWhichContentId(String whichContentId) {
        this.whichContentId = whichContentId;
    }
}
