/*
 * Provides one static entry point over the module manager, the core config store, the bundle
 * registry and the notification service, all of which every method reads or changes. initialize
 * must run first. It loads the stored config, settles the runtime mode, loads bundles, registers
 * the five built-in modules, resolves their enabled flags and only then starts them. A module's
 * enabled flag is forced on while one of its bundles manages it, and otherwise comes from the
 * override in the config store, which saveRuntimeState rewrites from each module's current state.
 * Config edits arrive as text and are parsed to the type of the value they replace. Permission and
 * stats helpers fall back to false, null or an empty collection when their module is not
 * registered.
 */
package fr.galbetix.bck.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.config.BCKConfigTypes;
import fr.galbetix.bck.config.BCKCoreConfigStore;
import fr.galbetix.bck.module.BCKModuleSnapshot;
import fr.galbetix.bck.module.BCKModuleView;
import fr.galbetix.bck.module.IModule;
import fr.galbetix.bck.module.ModuleManager;
import fr.galbetix.bck.module.bundle.BundleRegistry;
import fr.galbetix.bck.module.bundle.ModuleBundle;
import fr.galbetix.bck.module.modules.blackout.BlackoutModule;
import fr.galbetix.bck.module.modules.logging.LoggingModule;
import fr.galbetix.bck.module.modules.permissions.PermissionsModule;
import fr.galbetix.bck.module.modules.skynet.SkynetModule;
import fr.galbetix.bck.module.modules.stats.StatsModule;
import fr.galbetix.bck.runtime.BCKRuntimeContext;
import fr.galbetix.bck.runtime.BCKRuntimeMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.server.MinecraftServer;

/**
 * Public facade for the module manager and runtime configuration store.
 */
public class BCKCoreAPI {
    /**
     * Each instance is taken once from its getInstance(), so every call through this class works
     * on the same shared modules, bundles and settings.
     */
    private static final ModuleManager MANAGER = ModuleManager.getInstance();
    private static final BCKCoreConfigStore CONFIG_STORE = BCKCoreConfigStore.getInstance();
    private static final BundleRegistry BUNDLE_REGISTRY = BundleRegistry.getInstance();
    private static final NotificationService NOTIFICATION_SERVICE = NotificationService.getInstance();

    /**
     * With a null mode, the overload below keeps the runtime mode already stored in the core
     * config.
     */
    public static void initialize() {
        initialize(null);
    }

    /**
     * Order matters: the config loads before its mode and bundles are read, and modules are
     * registered before applyBundlePolicy sets their enabled flags, which comes before
     * initializeAll so each flag is settled when the modules start.
     */
    public static void initialize(BCKRuntimeMode runtimeMode) {
        Core.info("§4BCKCoreAPI", "§7Initializing §4BCK Core API");
        CONFIG_STORE.load();
        // An explicit mode wins over the stored one and is set back into the store, so the store
        // and BCKRuntimeContext start with the same mode.
        BCKRuntimeMode effectiveMode = runtimeMode == null ? CONFIG_STORE.getRuntimeMode() : runtimeMode;
        CONFIG_STORE.setRuntimeMode(effectiveMode);
        BCKRuntimeContext.initialize(effectiveMode);
        BUNDLE_REGISTRY.loadFromConfig(CONFIG_STORE);
        MANAGER.registerModule(new PermissionsModule());
        MANAGER.registerModule(new LoggingModule());
        MANAGER.registerModule(new StatsModule());
        MANAGER.registerModule(new SkynetModule());
        MANAGER.registerModule(new BlackoutModule());
        applyBundlePolicy();
        MANAGER.initializeAll();
        MANAGER.logModuleInfo();
        Core.info("§4BCKCoreAPI", "§7Runtime initialized | mode=§e" + getRuntimeMode().getDisplayName()
                + " §7| clientUiAvailable=§e" + isClientUiAvailable());
    }

    /**
     * State is saved while the modules are still registered, because saveRuntimeState reads every
     * enabled flag and config from them; unloadAll comes last.
     */
    public static void shutdown() {
        Core.warn("§6BCKCoreAPI", "§6Shutting down §4BCK Core API");
        saveRuntimeState();
        MANAGER.saveAllConfigs();
        MANAGER.unloadAll();
    }

