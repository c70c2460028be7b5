package com.solrovia.playfi.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One HTTP exchange of the music-service clients: a request with the signed-in session as a bearer token
 * and a JSON or form body, answered by its status and text. Each client turns a failed status into its own error.
 */
public final class ServiceHttp {

    public final int status;
    public final String text;

    private ServiceHttp(int status, String text) {
        this.status = status;
        this.text = text;
    }

    /** The name/value pairs, URL-encoded and joined with '&'; a pair whose value is null is left out. */
    public static String query(Object... pairs) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                query.append(query.length() == 0 ? "" : "&").append(pairs[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
            }
        }
        return query.toString();
    }

    /** The address with the query of the pairs added after '?', or after '&' where it has one already. */
    public static String withQuery(String url, Object... pairs) throws UnsupportedEncodingException {
        String query = query(pairs);
        return query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * @param token the session, sent as a bearer token; null sends none
     * @param body  a JSONObject sent as JSON, a String sent as a form, or null
     */
    public static ServiceHttp send(String method, String url, String token, Object body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", body instanceof JSONObject ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        return new ServiceHttp(status, bytes.toString("UTF-8").trim());
    }

    /** Sends the pairs in the query of a GET or DELETE, and as a form body of a POST or PUT. */
    public static ServiceHttp form(String method, String url, String token, Object... pairs) throws IOException {
        boolean inBody = method.equals("POST") || method.equals("PUT");
        return send(method, inBody ? url : withQuery(url, pairs), token, inBody ? query(pairs) : null);
    }

    /** The answer as JSON; an empty answer is an empty object. */
    public JSONObject json() throws JSONException {
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }
}
