/*
 * Holds the core settings in one in-memory Properties table, shared by all callers through a
 * single instance and guarded by that instance's lock. load() fills the table from the global
 * config path, or seeds defaults and writes them when no file exists, then upgrades legacy
 * entries. Every setter except setProperty changes only memory, so callers must call save() to
 * persist their changes. Bundles are kept as a bundle.<id>.name key and a comma-separated
 * bundle.<id>.modules key, and module switches as module.enabled.<id>.
 */
package fr.galbetix.bck.config;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.path.BCKPaths;
import fr.galbetix.bck.runtime.BCKRuntimeMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Simple core configuration store backed by a Properties file.
 * Provides defaults, runtime mode, UI scale and core bundle definitions.
 */
public final class BCKCoreConfigStore {
    private static final BCKCoreConfigStore INSTANCE = new BCKCoreConfigStore();
    private final Properties props = new Properties();

    private BCKCoreConfigStore() {}

    public static BCKCoreConfigStore getInstance() { return INSTANCE; }

    /**
     * A read failure is logged and not thrown. Migrations applied here change only memory and
     * reach the file on the next save().
     */
    public synchronized void load() {
        Path p = BCKPaths.getGlobalConfigPath();
        try {
            if (!Files.exists(p)) {
                // initialize defaults and save
                initializeDefaults();
                // The seeded defaults are written at once, so the next start reads a file instead
                // of seeding again.
                save();
                return;
            }
            try (InputStream in = Files.newInputStream(p)) {
                // Clearing first keeps stale in-memory keys out when the file is reloaded.
                props.clear();
                props.load(in);
            }
            // Migrate legacy entries of an existing file
            migrateLegacyCoreGuardBundle();
            migrateLegacyRuntimeMode();
        } catch (IOException e) {
            Core.error("§cConfigStore", "§4Unable to load config file: §c" + p, e);
        }
    }

    public synchronized void save() {
        Path p = BCKPaths.getGlobalConfigPath();
        try {
            // The parent directory is created first, since a fresh install may not have the config
            // folder yet.
            BCKPaths.ensureParentDirectoryExists(p);
            try (OutputStream out = Files.newOutputStream(p)) {
                props.store(out, "BCK configuration");
            }
        } catch (IOException e) {
            Core.error("§cConfigStore", "§4Unable to save config file: §c" + p, e);
        }
    }

    /**
     * Existing keys not listed here are left untouched, and only the listed ones are overwritten.
     */
    public synchronized void initializeDefaults() {
        props.setProperty("mode.server_first", "true");
        props.setProperty("runtime.mode", BCKRuntimeMode.SERVER_AND_CLIENT_OPTIONAL.getConfigValue());
        props.setProperty("bundles.active", "core_guard");
        props.setProperty("bundle.core_guard.name", "Core Guard");
        props.setProperty("bundle.core_guard.modules", "bck_permissions,bck_logging,bck_stats");
        props.setProperty("ui.theme.name", "OBSIDIAN_SENTINEL");
        props.setProperty("ui.theme.palette", "metal_dark_red_pixel");
        props.setProperty("ui.scale", "1.0");
        // module defaults (enabled)
        props.setProperty("module.enabled.bck_permissions", "true");
        props.setProperty("module.enabled.bck_logging", "true");
        props.setProperty("module.enabled.bck_stats", "true");
        props.setProperty("module.enabled.bck_skynet", "true");
    }

    /**
     * runtime.mode wins when present. Otherwise the legacy flag decides: a missing flag means
     * true, and any text other than "true" in any case, such as "yes", gives BOTH_REQUIRED.
     */
    public synchronized BCKRuntimeMode getRuntimeMode() {
        if (props.containsKey("runtime.mode")) {
            return BCKRuntimeMode.fromConfigValue(props.getProperty("runtime.mode"));
        }
        boolean serverFirst = Boolean.parseBoolean(props.getProperty("mode.server_first", "true"));
        return serverFirst ? BCKRuntimeMode.SERVER_AND_CLIENT_OPTIONAL : BCKRuntimeMode.BOTH_REQUIRED;
    }

    public synchronized void setRuntimeMode(BCKRuntimeMode runtimeMode) {
        BCKRuntimeMode effectiveMode = runtimeMode == null ? BCKRuntimeMode.SERVER_AND_CLIENT_OPTIONAL : runtimeMode;
        props.setProperty("runtime.mode", effectiveMode.getConfigValue());
        // The legacy flag is kept in step so it agrees with the mode: only BOTH_REQUIRED writes
        // false.
        props.setProperty("mode.server_first", Boolean.toString(effectiveMode != BCKRuntimeMode.BOTH_REQUIRED));
    }

    /**
     * Unparseable text falls back to 1.0, but any number that does parse, zero or negative
     * included, is returned unchanged.
     */
    public synchronized double getUiScale() {
        String v = props.getProperty("ui.scale", "1.0");
        try {
            return Double.parseDouble(v);
        } catch (Exception e) {
            return 1.0;
        }
    }

