/*
 * Reacts to lifecycle events for module id bck_blackout by driving BlackoutService and
 * platform-specific handler classes. On enable it starts the service and then activates the
 * handlers. On disable and unload it deactivates the handlers before calling the service. Handlers
 * are looked up by class name at run time from the platform name that Services.PLATFORM reports,
 * so a missing class only produces a debug message, and config load and save events are just
 * logged.
 */
package fr.galbetix.bck.module.modules.blackout;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.module.event.ModuleEvent;
import fr.galbetix.bck.module.event.ModuleEventListener;
import fr.galbetix.bck.platform.Services;

/**
 * Listener d'événements pour le module Blackout.
 *
 * <p>Écoute les événements du cycle de vie du module et délègue au
 * {@link BlackoutService} pour l'exécution réelle des actions.</p>
 */
public class BlackoutEventListener implements ModuleEventListener {

    private static final String LISTENER_NAME = "BlackoutEventListener";

    @Override
    public void onModuleEvent(ModuleEvent event) {
        // CUSTOM is the only type without a case, so it lands in default and is ignored.
        switch (event.getEventType()) {
            case MODULE_ENABLED -> {
                Core.info("§0Blackout", "§cBlackout §7engine is now §aACTIVE§7. Ready to fight lag.");
                // The service is notified before the handlers are activated, the reverse of the
                // order used when disabling.
                BlackoutService.onModuleEnabled();
                activatePlatformHandlers();
            }
            case MODULE_DISABLED -> {
                Core.info("§0Blackout", "§cBlackout §7engine is now §cOFFLINE§7. Lag may return.");
                // Handlers are deactivated before the service is told, which mirrors the enable
                // path in reverse.
                deactivatePlatformHandlers();
                BlackoutService.onModuleDisabled();
            }
            case MODULE_INITIALIZED -> Core.info("§0Blackout", "§cBlackout §7event listener initialized");
            case MODULE_UNLOADED -> {
                Core.info("§0Blackout", "§cBlackout §7event listener unloading...");
                // Unload repeats the handler deactivation already done on disable, so when both
                // events arrive each handler's deactivate may be invoked twice.
                deactivatePlatformHandlers();
                BlackoutService.onModuleUnloaded();
            }
            case MODULE_CONFIG_LOADED -> Core.debug("§0Blackout", "§7Blackout configuration loaded");
            case MODULE_CONFIG_SAVED -> Core.debug("§0Blackout", "§7Blackout configuration saved");
            default -> {}
        }
    }

    private void activatePlatformHandlers() {
        // Only "Forge", "Fabric" and "NeoForge" (any case) load handlers; any other platform name
        // does nothing.
        String platform = Services.PLATFORM.getPlatformName();

        if (platform.equalsIgnoreCase("Forge")) {
            try {
                // Class.forName keeps this code free of any compile-time reference to the platform
                // class. getMethod needs a public no-argument activate, and invoke with a null
                // target requires that method to be static.
                Class<?> forgeHandlerClass = Class.forName("fr.galbetix.bck.module.modules.blackout.BlackoutForgeEventHandler");
                java.lang.reflect.Method activateMethod = forgeHandlerClass.getMethod("activate");
                activateMethod.invoke(null);
                Core.info("§0Blackout", "§cForge platform handlers activated");
            } catch (Exception e) {
                Core.debug("§0Blackout", "§8Could not activate Forge handlers: " + e.getMessage());
            }
        } else if (platform.equalsIgnoreCase("Fabric")) {
            try {
                Class<?> fabricHandlerClass = Class.forName("fr.galbetix.bck.module.modules.blackout.BlackoutFabricEventHandler");
                java.lang.reflect.Method activateMethod = fabricHandlerClass.getMethod("activate");
                activateMethod.invoke(null);
                Core.info("§0Blackout", "§2Fabric platform handlers activated");
            } catch (Exception e) {
                Core.debug("§0Blackout", "§8Could not activate Fabric handlers: " + e.getMessage());
            }
        } else if (platform.equalsIgnoreCase("NeoForge")) {
            try {
                Class<?> neoForgeHandlerClass = Class.forName("fr.galbetix.bck.module.modules.blackout.BlackoutNeoForgeEventHandler");
                java.lang.reflect.Method activateMethod = neoForgeHandlerClass.getMethod("activate");
                activateMethod.invoke(null);
                Core.info("§0Blackout", "§6NeoForge platform handlers activated");
            } catch (Exception e) {
                Core.debug("§0Blackout", "§8Could not activate NeoForge handlers: " + e.getMessage());
            }
        }
    }

    private void deactivatePlatformHandlers() {
        String platform = Services.PLATFORM.getPlatformName();

        // Uses the same platform-name matching as activation, so the class deactivated is the one
        // activated, as long as the platform name does not change in between.
        if (platform.equalsIgnoreCase("Forge")) {
            try {
                Class<?> forgeHandlerClass = Class.forName("fr.galbetix.bck.module.modules.blackout.BlackoutForgeEventHandler");
                // Requires a public static no-argument deactivate on the handler class.
                java.lang.reflect.Method deactivateMethod = forgeHandlerClass.getMethod("deactivate");
                deactivateMethod.invoke(null);
                Core.info("§0Blackout", "§cForge platform handlers deactivated");
            } catch (Exception e) {
                Core.debug("§0Blackout", "§8Could not deactivate Forge handlers: " + e.getMessage());
            }
        } else if (platform.equalsIgnoreCase("Fabric")) {
            try {
                Class<?> fabricHandlerClass = Class.forName("fr.galbetix.bck.module.modules.blackout.BlackoutFabricEventHandler");
                java.lang.reflect.Method deactivateMethod = fabricHandlerClass.getMethod("deactivate");
                deactivateMethod.invoke(null);
                Core.info("§0Blackout", "§2Fabric platform handlers deactivated");
            } catch (Exception e) {
                Core.debug("§0Blackout", "§8Could not deactivate Fabric handlers: " + e.getMessage());
            }
        } else if (platform.equalsIgnoreCase("NeoForge")) {
            try {
                Class<?> neoForgeHandlerClass = Class.forName("fr.galbetix.bck.module.modules.blackout.BlackoutNeoForgeEventHandler");
                java.lang.reflect.Method deactivateMethod = neoForgeHandlerClass.getMethod("deactivate");
                deactivateMethod.invoke(null);
                Core.info("§0Blackout", "§6NeoForge platform handlers deactivated");
            } catch (Exception e) {
                Core.debug("§0Blackout", "§8Could not deactivate NeoForge handlers: " + e.getMessage());
            }
        }
    }

    @Override
    public String getListenerName() {
        return LISTENER_NAME;
    }

    @Override
    public boolean isInterestedIn(ModuleEvent.EventType eventType) {
        // Accepts every type, so the switch in onModuleEvent alone decides what each type does.
        return true;
    }

    @Override
    public boolean isInterestedIn(String moduleId) {
        // Only events whose module id is bck_blackout pass, and a null id is rejected rather than
        // throwing, because equals is called on the literal. The bus applies this filter for
        // global and per-type registration, but the per-module path skips it.
        return "bck_blackout".equals(moduleId);
    }
}
