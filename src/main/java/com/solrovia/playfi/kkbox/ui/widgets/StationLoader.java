package com.solrovia.playfi.kkbox.ui.widgets;

import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.StationResultSet;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;

/**
 * A station screen that loads its stations; the loader task calls it off the main thread.
 */
public interface StationLoader {
    StationResultSet loadStations(KKBoxManager kkboxService, int offset, int limit, Object arg) throws KKBoxException;
}