    public static void registerModule(IModule module) {
        // A module registered after initialize (an addon's) takes its stored override, as
        // applyBundlePolicy gives the built-in ones.
        module.getConfig().setEnabled(CONFIG_STORE.getModuleEnabledOverride(module.getModuleId())
                .orElse(module.getConfig().isEnabled()));
        // A module registered here is not matched against the active bundles until the next
        // activateBundle or deactivateBundle runs applyBundlePolicy.
        MANAGER.registerModule(module);
    }

    public static IModule getModule(String moduleId) {
        return MANAGER.getModule(moduleId);
    }

    /**
     * Each typed lookup uses a fixed id, and the helpers below treat a null result as the module
     * being unavailable.
     */
    public static PermissionsModule getPermissionsModule() {
        return MANAGER.getModule("bck_permissions", PermissionsModule.class);
    }

    public static LoggingModule getLoggingModule() {
        return MANAGER.getModule("bck_logging", LoggingModule.class);
    }

    public static StatsModule getStatsModule() {
        return MANAGER.getModule("bck_stats", StatsModule.class);
    }

    /**
     * Null when the stats module is absent, otherwise whatever the module returns for that UUID.
     */
    public static StatsModule.PlayerStatsSnapshot getPlayerStatsSnapshot(String playerUuid) {
        StatsModule stats = getStatsModule();
        return stats != null ? stats.getPlayerStatsSnapshot(playerUuid) : null;
    }

    public static Collection<StatsModule.PlayerStatsSnapshot> getAllStatsSnapshots() {
        StatsModule stats = getStatsModule();
        return stats != null ? stats.getAllStatsSnapshots() : Collections.emptyList();
    }

    public static boolean isStatsModuleAvailable() {
        return getStatsModule() != null;
    }

    /**
     * Gives true whenever the stats module exists, without checking whether the player had any
     * stats to reset.
     */
    public static boolean resetPlayerStats(String playerUuid) {
        StatsModule stats = getStatsModule();
        if (stats == null) {
            return false;
        }
        stats.resetPlayerStats(playerUuid);
        return true;
    }

    /**
     * Hands the call straight to the manager, so any exception it throws reaches the caller,
     * unlike the blackout helpers below, which catch it.
     */
    public static Object executeModuleAction(String moduleId, String action, Object... args) {
        return MANAGER.executeModuleAction(moduleId, action, args);
    }

    public static boolean isModuleRegistered(String moduleId) {
        return MANAGER.isModuleRegistered(moduleId);
    }

    public static boolean isModuleEnabled(String moduleId) {
        return MANAGER.isModuleEnabled(moduleId);
    }

    public static Collection<IModule> getAllModules() {
        return MANAGER.getAllModules();
    }

    /**
     * A new snapshot is built on each call, so it shows the enabled and bundle state at that
     * moment; an unknown id gives null.
     */
    public static BCKModuleSnapshot getModuleSnapshot(String moduleId) {
        IModule module = MANAGER.getModule(moduleId);
        return module == null ? null : toSnapshot(module);
    }

    /**
     * The snapshot is returned through its BCKModuleView type, so a view and a snapshot for the
     * same module hold the same data.
     */
    public static BCKModuleView getModuleView(String moduleId) {
        return getModuleSnapshot(moduleId);
    }

    public static Collection<BCKModuleSnapshot> getAllModuleSnapshots() {
        Collection<BCKModuleSnapshot> snapshots = new ArrayList<>();
        for (IModule module : MANAGER.getAllModules()) {
            snapshots.add(toSnapshot(module));
        }
        return snapshots;
    }

    /**
     * This repeats the snapshot loop but collects into a list of the view type, since Java
     * generics will not let a Collection<BCKModuleSnapshot> be returned as a
     * Collection<BCKModuleView>.
     */
    public static Collection<BCKModuleView> getAllModuleViews() {
        Collection<BCKModuleView> views = new ArrayList<>();
        for (IModule module : MANAGER.getAllModules()) {
            views.add(toSnapshot(module));
        }
        return views;
    }

