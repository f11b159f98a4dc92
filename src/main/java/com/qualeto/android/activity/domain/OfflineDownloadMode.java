package com.qualeto.android.activity.domain;

/**
 * Whether offline download also fetches the images inside the articles.
 */
public enum OfflineDownloadMode {
    /**
     * DOWNLOAD_ALL also fetches each article's images, while WITHOUT_IMAGES fetches only the
     * bodies.
     */
    DOWNLOAD_ALL, WITHOUT_IMAGES
}
