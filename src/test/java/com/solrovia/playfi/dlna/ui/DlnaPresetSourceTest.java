/*
 * Checks that DlnaPresetSource.startPreset does not play a preset whose server answers but whose
 * container browses to nothing. A local TrackServer serves a UPnP device description naming a
 * ContentDirectory control URL, plus a browse reply with an empty result. The description URL is
 * written to the SDK preferences, and only then is PlayerManager initialised. The preset then
 * names that server and UDN, so its lookup reaches this server.
 */
package com.solrovia.playfi.dlna.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;

import com.solrovia.playfi.preset.data.Preset;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.TrackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DlnaPresetSourceTest {

    /** A preset whose container holds no tracks any more plays nothing and reports INVALID_URL. */
    @Test
    public void aPresetOfAnEmptyContainerDoesNotPlay() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (TrackServer server = new TrackServer()) {
            server.handle("/dlna/description.xml", exchange -> TrackServer.send(exchange,
                    "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                    + "<friendlyName>Home Music</friendlyName><UDN>uuid:home-music</UDN><serviceList><service>"
                    + "<serviceType>urn:schemas-upnp-org:service:ContentDirectory:1</serviceType>"
                    + "<controlURL>/dlna/control</controlURL></service></serviceList></device></root>"));
            // Every control request gets the same reply: NumberReturned and TotalMatches of 0 and
            // an empty DIDL-Lite result, XML-escaped inside Result.
            server.handle("/dlna/control", exchange -> TrackServer.send(exchange,
                    "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                    + "<u:BrowseResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><Result>"
                    + "&lt;DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"&gt;&lt;/DIDL-Lite&gt;"
                    + "</Result><NumberReturned>0</NumberReturned><TotalMatches>0</TotalMatches></u:BrowseResponse></s:Body></s:Envelope>"));
            Context context = RuntimeEnvironment.getApplication();
            // commit writes synchronously, so the URL is stored before initialize runs.
            context.getSharedPreferences("com.solrovia.playfi.sdk.preferences", Context.MODE_PRIVATE).edit()
                    .putString("dlna_media_server_urls", server.url("/dlna/description.xml")).commit();
            PlayerManager.getInstance().initialize(context);
            // The server name and UDN match the device description served above; most other
            // arguments are empty strings, empty lists or zero.
            Preset preset = new Preset(1L, PlaybackSource.DLNA_MEDIA, "Albums", "", "Home Music", "7", "uuid:home-music",
                    "DLNA", "", new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), false, "", "", "", "", 0, 1, "");

            // INVALID_URL is what an empty container yields here, checked on zone 3.
            assertEquals(PlayerError.INVALID_URL, DlnaPresetSource.getInstance().startPreset(preset, Zone.ZONE_3));
            // The return value alone does not show that nothing started, so the zone's source is
            // checked not to have become DLNA_MEDIA.
            assertNotEquals(PlaybackSource.DLNA_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_3));
        }
    }
}