    public synchronized void setUiScale(double scale) {
        props.setProperty("ui.scale", Double.toString(scale));
    }

    /**
     * Automatic migration helper: if an existing core_guard bundle references the removed
     * bck_anticheat module, replace that reference with bck_permissions, bck_logging and
     * bck_stats and clear any persisted module enabled entry for bck_anticheat.
     * This is idempotent.
     */
    private void migrateLegacyCoreGuardBundle() {
        // For example, "bck_anticheat,bck_stats" becomes "bck_stats,bck_permissions,bck_logging".
        // The surviving order is kept and only the missing defaults are appended.
        List<String> coreGuardModules = parseCsv(props.getProperty("bundle.core_guard.modules", ""));
        if (coreGuardModules.isEmpty()) return;
        if (coreGuardModules.contains("bck_anticheat")) {
            List<String> migrated = coreGuardModules.stream().filter(m -> !"bck_anticheat".equals(m)).collect(Collectors.toList());
            if (!migrated.contains("bck_permissions")) migrated.add("bck_permissions");
            if (!migrated.contains("bck_logging")) migrated.add("bck_logging");
            if (!migrated.contains("bck_stats")) migrated.add("bck_stats");

            props.setProperty("bundle.core_guard.modules", String.join(",", migrated));
            props.remove("module.enabled.bck_anticheat");
            Core.warn("§6ConfigStore", "§eMigrated legacy core_guard bundle: removed bck_anticheat from core defaults");
        }
    }

    private void migrateLegacyRuntimeMode() {
        // A file that already has runtime.mode is left alone, so this runs once per legacy file.
        if (props.containsKey("runtime.mode")) {
            return;
        }

        boolean serverFirst = Boolean.parseBoolean(props.getProperty("mode.server_first", "true"));
        BCKRuntimeMode migratedMode = serverFirst
                ? BCKRuntimeMode.SERVER_AND_CLIENT_OPTIONAL
                : BCKRuntimeMode.BOTH_REQUIRED;
        props.setProperty("runtime.mode", migratedMode.getConfigValue());
        Core.info("§6ConfigStore", "§7Migrated legacy runtime mode to §e" + migratedMode.getDisplayName());
    }

    /**
     * Blank entries are dropped and order is kept, but duplicates are not removed.
     */
    public synchronized List<String> getActiveBundles() {
        return parseCsv(props.getProperty("bundles.active", ""));
    }

    public synchronized void setActiveBundles(Collection<String> bundleIds) {
        props.setProperty("bundles.active", String.join(",", bundleIds));
    }

    /**
     * This only sets the two bundle keys, and nothing is written to disk until save().
     */
    public synchronized void saveCustomBundle(String bundleId, String displayName, Collection<String> moduleIds) {
        props.setProperty("bundle." + bundleId + ".name", displayName);
        props.setProperty("bundle." + bundleId + ".modules", String.join(",", moduleIds));
    }

    public synchronized Map<String, List<String>> getAllBundleModules() {
        Map<String, List<String>> result = new HashMap<>();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("bundle.") && key.endsWith(".modules")) {
                // The id is everything between the prefix and suffix, so
                // "bundle.core_guard.modules" yields "core_guard".
                String bundleId = key.substring("bundle.".length(), key.length() - ".modules".length());
                result.put(bundleId, parseCsv(props.getProperty(key, "")));
            }
        }
        return result;
    }

    public synchronized Set<String> getAllKeys() {
        // A sorted copy is returned, so callers can iterate it without holding the lock.
        return new TreeSet<>(props.stringPropertyNames());
    }

    public synchronized String getProperty(String key, String defaultValue) {
        return props.getProperty(key, defaultValue);
    }

    public synchronized void setProperty(String key, String value) {
        props.setProperty(key, value);
        // This setter writes the file at once, unlike the others.
        save();
    }

    public synchronized String getBundleDisplayName(String bundleId) {
        // A bundle without a name key is shown by its id.
        return props.getProperty("bundle." + bundleId + ".name", bundleId);
    }

    public synchronized Optional<Boolean> getModuleEnabledOverride(String moduleId) {
        String key = "module.enabled." + moduleId;
        if (!props.containsKey(key)) {
            return Optional.empty();
        }
        // An empty result means no override is stored. A stored value other than "true" reads as
        // false.
        return Optional.of(Boolean.parseBoolean(props.getProperty(key)));
    }

    public synchronized void setModuleEnabledOverride(String moduleId, boolean enabled) {
        props.setProperty("module.enabled." + moduleId, Boolean.toString(enabled));
    }

    private static List<String> parseCsv(String value) {
        if (value == null || value.isBlank()) return Collections.emptyList();
        // For example, " a, ,b " gives [a, b], and a null or blank value gives an empty list.
        return Arrays.stream(value.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }
}