    public static boolean isClientUiAvailable() {
        return BCKRuntimeContext.isClientUiAvailable();
    }

    public static BCKRuntimeMode getRuntimeMode() {
        return BCKRuntimeContext.getRuntimeMode();
    }

    public static boolean isServerOnlyRuntime() {
        return BCKRuntimeContext.isServerOnlyMode();
    }

    public static boolean requiresBothSidesRuntime() {
        return BCKRuntimeContext.requiresBothSides();
    }

    public static boolean isBundleManaged(String moduleId) {
        return MANAGER.isBundleManaged(moduleId);
    }

    /**
     * The override is stored and saved only when the manager accepts the change, so a rejected
     * toggle leaves the stored state untouched. The third argument is false here, while
     * applyBundlePolicy passes true.
     */
    public static boolean setModuleEnabledFromUser(String moduleId, boolean enabled) {
        boolean updated = MANAGER.setModuleEnabled(moduleId, enabled, false);
        if (updated) {
            CONFIG_STORE.setModuleEnabledOverride(moduleId, enabled);
            CONFIG_STORE.save();
        }
        return updated;
    }

    /**
     * The type of the current value decides how rawValue is parsed: custom config types go through
     * BCKConfigTypes, all others through coerceValue. For example, a current Integer 5 with
     * rawValue " 12 " becomes Integer 12, while "abc" throws NumberFormatException, which is
     * logged and gives false.
     */
    public static boolean setModuleConfigValue(String moduleId, String key, String rawValue) {
        IModule module = MANAGER.getModule(moduleId);
        if (module == null) {
            return false;
        }

        // The old value is kept so it can be put back if the module rejects the new one.
        Object currentValue = module.getConfig().get(key);
        try {
            Object typedValue = BCKConfigTypes.isCustomValue(currentValue)
                    ? BCKConfigTypes.parseValue(rawValue, currentValue)
                    : coerceValue(rawValue, currentValue);
            module.getConfig().set(key, typedValue);
            // If the module's change listener throws, the old value is restored before the
            // exception is rethrown, so the outer catch logs it and returns false with the config
            // as it was.
            try {
                module.onConfigChanged(key, typedValue);
            } catch (RuntimeException e) {
                module.getConfig().set(key, currentValue);
                throw e;
            }
            // The module config and the whole runtime state are saved only after the listener has
            // accepted the value.
            module.saveConfig();
            saveRuntimeState();
            return true;
        } catch (RuntimeException e) {
            Core.error("§5BCKCoreAPI", "Invalid value for module config " + moduleId + "." + key, e);
            return false;
        }
    }

    /**
     * Demande au module blackout d'exécuter une purge manuelle.
     *
     * @param server le serveur Minecraft cible
     * @param hard true pour un nettoyage dur
     * @param execute true pour exécuter réellement la purge
     * @return le résultat booléen de l'action s'il y en a un, sinon true; false en cas d'erreur
     */
    public static boolean runBlackoutManualPurge(MinecraftServer server, boolean hard, boolean execute) {
        try {
            // The arguments reach the action in the order server, hard, execute.
            Object res = executeModuleAction("bck_blackout", "manual_purge", server, hard, execute);
            return res instanceof Boolean ? (Boolean) res : true;
        } catch (Exception e) {
            Core.error("§5BCKCoreAPI", "Error while requesting manual blackout purge", e);
            return false;
        }
    }

    /**
     * Récupère l'état courant du module blackout via une action de module.
     * Retourne null en cas d'erreur.
     */
    public static Object getBlackoutStatus() {
        try {
            return executeModuleAction("bck_blackout", "get_status");
        } catch (Exception e) {
            Core.error("§5BCKCoreAPI", "Error while fetching blackout status", e);
            return null;
        }
    }

    /**
     * Returns the map from the config's getAllValues, or an immutable empty map when the id is
     * unknown.
     */
    public static Map<String, Object> getModuleConfigValues(String moduleId) {
        IModule module = MANAGER.getModule(moduleId);
        if (module == null) {
            return Collections.emptyMap();
        }
        return module.getConfig().getAllValues();
    }

