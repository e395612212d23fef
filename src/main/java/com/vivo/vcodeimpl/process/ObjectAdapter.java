/*
 * A Gson adapter that writes a value of the given class as a JSON string holding that value's own
 * JSON, and reads it back the same way. It uses a separate plain Gson, so the inner conversion
 * does not come back through this adapter.
 */
package com.vivo.vcodeimpl.process;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.vivo.vcodecommon.TagUtil;

import java.lang.reflect.Type;

public class ObjectAdapter<T> implements JsonDeserializer<T>, JsonSerializer<T> {
    private static final String TAG = TagUtil.getTag(ObjectAdapter.class);

    private Class<T> clazz;
    private Gson gson;

    public ObjectAdapter(Class<T> clazz) {
        this.clazz = clazz;
        this.gson = new Gson();
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        // For an object with field a=1 this yields the string primitive "{\"a\":1}" instead of a
        // nested JSON object.
        String vivoVcodeJson = gson.toJson(src);
        return new JsonPrimitive(vivoVcodeJson);
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Expects the string primitive that serialize wrote. getAsString on a JSON object or array
        // throws.
        return gson.fromJson(json.getAsString(), clazz);
    }
}
