package com.solrovia.playfi.views;

import android.view.View;

/**
 * Click listener that hands each click of an enabled view on to {@link #handleClick(View)}.
 */
public abstract class ViewClickHandler implements View.OnClickListener {

	@Override
	public final void onClick(View view) {
		if (view == null || view.isEnabled()) {
			handleClick(view);
		}
	}

	public abstract void handleClick(View view);
}
