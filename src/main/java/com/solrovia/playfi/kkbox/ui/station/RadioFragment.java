/*
 * Plugs the radio data source into AbsMultiSectionFragment. loadStations is the StationLoader hook
 * that the background task calls with its cursor and limit. getSectionType returns TYPE_RADIO, the
 * only type for which the base class builds genre rows.
 */
package com.solrovia.playfi.kkbox.ui.station;

import com.dish.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.AbsMultiSectionFragment;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.KKBoxManager;
import com.solrovia.playfi.sdk.kkbox.StationResultSet;

/**
 * Lists the KKBox radio stations, grouped in sections.
 */

public class RadioFragment extends AbsMultiSectionFragment {




    @Override
    public StationResultSet loadStations(KKBoxManager kkboxService, int offset,
                          int limit, Object arg) throws KKBoxException {
        // The extra arg is not passed on; only offset and limit reach the service.
        return kkboxService.getRadioStations(offset, limit );
    }

    @Override
    protected AbsMultiSectionFragment.SectionType getSectionType() {
        return AbsMultiSectionFragment.SectionType.TYPE_RADIO;
    }

        @Override
    protected CharSequence getTitle() {

        return requireContext().getString(R.string.Radio);
    }

    @Override
    protected String getFailureAction() {
        return "com.solrovia.playfi.kkbox.radio_failed";
    }

    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.kkbox.radio_success";
    }

    @Override
    protected String getFragmentName() {
        return "RadioFragment";
    }

    @Override
    protected boolean isPaged() {
        return true;
    }
}
