package com.solrovia.playfi.kkbox.data;

/**
 * One entry of the KKBOX search history: the text that was searched for.
 */
public class KKBoxItem {

    private final String text;

    public KKBoxItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
