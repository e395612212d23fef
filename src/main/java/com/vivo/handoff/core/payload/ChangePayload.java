package com.vivo.handoff.core.payload;

import java.util.HashMap;
import java.util.Map;

/**
 * A RecyclerView change payload: named values that tell onBindViewHolder which parts of a row to
 * update without a full rebind.
 */
public class ChangePayload {
    private final Map<String, Object> values;

    private ChangePayload(Map<String, Object> values) {
        this.values = values;
    }

    public static ChangePayloadBuilder builder() {
        return new ChangePayloadBuilder();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public static class ChangePayloadBuilder {
        private final Map<String, Object> values = new HashMap<>();

        public ChangePayloadBuilder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public ChangePayload build() {
            return new ChangePayload(new HashMap<>(values));
        }
    }
}
