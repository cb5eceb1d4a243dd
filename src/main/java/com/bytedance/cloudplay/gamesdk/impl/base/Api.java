/*
 * Holds one process-wide base URL for the open platform's HTTP API and builds full URLs by putting
 * it in front of a path.
 */
package com.bytedance.cloudplay.gamesdk.impl.base;

/**
 * Addresses of the open platform's HTTP API. The base URL is a setting: whoever learns the open
 * platform's address (the message service's extra, at init) sets it here. Until then it points at
 * a reserved example host, which never answers.
 */
public class Api {
    private static final String DEFAULT_BASE_URL = "https://open-platform.example";
    /**
     * Volatile, so a URL set on one thread is read by request code on any other.
     */
    private static volatile String sBaseUrl = DEFAULT_BASE_URL;

    /**
     * Sets the base URL, e.g. "http://localhost:8080". A trailing "/" is dropped; null or empty
     * restores the default.
     */
    public static void setBaseUrl(String baseUrl) {
        if (baseUrl == null || baseUrl.isEmpty()) {
            sBaseUrl = DEFAULT_BASE_URL;
        } else {
            sBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        }
    }

    /**
     * The base URL followed by the path, which starts with "/".
     */
    public static String getFullUrl(String path) {
        // A plain join with no slash added, so a path without a leading "/" runs straight into the
        // host.
        return sBaseUrl + path;
    }
}
