/*
 * A clickable span whose tap calls refreshNetworks on the SelectNetworkFragment it was built with;
 * the tapped view itself is ignored.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.text.style.ClickableSpan;
import android.view.View;

class SelectNetworkClickableSpan extends ClickableSpan {
    final SelectNetworkFragment fragment;

    SelectNetworkClickableSpan(SelectNetworkFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        fragment.refreshNetworks();
    }
}
