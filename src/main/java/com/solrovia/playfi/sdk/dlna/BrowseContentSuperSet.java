package com.solrovia.playfi.sdk.dlna;

import java.io.Serializable;

/**
 * The result of a browse of a DLNA media server: the response, or the error that stopped it.
 */
public class BrowseContentSuperSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private BrowseResponse browseResponse;
    private DlnaResponseError responseError = DlnaResponseError.SUCCESS;

    public BrowseContentSuperSet() {
    }

    BrowseContentSuperSet(BrowseResponse browseResponse, DlnaResponseError responseError) {
        this.browseResponse = browseResponse;
        this.responseError = responseError;
    }

    public BrowseResponse getBrowseResponse() {
        return browseResponse;
    }

    public void setBrowseResponse(BrowseResponse browseResponse) {
        this.browseResponse = browseResponse;
    }

    public DlnaResponseError getResponseError() {
        return responseError;
    }
}
