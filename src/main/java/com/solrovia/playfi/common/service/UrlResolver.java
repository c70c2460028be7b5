package com.solrovia.playfi.common.service;

/**
 * Makes the full URL of an Alexa cloud endpoint. The base URL is the system property
 * playfi.alexa.url, else playfi.musicservice.url + "/alexa" (the stand-in server), else the
 * debug base URL chosen on the connected-speaker screen.
 */
public final class UrlResolver {

    private static String customBaseUrl;

    private UrlResolver() {
    }

    /** @param baseUrl a base URL chosen for debugging, or null for the default */
    public static void setBaseUrl(String baseUrl) {
        customBaseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        if (customBaseUrl != null && !customBaseUrl.isEmpty()) {
            return customBaseUrl;
        }
        String url = System.getProperty("playfi.alexa.url");
        if (url == null) {
            url = System.getProperty("playfi.musicservice.url", "http://127.0.0.1:8480") + "/alexa";
        }
        return url;
    }

    /** @return the URL of the endpoint, or the argument itself when it is already a URL */
    public static String resolve(String endpoint) {
        if (endpoint.startsWith("http://") || endpoint.startsWith("https://")) {
            return endpoint;
        }
        String base = getBaseUrl();
        return base.endsWith("/") ? base + endpoint : base + "/" + endpoint;
    }
}
