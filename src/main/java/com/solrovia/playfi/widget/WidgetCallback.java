package com.solrovia.playfi.widget;

public interface WidgetCallback {

    void onTitleChanged(final String title);

    void onMessageChanged(String noDataMessage);

    /**
     * The data set is untyped, so receivers must cast it themselves.
     */
    void onDataChanged(Object dataSet);

    void onEventReceived(final androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager);

    void onItemSelected(final Object item);

    void onCountChanged(final int newCount);

    void onItemIdChanged(final int id);

}
