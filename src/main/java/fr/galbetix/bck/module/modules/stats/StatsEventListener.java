/*
 * Reacts to lifecycle events for the "bck_stats" module by logging one line per event type. On
 * enable or disable, it reads the platform name and calls a static `activate` or `deactivate`
 * method by reflection. That method lives on a per-platform handler class loaded by its fully
 * qualified name, so this listener holds no compile-time reference to any handler class.
 * Activation failures are logged as errors with the exception attached. Deactivation failures only
 * produce a debug line.
 */
package fr.galbetix.bck.module.modules.stats;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.module.event.ModuleEvent;
import fr.galbetix.bck.module.event.ModuleEventListener;
import fr.galbetix.bck.platform.Services;

/**
 * Event listener for Stats module events.
 * Listens to module lifecycle events and manages event handler activation on both platforms.
 */
public class StatsEventListener implements ModuleEventListener {

    /**
     * Returned unchanged by getListenerName.
     */
    private static final String LISTENER_NAME = "StatsEventListener";

    @Override
    public void onModuleEvent(ModuleEvent event) {
        // Event types without a case fall through and do nothing; a null event type would make
        // this switch throw NullPointerException.
        switch (event.getEventType()) {
            case MODULE_ENABLED:
                Core.info("§aStats", "§aStats §7tracking system is now §aACTIVE");
                // Handlers are activated only after the enable line is logged, so a failed
                // activation appears after it in the log.
                activatePlatformHandlers();
                break;
            case MODULE_DISABLED:
                Core.info("§aStats", "§aStats §7tracking system is now §cOFFLINE");
                deactivatePlatformHandlers();
                break;
            case MODULE_INITIALIZED:
                Core.info("§aStats", "§aStats §7event listener initialized");
                break;
            case MODULE_UNLOADED:
                Core.info("§aStats", "§aStats §7event listener unloading...");
                break;
            case MODULE_CONFIG_LOADED:
                Core.debug("§aStats", "§7Stats configuration loaded");
                break;
            case MODULE_CONFIG_SAVED:
                Core.debug("§aStats", "§7Stats configuration saved");
                break;
        }
    }

    /**
     * Activate event handlers for the current platform.
     */
    private void activatePlatformHandlers() {
        // Names are matched case-insensitively. Any platform other than Forge, Fabric or NeoForge
        // gets no handlers, and only the info line is logged.
        String platformName = Services.PLATFORM.getPlatformName();
        
        if ("Forge".equalsIgnoreCase(platformName)) {
            try {
                // The handler class is resolved only at runtime; if it is absent, the
                // ClassNotFoundException lands in the catch below instead of failing class loading
                // of this listener.
                Class<?> forgeHandlerClass = Class.forName("fr.galbetix.bck.module.modules.stats.StatsForgeEventHandler");
                // getMethod finds only a public method with no parameters. Passing null to invoke
                // works only for a static method; an instance method would throw
                // NullPointerException, which the catch also absorbs.
                java.lang.reflect.Method activateMethod = forgeHandlerClass.getMethod("activate");
                activateMethod.invoke(null);
                Core.debug("§aStats", "§aForge handlers activated");
            } catch (Exception e) {
                // Exception covers ClassNotFoundException, NoSuchMethodException,
                // IllegalAccessException and InvocationTargetException, the last wrapping anything
                // activate itself throws.
                Core.error("§aStats", "§cFailed to activate Forge handlers", e);
            }
        } else if ("Fabric".equalsIgnoreCase(platformName)) {
            try {
                Class<?> fabricHandlerClass = Class.forName("fr.galbetix.bck.module.modules.stats.StatsFabricEventHandler");
                java.lang.reflect.Method activateMethod = fabricHandlerClass.getMethod("activate");
                activateMethod.invoke(null);
                Core.debug("§aStats", "§aFabric handlers activated");
            } catch (Exception e) {
                Core.error("§aStats", "§cFailed to activate Fabric handlers", e);
            }
        } else if ("NeoForge".equalsIgnoreCase(platformName)) {
            try {
                Class<?> neoForgeHandlerClass = Class.forName("fr.galbetix.bck.module.modules.stats.StatsNeoForgeEventHandler");
                java.lang.reflect.Method activateMethod = neoForgeHandlerClass.getMethod("activate");
                activateMethod.invoke(null);
                Core.debug("§aStats", "§aNeoForge handlers activated");
            } catch (Exception e) {
                Core.error("§aStats", "§cFailed to activate NeoForge handlers", e);
            }
        }
    }

    /**
     * Deactivate event handlers for the current platform.
     */
    private void deactivatePlatformHandlers() {
        // The platform name is read again here rather than cached, so activate and deactivate each
        // pick the handler from the current value.
        String platformName = Services.PLATFORM.getPlatformName();
        
        if ("Forge".equalsIgnoreCase(platformName)) {
            try {
                Class<?> forgeHandlerClass = Class.forName("fr.galbetix.bck.module.modules.stats.StatsForgeEventHandler");
                java.lang.reflect.Method deactivateMethod = forgeHandlerClass.getMethod("deactivate");
                deactivateMethod.invoke(null);
                Core.debug("§aStats", "§cForge handlers deactivated");
            } catch (Exception e) {
                // Failures here are caught as well, so disabling never throws from this
                // listener.
                Core.debug("§aStats", "§cFailed to deactivate Forge handlers");
            }
        } else if ("Fabric".equalsIgnoreCase(platformName)) {
            try {
                Class<?> fabricHandlerClass = Class.forName("fr.galbetix.bck.module.modules.stats.StatsFabricEventHandler");
                java.lang.reflect.Method deactivateMethod = fabricHandlerClass.getMethod("deactivate");
                deactivateMethod.invoke(null);
                Core.debug("§aStats", "§cFabric handlers deactivated");
            } catch (Exception e) {
                // As with Forge, the exception itself is dropped and only a debug line is written.
                Core.debug("§aStats", "§cFailed to deactivate Fabric handlers");
            }
        } else if ("NeoForge".equalsIgnoreCase(platformName)) {
            try {
                Class<?> neoForgeHandlerClass = Class.forName("fr.galbetix.bck.module.modules.stats.StatsNeoForgeEventHandler");
                java.lang.reflect.Method deactivateMethod = neoForgeHandlerClass.getMethod("deactivate");
                deactivateMethod.invoke(null);
                Core.debug("§aStats", "§cNeoForge handlers deactivated");
            } catch (Exception e) {
                Core.debug("§aStats", "§cFailed to deactivate NeoForge handlers");
            }
        }
    }

    @Override
    public String getListenerName() {
        return LISTENER_NAME;
    }

    @Override
    public boolean isInterestedIn(String moduleId) {
        // Exact, case-sensitive match; a null module id yields false rather than throwing, since
        // the literal is the receiver.
        return "bck_stats".equals(moduleId);
    }

    @Override
    public boolean isInterestedIn(ModuleEvent.EventType eventType) {
        // We are interested in all event types for stats module
        return true;
    }
}
