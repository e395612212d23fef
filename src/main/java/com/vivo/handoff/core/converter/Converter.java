/*
 * Room type converters that store InetInfo and ConnSwitch as Gson JSON text and read them back;
 * null maps to SQL NULL and back to null in both directions.
 */
package com.vivo.handoff.core.converter;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.vivo.obvezo.connectcenter.db.bean.ConnSwitch;
import com.vivo.obvezo.connectcenter.db.bean.InetInfo;

/**
 * Room type converters for BoundDevice's object columns: each is stored as its JSON text.
 */
public class Converter {
    /**
     * One Gson instance serves all four converters; Gson is thread-safe, so concurrent queries can
     * share it.
     */
    private static final Gson GSON = new Gson();

    @TypeConverter
    public static String fromInetInfo(InetInfo inetInfo) {
        return inetInfo == null ? null : GSON.toJson(inetInfo);
    }

    @TypeConverter
    public static InetInfo toInetInfo(String json) {
        // Malformed JSON text makes Gson throw here, which fails the whole row read.
        return json == null ? null : GSON.fromJson(json, InetInfo.class);
    }

    @TypeConverter
    public static String fromConnSwitch(ConnSwitch connSwitch) {
        return connSwitch == null ? null : GSON.toJson(connSwitch);
    }

    @TypeConverter
    public static ConnSwitch toConnSwitch(String json) {
        return json == null ? null : GSON.fromJson(json, ConnSwitch.class);
    }
}
