package com.solrovia.playfi.kkbox.ui.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.ArtTextHeader;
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
        ArtTextHeader.bind(header, imageUrl, R.drawable.kkbox_list_icon, title, subtitle);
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
