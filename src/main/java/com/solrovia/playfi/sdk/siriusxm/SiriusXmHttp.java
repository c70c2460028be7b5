/*
 * Sends GET and POST requests to the SiriusXM endpoint and turns each failure it catches into a
 * SiriusXMException. Both get and post go through send. It builds the URL from baseUrl plus the
 * path and query, hands it to ServiceHttp with the token and body, and returns the parsed JSON. A
 * status of 400 or above, and each network exception caught, maps to one error code.
 */
package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.ServiceHttp;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * JSON over HTTP to the service. The base URL is the setting "playfi.siriusxm.url" (a system
 * property), else "playfi.musicservice.url" followed by "/siriusxm". A signed-in call sends the
 * session token as a bearer token.
 */
final class SiriusXmHttp {

    private SiriusXmHttp() {
    }

    static String baseUrl() {
        String url = System.getProperty("playfi.siriusxm.url");
        // The properties are read on every call, so a changed setting applies to the next request.
        // With neither property set, the built-in default host is used with "/siriusxm" appended.
        return url != null ? url : System.getProperty("playfi.musicservice.url", "http://localhost:8480") + "/siriusxm";
    }

    static JSONObject get(String token, String path, Object... query) throws SiriusXMException {
        return send("GET", token, path, null, query);
    }

    static JSONObject post(String token, String path, JSONObject body) throws SiriusXMException {
        return send("POST", token, path, body);
    }

    private static JSONObject send(String method, String token, String path, JSONObject body, Object... query) throws SiriusXMException {
        try {
            ServiceHttp response = ServiceHttp.send(method, ServiceHttp.withQuery(baseUrl() + path, query), token, body);
            int status = response.status;
            JSONObject json = response.json();
            if (status >= 400) {
                JSONObject error = json.optJSONObject("error");
                // The message comes from "error.message" in the body when there is one. Otherwise
                // it reads "HTTP 404" for a 404 status.
                String message = error != null ? error.optString("message", "HTTP " + status) : "HTTP " + status;
                SiriusXMErrorCode code;
                switch (status) {
                    case 400: code = SiriusXMErrorCode.INVALID_PARAMS; break;
                    // A 401 on a call without a token is reported as INVALID_CREDENTIALS, and on a
                    // call with a token as INVALID_SESSION.
                    case 401: code = token == null ? SiriusXMErrorCode.INVALID_CREDENTIALS : SiriusXMErrorCode.INVALID_SESSION; break;
                    case 403: code = SiriusXMErrorCode.UNSUPPORTED_PARTNER; break;
                    case 404: code = SiriusXMErrorCode.NOT_FOUND; break;
                    // Any other status of 400 or more, such as 409 or 500, becomes SERVER_ERROR.
                    default: code = SiriusXMErrorCode.SERVER_ERROR;
                }
                throw new SiriusXMException(code, message);
            }
            return json;
        } catch (UnknownHostException e) {
            throw new SiriusXMException(SiriusXMErrorCode.UNKNOWN_HOST, e.getMessage());
        } catch (ConnectException e) {
            throw new SiriusXMException(SiriusXMErrorCode.CONNECTION_FAILED, e.getMessage());
        } catch (SocketTimeoutException e) {
            throw new SiriusXMException(SiriusXMErrorCode.SOCKET_TIMEOUT, e.getMessage());
        } catch (SSLPeerUnverifiedException e) {
            throw new SiriusXMException(SiriusXMErrorCode.SSL_PEER_UNVERIFIED, e.getMessage());
        } catch (IOException | JSONException e) {
            throw new SiriusXMException(SiriusXMErrorCode.UNKNOWN_NETWORK_EXCEPTION, e.getMessage());
        }
    }
}
