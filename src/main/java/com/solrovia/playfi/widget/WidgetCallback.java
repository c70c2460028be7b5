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

    // The names under which the list screens set up a loader: each hands on to the callback
    // above that the loader tasks implement (the page size is onItemIdChanged, the offset
    // onCountChanged, the data source onItemSelected, the request onDataChanged, the success and
    // failure actions onMessageChanged and onTitleChanged, the broadcaster onEventReceived).

    default void setPageSize(int pageSize) {
        onItemIdChanged(pageSize);
    }

    default void setOffset(int offset) {
        onCountChanged(offset);
    }

    default void setPageIndex(int offset) {
        onCountChanged(offset);
    }

    default void setDataSource(Object source) {
        onItemSelected(source);
    }

    default void setPlayer(Object source) {
        onItemSelected(source);
    }

    default void setRequest(Object request) {
        onDataChanged(request);
    }

    default void setController(Object request) {
        onDataChanged(request);
    }

    default void setSuccessAction(String action) {
        onMessageChanged(action);
    }

    default void setFailureAction(String action) {
        onTitleChanged(action);
    }

    default void setStartIndex(int offset) {
        onCountChanged(offset);
    }

    default void setLoadParams(Object request) {
        onDataChanged(request);
    }

    default void setTaskTag(String action) {
        onMessageChanged(action);
    }

    default void setTaskToken(String action) {
        onTitleChanged(action);
    }

    default void setBroadcastManager(androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster) {
        onEventReceived(broadcaster);
    }

    default void setIntentHandler(androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster) {
        onEventReceived(broadcaster);
    }

}
