/*
 * Pairs a module id with the ids of its offline events; Gson writes them under the keys mid and
 * events in the file ConfigWriter saves.
 */
package com.vivo.vcodeimpl.config;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ModuleEventEntry {
    @SerializedName("mid")
    private String moduleId;

    @SerializedName("events")
    private List<String> events = new ArrayList<>();

    public ModuleEventEntry() {
    }

    public ModuleEventEntry(@NonNull ModuleConfigInfo config) {
        this();

        this.moduleId = config.getModuleId();
        List<ModuleConfigInfo.EventConfig> eventList = config.getEventList();
        // A module without events keeps the empty list, which Gson writes as [].
        if (eventList == null) {
            return;
        }

        for (ModuleConfigInfo.EventConfig event : eventList) {
            if (event.isOffline()) {
                events.add(event.getEventId());
            }
        }
    }
}
