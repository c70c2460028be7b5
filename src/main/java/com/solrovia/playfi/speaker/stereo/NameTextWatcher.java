package com.solrovia.playfi.speaker.stereo;

import android.text.Editable;
import android.text.TextWatcher;

import com.dish.playfi.R;

/**
 * Marks the name field while it holds no name, as Enter then only asks for one.
 */
class NameTextWatcher implements TextWatcher {

    final StereoNameFragment fragment;

    NameTextWatcher(StereoNameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (fragment.isAdded()) {
            fragment.nameEditText.setError(s.toString().trim().isEmpty() ? fragment.getString(R.string.Enter_Name) : null);
        }
    }
}