    /**
     * The keys are copied into a TreeSet so they come back sorted, for example {b, a} gives [a,
     * b]. An unknown module or an empty config gives an immutable empty set.
     */
    public static Set<String> getModuleConfigKeys(String moduleId) {
        Map<String, Object> values = getModuleConfigValues(moduleId);
        return values.isEmpty() ? Collections.emptySet() : new TreeSet<>(values.keySet());
    }

    // --- Core Config Access ---
    public static Set<String> getCoreConfigKeys() {
        return BCKCoreConfigStore.getInstance().getAllKeys();
    }

    public static String getCoreConfigValue(String key, String defaultValue) {
        return BCKCoreConfigStore.getInstance().getProperty(key, defaultValue);
    }

    /**
     * The key runtime.mode, in any letter case, is parsed into a BCKRuntimeMode and saved at once.
     * Every other key is only set here and is written by the next save, such as the one in
     * saveRuntimeState. Any exception, including one from an unparsable mode, is logged and gives
     * false.
     */
    public static boolean setCoreConfigValue(String key, String value) {
        try {
            if ("runtime.mode".equalsIgnoreCase(key)) {
                BCKRuntimeMode runtimeMode = BCKRuntimeMode.fromConfigValue(value);
                BCKCoreConfigStore.getInstance().setRuntimeMode(runtimeMode);
                BCKCoreConfigStore.getInstance().save();
                return true;
            }
            BCKCoreConfigStore.getInstance().setProperty(key, value);
            return true;
        } catch (Exception e) {
            Core.error("§cBCKCoreAPI", "Failed to set core config value: " + key, e);
            return false;
        }
    }

    /**
     * Each role helper gives false when the permissions module is absent, otherwise the module's
     * own result.
     */
    public static boolean createRole(String roleId, String displayName, int priority) {
        PermissionsModule perms = getPermissionsModule();
        return perms != null && perms.createRole(roleId, displayName, priority);
    }

    public static boolean deleteRole(String roleId) {
        PermissionsModule perms = getPermissionsModule();
        return perms != null && perms.deleteRole(roleId);
    }

    public static boolean assignRole(String playerUuid, String roleId) {
        PermissionsModule perms = getPermissionsModule();
        return perms != null && perms.assignRole(playerUuid, roleId);
    }

    public static boolean revokeRole(String playerUuid, String roleId) {
        PermissionsModule perms = getPermissionsModule();
        return perms != null && perms.revokeRole(playerUuid, roleId);
    }

    public static boolean grantRolePermission(String roleId, String permission) {
        PermissionsModule perms = getPermissionsModule();
        return perms != null && perms.setRolePermission(roleId, permission, true);
    }

    public static boolean revokeRolePermission(String roleId, String permission) {
        PermissionsModule perms = getPermissionsModule();
        return perms != null && perms.setRolePermission(roleId, permission, false);
    }

    public static boolean addRoleParent(String roleId, String parentRoleId) {
        PermissionsModule perms = getPermissionsModule();
        return perms != null && perms.setRoleParent(roleId, parentRoleId, true);
    }

    public static boolean removeRoleParent(String roleId, String parentRoleId) {
        PermissionsModule perms = getPermissionsModule();
        return perms != null && perms.setRoleParent(roleId, parentRoleId, false);
    }

    public static Set<String> getRoleIds() {
        PermissionsModule perms = getPermissionsModule();
        return perms != null ? perms.getRoleIds() : Collections.emptySet();
    }

    public static Set<String> getPlayerRoles(String playerUuid) {
        PermissionsModule perms = getPermissionsModule();
        return perms != null ? perms.getPlayerRoles(playerUuid) : Collections.emptySet();
    }

    public static boolean hasPermission(String playerUuid, String permission) {
        PermissionsModule perms = getPermissionsModule();
        return perms != null && perms.hasPermission(playerUuid, permission);
    }

