package com.solrovia.playfi.kkbox.ui;

/**
 * The helper that {@link com.solrovia.playfi.kkbox.KKBoxSingleton} hands out to the KKBOX screens;
 * it holds nothing of its own yet.
 */
public class UiHelper {

    /** The names of the screens that are shown now. */
    private final java.util.Set<String> activeScreens = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

    private UiHelper() {
    }

    /** Marks a screen as shown (true) or gone (false). */
    public void setActive(String screen, boolean active) {
        if (active) {
            activeScreens.add(screen);
        } else {
            activeScreens.remove(screen);
        }
    }

    /** @return whether the screen of this name is shown now */
    public boolean isActive(String screen) {
        return activeScreens.contains(screen);
    }

    public static UiHelper create() {
        return new UiHelper();
    }
}
