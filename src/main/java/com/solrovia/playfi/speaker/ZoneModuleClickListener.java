/*
 * Click handler that toggles the owning zone module's selection each time its view is clicked.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

class ZoneModuleClickListener implements View.OnClickListener {

    final ZoneModule owner;

    ZoneModuleClickListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.toggleSelection();
    }

}
