/*
 * Click handler that passes the clicked view to the owner's onViewClicked, leaving any choice
 * based on the view to the owner.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

class ZoneModuleViewClickListener implements View.OnClickListener {

    final ZoneModule owner;

    ZoneModuleViewClickListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.onViewClicked(view);
    }

}
