package com.pelribex.androidjhlabs.filter.util;

/**
 * One album (media store bucket) with the path of one of its images. Two entries are equal when
 * they share the bucket id, so a list keeps one entry per album.
 */
public class b_2 {
    public String a;
    public int b;
    public String c;

    public b_2(int bucketId, String bucketName, String path) {
        this.b = bucketId;
        this.a = bucketName;
        this.c = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof b_2 && ((b_2) o).b == b;
    }

    @Override
    public int hashCode() {
        return b;
    }
}