    /**
     * Success is read back from the player's permissions after the grant, not taken from the grant
     * call itself.
     */
    public static boolean grantPermission(String playerUuid, String permission) {
        PermissionsModule perms = getPermissionsModule();
        if (perms == null) {
            return false;
        }
        perms.grantPermission(playerUuid, permission);
        // The module drops an unregistered permission, which is then a failed grant.
        return perms.getPlayerPermissions(playerUuid).contains(permission);
    }

    /**
     * Gives true whenever the module exists, whether or not the player held the permission.
     */
    public static boolean revokePermission(String playerUuid, String permission) {
        PermissionsModule perms = getPermissionsModule();
        if (perms == null) {
            return false;
        }
        perms.revokePermission(playerUuid, permission);
        return true;
    }

    public static Set<String> getPlayerPermissions(String playerUuid) {
        PermissionsModule perms = getPermissionsModule();
        return perms != null ? perms.getPlayerPermissions(playerUuid) : Collections.emptySet();
    }

    /**
     * Gives true once the module exists and the call returns; it does not check whether the
     * permission was already registered.
     */
    public static boolean registerPermission(String permission, String description, boolean isAdmin) {
        PermissionsModule perms = getPermissionsModule();
        if (perms == null) {
            return false;
        }
        perms.registerPermission(permission, description, isAdmin);
        return true;
    }

    public static PermissionsModule.PermissionNode getPermissionNode(String permission) {
        PermissionsModule perms = getPermissionsModule();
        return perms != null ? perms.getPermissionNode(permission) : null;
    }

    public static Set<String> getPermissionIds() {
        PermissionsModule perms = getPermissionsModule();
        return perms != null ? perms.getPermissionIds() : Collections.emptySet();
    }

    public static Set<String> getActiveBundles() {
        return BUNDLE_REGISTRY.getActiveBundleIds();
    }

    /**
     * Each bundle becomes one line; a bundle x holding modules a and b gives "x -> a,b". The lines
     * are sorted as plain strings, so the output does not follow the registry's order.
     */
    public static List<String> describeBundles() {
        List<String> lines = new ArrayList<>();
        for (ModuleBundle bundle : BUNDLE_REGISTRY.getAllBundles()) {
            lines.add(bundle.getBundleId() + " -> " + String.join(",", bundle.getModuleIds()));
        }
        lines.sort(String::compareTo);
        return lines;
    }

    /**
     * The bundle policy is re-applied and the state saved only when the registry reports a change.
     */
    public static boolean activateBundle(String bundleId) {
        boolean changed = BUNDLE_REGISTRY.activateBundle(bundleId);
        if (changed) {
            applyBundlePolicy();
            saveRuntimeState();
        }
        return changed;
    }

    public static boolean deactivateBundle(String bundleId) {
        boolean changed = BUNDLE_REGISTRY.deactivateBundle(bundleId);
        if (changed) {
            applyBundlePolicy();
            saveRuntimeState();
        }
        return changed;
    }

    /**
     * This saves without calling applyBundlePolicy, so the enabled state of the modules does not
     * change here.
     */
    public static void createBundle(String bundleId, String displayName, Set<String> moduleIds) {
        BUNDLE_REGISTRY.registerBundle(new ModuleBundle(bundleId, displayName, moduleIds));
        saveRuntimeState();
    }

    /**
     * Bundles are written into the same store before one final save, so the bundles and the
     * overrides reach disk together. Each module's current enabled flag is stored as its override,
     * and applyBundlePolicy prefers that override to the module's own config flag on later runs.
     */
    public static void saveRuntimeState() {
        Core.info("§5BCKCoreAPI", "§7Saving runtime state...");
        BUNDLE_REGISTRY.persist(CONFIG_STORE);

        for (IModule module : MANAGER.getAllModules()) {
            CONFIG_STORE.setModuleEnabledOverride(module.getModuleId(), module.isEnabled());
            Core.info("§5BCKCoreAPI", "§7Saving config for module: §e" + module.getModuleId());
            module.saveConfig();
        }

        CONFIG_STORE.save();
        Core.info("§5BCKCoreAPI", "§aRuntime state saved!");
    }

