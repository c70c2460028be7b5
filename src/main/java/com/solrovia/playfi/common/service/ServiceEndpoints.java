package com.solrovia.playfi.common.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Paths of the Alexa cloud's endpoints, relative to its base URL (see {@link UrlResolver}):
 * pairings (stereo pairs), registrations (sign-out) and connected-speaker registration.
 */
public final class ServiceEndpoints {

    public static final List<String> endpoints = Collections.unmodifiableList(Arrays.asList(
            "pairings", "registrations", "connectedspeakers"));

    private ServiceEndpoints() {
    }
}
