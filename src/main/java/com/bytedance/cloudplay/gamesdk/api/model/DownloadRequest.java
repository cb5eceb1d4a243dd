/*
 * Holds the id of a download to push to the player's client.
 */
package com.bytedance.cloudplay.gamesdk.api.model;

/** Asks the player's client to download the app the cloud side knows by this id. */
public class DownloadRequest {
    /**
     * Stored as given; neither null nor empty is rejected.
     */
    private String downloadId;

    public DownloadRequest(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getDownloadId() {
        return downloadId;
    }

    @Override
    public String toString() {
        return "DownloadRequest{downloadId='" + downloadId + "'}";
    }
}
