/*
 * Reacts to lifecycle events of the bck_logging module. Enabling and disabling switch
 * platform-specific logging handlers on or off, while the other handled events only write a log
 * line. The handler class is chosen by platform name and reached by reflection, calling its public
 * static activate or deactivate method. Reflection failures are reported only at debug level and
 * never rethrown.
 */
package fr.galbetix.bck.module.modules.logging;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.module.event.ModuleEvent;
import fr.galbetix.bck.module.event.ModuleEventListener;
import fr.galbetix.bck.platform.Services;

/**
 * BCK Core - Logging Event Listener
 * Event listener for the logging module.
 * 
 * Uses BCK Core's module event system
 * to react to module lifecycle changes.
 */
public class LoggingEventListener implements ModuleEventListener {
    
    /**
     * Fixed name returned by getListenerName.
     */
    private static final String LISTENER_NAME = "LoggingEventListener";
    
    /**
     * Listens to BCK Core module lifecycle events.
     */
    @Override
    public void onModuleEvent(final ModuleEvent event) {
        // Event types without a case here are ignored.
        switch (event.getEventType()) {
            case MODULE_ENABLED:
                Core.info("§dLogging", "§dLogging §7system is now §aACTIVE");
                activatePlatformHandlers();
                break;
                
            case MODULE_DISABLED:
                Core.info("§dLogging", "§dLogging §7system is now §cOFFLINE");
                deactivatePlatformHandlers();
                break;
                
            case MODULE_INITIALIZED:
                Core.info("§dLogging", "§dLogging §7event listener initialized");
                break;
                
            case MODULE_UNLOADED:
                Core.info("§dLogging", "§dLogging §7event listener unloading...");
                break;
                
            case MODULE_CONFIG_LOADED:
                Core.debug("§dLogging", "§7Logging configuration loaded");
                break;
                
            case MODULE_CONFIG_SAVED:
                Core.debug("§dLogging", "§7Logging configuration saved");
                break;
        }
    }
    
    /**
     * Activate platform-specific event handlers, looked up reflectively.
     */
    private void activatePlatformHandlers() {
        // The platform name is compared case-insensitively; any platform other than Forge, Fabric
        // or NeoForge gets no handlers.
        String platformName = Services.PLATFORM.getPlatformName();
        
        // Platform names are compared case-insensitively, and the branches are mutually exclusive,
        // so at most one handler class is touched.
        if ("Forge".equalsIgnoreCase(platformName)) {
            try {
                Class<?> forgeHandlerClass = Class.forName("fr.galbetix.bck.module.modules.logging.LoggingForgeEventHandler");
                // invoke(null) works only for a static method; otherwise it throws
                // NullPointerException, which the catch below reports like a missing class. Errors
                // such as NoClassDefFoundError are not Exceptions and are not caught.
                forgeHandlerClass.getMethod("activate").invoke(null);
                Core.debug("§dLogging", "§aForge handlers activated");
            } catch (Exception e) {
                Core.debug("§dLogging", "§cFailed to activate Forge handlers");
            }
        } else if ("Fabric".equalsIgnoreCase(platformName)) {
            try {
                Class<?> fabricHandlerClass = Class.forName("fr.galbetix.bck.module.modules.logging.LoggingFabricEventHandler");
                fabricHandlerClass.getMethod("activate").invoke(null);
                Core.debug("§dLogging", "§aFabric handlers activated");
            } catch (Exception e) {
                Core.debug("§dLogging", "§cFailed to activate Fabric handlers");
            }
        } else if ("NeoForge".equalsIgnoreCase(platformName)) {
            try {
                Class<?> neoForgeHandlerClass = Class.forName("fr.galbetix.bck.module.modules.logging.LoggingNeoForgeEventHandler");
                neoForgeHandlerClass.getMethod("activate").invoke(null);
                Core.debug("§dLogging", "§aNeoForge handlers activated");
            } catch (Exception e) {
                Core.debug("§dLogging", "§cFailed to activate NeoForge handlers");
            }
        }
    }
    
    /**
     * Deactivate platform-specific event handlers.
     * Called when the module is disabled.
     */
    private void deactivatePlatformHandlers() {
        // Mirrors activatePlatformHandlers with the same name matching and class names, calling
        // deactivate instead; unknown platforms do nothing.
        String platformName = Services.PLATFORM.getPlatformName();
        
        if ("Forge".equalsIgnoreCase(platformName)) {
            try {
                Class<?> forgeHandlerClass = Class.forName("fr.galbetix.bck.module.modules.logging.LoggingForgeEventHandler");
                forgeHandlerClass.getMethod("deactivate").invoke(null);
                Core.debug("§dLogging", "§cForge handlers deactivated");
            } catch (Exception e) {
                Core.debug("§dLogging", "§cFailed to deactivate Forge handlers");
            }
        } else if ("Fabric".equalsIgnoreCase(platformName)) {
            try {
                Class<?> fabricHandlerClass = Class.forName("fr.galbetix.bck.module.modules.logging.LoggingFabricEventHandler");
                fabricHandlerClass.getMethod("deactivate").invoke(null);
                Core.debug("§dLogging", "§cFabric handlers deactivated");
            } catch (Exception e) {
                Core.debug("§dLogging", "§cFailed to deactivate Fabric handlers");
            }
        } else if ("NeoForge".equalsIgnoreCase(platformName)) {
            try {
                Class<?> neoForgeHandlerClass = Class.forName("fr.galbetix.bck.module.modules.logging.LoggingNeoForgeEventHandler");
                neoForgeHandlerClass.getMethod("deactivate").invoke(null);
                Core.debug("§dLogging", "§cNeoForge handlers deactivated");
            } catch (Exception e) {
                Core.debug("§dLogging", "§cFailed to deactivate NeoForge handlers");
            }
        }
    }
    
    @Override
    public String getListenerName() {
        return LISTENER_NAME;
    }
    
    @Override
    public boolean isInterestedIn(final ModuleEvent.EventType eventType) {
        // Every event type is accepted; selection happens only through the module-id overload
        // below.
        return true; // Listen to all events
    }
    
    @Override
    public boolean isInterestedIn(final String moduleId) {
        // Exact, case-sensitive match on the id LoggingModule registers this listener under.
        return "bck_logging".equals(moduleId);
    }
}
