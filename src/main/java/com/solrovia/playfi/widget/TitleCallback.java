/*
 * Callback through which a component hands on a new title string.
 */
package com.solrovia.playfi.widget;

public interface TitleCallback {

    void setTitle(String title);
}