    /**
     * Each typed getter returns defaultValue for an unknown module; for a known one, the config's
     * own getter decides.
     */
    public static String getModuleConfigString(String moduleId, String key, String defaultValue) {
        IModule module = MANAGER.getModule(moduleId);
        if (module == null) {
            return defaultValue;
        }
        return module.getConfig().getString(key, defaultValue);
    }

    public static int getModuleConfigInt(String moduleId, String key, int defaultValue) {
        IModule module = MANAGER.getModule(moduleId);
        if (module == null) {
            return defaultValue;
        }
        return module.getConfig().getInt(key, defaultValue);
    }

    public static double getModuleConfigDouble(String moduleId, String key, double defaultValue) {
        IModule module = MANAGER.getModule(moduleId);
        if (module == null) {
            return defaultValue;
        }
        return module.getConfig().getDouble(key, defaultValue);
    }

    /**
     * Unlike the other getters, this reads the raw value and uses it only when it is already a
     * Boolean, so a stored string "true" gives defaultValue.
     */
    public static boolean getModuleConfigBoolean(String moduleId, String key, boolean defaultValue) {
        IModule module = MANAGER.getModule(moduleId);
        if (module == null) {
            return defaultValue;
        }
        Object value = module.getConfig().get(key);
        if (value instanceof Boolean bool) {
            return bool;
        }
        return defaultValue;
    }

    /**
     * Modules managed by a bundle are forced on. Every other module takes its stored override, or
     * keeps its config flag when none is stored. The manager learns the managed set first, so
     * isBundleManaged and the snapshots match it. For example, a module in an active bundle with a
     * stored override of false ends up enabled.
     */
    private static void applyBundlePolicy() {
        Set<String> bundleModules = BUNDLE_REGISTRY.resolveBundleManagedModules();
        MANAGER.setBundleManagedModules(bundleModules);

        for (IModule module : MANAGER.getAllModules()) {
            String moduleId = module.getModuleId();
            boolean targetEnabled;
            if (bundleModules.contains(moduleId)) {
                targetEnabled = true;
            } else {
                targetEnabled = CONFIG_STORE.getModuleEnabledOverride(moduleId)
                        .orElse(module.getConfig().isEnabled());
            }

            module.getConfig().setEnabled(targetEnabled);
            // Once the manager reports itself initialized, it is also asked to switch the loaded
            // module, not just the config flag.
            if (MANAGER.isInitialized()) {
                MANAGER.setModuleEnabled(moduleId, targetEnabled, true);
            }
        }
    }

