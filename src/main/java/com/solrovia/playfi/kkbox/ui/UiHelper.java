package com.solrovia.playfi.kkbox.ui;

/**
 * The helper that {@link com.solrovia.playfi.kkbox.KKBoxSingleton} hands out to the KKBOX screens;
 * it holds nothing of its own yet.
 */
public class UiHelper {

    private UiHelper() {
    }

    public static UiHelper create() {
        return new UiHelper();
    }
}
