/*
 * Static helpers for the Sling transfer flow: binding zone click and long-click listeners to
 * views, mapping a PlaybackSource to its service-specific TransferFactory, and collecting member
 * IDs of devices other than a given one. SlingDialogHelper.performTransfer calls
 * createTransferFactory first, then getOtherZoneMembers to build the target list it passes to
 * createTransfer.
 */
package com.solrovia.playfi.sling.ui;

import android.view.View;

import com.solrovia.playfi.amazon.ui.AmazonSlingProvider;
import com.solrovia.playfi.deezer.DeezerSlingProvider;
import com.solrovia.playfi.dlna.DlnaSlingProvider;
import com.solrovia.playfi.iheartradio.presets.IHeartRadioSlingProvider;
import com.solrovia.playfi.pandora.PandoraSlingProvider;
import com.solrovia.playfi.qobuzpreset.QobuzTrackInfoProvider;
import com.solrovia.playfi.rhapsody.bridge.RhapsodyItemSource;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.PlayFiDevice2;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.siriusxm.SiriusXmSlingProvider;
import com.solrovia.playfi.sling.transfer.TransferFactory;
import com.solrovia.playfi.soundmachine.ui.SoundMachineSlingProvider;
import com.solrovia.playfi.tidal.TidalSlingProvider;
import com.solrovia.playfi.tunein.TuneInSlingProvider;
import com.solrovia.playfi.vtuner.VTunerSlingProvider;

import java.util.ArrayList;
import java.util.List;

public class TransferUtils {

    /**
     * Replaces any long-click listener already set on the view. The new listener holds the zone
     * for later callbacks.
     */
    public static void bindLongClickHandler(View view, Zone zone, SlingLongClickListener.ZoneLongClickCallback callback) {
        view.setOnLongClickListener(new SlingLongClickListener(zone, callback));
    }

    public static void bindClickHandler(View view, Zone zone, SlingClickListener.ZoneClickCallback callback) {
        view.setOnClickListener(new SlingClickListener(zone, callback));
    }

    /**
     * Each call returns a new provider instance, and several sources share one provider class. For
     * example, DEEZER_ARTIST, DEEZER_TRACK and DEEZER_RADIO all map to DeezerSlingProvider. A null
     * source throws NullPointerException from the switch.
     */
    public static TransferFactory createTransferFactory(PlaybackSource source) {
        switch (source) {
            case RHAPSODY_TRACK:
            case RHAPSODY_RADIO:
                return new RhapsodyItemSource();
            case QOBUZ_TRACK:
                return new QobuzTrackInfoProvider();
            case DEEZER_ARTIST:
            case DEEZER_TRACK:
            case DEEZER_RADIO:
                return new DeezerSlingProvider();
            case AMAZON_RADIO:
            case AMAZON_TRACK:
                return new AmazonSlingProvider();
            case PANDORA_MEDIA:
                return new PandoraSlingProvider();
            case VTUNER_AUTOMATED_TEST:
            case VTUNER_RADIO:
                return new VTunerSlingProvider();
            case TIDAL_MEDIA:
                return new TidalSlingProvider();
            case SIRIUSXM_EPISODE:
            case SIRIUSXM_RADIO:
                return new SiriusXmSlingProvider();
            case IHEARTRADIO_CUSTOM_RADIO:
            case IHEARTRADIO_CUSTOM_TALK:
            case IHEARTRADIO_LIVE_RADIO:
            case IHEARTRADIO_PLAYLIST:
                return new IHeartRadioSlingProvider();
            case TUNEIN_PODCAST:
            case TUNEIN_STATION:
                return new TuneInSlingProvider();
            case DLNA_MEDIA:
                return new DlnaSlingProvider();
            case SOUNDMACHINE_MEDIA:
                return new SoundMachineSlingProvider();
            // Sources with no case here, including LOCAL_MEDIA and NO_MUSIC_SOURCE, yield null,
            // which performTransfer treats as nothing to do.
            default:
                return null;
        }
    }

    /**
     * Example: devices sorted as [A, B, C], with currentDevice B and members A={a1} and C={c1,c2},
     * give [a1, c1, c2]. A null device list gives an empty list.
     */
    public static List<String> getOtherZoneMembers(Zone zone, PlayFiDevice2 currentDevice) {
        PlayFiController controller = PlayFiController.getInstance();
        List<String> members = new ArrayList<>();
        List<PlayFiDevice2> devices = controller.getZoneDevicesSorted(zone, SortOrder.CONNECTED_TO_ZONE);

        if (devices != null) {
            // remove uses equals and drops only the first match. It also changes the list returned
            // by the controller.
            devices.remove(currentDevice);
            for (PlayFiDevice2 device : devices) {
                members.addAll(device.getMemberIds());
            }
        }

        return members;
    }

    public static List<String> getMembersExcluding(PlayFiDevice2 excluding, List<PlayFiDevice2> devices) {
        List<String> members = new ArrayList<>();
        // This removes the device from the caller's own list, so the caller sees the excluding
        // device gone afterwards. A null list throws.
        devices.remove(excluding);

        for (PlayFiDevice2 device : devices) {
            members.addAll(device.getMemberIds());
        }

        return members;
    }

}
