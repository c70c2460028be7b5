/*
 * Sends GET requests to the Radio.com backend and turns each answer into a JSONObject, or into a
 * RadioDotComException whose result code tells a refused call from an unknown host, a timeout or
 * another failure. The base address is read from system properties on every call, so a changed
 * property takes effect on the next request.
 */
package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.ServiceHttp;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;

/**
 * JSON over HTTP to the service. The base URL is the setting "playfi.radiodotcom.url" (a system
 * property), else "playfi.musicservice.url" followed by "/radiodotcom".
 */
final class RadioDotComHttp {

    private RadioDotComHttp() {
    }

    static String baseUrl() {
        String url = System.getProperty("playfi.radiodotcom.url");
        if (url == null) {
            url = System.getProperty("playfi.musicservice.url", "http://localhost:8480") + "/radiodotcom";
        }
        return url;
    }

    /**
     * GETs path with the given name/value query pairs; null values are left out.
     */
    static JSONObject get(String path, Object... query) throws RadioDotComException {
        try {
            // No token and no body are sent; the query pairs are added through
            // ServiceHttp.withQuery.
            ServiceHttp response = ServiceHttp.send("GET", ServiceHttp.withQuery(baseUrl() + path, query), null, null);
            int status = response.status;
            // The body is parsed before the status is checked, so an error answer's "error" object
            // can go into the exception.
            JSONObject json = response.json();
            if (status >= 400) {
                throw RadioDotComException.fromResponse(status, json);
            }
            return json;
        } catch (java.net.UnknownHostException e) {
            // UnknownHostException and SocketTimeoutException are IOExceptions, so their catches
            // must come before the general one; a JSONException also ends as UNKNOWN_ERROR.
            throw new RadioDotComException(RadioDotComResult.LIBCURLE_COULDNT_RESOLVE_HOST, e.getMessage());
        } catch (java.net.SocketTimeoutException e) {
            throw new RadioDotComException(RadioDotComResult.LIBCURLE_OPERATION_TIMEDOUT, e.getMessage());
        } catch (IOException | JSONException e) {
            throw new RadioDotComException(RadioDotComResult.PLAYFI_RADIO_DOT_COM_UNKNOWN_ERROR, e.getMessage());
        }
    }

    /**
     * Joins ids with commas, e.g. {3, 7, 12} gives "3,7,12"; null stays null, while an empty array
     * gives "" rather than null.
     */
    static String ids(int[] ids) {
        if (ids == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        }
        return sb.toString();
    }
}
