package com.cyrero.movebond.data.cache.serializer;

import com.google.gson.Gson;

/**
 * Turns cached objects into JSON text and back, with Gson.
 */
public class JsonSerializer {

    private final Gson gson = new Gson();

    public JsonSerializer() {
    }

    /**
     * A null object gives the text "null".
     */
    public <T> String serialize(T object) {
        return gson.toJson(object);
    }

    /**
     * Null or empty text gives null, which the cache reports as "not found".
     */
    public <T> T deserialize(String jsonString, Class<T> clazz) {
        return gson.fromJson(jsonString, clazz);
    }
}
