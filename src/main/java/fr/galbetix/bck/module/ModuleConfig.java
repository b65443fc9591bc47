/*
 * Per-module settings held in memory as a key/value map, plus an enabled flag and a priority.
 * Typed getters read values back and fall back to a default. Values are stored in and restored
 * from one config.json in the runtime data directory, which all modules share, each under its own
 * id as top-level key. Defaults are placed with set before loadPersistent, which overwrites them
 * with stored values and turns enum names back into constants.
 */
package fr.galbetix.bck.module;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.config.BCKConfigTypes;
import fr.galbetix.bck.path.BCKPaths;
import fr.galbetix.bck.utils.CoreUtils;

import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class ModuleConfig {

    protected final String moduleId;
    protected final Map<String, Object> configValues;
    /**
     * Neither enabled nor priority lives in configValues, so savePersistent does not write them.
     */
    protected boolean enabled = true;
    protected int priority = 0;
    
    public ModuleConfig(String moduleId) {
        // The id, which getModuleName also returns, is used as this module's key in the shared
        // config.json.
        this.moduleId = moduleId;
        this.configValues = new HashMap<>();
    }
    
    public String getModuleName() {
        return moduleId;
    }
    
    public void set(String key, Object value) {
        configValues.put(key, value);
    }
    
    public Object get(String key) {
        return configValues.get(key);
    }
    
    public Object get(String key, Object defaultValue) {
        // HashMap.getOrDefault returns the default only when the key is absent; a key stored with
        // null yields null.
        return configValues.getOrDefault(key, defaultValue);
    }
    
    public String getString(String key, String defaultValue) {
        Object value = get(key, defaultValue);
        // Any non-null value is turned into text, so a stored 42 gives "42"; a stored null gives
        // the default.
        return value != null ? value.toString() : defaultValue;
    }
    
    public int getInt(String key, int defaultValue) {
        Object value = get(key, defaultValue);
        // Only a Number is accepted, and it is truncated: a stored 3.9 gives 3, while a stored
        // String "3" gives the default.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return defaultValue;
    }
    
    /**
     * Only a stored Boolean counts; anything else under the key gives the default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return get(key, defaultValue) instanceof Boolean value ? value : defaultValue;
    }
    
    public static JsonArray getJsonArray(String key, JsonArray defaultValue) {
        return defaultValue;
    }
    
    public double getDouble(String key, double defaultValue) {
        Object value = get(key, defaultValue);
        // Same rule as getInt but without truncation; an Integer 2 reads as 2.0.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return defaultValue;
    }
    
    public void savePersistent() {
        try {
            Path directory = BCKPaths.getRuntimeDataDirectory();
            BCKPaths.ensureDirectoryExists(directory);

            Path filePath = directory.resolve("config.json");
            Core.debug("§6ModuleConfig","§7Persistent config path for " + moduleId + ": §e" + filePath);

            JsonObject obj = new JsonObject();

            // Each value is encoded by BCKConfigTypes, and the resulting object is stored under
            // this module's id in the shared file.
            for (Map.Entry<String, Object> e : configValues.entrySet()) {
                obj.add(e.getKey(), BCKConfigTypes.encodeStoredValue(e.getValue()));
            }

            Core.info("§6ModuleConfig", "§7Writing config for §e" + moduleId + " §7(" + obj.size() + " entries)");
            CoreUtils.JSONUtil.set(filePath.toString(), moduleId, obj);
            Core.info("§6ModuleConfig", "§aSuccessfully saved config for §e" + moduleId);
        } catch (Exception ex) {
            Core.error("§6ModuleConfig", "Error while saving persistent config for " + moduleId, ex);
        }
    }
    
    public void loadPersistent() {
        try {
            Path filePath = BCKPaths.resolveRuntimeDataFile("config.json");
            JsonObject root = CoreUtils.FileUtil.loadJson(filePath.toString());
            
            Object stored = CoreUtils.FileUtil.getFromJson(root, moduleId);

            if (stored instanceof JsonObject jo) {
                // Stored keys overwrite the defaults, keys found only in memory keep their
                // default, and keys found only in the file are added.
                for (String k : jo.keySet()) {
                    JsonElement je = jo.get(k);
                    Object parsed = BCKConfigTypes.decodeStoredValue(je);
                    // An enum default keeps its type: the stored name reads back as its constant.
                    if (configValues.get(k) instanceof Enum<?> current && parsed instanceof String name) {
                        // Enum.valueOf throws for a name that is not a constant of the enum; the
                        // catch below then logs the error and leaves the remaining keys unread.
                        parsed = Enum.valueOf(current.getDeclaringClass().asSubclass(Enum.class), name);
                    }
                    configValues.put(k, parsed);
                }
            }
        } catch (NoSuchFileException e) {
            // No config.json yet (first start): the defaults in memory stay.
        } catch (Exception ex) {
            Core.error("§6ModuleConfig", "Error while loading persistent config for " + moduleId, ex);
        }
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public boolean isEnabled() {
        return enabled;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
    
    public int getPriority() {
        return priority;
    }
    
    public Map<String, Object> getAllValues() {
        // A shallow copy: changing the returned map does not touch the config, but mutable values
        // inside are shared.
        return new HashMap<>(configValues);
    }
}
