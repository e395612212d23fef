package com.vivo.upgradelibrary.upmode.appdialog;

/**
 * Stand-in for the vendor upgrade SDK's query result: the upgrade server's answer. stat is the
 * server's status code (210: a newer version exists), or -1 when the server could not be asked.
 */
public class AppUpdateInfo {
    public int stat = -1;
    public String vername;
    public int vercode;

    @Override
    public String toString() {
        return "AppUpdateInfo{stat=" + stat + ", vername=" + vername + ", vercode=" + vercode + "}";
    }
}
