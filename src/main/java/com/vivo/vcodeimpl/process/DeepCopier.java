/*
 * Converts objects of one class to and from JSON with Gson, and into a flat String map through a
 * JSON round trip. Classes added with addAdapterClass are written as embedded JSON strings through
 * ObjectAdapter. build must run after all adapter classes are added and before any conversion,
 * because gson is only created there.
 */
package com.vivo.vcodeimpl.process;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class DeepCopier<T> {
    private final Class<T> clazz;
    private ArrayList<Class<?>> adapterClasses;
    private Gson gson;

    private final static Type MAP_TYPE = new TypeToken<Map<String, String>>() {
    }.getType();

    public DeepCopier<T> build() {
        GsonBuilder builder = new GsonBuilder();
        if(adapterClasses != null) {
            for(Class<?> clazz : adapterClasses) {
                builder.registerTypeAdapter((Type) clazz, (Object) new ObjectAdapter(clazz));
            }
        }

        gson = builder.create();
        return this;
    }

    public DeepCopier(Class<T> clazz) {
        this.clazz = clazz;
    }

    public DeepCopier<T> addAdapterClass(Class<?> clazz) {
        if(adapterClasses == null) {
            adapterClasses = new ArrayList<Class<?>>();
        }

        adapterClasses.add(clazz);
        return this;
    }

    public T fromJson(String json) {
        return gson.fromJson(json, clazz);
    }

    public String toJson(T dataBeanForUser) {
        return gson.toJson(dataBeanForUser);
    }

    /**
     * Works when every top-level field serializes to a JSON primitive. Fields of adapter classes
     * qualify because they become strings: a field holding an object with a=1 maps to the string
     * {"a":1}.
     */
    public Map<String,String> toMap(T dataBeanForUser) {
        String json = toJson(dataBeanForUser);
        return gson.fromJson(json, MAP_TYPE);
    }
}
