package fr.galbetix.bck.api;

import fr.galbetix.bck.module.BCKModule;
import fr.galbetix.bck.module.BCKModuleSnapshot;
import fr.galbetix.bck.module.BCKModuleView;
import fr.galbetix.bck.module.IModule;
import fr.galbetix.bck.runtime.BCKRuntimeMode;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Public API for the BCK framework.
 */
public final class BCKApi {

    /**
     * Private so the class cannot be instantiated; it is a static facade over BCKCoreAPI.
     */
    private BCKApi() {}

    /**
     * Initializes the framework lifecycle.
     */
    public static void initialize() {
        // Every method here forwards to BCKCoreAPI with its arguments unchanged; validation and
        // state are handled there.
        BCKCoreAPI.initialize();
    }

    /**
     * Initializes the framework lifecycle with the detected runtime mode.
     *
     * @param runtimeMode runtime mode detected by the current loader bootstrap
     */
    @SuppressWarnings("unused")
    public static void initialize(BCKRuntimeMode runtimeMode) {
        // Takes the mode the loader bootstrap detected, in place of whatever the no-argument
        // initialize would settle on.
        BCKCoreAPI.initialize(runtimeMode);
    }

    /**
     * Shuts down the framework lifecycle.
     */
    public static void shutdown() {
        BCKCoreAPI.shutdown();
    }

    /**
     * Registers a module instance into the framework.
     *
     * @param module module to register
     */
    public static void registerModule(BCKModule module) {
        // Preferred registration path; the IModule overload exists only for legacy modules.
        BCKCoreAPI.registerModule(module);
    }

    /**
     * Registers a legacy module instance into the framework.
     *
     * @param module legacy module to register
     * @deprecated use {@link #registerModule(BCKModule)}
     */
    @Deprecated(since = "0.0.1")
    public static void registerModule(IModule module) {
        BCKCoreAPI.registerModule(module);
    }

    /**
     * Returns a module by ID.
     *
     * @param moduleId module ID
     * @return module
     */
    @Deprecated(since = "0.0.1")
    public static IModule getModule(String moduleId) {
        // Returns the legacy IModule type. Callers that only need to read state should use
        // getModuleView.
        return BCKCoreAPI.getModule(moduleId);
    }

    /**
     * Returns all registered modules.
     *
     * @return all registered modules
     */
    @Deprecated(since = "0.0.1")
    public static Collection<IModule> getAllModules() {
        return BCKCoreAPI.getAllModules();
    }

    /**
     * Returns a read-only module snapshot by ID.
     *
     * @param moduleId module ID
     * @return snapshot
     * @deprecated use {@link #getModuleView(String)}
     */
    @Deprecated(since = "0.0.1")
    public static BCKModuleSnapshot getModuleSnapshot(String moduleId) {
        return BCKCoreAPI.getModuleSnapshot(moduleId);
    }

    /**
     * Returns a read-only module view by ID.
     *
     * @param moduleId module ID
     * @return module view
     */
    public static BCKModuleView getModuleView(String moduleId) {
        return BCKCoreAPI.getModuleView(moduleId);
    }

    /**
     * Returns all module snapshots.
     *
     * @return read-only module snapshots
     * @deprecated use {@link #getModuleViews()}
     */
    @Deprecated(since = "0.0.1")
    public static Collection<BCKModuleSnapshot> getModuleSnapshots() {
        // Calls the core method getAllModuleSnapshots; the name differs from this public method,
        // but the result is passed through unchanged.
        return BCKCoreAPI.getAllModuleSnapshots();
    }

    /**
     * Returns all module views.
     *
     * @return read-only module views
     */
    public static Collection<BCKModuleView> getModuleViews() {
        return BCKCoreAPI.getAllModuleViews();
    }

    /**
     * Check if a module is registered.
     *
     * @param moduleId module ID
     * @return true if a module is registered with this ID
     */
    public static boolean isModuleRegistered(String moduleId) {
        // Tells whether a module exists under this ID; enabled state is a separate question and
        // belongs to isModuleEnabled.
        return BCKCoreAPI.isModuleRegistered(moduleId);
    }

