package fr.galbetix.bck.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Wraps a value read from Skynet storage, so callers can test and convert it without null checks.
 */
public class DataWrapper {
    private final Object value;

    public DataWrapper(Object value) {
        this.value = value;
    }

    /**
     * A JSON null read from storage counts as missing, the same as a Java null.
     */
    public boolean isNull() {
        return value == null || value instanceof JsonNull;
    }

    /**
     * A missing value or one that is not an array gives a new empty array, so callers can add to
     * it and store it back; an existing array is returned as is, not copied.
     */
    public JsonArray getJsonArray() {
        if (value instanceof JsonElement element && element.isJsonArray()) {
            return element.getAsJsonArray();
        }
        return new JsonArray();
    }

    /**
     * Unlike getJsonArray, a missing or non-object value gives null here, so callers must check
     * before use.
     */
    public JsonObject getJsonObject() {
        if (value instanceof JsonElement element && element.isJsonObject()) {
            return element.getAsJsonObject();
        }
        return null;
    }
}
