/*
 * Forwards every click on its view to onEditButtonClicked of the ZoneModule it was given at
 * construction.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

class OwnerClickListener implements View.OnClickListener {
    final ZoneModule owner;

    OwnerClickListener(ZoneModule parModuleClass) {
        owner = parModuleClass;
    }

    @Override
    public void onClick(View paramView) {
        owner.onEditButtonClicked();
    }
}
