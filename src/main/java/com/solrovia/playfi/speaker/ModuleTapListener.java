/*
 * Tooltip callback that first runs the base onHidden handling and then records coach point 102 as
 * shown on the fragment's app object.
 */
package com.solrovia.playfi.speaker;

import android.view.View;

import com.solrovia.playfi.widget.TooltipCallbacks;

class ModuleTapListener extends TooltipCallbacks {

    final ModuleFragment fragment;

    ModuleTapListener(ModuleFragment moduleFragment) {
        this.fragment = moduleFragment;
    }

    @Override  // com.solrovia.playfi.widget.TooltipCallbacks
    public void onHidden(View view) {
        super.onHidden(view);
        this.fragment.mApp.setCoachPointShown(102);
    }
}
