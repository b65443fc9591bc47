package fr.galbetix.bck.config;

import com.google.gson.JsonElement;

/**
 * Extension point for custom configuration value types.
 */
public interface BCKConfigType<T> {
    String id();

    Class<T> valueClass();

    JsonElement encode(T value);

    T decode(JsonElement json);

    String format(T value);

    /**
     * The current value is passed so an implementation can base the parsed result on it.
     */
    T parse(String input, T currentValue);
}
