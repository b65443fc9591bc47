/*
 * Process-wide registry that owns every accepted module and drives its lifecycle. registerModule
 * admits a module only when its id is new, the runtime mode fits and all of its dependencies are
 * already registered. initializeAll then initializes the registered modules once, in ascending
 * priority, and modules registered after that are initialized as they arrive. Enable toggles go
 * through setModuleEnabled, which refuses manual changes for ids in the bundle-managed set.
 * unloadAll tears everything down in reverse load order and resets the manager so that
 * initializeAll can run again.
 */
package fr.galbetix.bck.module;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.runtime.BCKRuntimeContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleManager {

    private static final ModuleManager INSTANCE = new ModuleManager();
    
    /**
     * Lookup by id; loadOrder holds the same modules in the order used for initializing and
     * unloading.
     */
    private final Map<String, IModule> modules = new ConcurrentHashMap<>();
    private final List<IModule> loadOrder = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> bundleManagedModules = ConcurrentHashMap.newKeySet();
    /**
     * Volatile so that isInitialized, which takes no lock, reads the latest value written by the
     * synchronized methods.
     */
    private volatile boolean initialized = false;
    
    private ModuleManager() {}

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }
    
    public synchronized void initializeAll() {
        if (initialized) {
            Core.warn("§aModuleManager§6/§eWarn", "§eAlready initialized");
            return;
        }

        Core.info("§aModuleManager", "§7Initializing §e" + modules.size() + " §7modules");

        // List.sort is stable, so equal priorities keep registration order: modules A, B and C
        // with priorities 5, 0 and 0 initialize as B, C, A.
        loadOrder.sort(Comparator.comparingInt(m -> m.getConfig().getPriority()));
        
        for (int index = 0; index < loadOrder.size(); index++) {
            IModule module = loadOrder.get(index);
            initializeModule(module);
        }
        initialized = true;
        Core.info("§aModuleManager", "§aAll modules initialized successfully");
    }
    
    public synchronized void registerModule(IModule module) {
        Objects.requireNonNull(module, "module");
        
        if (modules.containsKey(module.getModuleId())) {
            Core.warn("§aModuleManager§6/§eWarn", "§eModule already registered: §6" + module.getModuleId());
            return;
        }

        // A null runtime mode counts as compatible under IModule's default check.
        if (!module.isRuntimeModeCompatible(BCKRuntimeContext.getRuntimeMode())) {
            Core.warn("§aModuleManager§6/§eWarn", "§eSkipping module §6" + module.getModuleId()
                    + " §ebecause runtime mode §6" + BCKRuntimeContext.getRuntimeMode().getDisplayName()
                    + " §edoes not satisfy required mode §6" + module.getRequiredRuntimeMode().getDisplayName());
            return;
        }
        
        // A dependency must already be registered; a module with a missing one is dropped, not
        // queued for later.
        for (String dependency : module.getDependencies()) {
            if (!modules.containsKey(dependency)) {
                Core.error("§aModuleManager§6/§4Error", "§4Missing dependency for §c" + module.getModuleId() + "§4: §c" + dependency);
                return;
            }
        }
        
        modules.put(module.getModuleId(), module);
        loadOrder.add(module);
        
        Core.info("§aModuleManager", "§aModule registered: §e" + module.getModuleName() + " §7(v" + module.getModuleVersion() + ")");

        // Late arrivals are initialized at once, because initializeAll has already run and returns
        // early if called again.
        if (initialized) {
            initializeModule(module);
        }
    }

    private void initializeModule(IModule module) {
        // Failures are logged and swallowed so one broken module does not stop the others; the
        // module stays registered.
        try {
            module.initialize();
        } catch (Exception e) {
            Core.error("§aModuleManager§6/§4Error", "§4Failed to initialize module: §c" + module.getModuleName(), e);
        }
    }
    
    public synchronized void unregisterModule(String moduleId) {
        // Removed before unload runs, so the id is gone even if unload throws.
        IModule module = modules.remove(moduleId);
        if (module != null) {
            loadOrder.remove(module);
            try {
                module.unload();
            } catch (Exception e) {
                Core.error("§aModuleManager§6/§4Error", "§4Error unloading module: §c" + moduleId, e);
            }
            Core.info("§aModuleManager", "§aModule unregistered: §e" + moduleId);
        }
    }
    
    public IModule getModule(String moduleId) {
        return modules.get(moduleId);
    }
    
    @SuppressWarnings("unchecked")
    public <T extends IModule> T getModule(String moduleId, Class<T> type) {
        IModule module = modules.get(moduleId);
        // Null both for an unknown id and for a module of another type; no exception is thrown.
        if (module != null && type.isInstance(module)) {
            return (T) module;
        }
        return null;
    }
    
    public Collection<IModule> getAllModules() {
        // A read-only live view: later registrations show up in it.
        return Collections.unmodifiableCollection(modules.values());
    }

    @SuppressWarnings("unchecked")
    public <T extends IModule> List<T> getModulesByType(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (IModule module : modules.values()) {
            if (type.isInstance(module)) {
                result.add((T) module);
            }
        }
        return result;
    }
    
    public boolean isModuleRegistered(String moduleId) {
        return modules.containsKey(moduleId);
    }
    
    public boolean isModuleEnabled(String moduleId) {
        IModule module = modules.get(moduleId);
        return module != null && module.isEnabled();
    }

    public void enableModule(String moduleId) {
        setModuleEnabled(moduleId, true, false);
    }

    public void disableModule(String moduleId) {
        setModuleEnabled(moduleId, false, false);
    }

    /**
     * Returns false for an unknown id or a refused manual toggle, true otherwise; bundle callers
     * pass fromBundle true to skip the bundle-managed check.
     */
    public boolean setModuleEnabled(String moduleId, boolean enabled, boolean fromBundle) {
        IModule module = modules.get(moduleId);
        if (module == null) {
            return false;
        }

        if (!fromBundle && bundleManagedModules.contains(moduleId)) {
            Core.info("§aModuleManager§6/§eWarn", "§eManual toggle refused for bundle-managed module §6" + moduleId);
            return false;
        }

        // Set here as well, so the config reflects the choice for any IModule implementation, not
        // only AbstractModule.
        module.getConfig().setEnabled(enabled);
        if (enabled) {
            module.enable();
        } else {
            module.disable();
        }
        return true;
    }

    public void setBundleManagedModules(Set<String> moduleIds) {
        // The whole set is replaced, not merged.
        bundleManagedModules.clear();
        bundleManagedModules.addAll(moduleIds);
    }

    public boolean isBundleManaged(String moduleId) {
        return bundleManagedModules.contains(moduleId);
    }
    
    public synchronized void unloadAll() {
        // Reverse of loadOrder, so the module initialized last unloads first; a failure is logged
        // and the rest still unload.
        List<IModule> reversedOrder = new ArrayList<>(loadOrder);
        Collections.reverse(reversedOrder);
        
        for (IModule module : reversedOrder) {
            try {
                module.unload();
            } catch (Exception e) {
                Core.error("§aModuleManager§6/§4Error", "§4Error unloading module: §c" + module.getModuleId(), e);
            }
        }
        
        modules.clear();
        loadOrder.clear();
        bundleManagedModules.clear();
        // Resetting the flag lets initializeAll run again on a fresh set of registrations.
        initialized = false;
    }
    
    public void saveAllConfigs() {
        // Each save runs in its own try, so one failing module does not stop the others from
        // saving.
        for (IModule module : modules.values()) {
            try {
                module.saveConfig();
            } catch (Exception e) {
                Core.error("§aModuleManager§6/§4Error", "§4Error saving config for module: §c" + module.getModuleId(), e);
            }
        }
    }
    
    public Object executeModuleAction(String moduleId, String action, Object... args) {
        IModule module = modules.get(moduleId);
        // A null result means either that no such module exists or that the action returned null;
        // callers cannot tell which.
        if (module != null) {
            return module.executeAction(action, args);
        }
        return null;
    }
    
    public void logModuleInfo() {
        Core.info("§5ModuleManager", "§d=== BCK Core Module Info ===");
        Core.info("§5ModuleManager", "§dTotal modules loaded: §e" + modules.size());
        for (IModule module : loadOrder) {
            Core.info("§5ModuleManager", "§7- §e" + module.getModuleName() + " §7(v" + module.getModuleVersion() + ") - " + (module.isEnabled() ? "§aENABLED" : "§cDISABLED"));
        }
        Core.info("§5ModuleManager", "§d==============================");
    }
}
