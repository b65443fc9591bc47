package fr.galbetix.bck.module.modules.skynet;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.module.event.ModuleEvent;
import fr.galbetix.bck.module.event.ModuleEventListener;
import fr.galbetix.bck.platform.Services;

/**
 * Skynet integration event listener.
 * Handles module lifecycle events and platform-specific event integration.
 * <p>
 * This listener demonstrates how to:
 * - React to core module lifecycle events
 * - Activate/deactivate platform-specific event handlers
 * - Integrate with the module system
 */
public class SkynetEventListener implements ModuleEventListener {

    /**
     * Returned by getListenerName as this listener's name.
     */
    private static final String LISTENER_NAME = "SkynetEventListener";

    @Override
    public void onModuleEvent(ModuleEvent event) {
        // Event types not listed below fall through the switch with no action.
        switch (event.getEventType()) {
            case MODULE_ENABLED -> {
                Core.info("§9Skynet", "§bSkynet §7anti-cheat system is now §aACTIVE");
                // Logged before activation, so the ACTIVE message appears even when the platform
                // handler fails to load.
                activatePlatformHandlers();
            }
            case MODULE_DISABLED -> {
                Core.info("§9Skynet", "§bSkynet §7anti-cheat system is now §cOFFLINE");
                // Deactivation mirrors activation: same platform check and same handler class,
                // calling deactivate instead of activate.
                deactivatePlatformHandlers();
            }
            case MODULE_INITIALIZED -> {
                Core.info("§9Skynet", "§bSkynet §7event listener initialized");
            }
            case MODULE_UNLOADED -> {
                Core.info("§9Skynet", "§bSkynet §7event listener unloading...");
            }
            case MODULE_CONFIG_LOADED -> {
                Core.debug("§9Skynet", "§7Skynet configuration loaded");
            }
            case MODULE_CONFIG_SAVED -> {
                Core.debug("§9Skynet", "§7Skynet configuration saved");
            }
        }
    }

    /**
     * Activate platform-specific event handlers when the module is enabled.
     * Uses reflection to avoid loading Fabric/Forge classes when not available.
     */
    private void activatePlatformHandlers() {
        // Platform names are compared case-insensitively; any name other than Forge, Fabric or
        // NeoForge activates nothing and logs nothing.
        String platformName = Services.PLATFORM.getPlatformName();

        if ("Forge".equalsIgnoreCase(platformName)) {
            // Use reflection to avoid loading Forge classes when running on Fabric
            try {
                Class<?> forgeHandlerClass = Class.forName(
                        "fr.galbetix.bck.module.modules.skynet.SkynetForgeEventHandler");
                java.lang.reflect.Method activate = forgeHandlerClass.getMethod("activate");
                // activate is invoked with a null target, so it must be a public static
                // no-argument method on the handler class.
                activate.invoke(null);
                Core.debug("§1Skynet", "§aForge handlers activated");
            } catch (Exception e) {
                Core.error("§1Skynet", "§cFailed to activate Forge handlers", e);
            }
        } else if ("Fabric".equalsIgnoreCase(platformName)) {
            // Use reflection to avoid loading Fabric classes when running on Forge
            try {
                Class<?> fabricHandlerClass = Class.forName(
                        "fr.galbetix.bck.module.modules.skynet.SkynetFabricEventHandler");
                java.lang.reflect.Method activate = fabricHandlerClass.getMethod("activate");
                activate.invoke(null);
                Core.debug("§1Skynet", "§aFabric handlers activated");
            } catch (Exception e) {
                Core.error("§1Skynet", "§cFailed to activate Fabric handlers", e);
            }
        } else if ("NeoForge".equalsIgnoreCase(platformName)) {
            // Use reflection to avoid loading NeoForge classes when not available
            try {
                Class<?> neoForgeHandlerClass = Class.forName(
                        "fr.galbetix.bck.module.modules.skynet.SkynetNeoForgeEventHandler");
                java.lang.reflect.Method activate = neoForgeHandlerClass.getMethod("activate");
                activate.invoke(null);
                Core.debug("§1Skynet", "§aNeoForge handlers activated");
            } catch (Exception e) {
                Core.error("§1Skynet", "§cFailed to activate NeoForge handlers", e);
            }
        }
    }

    /**
     * Deactivate platform-specific event handlers when the module is disabled.
     * Uses reflection to avoid loading Fabric/Forge classes when not available.
     */
    private void deactivatePlatformHandlers() {
        // Must resolve the same platform name as activation, or a different handler class would be
        // deactivated than the one activated.
        String platformName = Services.PLATFORM.getPlatformName();

        if ("Forge".equalsIgnoreCase(platformName)) {
            // Use reflection to avoid loading Forge classes when running on Fabric
            try {
                Class<?> forgeHandlerClass = Class.forName(
                        "fr.galbetix.bck.module.modules.skynet.SkynetForgeEventHandler");
                java.lang.reflect.Method deactivate = forgeHandlerClass.getMethod("deactivate");
                // Static no-argument method called with a null target, like activate.
                deactivate.invoke(null);
                Core.debug("§1Skynet", "§cForge handlers deactivated");
            } catch (Exception e) {
                Core.debug("§1Skynet", "§cFailed to deactivate Forge handlers");
            }
        } else if ("Fabric".equalsIgnoreCase(platformName)) {
            // Use reflection to avoid loading Fabric classes when running on Forge
            try {
                Class<?> fabricHandlerClass = Class.forName(
                        "fr.galbetix.bck.module.modules.skynet.SkynetFabricEventHandler");
                java.lang.reflect.Method deactivate = fabricHandlerClass.getMethod("deactivate");
                deactivate.invoke(null);
                Core.debug("§1Skynet", "§cFabric handlers deactivated");
            } catch (Exception e) {
                Core.debug("§1Skynet", "§cFailed to deactivate Fabric handlers");
            }
        } else if ("NeoForge".equalsIgnoreCase(platformName)) {
            // Use reflection to avoid loading NeoForge classes when not available
            try {
                Class<?> neoForgeHandlerClass = Class.forName(
                        "fr.galbetix.bck.module.modules.skynet.SkynetNeoForgeEventHandler");
                java.lang.reflect.Method deactivate = neoForgeHandlerClass.getMethod("deactivate");
                deactivate.invoke(null);
                Core.debug("§1Skynet", "§cNeoForge handlers deactivated");
            } catch (Exception e) {
                Core.debug("§1Skynet", "§cFailed to deactivate NeoForge handlers");
            }
        }
    }

    @Override
    public String getListenerName() {
        return LISTENER_NAME;
    }

    @Override
    public boolean isInterestedIn(ModuleEvent.EventType eventType) {
        // Every event type is accepted; filtering happens only by module id below.
        return true; // Interested in all event types
    }

    @Override
    public boolean isInterestedIn(String moduleId) {
        // Exact, case-sensitive match, so events from other modules never reach onModuleEvent.
        return "bck_skynet".equals(moduleId);
    }
}
