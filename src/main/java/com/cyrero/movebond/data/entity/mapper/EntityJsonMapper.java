package com.cyrero.movebond.data.entity.mapper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Class used to transform from Strings representing json to valid objects.
 */
public class EntityJsonMapper<T> {

    /**
     * One Gson is built per mapper and reused for every call.
     */
    private final Gson gson;

    public EntityJsonMapper() {
        this.gson = new Gson();
    }

    /**
     * Transform from valid json string to an object of the given class
     *
     * @param userJsonResponse json string represent a response
     * @return the parsed object
     * @throws JsonSyntaxException if json is not a valid.
     */
    public <M> M transformEntity(String userJsonResponse, Class<M> clazz) throws JsonSyntaxException {
        // The catch rethrows the same exception unchanged, so callers get Gson's
        // JsonSyntaxException as is. Null input yields null, not an exception.
        try {
            return gson.fromJson(userJsonResponse, clazz);
        } catch (JsonSyntaxException jsonException) {
            throw jsonException;
        }
    }

    /**
     * Transform from valid json string to List<T>
     *
     * @param userListJsonResponse json string represent a list of entities
     * @return {@link List<T>}
     * @throws JsonSyntaxException if json is not a valid.
     */
    public List<T> transformEntityCollection(String userListJsonResponse, Type type) throws JsonSyntaxException {

        // Nothing checks that type describes a List of T. A mismatched Type shows up later, as a
        // cast failure where the elements are used.
        try {
            return gson.fromJson(userListJsonResponse, type);
        } catch (JsonSyntaxException jsonException) {
            throw jsonException;
        }
    }
}
