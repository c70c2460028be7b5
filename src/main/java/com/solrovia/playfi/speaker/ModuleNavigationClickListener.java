package com.solrovia.playfi.speaker;

import android.view.View;

/**
 * <p>
 * Click listener of the module's header: it opens the module's list when it is closed and closes
 * it when it is open.
 */
class ModuleNavigationClickListener implements View.OnClickListener {
    final BaseModule module;

    ModuleNavigationClickListener(BaseModule baseModule) {
        this.module = baseModule;
    }

    @Override
    public void onClick(View view) {
        // The stored expanded state of this module's tag picks the toggle; the clicked view is not used.
        module.toggleExpanded(module.moduleStore.isExpanded(module.getModuleTag()));
    }
}
