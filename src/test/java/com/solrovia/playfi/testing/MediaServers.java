package com.solrovia.playfi.testing;

import android.content.Context;

import com.solrovia.playfi.sdk.player.TrackServer;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * DLNA media servers on loopback for the DLNA screens and the transfer: each server answers its
 * UPnP description and, for any container, a Browse of one folder ("Albums") and two tracks
 * ("First", "Second" by Band) that its TrackServer streams (a later page is empty); the settings
 * name their descriptions.
 */
public final class MediaServers {

	private MediaServers() {
	}

	/** Starts one server of each name (UDN "uuid:" and the name in lower case) and names them in the settings. */
	public static TrackServer start(String... names) throws Exception {
		TrackServer server = new TrackServer();
		List<String> urls = new ArrayList<>();
		for (int i = 0; i < names.length; i++) {
			String description = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device><friendlyName>"
					+ names[i] + "</friendlyName><UDN>uuid:" + names[i].toLowerCase() + "</UDN><serviceList><service>"
					+ "<serviceType>urn:schemas-upnp-org:service:ContentDirectory:1</serviceType>"
					+ "<controlURL>/dlna" + i + "/control</controlURL></service></serviceList></device></root>";
			server.handle("/dlna" + i + "/description.xml", exchange -> TrackServer.send(exchange, description));
			server.handle("/dlna" + i + "/control", exchange -> TrackServer.send(exchange, browseAnswer(server,
					new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("<StartingIndex>0<"))));
			urls.add(server.url("/dlna" + i + "/description.xml"));
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("com.solrovia.playfi.sdk.preferences", Context.MODE_PRIVATE)
				.edit().putString("dlna_media_server_urls", String.join(",", urls)).commit();
		return server;
	}

	private static String browseAnswer(TrackServer server, boolean firstPage) {
		String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
				+ "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
				+ (firstPage ? "<container id=\"7\"><dc:title>Albums</dc:title><upnp:class>object.container</upnp:class></container>"
				+ track("11", "First", server) + track("12", "Second", server) : "") + "</DIDL-Lite>";
		return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<u:BrowseResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><Result>"
				+ didl.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</Result><NumberReturned>" + (firstPage ? 3 : 0) + "</NumberReturned><TotalMatches>3</TotalMatches></u:BrowseResponse></s:Body></s:Envelope>";
	}

	private static String track(String id, String title, TrackServer server) {
		return "<item id=\"" + id + "\"><dc:title>" + title + "</dc:title><upnp:artist>Band</upnp:artist><upnp:album>Record</upnp:album>"
				+ "<upnp:class>object.item.audioItem.musicTrack</upnp:class><res>" + server.url("/music/" + id + ".mp3") + "</res></item>";
	}
}
