/*
 * Applies the distance picked in the popup of SurroundSpeakerSetupPageFragment: popup position p
 * stands for distance p + minimum. The popup is closed after the pick.
 */
package com.solrovia.playfi.surroundsound.setup;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class DistancePopupItemListener implements AdapterView.OnItemClickListener {

    final SurroundSpeakerSetupPageFragment fragment;
    private final int minimum;
    private final SurroundSpeakerSetupPageFragment.DistanceHolder holder;
    private final TextView valueView;

    DistancePopupItemListener(SurroundSpeakerSetupPageFragment fragment, int minimum,
                              SurroundSpeakerSetupPageFragment.DistanceHolder holder, TextView valueView) {
        this.fragment = fragment;
        this.minimum = minimum;
        this.holder = holder;
        this.valueView = valueView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.applyDistanceDelayed(holder, valueView, false, false, position + minimum);
        if (fragment.popupWindow != null) {
            fragment.popupWindow.dismiss();
        }
    }
}
