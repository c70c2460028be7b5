package com.solrovia.playfi.alexacloud.connectedspeaker;

import com.solrovia.playfi.common.service.UrlResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Calls to the Alexa cloud: one JSON request to an endpoint of {@link UrlResolver}, answered by a
 * status code and a body.
 */
public final class AlexaCloud {

    /** The status and body of an answer; status -1 when the cloud couldn't be reached. */
    public static final class Answer {
        public final int status;
        public final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public boolean isOk() {
            return status >= 200 && status < 300;
        }
    }

    private AlexaCloud() {
    }

    /**
     * @param method     POST, PUT or DELETE
     * @param endpoint   an endpoint path, with an id after a slash where it names one
     * @param accessToken the signed-in user's token, or null
     * @param json       the body, or null
     */
    public static Answer send(String method, String endpoint, String accessToken, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(UrlResolver.resolve(endpoint)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = "";
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
            return new Answer(status, body);
        } catch (IOException e) {
            return new Answer(-1, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
