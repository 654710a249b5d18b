/*
 * A plain record of albums, whose equality uses only bucketId.
 */
package com.pelribex.androidjhlabs.filter.util;

/**
 * One album (media store bucket) with the path of one of its images. Two entries are equal when
 * they share the bucket id, so a list keeps one entry per album.
 */
public class MediaItem {
    public String bucketName;
    /**
     * The only field used by equals and hashCode; two entries with different names or paths but
     * the same id are equal.
     */
    public int bucketId;
    public String path;

    public MediaItem(int bucketId, String bucketName, String path) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaItem && ((MediaItem) o).bucketId == bucketId;
    }

    @Override
    public int hashCode() {
        // Matches equals, so hash-based sets and maps also keep one entry per bucket.
        return bucketId;
    }
}
