package com.solrovia.playfi.speaker;

import android.view.View;

/**
 * <p>
 * Click listener that applies the module's saved view state again.
 */
class ModuleNavigationClickListener implements View.OnClickListener {
    final BaseModule module;

    ModuleNavigationClickListener(BaseModule baseModule) {
        this.module = baseModule;
    }

    @Override
    public void onClick(View view) {
        // Re-applies the state saved under this module's tag; the clicked view is not used.
        module.updateModuleState();
    }
}
