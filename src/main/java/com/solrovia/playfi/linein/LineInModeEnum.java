package com.solrovia.playfi.linein;

import com.dish.playfi.R;

public enum LineInModeEnum {
    /** The line in is in music mode. */
    LINE_IN_MODE_MUSIC(R.drawable.stream_from_music_content_icon, R.string.LineIn_Music),
    /** The line in is in TV Audio mode */
    LINE_IN_MODE_TV_AUDIO(R.drawable.stream_from_tv_audio_content_icon, R.string.LineIn_Tv_Audio);

    private final int mDescResId;
    private final int mIconResId;

    /**
     * The constructor takes the icon first and the description second, which is the reverse of the
     * field order above.
     */
    LineInModeEnum(int iconResId, int descResId) {
        mIconResId = iconResId;
        mDescResId = descResId;
    }

    public int getDesResId() {
        return mDescResId;
    }

    public int getIconResId() {
        return mIconResId;
    }
}
