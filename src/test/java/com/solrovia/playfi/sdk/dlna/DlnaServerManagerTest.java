/*
 * A local TrackServer plays the part of a DLNA server, answering with a device description and a
 * ContentDirectory Browse response. Its description URL is saved in the app's preferences so that
 * server discovery finds it. The browse result is checked, and its two tracks are played on
 * ZONE_2. With REPEAT_ALL set, moving to the next track after the last one must wrap to the first.
 */
package com.solrovia.playfi.sdk.dlna;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerError;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.player.TrackServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A DLNA media server named in the settings is found, browsed, and its tracks play on a zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DlnaServerManagerTest {

    private static String description(TrackServer server) {
        // The description names the server "Home Music" and gives a ContentDirectory service whose
        // control URL, /dlna/control, is served by the same TrackServer.
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<friendlyName>Home Music</friendlyName><UDN>uuid:home-music</UDN><serviceList><service>"
                + "<serviceType>urn:schemas-upnp-org:service:ContentDirectory:1</serviceType>"
                + "<controlURL>/dlna/control</controlURL></service></serviceList></device></root>";
    }

    private static String browseAnswer(TrackServer server) {
        // The DIDL-Lite listing has one album container, id 7, and two music tracks, ids 11 and
        // 12, whose res URLs point at the local server.
        String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<container id=\"7\"><dc:title>Albums</dc:title><upnp:class>object.container.album.musicAlbum</upnp:class></container>"
                + "<item id=\"11\"><dc:title>First</dc:title><upnp:artist>Band</upnp:artist><upnp:album>Record</upnp:album>"
                + "<upnp:class>object.item.audioItem.musicTrack</upnp:class><res>" + server.url("/music/first.mp3") + "</res></item>"
                + "<item id=\"12\"><dc:title>Second</dc:title><upnp:artist>Band</upnp:artist><upnp:album>Record</upnp:album>"
                + "<upnp:class>object.item.audioItem.musicTrack</upnp:class><res>" + server.url("/music/second.mp3") + "</res></item>"
                + "</DIDL-Lite>";
        // "&" is escaped first, so the "&" that the later replacements add is not escaped again;
        // for example "<a>" becomes "&lt;a&gt;". The listing is carried as text inside the SOAP
        // Result element.
        String escaped = didl.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        // NumberReturned and TotalMatches are 3, counting the container and both tracks.
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<u:BrowseResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><Result>" + escaped
                + "</Result><NumberReturned>3</NumberReturned><TotalMatches>3</TotalMatches></u:BrowseResponse></s:Body></s:Envelope>";
    }

    /** What the test played stops, so that the next test finds the zone free. */
    @After
    public void stopTheZone() {
        // The zone is stopped only when something is still playing on it.
        if (PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_2) != PlaybackSource.NO_MUSIC_SOURCE) {
            PlayerManager.getInstance().stopPlayback(Zone.ZONE_2);
        }
    }

    @Test
    public void aServerIsBrowsedAndItsTracksPlayOnAZone() throws Exception {
        try (TrackServer server = new TrackServer()) {
            // Both handlers are registered before the description URL is saved and before
            // discovery asks for it.
            server.handle("/dlna/description.xml", exchange -> TrackServer.send(exchange, description(server)));
            server.handle("/dlna/control", exchange -> TrackServer.send(exchange, browseAnswer(server)));
            Context context = RuntimeEnvironment.getApplication();
            // commit() writes the preference synchronously, so the manager can read the URL as
            // soon as it looks.
            context.getSharedPreferences(StereoChannel.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(StereoChannel.SERVER_URLS_KEY, server.url("/dlna/description.xml")).commit();
            PlayerManager.getInstance().initialize(context);
            DlnaServerManager dlna = DlnaServerManager.getInstance();

            // Exactly one server is expected, named by the description's friendlyName.
            List<MediaServer> servers = dlna.getServers(true);
            assertEquals(1, servers.size());
            assertEquals("Home Music", servers.get(0).getDeviceName());
            // A server must be chosen before browsing; the second test shows that browsing without
            // one reports NO_SERVER_SELECTED.
            dlna.setServer(servers.get(0));

            // "0" is the root object id under the ContentDirectory convention.
            BrowseContentSuperSet result = dlna.browseContent("0", 0, 20);
            assertEquals(DlnaResponseError.SUCCESS, result.getResponseError());
            // The container's musicAlbum class maps to ItemClassType.ALBUM.
            assertEquals(ItemClassType.ALBUM, result.getBrowseResponse().getContentIds()[0].getClassType());
            ItemId[] tracks = result.getBrowseResponse().getItemIds();
            assertEquals(2, tracks.length);

            // Index 1 starts playback at the second track, "Second", whose id is 12.
            assertEquals(PlayerError.NO_ERROR, dlna.playItems(tracks, 1, Zone.ZONE_2));
            assertEquals(PlaybackSource.DLNA_MEDIA, PlayerManager.getInstance().getPlaybackSource(Zone.ZONE_2));
            assertEquals("Second", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_2).getSongName());
            assertEquals("12", dlna.getCurrentItemId().getItemId());

            dlna.setRepeatMode(com.solrovia.playfi.sdk.controller.RepeatMode.REPEAT_ALL);
            // REPEAT_ALL is set, so moving past the last track wraps back to the first.
            PlayerManager.getInstance().next(Zone.ZONE_2);
            // Idling the main looper for one second runs the queued work that changes the track.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("First", PlayerManager.getInstance().getCurrentSong(Zone.ZONE_2).getSongName());
            // The current item follows the wrap back to id 11.
            assertEquals("11", dlna.getCurrentItemId().getItemId());
        }
    }

    @Test
    public void browsingWithoutAServerReportsIt() throws Exception {
        DlnaServerManager.getInstance().setServer(null);
        assertEquals(DlnaResponseError.NO_SERVER_SELECTED, DlnaServerManager.getInstance().browseContent("0", 0, 20).getResponseError());
    }
}
