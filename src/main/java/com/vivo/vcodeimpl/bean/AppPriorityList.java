/*
 * Holds three lists of app names, filled by Gson from the JSON keys F, N and K, and ranks an app
 * by which list holds it.
 */
package com.vivo.vcodeimpl.bean;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodeimpl.params.JsonUtils;

import java.util.List;

public class AppPriorityList {
    @SerializedName("F")
    private List<String> highPriorityApps;

    @SerializedName("N")
    private List<String> normalPriorityApps;

    @SerializedName("K")
    private List<String> lowPriorityApps;

    /**
     * Checks the lists from highest to lowest, so a name found in more than one list gets the
     * highest rank: 3, 2 or 1, or 0 when no list holds it or every list is null.
     */
    public int getPriority(String appName) {
        synchronized (this) {
            if (highPriorityApps != null) {
                if (highPriorityApps.contains(appName)) {
                    return 3;
                }
            }

            if (normalPriorityApps != null) {
                if (normalPriorityApps.contains(appName)) {
                    return 2;
                }
            }

            if (lowPriorityApps != null) {
                if (lowPriorityApps.contains(appName)) {
                    return 1;
                }
            }
        }

        return 0;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
