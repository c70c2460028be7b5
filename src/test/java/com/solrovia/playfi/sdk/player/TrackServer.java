/*
 * Runs a small HTTP server on the loopback address, on a free port, from construction until close.
 * Every path under /music/ gets the same 256 KB body of zero bytes typed as audio/mpeg. A HEAD
 * request gets only the headers, with the length. Tests add their own answers with handle and
 * build addresses with url, and try-with-resources stops the server through close.
 */
package com.solrovia.playfi.sdk.player;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A small HTTP server on loopback for the tests: it serves audio files (256 KB of silence) and
 * the other answers that a test registers.
 */
public final class TrackServer implements AutoCloseable {

    private final HttpServer server;

    public TrackServer() throws IOException {
        // Port 0 makes the system choose a free port, which url reads back. A backlog of 0 uses
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/music/", exchange -> {
            // A new array is filled with zeros, so the body is silence of a fixed length.
            byte[] body = new byte[256 * 1024];
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
                // For HEAD, Content-Length is set by hand and -1 tells HttpServer there is no
                // body. Passing body.length here would make it wait for bytes that are never
                // written.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            send(exchange, body);
        });
        server.start();
    }

    /** Answers requests under the path with the handler. */
    public void handle(String path, HttpHandler handler) {
        // HttpServer.createContext throws IllegalArgumentException if a context already exists for
        // the path, /music/ included.
        server.createContext(path, handler);
    }

    public String url(String path) {
        // The port is read from the bound address, so it matches the port chosen at creation.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static void send(HttpExchange exchange, String text) throws IOException {
        send(exchange, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        // The length is declared up front, and closing the stream in try-with-resources finishes
        // the exchange.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        // stop(0) closes at once, without waiting for exchanges still in progress.
        server.stop(0);
    }
}
