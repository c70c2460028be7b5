/*
 * Lets the player get files and images served over the local web server. Each zone can host one
 * file at a time: a new request deletes the zone's previous file before hosting the new one.
 * Content URIs are loaded as bitmaps and hosted as images, and other URIs are hosted as files. The
 * class also supplies default art and service icon URLs from AppSession, returning an empty string
 * when the check on the URL fails.
 */
package com.solrovia.playfi;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.solrovia.playfi.sdk.controller.Zone;
import com.solrovia.playfi.sdk.player.PlaybackSource;
import com.solrovia.playfi.sdk.player.PlayerStatus;
import com.solrovia.playfi.sdk.webserver.WebServerManager;

import java.io.IOException;
import java.util.HashMap;

/**
 * PlayerStatus implementation that allows for the player to host files via the local webserver
 */
class WebServerCallback implements PlayerStatus {

    /**
     * AppSession used to retrieve information for hosting files
     */
    final AppSession playerHub;

    /**
     * Internal cache of files the player has requested to host
     */
    private HashMap<Zone, String> hostFileNames;

    /**
     * Construct an instance of the PlayerStatus to fulfill hosting files requests from the Player.
     * @param playerHub AppSession to use when hosting files.
     */
    WebServerCallback(AppSession playerHub) {
        this.playerHub = playerHub;
        // The map holds, for each zone, the file name last hosted for it, so that file can be
        // deleted on the zone's next request.
        hostFileNames = new HashMap<Zone, String>();
    }

    @Override
    public String getHostedFileUrl(Zone zone, String fileUri) {
        WebServerManager manager = WebServerManager.getInstance();
        String hostAddress = manager.getHostAddress();

        // Ensure no longer hosted files are removed before hosting a new one
        String previousFileName = hostFileNames.remove(zone);
        // The old file is deleted even if this request has no URI or no host address, so a zone
        // can end up with nothing hosted.
        if (previousFileName != null) {
            if (previousFileName.contains("content://")) {
                manager.deleteBitmap(previousFileName);
            } else {
                manager.deleteFile(previousFileName);
            }
        }

        AppLog.logDebug("com.solrovia.playfi", "WebServerCallbackInterface - hostAddress: " + hostAddress + ", previousFileName: " +
                previousFileName + ", zoneEnum: " + zone + ", fileUri: " + fileUri);

        String hostFileUrl = null;
        // A null is returned when either the URI or the web server's host address is missing.
        if (fileUri != null && hostAddress != null) {
            AppLog.logInfo("com.solrovia.playfi", "fileURI : " + fileUri);
            String filename = fileUri.substring(fileUri.lastIndexOf('/') + 1, fileUri.length());

            // The name is recorded before hosting so the next call for this zone can delete it; it
            // is removed again if the bitmap cannot be read.
            hostFileNames.put(zone, filename);
            if (fileUri.contains("content://")) { // Build a Bitmap object from the content uri
                Bitmap bitmap = null;

                try {
                    ContentResolver contentResolver = playerHub.context.getContentResolver();
                    // The content URI is decoded through the app context's ContentResolver, and
                    // the decoded image is hosted under the extracted file name.
                    bitmap = MediaStore.Images.Media.getBitmap(contentResolver, Uri.parse(fileUri));
                    manager.hostBitmap(filename, bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    hostFileNames.remove(zone);
                }
            } else {
                manager.hostFile(filename, fileUri);
            }
            // The host address and file name are joined with no separator added in between.
            hostFileUrl = hostAddress + filename;
            AppLog.logDebug("com.solrovia.playfi", "WebServerCallbackInterface - filename: " + filename + ", hostFileUrl: " +
                    hostFileUrl);
        }

        return hostFileUrl;
    }

    @Override
    public String getDefaultArtUrl(PlaybackSource source) {
        String url = playerHub.getHostedDefaultArtUrl(source);
        // When the check on the art URL fails, an empty string is returned in place of the value.
        if (!org.apache.commons.lang3.StringUtils.isNotEmpty(url)) {
            url = "";
        }
        AppLog.logDebug("com.solrovia.playfi", "WebServerCallbackInterface - getDefaultArtUrl: " + url);
        return url;
    }

    @Override
    public String getServiceIconUrl(PlaybackSource source) {
        String url = "";
        AppSession.ServiceType service = AppSession.getServiceForSource(source);
        // Sources that map to no service get an empty string and do not look up an icon.
        if (service != null) {
            url = playerHub.getHostedServiceIconUrl(service);
            if (!org.apache.commons.lang3.StringUtils.isNotEmpty(url)) {
                url = "";
            }
        }
        AppLog.logDebug("com.solrovia.playfi", "WebServerCallbackInterface - getServiceIconUrl: " + url);
        return url;
    }
}
