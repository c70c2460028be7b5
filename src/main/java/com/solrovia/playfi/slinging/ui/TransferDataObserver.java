/*
 * Passes each new transfer percentage from the observed data to
 * SlingTransferFragment.updateTransferProgress, logging it first under the fragment's tag.
 */
package com.solrovia.playfi.slinging.ui;

import androidx.lifecycle.Observer;

import com.solrovia.playfi.AppLog;

import java.util.Locale;

class TransferDataObserver implements Observer<Integer> {
    final SlingTransferFragment owner;
    TransferDataObserver(final SlingTransferFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(Integer transferDataPercentage) {
        // A null Integer is written as null by the %d format and is still forwarded to the
        // fragment.
        AppLog.log(owner.tag, String.format(Locale.getDefault(), "transferSlingData - onChanged %d", transferDataPercentage));
        owner.updateTransferProgress(transferDataPercentage);
    }
}
