/*
 * Strips characters that DeviceNameValidator rejects while the user types in CustomNameFragment's
 * name field, and tells the fragment whether to show its name hint.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.text.Editable;
import android.text.TextWatcher;

import com.solrovia.playfi.speaker.validation.DeviceNameValidator;

class CharacterFilterWatcher implements TextWatcher {
    final CustomNameFragment owner;

    CharacterFilterWatcher(CustomNameFragment owner) { this.owner = owner; }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        int numOffending = 0;
        String cleaned = s.toString();
        // Loops over a copy of the original text, so shortening cleaned inside the loop does not
        // change which characters are checked. Each character found in INVALID_CHARACTERS drops
        // one character from the end. For example, typing '#' after "ab" leaves "ab".
        for (char ch : cleaned.toCharArray()) {
            if (DeviceNameValidator.INVALID_CHARACTERS.contains(ch)) {
                cleaned = cleaned.substring(0, cleaned.length() - 1);
                numOffending++;
            }
        }

        boolean replaceLastChar = numOffending > 0;

        if(replaceLastChar) {
            // setText runs this watcher again on the shortened text before the hint update below.
            // setSelection then puts the cursor back at the end.
            owner.nameEditText.setText(cleaned);
            owner.nameEditText.setSelection(owner.nameEditText.getText().length());
        }

        if (replaceLastChar) {
            owner.updateNameHint(true);
        } else {
            owner.updateNameHint(false);
        }
    }
}
