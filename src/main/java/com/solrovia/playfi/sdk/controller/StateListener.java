package com.solrovia.playfi.sdk.controller;

/**
 * Receives each ControlResult together with the id it concerns.
 */
@Deprecated
public interface StateListener {

    /**
     * StateListener callback IF.
     *
     * @param result controlResult.
     * @param id id.
     */
    void onState(ControlResult result, String id);

}
