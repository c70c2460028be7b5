/*
 * Orders devices alphabetically by name, ignoring case. The network info passed to the constructor
 * is stored but plays no part in the comparison.
 */
package com.solrovia.playfi.sdk.controller;

import java.util.Comparator;

class NetworkComparator implements Comparator<PlayFiDevice2> {

    final NetworkInfo2 networkInfo;

    NetworkComparator(NetworkInfo2 networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public int compare(PlayFiDevice2 a, PlayFiDevice2 b) {
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
