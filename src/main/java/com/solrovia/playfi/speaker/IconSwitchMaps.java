package com.solrovia.playfi.speaker;

// Ordinal lookup table used by switch statements over BaseModule.ModuleButton.
class IconSwitchMaps {
    static final int[] $SwitchMap$com$solrovia$playfi$speaker$ActionBarIcon$Action = new int[BaseModule.ModuleButton.values().length];

    static {
        // Guarded so a missing RETURN_PLAYFI_ICON leaves slot 0, the default case, rather than
        // failing initialization.
        try {
            $SwitchMap$com$solrovia$playfi$speaker$ActionBarIcon$Action[BaseModule.ModuleButton.RETURN_PLAYFI_ICON.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
    }
}
