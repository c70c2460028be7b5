package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.siriusxm.models.AssetType;
import com.solrovia.playfi.sdk.siriusxm.models.LoginDataSet;

/**
 * Loads the assets of a type for a signed-in account.
 */
interface ChannelLoader {

    void load(LoginDataSet account, AssetType assetType) throws SiriusXMException;
}
