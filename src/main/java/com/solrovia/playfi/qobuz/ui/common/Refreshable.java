package com.solrovia.playfi.qobuz.ui.common;

/**
 * Implemented by fragments whose content can be reloaded, such as the favorites tabs.
 *
 */
public interface Refreshable {
    void refresh();
}
