/*
 * Shows a dialog list of the letters A to Z followed by the digits 0 to 9. On selection it
 * broadcasts the chosen character with the reload_listview_on_alphabet_selected action, which
 * AlphabetSelectionReceiver listens for.
 */
package com.solrovia.playfi.qqmusic.ui.musiclibrary;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatDialog;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.AbsStaticListViewAdapterFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link AbsStaticListViewAdapterFragment} to display a list of letters and digits to select from.
 */
public class AlphaPickerDialogFragment extends AbsStaticListViewAdapterFragment {

    @Override
    protected CharSequence getDialogTitle() {
        return getResources().getString(R.string.QQMusic_Pick_A_Letter);
    }

    @Override
    protected List<ListItem> getStaticItems() {
        List<ListItem> items = new ArrayList<>();

        // create letters from A to Z.
        for(int i = 65; i < 91; i++) {
            ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            // Values 65 to 90 become 'A' to 'Z' through the char cast, so the first 26 items, at
            // positions 0 to 25, are the letters.
            item.setTitle(String.valueOf((char) i));
            items.add(item);
        }

        // create numbers 0 to 9
        for(int i = 0; i < 10; i++) {
            ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            // Digits follow the letters, so position 26 holds "0" and position 35 holds "9", 36
            // items in all.
            item.setTitle(String.valueOf(i));
            items.add(item);
        }

        return items;
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id, ListItem listItem) {
        Intent intent = new Intent();
        // The item's title is sent as the selected value, so the extra is always a single letter
        // or digit.
        intent.putExtra("com.solrovia.playfi.qqmusic.extra.selected_alphabet", listItem.getTitle());
        intent.setAction("com.solrovia.playfi.qqmusic.reload_listview_on_alphabet_selected");
        getBroadcastManager().sendBroadcast(intent);

        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // The dialog uses the theme from getDialogThemeResId, so both places stay on one style.
        return new AppCompatDialog(getActivity(), getDialogThemeResId());
    }

    @Override
    protected String getDialogTag() {
        return "QQMusicAlphaPickerDialogFragment";
    }

    @Override
    protected int getDialogThemeResId() {
        return R.style.QQMusic_AlertDialogStyle;
    }
}
