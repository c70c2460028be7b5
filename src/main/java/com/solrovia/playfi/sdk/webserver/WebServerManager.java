package com.solrovia.playfi.sdk.webserver;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's small web server, from which the speakers fetch what the app hosts for them (local
 * music files, album art). A hosted file is served under its name at {@link #getHostAddress()};
 * the server starts with the first request for its address.
 */
public class WebServerManager {

	private static final WebServerManager INSTANCE = new WebServerManager();

	private final Map<String, String> files = new HashMap<>();

	private final Map<String, byte[]> bitmaps = new HashMap<>();

	private ServerSocket server;

	private WebServerManager() {
	}

	public static WebServerManager getInstance() {
		return INSTANCE;
	}

	/** @return "http://address:port/" of the running server, null when it can't run */
	public synchronized String getHostAddress() {
		try {
			if (server == null || server.isClosed()) {
				server = new ServerSocket(0);
				Thread thread = new Thread(this::serve, "WebServer");
				thread.setDaemon(true);
				thread.start();
			}
			return "http://" + localAddress().getHostAddress() + ":" + server.getLocalPort() + "/";
		} catch (IOException e) {
			return null;
		}
	}

	private static InetAddress localAddress() throws IOException {
		for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(network.getInetAddresses())) {
				if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
					return address;
				}
			}
		}
		return InetAddress.getLoopbackAddress();
	}

	/** Hosts a file (a path or a file:// URI) under the name (as it stands in a URL, or decoded). */
	public synchronized void hostFile(String name, String uri) {
		String path = uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri;
		files.put(Uri.decode(name), path);
	}

	/** Hosts an image, as PNG, under the name. */
	public synchronized void hostBitmap(String name, Bitmap bitmap) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		bitmaps.put(name, png.toByteArray());
	}

	public synchronized void deleteFile(String name) {
		files.remove(Uri.decode(name));
	}

	public synchronized void deleteBitmap(String name) {
		bitmaps.remove(name);
	}

	/** Stops serving and forgets everything hosted. */
	public synchronized void reset() {
		files.clear();
		bitmaps.clear();
		if (server != null) {
			try {
				server.close();
			} catch (IOException ignored) {
				// already closed
			}
			server = null;
		}
	}

	private void serve() {
		ServerSocket own = server;
		while (own != null && !own.isClosed()) {
			try (Socket client = own.accept()) {
				answer(client);
			} catch (IOException e) {
				return;
			}
		}
	}

	private void answer(Socket client) throws IOException {
		StringBuilder line = new StringBuilder();
		InputStream in = client.getInputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			line.append((char) c);
		}
		String[] request = line.toString().trim().split(" ");
		String name = request.length > 1 ? Uri.decode(request[1].substring(request[1].lastIndexOf('/') + 1)) : "";
		byte[] body;
		synchronized (this) {
			body = bitmaps.get(name);
			String path = files.get(name);
			if (body == null && path != null && new File(path).isFile()) {
				try (InputStream file = new FileInputStream(path)) {
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for (int n = file.read(buffer); n != -1; n = file.read(buffer)) {
						data.write(buffer, 0, n);
					}
					body = data.toByteArray();
				}
			}
		}
		OutputStream out = client.getOutputStream();
		String status = body != null ? "200 OK" : "404 Not Found";
		byte[] content = body != null ? body : new byte[0];
		out.write(("HTTP/1.0 " + status + "\r\nContent-Length: " + content.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(content);
		out.flush();
	}
}
