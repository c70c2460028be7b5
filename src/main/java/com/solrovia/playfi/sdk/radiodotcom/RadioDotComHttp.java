package com.solrovia.playfi.sdk.radiodotcom;

import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
        StringBuilder url = new StringBuilder(baseUrl()).append(path);
        char sep = '?';
        try {
            for (int i = 0; i + 1 < query.length; i += 2) {
                if (query[i + 1] == null) {
                    continue;
                }
                url.append(sep).append(query[i]).append('=').append(URLEncoder.encode(String.valueOf(query[i + 1]), "UTF-8"));
                sep = '&';
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            String text = body.toString("UTF-8");
            JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            if (status >= 400) {
                throw RadioDotComException.fromResponse(status, json);
            }
            return json;
        } catch (java.net.UnknownHostException e) {
            throw new RadioDotComException(RadioDotComResult.LIBCURLE_COULDNT_RESOLVE_HOST, e.getMessage());
        } catch (java.net.SocketTimeoutException e) {
            throw new RadioDotComException(RadioDotComResult.LIBCURLE_OPERATION_TIMEDOUT, e.getMessage());
        } catch (IOException | JSONException e) {
            throw new RadioDotComException(RadioDotComResult.PLAYFI_RADIO_DOT_COM_UNKNOWN_ERROR, e.getMessage());
        }
    }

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
