package com.solrovia.playfi.qobuz.ui.listeners;

/**
 * Marks a Qobuz screen that takes the clicks on its rows itself.
 */
public interface ItemClickListener {
}
