/*
 * Starts a new device search in SearchFragment each time the observed refreshing flag becomes
 * false; true values do nothing.
 */
package com.solrovia.playfi.speaker.ui.startup;

import androidx.lifecycle.Observer;

class SearchStateObserver implements Observer<Boolean> {
  final SearchFragment fragment;

  SearchStateObserver(final SearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onChanged(Boolean isRefreshing) {
    if (!isRefreshing) {
      fragment.startDeviceSearch();
    }
  }
}
