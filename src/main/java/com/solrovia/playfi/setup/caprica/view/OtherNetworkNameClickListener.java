/*
 * A click listener that passes each tap to submitNetworkName on the OtherNetworkNameFragment it
 * was built with.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

class OtherNetworkNameClickListener implements View.OnClickListener {

    final OtherNetworkNameFragment fragment;

    OtherNetworkNameClickListener(OtherNetworkNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.submitNetworkName();
    }

}
