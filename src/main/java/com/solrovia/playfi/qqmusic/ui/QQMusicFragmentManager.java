package com.solrovia.playfi.qqmusic.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Keeps, for each QQ Music screen (by its tag), the data it was last shown with; setting null marks
 * the screen as one to reload when it comes back on top.
 */
public class QQMusicFragmentManager {

    private static final QQMusicFragmentManager INSTANCE = new QQMusicFragmentManager();

    private final Map<String, Object> fragmentData = new HashMap<>();

    public static QQMusicFragmentManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setFragmentData(String fragmentTag, Object data) {
        fragmentData.put(fragmentTag, data);
    }

    /**
     * @return whether the screen of the tag holds the given data
     */
    public synchronized boolean isCurrentFragment(String fragmentTag, Object data) {
        return Objects.equals(fragmentData.get(fragmentTag), data);
    }
}
