/*
 * Gives callers one static entry point to core and per-module configuration by passing each call
 * straight to BCKCoreAPI, with no state or caching of its own. Only setRuntimeMode adds logic,
 * turning the mode into its config string before it writes the runtime.mode key.
 */
package fr.galbetix.bck.config;

import fr.galbetix.bck.api.BCKCoreAPI;
import fr.galbetix.bck.runtime.BCKRuntimeMode;

import java.util.Map;
import java.util.Set;

/**
 * Public facade for reading and updating BCK core configuration.
 */
public final class BCKConfig {
    private BCKConfig() {}

    public static Set<String> keys() {
        return BCKCoreAPI.getCoreConfigKeys();
    }

    public static String get(String key, String defaultValue) {
        return BCKCoreAPI.getCoreConfigValue(key, defaultValue);
    }

    /**
     * The boolean is passed back unchanged from BCKCoreAPI, so its meaning is whatever that call
     * reports for the write.
     */
    public static boolean set(String key, String value) {
        return BCKCoreAPI.setCoreConfigValue(key, value);
    }

    public static BCKRuntimeMode getRuntimeMode() {
        return BCKCoreAPI.getRuntimeMode();
    }

    /**
     * A null mode is written as SERVER_AND_CLIENT_OPTIONAL, the same default the core store seeds,
     * so clearing the mode never writes an empty value.
     */
    public static boolean setRuntimeMode(BCKRuntimeMode runtimeMode) {
        return BCKCoreAPI.setCoreConfigValue(
                "runtime.mode",
                runtimeMode == null ? BCKRuntimeMode.SERVER_AND_CLIENT_OPTIONAL.getConfigValue() : runtimeMode.getConfigValue());
    }

    public static boolean isClientUiAvailable() {
        return BCKCoreAPI.isClientUiAvailable();
    }

    public static boolean isServerOnlyRuntime() {
        return BCKCoreAPI.isServerOnlyRuntime();
    }

    public static boolean requiresBothSidesRuntime() {
        return BCKCoreAPI.requiresBothSidesRuntime();
    }

    public static Map<String, Object> getModuleValues(String moduleId) {
        return BCKCoreAPI.getModuleConfigValues(moduleId);
    }

    public static Set<String> getModuleKeys(String moduleId) {
        return BCKCoreAPI.getModuleConfigKeys(moduleId);
    }

    /**
     * The value is handed over as raw text, and converting it to the key's type is left to
     * BCKCoreAPI.
     */
    public static boolean setModuleValue(String moduleId, String key, String rawValue) {
        return BCKCoreAPI.setModuleConfigValue(moduleId, key, rawValue);
    }
}
