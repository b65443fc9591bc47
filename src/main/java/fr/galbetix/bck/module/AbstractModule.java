/*
 * Default module lifecycle built on a ModuleConfig keyed by the module id and a running flag, with
 * each step announced on the shared ModuleEventBus. initialize runs the loadConfig hook, reads
 * persisted values, then enables or disables according to the config. enable, disable and unload
 * keep the flag and the config in step and publish matching events. Subclasses override loadConfig
 * to place defaults and executeAction to handle actions.
 */
package fr.galbetix.bck.module;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.module.event.ModuleEvent;
import fr.galbetix.bck.module.event.ModuleEventBus;

public abstract class AbstractModule implements IModule {
    protected final String moduleId;
    protected final String moduleName;
    protected final String moduleVersion;
    protected final String moduleDescription;
    protected ModuleConfig config;
    protected boolean enabled = false;
    protected final ModuleEventBus eventBus = ModuleEventBus.getInstance();

    public AbstractModule(String moduleId, String moduleName, String moduleVersion, String moduleDescription) {
        this.moduleId = moduleId;
        this.moduleName = moduleName;
        this.moduleVersion = moduleVersion;
        this.moduleDescription = moduleDescription;
        this.config = new ModuleConfig(moduleId);
    }
    
    @Override
    public String getModuleId() {
        return moduleId;
    }
    
    @Override
    public String getModuleName() {
        return moduleName;
    }
    
    @Override
    public String getModuleVersion() {
        return moduleVersion;
    }
    
    @Override
    public String getModuleDescription() {
        return moduleDescription;
    }

    @Override
    public void initialize() {
        Core.info("§4Module/§e" + moduleId, "§7Initializing module: §e" + moduleName);
        loadConfig();
        // Listeners get this event before loadPersistent runs, so the config they see still holds
        // only the defaults placed by loadConfig.
        eventBus.publish(new ModuleEvent(moduleId, ModuleEvent.EventType.MODULE_CONFIG_LOADED, this, config));
        if (config != null) {
            config.loadPersistent();
        }
        // The config's enabled flag picks the path, and either path publishes its own event before
        // MODULE_INITIALIZED.
        if (config.isEnabled()) {
            enable();
        } else {
            disable();
        }
        eventBus.publish(new ModuleEvent(moduleId, ModuleEvent.EventType.MODULE_INITIALIZED, this));
    }
    
    @Override
    public void loadConfig() {
    }

    @Override
    public void saveConfig() {
        if (config != null) {
            config.savePersistent();
            eventBus.publish(new ModuleEvent(moduleId, ModuleEvent.EventType.MODULE_CONFIG_SAVED, this, config));
        }
    }
    
    @Override
    public ModuleConfig getConfig() {
        return config;
    }
    
    @Override
    public void enable() {
        this.enabled = true;
        // Both flags are set because isEnabled requires both.
        config.setEnabled(true);
        Core.info("§aModule/§e" + moduleId, "§aModule enabled: §e" + moduleName);
        eventBus.publish(new ModuleEvent(moduleId, ModuleEvent.EventType.MODULE_ENABLED, this));
    }
    
    @Override
    public void disable() {
        this.enabled = false;
        config.setEnabled(false);
        Core.warn("§6Module/§e" + moduleId, "§6Module disabled: §e" + moduleName);
        eventBus.publish(new ModuleEvent(moduleId, ModuleEvent.EventType.MODULE_DISABLED, this));
    }
    
    @Override
    public boolean isEnabled() {
        // Both must hold: if code calls config.setEnabled(false) directly, this returns false even
        // though enable() ran last.
        return enabled && config.isEnabled();
    }
    
    @Override
    public void unload() {
        // Disabling first means listeners see MODULE_DISABLED before MODULE_UNLOADED, and the
        // config is left disabled.
        disable();
        eventBus.publish(new ModuleEvent(moduleId, ModuleEvent.EventType.MODULE_UNLOADED, this));
        Core.info("§5Module/§e" + moduleId, "§dModule unloaded: §e" + moduleName);
    }
    
    @Override
    public String[] getDependencies() {
        return new String[0];
    }
    
    @Override
    public Object executeAction(String action, Object... args) {
        Core.warn("§6Module/§e" + moduleId, "§eAction not implemented: §6" + action + " §7for §e" + moduleName);
        return null;
    }
}
