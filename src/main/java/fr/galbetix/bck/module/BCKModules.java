/*
 * Static entry point for registering, looking up, toggling and inspecting modules. Each method
 * forwards to BCKCoreAPI or BCKApi; the deprecated ones expose raw IModule objects or snapshots,
 * where the others return views.
 */
package fr.galbetix.bck.module;

import fr.galbetix.bck.api.BCKApi;
import fr.galbetix.bck.api.BCKCoreAPI;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Public module facade backed by the BCK runtime.
 */
public final class BCKModules {
    /**
     * Not instantiable; all members are static.
     */
    private BCKModules() {
    }

    public static void register(BCKModule module) {
        BCKCoreAPI.registerModule(module);
    }

    @Deprecated(since = "0.0.1")
    public static void register(IModule module) {
        BCKCoreAPI.registerModule(module);
    }

    @Deprecated(since = "0.0.1")
    public static IModule getRaw(String moduleId) {
        return BCKCoreAPI.getModule(moduleId);
    }

    /**
     * Returns null both when no module has the id and when the registered module implements
     * IModule but not BCKModule.
     */
    public static BCKModule get(String moduleId) {
        IModule module = BCKCoreAPI.getModule(moduleId);
        return module instanceof BCKModule bckModule ? bckModule : null;
    }

    @Deprecated(since = "0.0.1")
    public static BCKModuleSnapshot snapshot(String moduleId) {
        return BCKApi.getModuleSnapshot(moduleId);
    }

    /**
     * Read-only counterpart of the deprecated snapshot call.
     */
    public static BCKModuleView view(String moduleId) {
        return BCKApi.getModuleView(moduleId);
    }

    @Deprecated(since = "0.0.1")
    public static Collection<IModule> all() {
        return BCKCoreAPI.getAllModules();
    }

    @Deprecated(since = "0.0.1")
    public static Collection<BCKModuleSnapshot> snapshots() {
        return BCKApi.getModuleSnapshots();
    }

    public static Collection<BCKModuleView> views() {
        return BCKApi.getModuleViews();
    }

    public static boolean isRegistered(String moduleId) {
        return BCKCoreAPI.isModuleRegistered(moduleId);
    }

    public static boolean isEnabled(String moduleId) {
        return BCKCoreAPI.isModuleEnabled(moduleId);
    }

    /**
     * Goes through the user-facing toggle in BCKCoreAPI and returns its boolean unchanged.
     */
    public static boolean setEnabled(String moduleId, boolean enabled) {
        return BCKCoreAPI.setModuleEnabledFromUser(moduleId, enabled);
    }

    /**
     * Both config calls take the module id and return whatever BCKCoreAPI gives back.
     */
    public static Map<String, Object> configValues(String moduleId) {
        return BCKCoreAPI.getModuleConfigValues(moduleId);
    }

    public static Set<String> configKeys(String moduleId) {
        return BCKCoreAPI.getModuleConfigKeys(moduleId);
    }
}
