package com.solrovia.playfi.debug;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The base URL choices of the debug spinner on the connected-speaker screen: two fixed ones and
 * the last custom URL entered.
 */
public final class DebugBaseUrls {

    public static final List<String> baseUrlOptions = Collections.unmodifiableList(Arrays.asList(
            "Production", "Staging", "Custom"));

    private DebugBaseUrls() {
    }
}
