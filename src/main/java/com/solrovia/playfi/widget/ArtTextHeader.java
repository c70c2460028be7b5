package com.solrovia.playfi.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dish.playfi.R;

/**
 * Fills a list header of the layout R.layout.modular_header_art_text: its text lines, one below
 * the other (empty ones left out), and its art.
 */
public final class ArtTextHeader {

    private ArtTextHeader() {
    }

    public static void bind(View header, String imageUrl, int placeholderRes, CharSequence... lines) {
        StringBuilder text = new StringBuilder();
        for (CharSequence line : lines) {
            if (line != null && line.length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(line);
            }
        }
        ((TextView) header.findViewById(R.id.text)).setText(text);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            ImageLoader.getInstance().load(imageUrl, (ImageView) header.findViewById(R.id.art), placeholderRes);
        }
    }
}
