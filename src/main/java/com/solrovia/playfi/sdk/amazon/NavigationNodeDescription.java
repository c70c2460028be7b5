/*
 * A browse node: its own summary and its items.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * selfSummary may point back to this description through NavigationNodeSummary's own field; Java
 * serialization keeps that cycle as one shared object instead of looping.
 */
public class NavigationNodeDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * selfSummary and parentSummary are set separately, and nothing links the parent to this node.
     */
    private NavigationNodeSummary selfSummary;
    private ItemDescriptions items;
    private NavigationNodeSummary parentSummary;
    /**
     * The getter returns the stored array itself, not a copy, so changing its elements changes
     * this node.
     */
    private String[] displayTagArray;
    /**
     * Stays null until it is set; nothing here checks it against the number of items.
     */
    private String nextPage;

    public NavigationNodeSummary getSelfSummary() {
        return selfSummary;
    }

    public void setSelfSummary(final NavigationNodeSummary selfSummary) {
        this.selfSummary = selfSummary;
    }

    public ItemDescriptions getItems() {
        return items;
    }

    public void setItems(final ItemDescriptions items) {
        this.items = items;
    }

    public NavigationNodeSummary getParentSummary() {
        return parentSummary;
    }

    public void setParentSummary(final NavigationNodeSummary parentSummary) {
        this.parentSummary = parentSummary;
    }

    public String[] getDisplayTagArray() {
        return displayTagArray;
    }

    public void setDisplayTagArray(final String[] displayTagArray) {
        this.displayTagArray = displayTagArray;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(final String nextPage) {
        this.nextPage = nextPage;
    }
}
