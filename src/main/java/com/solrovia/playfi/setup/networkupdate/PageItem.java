package com.solrovia.playfi.setup.networkupdate;

/**
 * One page of a pager of setup instructions: its two illustrations (highlighted and plain), its
 * text, how it ends, and the id of the indicator button that stands for it.
 */
public class PageItem {

    private final int highlightImageId;
    private final int imageId;
    private final int textId;
    private final boolean nextPage;
    private final boolean pulsing;
    private final boolean lastPage;
    private int indicatorId;

    public PageItem(int highlightImageId, int imageId, int textId, boolean nextPage, boolean pulsing, boolean lastPage) {
        this.highlightImageId = highlightImageId;
        this.imageId = imageId;
        this.textId = textId;
        this.nextPage = nextPage;
        this.pulsing = pulsing;
        this.lastPage = lastPage;
    }

    public int getHighlightImageId() {
        return highlightImageId;
    }

    public int getImageId() {
        return imageId;
    }

    public int getTextId() {
        return textId;
    }

    public boolean hasNextPage() {
        return nextPage;
    }

    public boolean isPulsing() {
        return pulsing;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public int getIndicatorId() {
        return indicatorId;
    }

    public void setIndicatorId(int indicatorId) {
        this.indicatorId = indicatorId;
    }
}
