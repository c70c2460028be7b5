package com.solrovia.playfi.kkbox.ui.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.ImageLoader;

import java.util.List;

/**
 * Fills the header (R.layout.kkbox_list_header) above the KKBOX album, playlist and artist lists:
 * the title lines, the art, the banner behind them and one button per icon.
 */
final class KKBoxListHeader {

    /** Told when a header button is tapped; the button's id is its icon's drawable id. */
    interface ButtonListener {
        void onHeaderButtonClick(View view, int buttonId);
    }

    private KKBoxListHeader() {
    }

    static void bind(View header, CharSequence title, CharSequence subtitle, String imageUrl, String bannerUrl, List<Integer> buttons, final ButtonListener listener) {
        if (header == null) {
            return;
        }
        StringBuilder text = new StringBuilder(title != null ? title : "");
        if (subtitle != null && subtitle.length() > 0) {
            text.append('\n').append(subtitle);
        }
        ((TextView) header.findViewById(R.id.text)).setText(text);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            ImageLoader.getInstance().load(imageUrl, (ImageView) header.findViewById(R.id.art), R.drawable.kkbox_list_icon);
        }
        if (bannerUrl != null && !bannerUrl.isEmpty()) {
            ImageLoader.getInstance().load(bannerUrl, (ImageView) header.findViewById(R.id.kkbox_header_banner), R.drawable.kkbox_list_icon);
        }
        LinearLayout row = header.findViewById(R.id.kkbox_header_buttons);
        row.removeAllViews();
        for (final Integer icon : buttons) {
            ImageView button = new ImageView(header.getContext());
            button.setImageResource(icon);
            button.setOnClickListener(view -> listener.onHeaderButtonClick(view, icon));
            row.addView(button);
        }
    }
}