    /**
     * Tries boolean, then int, then double, and otherwise keeps the string: "TRUE" gives true,
     * "42" gives 42, "4.5" gives 4.5, "1e3" gives 1000.0, and "abc" stays "abc".
     */
    private static Object inferValue(String raw) {
        if ("true".equalsIgnoreCase(raw) || "false".equalsIgnoreCase(raw)) {
            return Boolean.parseBoolean(raw);
        }
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException ignored) {
            try {
                return Double.parseDouble(raw);
            } catch (NumberFormatException ignored2) {
                return raw;
            }
        }
    }

    @SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
    private static Object coerceValue(String raw, Object currentValue) {
        if (raw == null) {
            return null;
        }

        String trimmed = raw.trim();
        if (currentValue instanceof Enum<?> enumValue) {
            return parseEnumValue(enumValue, trimmed);
        }
        if (currentValue instanceof String) {
            return raw;
        }
        if (currentValue instanceof Boolean) {
            if (!"true".equalsIgnoreCase(trimmed) && !"false".equalsIgnoreCase(trimmed)) {
                throw new IllegalArgumentException("Expected true or false");
            }
            return Boolean.parseBoolean(trimmed);
        }
        if (currentValue instanceof Integer) {
            return Integer.parseInt(trimmed);
        }
        if (currentValue instanceof Short) {
            return Short.parseShort(trimmed);
        }
        if (currentValue instanceof Byte) {
            return Byte.parseByte(trimmed);
        }
        if (currentValue instanceof Long) {
            return Long.parseLong(trimmed);
        }
        if (currentValue instanceof Float) {
            float value = Float.parseFloat(trimmed);
            if (!Float.isFinite(value)) {
                throw new IllegalArgumentException("Expected a finite number");
            }
            return value;
        }
        if (currentValue instanceof Double) {
            double value = Double.parseDouble(trimmed);
            if (!Double.isFinite(value)) {
                throw new IllegalArgumentException("Expected a finite number");
            }
            return value;
        }
        // When the current value is a JSON object or array, the input must be that kind: valid
        // JSON of the other kind throws IllegalStateException from the getAs call.
        if (currentValue instanceof JsonObject) {
            return JsonParser.parseString(trimmed).getAsJsonObject();
        }
        if (currentValue instanceof JsonArray) {
            return JsonParser.parseString(trimmed).getAsJsonArray();
        }
        // Input that looks like a JSON object is parsed as a JsonObject
        if (currentValue instanceof JsonObject || (trimmed.startsWith("{") && trimmed.endsWith("}"))) {
            try {
                JsonElement parsed = JsonParser.parseString(trimmed);
                if (parsed.isJsonObject()) return parsed.getAsJsonObject();
            } catch (Exception ignored) {}
        }
        // Arrays, or input that looks like a JSON array, are parsed as a JsonArray
        if (currentValue instanceof JsonArray || currentValue instanceof Object[] || (trimmed.startsWith("[") && trimmed.endsWith("]"))) {
            try {
                JsonElement parsed = JsonParser.parseString(trimmed);
                if (parsed.isJsonArray()) return parsed.getAsJsonArray();
            } catch (Exception ignored) {}
        }
        // Try to infer if input looks like number/boolean, else leave as String
        Object inferred = inferValue(trimmed);
        // Text that does not parse to an object or array, such as hello, is returned as the String
        // itself.
        if (inferred instanceof String s) {
            // Try parse as JSON if possible and no better match
            try {
                JsonElement parsed = JsonParser.parseString(s);
                if (parsed.isJsonObject()) return parsed.getAsJsonObject();
                if (parsed.isJsonArray()) return parsed.getAsJsonArray();
            } catch (Exception ignored) {}
        }
        return inferred;
    }

    /**
     * Ajoute une notification visuelle de type INFO.
     *
     * @param message Le message à afficher
     */
    public static void notify(String message) {
        NOTIFICATION_SERVICE.notify(message);
    }

    /**
     * Ajoute une notification visuelle avec type personnalisé.
     *
     * @param message Le message à afficher
     * @param type Le type de notification (SUCCESS, ERROR, WARNING, INFO, CYBERMODE)
     */
    public static void notify(String message, NotificationService.NotificationType type) {
        NOTIFICATION_SERVICE.notify(message, type);
    }

    /**
     * Ajoute une notification visuelle avec durée personnalisée.
     *
     * @param message Le message à afficher
     * @param type Le type de notification
     * @param durationTicks La durée d'affichage en ticks
     */
    public static void notify(String message, NotificationService.NotificationType type, int durationTicks) {
        NOTIFICATION_SERVICE.notify(message, type, durationTicks);
    }

    /**
     * Accès au service de notification pour les appels avancés.
     */
    public static NotificationService getNotificationService() {
        return NOTIFICATION_SERVICE;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object parseEnumValue(Enum<?> currentValue, String raw) {
        Class enumType = currentValue.getDeclaringClass();
        String candidate = raw.toUpperCase(Locale.ROOT);
        return Enum.valueOf(enumType, candidate);
    }

    /**
     * The bundle-managed flag comes from the manager, so a snapshot reflects the bundle set from
     * the latest applyBundlePolicy.
     */
    private static BCKModuleSnapshot toSnapshot(IModule module) {
        return new BCKModuleSnapshot(
            module.getModuleId(),
            module.getModuleName(),
            module.getModuleVersion(),
            module.getModuleDescription(),
            module.isEnabled(),
            MANAGER.isBundleManaged(module.getModuleId()),
            module.getRequiredRuntimeMode()
        );
    }
}