    /**
     * Checks whether a module is enabled.
     *
     * @param moduleId module ID
     * @return true if the module is enabled
     */
    public static boolean isModuleEnabled(String moduleId) {
        return BCKCoreAPI.isModuleEnabled(moduleId);
    }

    /**
     * Enables or disables a module from a user action.
     *
     * @param moduleId module ID
     * @param enabled new enabled state
     * @return result reported by the core
     */
    public static boolean setModuleEnabled(String moduleId, boolean enabled) {
        // Goes to the core entry point for user actions, setModuleEnabledFromUser, so the core can
        // treat user toggles differently from internal state changes.
        return BCKCoreAPI.setModuleEnabledFromUser(moduleId, enabled);
    }

    /**
     * Stores one module-specific configuration value (stringified).
     *
     * @param moduleId target module ID
     * @param key configuration key
     * @param rawValue configuration value as string
     * @return true when value was stored
     */
    public static boolean setModuleConfigValue(String moduleId, String key, String rawValue) {
        // The value arrives as a raw string, and the core decides how to interpret and store it. A
        // false result means the core did not store the value.
        return BCKCoreAPI.setModuleConfigValue(moduleId, key, rawValue);
    }

    /**
     * Returns the module configuration values.
     *
     * @param moduleId target module ID
     * @return configuration values
     */
    public static Map<String, Object> getModuleConfigValues(String moduleId) {
        // Values come back typed as Object, while setModuleConfigValue takes strings, so the
        // stored form may differ from what was passed in.
        return BCKCoreAPI.getModuleConfigValues(moduleId);
    }

    /**
     * Returns all module-scoped config keys.
     *
     * @param moduleId target module ID
     * @return key set
     */
    public static Set<String> getModuleConfigKeys(String moduleId) {
        // Keys are scoped to the given module, separate from the core-scoped keys returned by
        // getCoreConfigKeys.
        return BCKCoreAPI.getModuleConfigKeys(moduleId);
    }

    /**
     * Returns all core-scoped config keys.
     *
     * @return key set
     */
    public static Set<String> getCoreConfigKeys() {
        return BCKCoreAPI.getCoreConfigKeys();
    }

    /**
     * Returns one core-scoped config value.
     *
     * @param key config key
     * @param defaultValue fallback value
     * @return stored value or fallback
     */
    public static String getCoreConfigValue(String key, String defaultValue) {
        // The defaultValue is handed to the core, which returns it when no value is stored for the
        // key.
        return BCKCoreAPI.getCoreConfigValue(key, defaultValue);
    }

    /**
     * Stores one core-scoped config value.
     *
     * @param key config key
     * @param value config value
     * @return true when stored
     */
    public static boolean setCoreConfigValue(String key, String value) {
        return BCKCoreAPI.setCoreConfigValue(key, value);
    }

    /**
     * @return true when the client UI is available
     */
    @SuppressWarnings("unused")
    public static boolean isClientUiAvailable() {
        return BCKCoreAPI.isClientUiAvailable();
    }

    /**
     * Returns the framework-level runtime mode.
     *
     * @return detected runtime mode
     */
    public static BCKRuntimeMode getRuntimeMode() {
        // Calling this before initialize returns whatever the core holds at that point;
        // CommonClass.init reads it only after initializing.
        return BCKCoreAPI.getRuntimeMode();
    }

    /**
     * @return true when the framework runs server-only
     */
    @SuppressWarnings("unused")
    public static boolean isServerOnlyRuntime() {
        return BCKCoreAPI.isServerOnlyRuntime();
    }

    /**
     * @return true when the framework requires both sides
     */
    @SuppressWarnings("unused")
    public static boolean requiresBothSidesRuntime() {
        return BCKCoreAPI.requiresBothSidesRuntime();
    }
}
