package com.solrovia.playfi.sdk.controller;

/**
 * Reports the ServiceGroupType of the current source.
 */
@Deprecated
public interface SourceListener {

    /**
     * SourceListener callback IF.
     *
     * @param serviceGroupType the service group type.
     */
    void onSource(ServiceGroup.ServiceGroupType serviceGroupType);
}
