/*
 * Click handler that asks the owning zone module to refresh each time its view is clicked.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

class ZoneModuleRefreshClickListener implements View.OnClickListener {

    final ZoneModule owner;

    ZoneModuleRefreshClickListener(ZoneModule owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.refresh();
    }

}
