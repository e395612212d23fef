/*
 * Static version values, -1 until read, checked against thresholds: 7 for connection and 18 for
 * vdfs.
 */
package com.vivo.obvezo.connectcenter;

public final class CCParameters {
    public static long sConnMetaData = -1;
    public static long sVdfsMetaData = -1;

    public static boolean isSupportMultiUsingForConn() {
        return sConnMetaData >= 7;
    }

    public static boolean isSupportMultiUsingForVdfs() {
        return sVdfsMetaData >= 18;
    }

}
