/*
 * SearchListFragment registers this on its SearchView. When the query text gains focus, it asks
 * the InputMethodManager to show the soft keyboard for that view with flags 0; losing focus does
 * nothing.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Forces IME display when focused.
 */
class SearchFocusListener implements View.OnFocusChangeListener {
    final SearchListFragment owner;

    SearchFocusListener(SearchListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            final InputMethodManager manager = (InputMethodManager) owner.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(view, 0);
        }
    }
}
