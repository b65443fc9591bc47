/*
 * Reacts to lifecycle events of the module with id bck_permissions by logging each one and, on
 * enable or disable, switching the platform's permission enforcement on or off. The two filter
 * methods accept every event type but only that module id, so onModuleEvent sees only its own
 * module's events. Enabling and disabling read the current platform name, then find that
 * platform's handler class by reflection and call its static no-argument activate or deactivate
 * method. Failures in that reflective lookup or call are caught and logged at debug level rather
 * than propagated.
 */
package fr.galbetix.bck.module.modules.permissions;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.module.event.ModuleEvent;
import fr.galbetix.bck.module.event.ModuleEventListener;
import fr.galbetix.bck.platform.Services;

/**
 * Event listener for the permissions module.
 * Listens to module lifecycle events and manages permission enforcement activation.
 */
public class PermissionsEventListener implements ModuleEventListener {

    /**
     * Fixed name returned by getListenerName.
     */
    private static final String LISTENER_NAME = "PermissionsEventListener";

    @Override
    public void onModuleEvent(ModuleEvent event) {
        // Only enable and disable change anything; the other four cases just log, with the config
        // events at debug level, and any event type without a case here is ignored.
        switch (event.getEventType()) {
            case MODULE_ENABLED:
                Core.info("§ePerms", "§ePermissions §7system is now §aACTIVE");
                activatePlatformHandlers();
                break;

            case MODULE_DISABLED:
                Core.info("§ePerms", "§ePermissions §7system is now §cOFFLINE");
                deactivatePlatformHandlers();
                break;

            case MODULE_INITIALIZED:
                Core.info("§ePerms", "§ePermissions §7event listener initialized");
                break;

            case MODULE_UNLOADED:
                Core.info("§ePerms", "§ePermissions §7event listener unloading...");
                break;

            case MODULE_CONFIG_LOADED:
                Core.debug("§ePerms", "§7Permissions configuration loaded");
                break;

            case MODULE_CONFIG_SAVED:
                Core.debug("§ePerms", "§7Permissions configuration saved");
                break;
        }
    }

    /**
     * Activate platform-specific permission handlers via reflection.
     * This calls activate() on the appropriate handler (Forge, Fabric or NeoForge).
     */
    private void activatePlatformHandlers() {
        // The name is read again on every call, so activation goes to whatever platform the
        // service reports at enable time.
        String platformName = Services.PLATFORM.getPlatformName();

        // Handler classes are loaded by name at runtime, so this class has no compile-time link to
        // Forge, Fabric or NeoForge code and still loads on any of them. The platform name is compared
        // without regard to case; any other name activates nothing.
        if ("Forge".equalsIgnoreCase(platformName)) {
            try {
                Class<?> forgeHandlerClass = Class.forName("fr.galbetix.bck.permission.ForgePermissionEnforcer");
                // invoke(null) needs activate to be static and take no arguments. A missing class,
                // a missing method or an exception thrown inside activate all end in the catch
                // below.
                forgeHandlerClass.getMethod("activate").invoke(null);
                Core.debug("§ePerms", "§aForge permission handlers activated");
            } catch (Exception e) {
                // This message is logged for any exception, including failures inside activate
                // itself, not only for a platform mismatch.
                Core.debug("§ePerms", "§cFailed to activate Forge handlers (may not be running on Forge)");
            }
        } else if ("Fabric".equalsIgnoreCase(platformName)) {
            try {
                Class<?> fabricHandlerClass = Class.forName("fr.galbetix.bck.permission.PermissionsFabricEventHandler");
                fabricHandlerClass.getMethod("activate").invoke(null);
                Core.debug("§ePerms", "§aFabric permission handlers activated");
            } catch (Exception e) {
                Core.debug("§ePerms", "§cFailed to activate Fabric handlers (may not be running on Fabric)");
            }
        } else if ("NeoForge".equalsIgnoreCase(platformName)) {
            try {
                Class<?> neoForgeHandlerClass = Class.forName("fr.galbetix.bck.permission.NeoForgePermissionEnforcer");
                neoForgeHandlerClass.getMethod("activate").invoke(null);
                Core.debug("§ePerms", "§aNeoForge permission handlers activated");
            } catch (Exception e) {
                Core.debug("§ePerms", "§cFailed to activate NeoForge handlers (may not be running on NeoForge)");
            }
        }
    }

    /**
     * Deactivate platform-specific permission handlers via reflection.
     */
    private void deactivatePlatformHandlers() {
        // Dispatch uses the same names and class names as activation, so each handler class must
        // expose both a static activate and a static deactivate method.
        String platformName = Services.PLATFORM.getPlatformName();

        if ("Forge".equalsIgnoreCase(platformName)) {
            try {
                Class<?> forgeHandlerClass = Class.forName("fr.galbetix.bck.permission.ForgePermissionEnforcer");
                // As with activate, deactivate must be static and take no arguments.
                forgeHandlerClass.getMethod("deactivate").invoke(null);
                Core.debug("§ePerms", "§cForge permission handlers deactivated");
            } catch (Exception e) {
                Core.debug("§ePerms", "§cFailed to deactivate Forge handlers");
            }
        } else if ("Fabric".equalsIgnoreCase(platformName)) {
            try {
                Class<?> fabricHandlerClass = Class.forName("fr.galbetix.bck.permission.PermissionsFabricEventHandler");
                fabricHandlerClass.getMethod("deactivate").invoke(null);
                Core.debug("§ePerms", "§cFabric permission handlers deactivated");
            } catch (Exception e) {
                Core.debug("§ePerms", "§cFailed to deactivate Fabric handlers");
            }
        } else if ("NeoForge".equalsIgnoreCase(platformName)) {
            try {
                Class<?> neoForgeHandlerClass = Class.forName("fr.galbetix.bck.permission.NeoForgePermissionEnforcer");
                neoForgeHandlerClass.getMethod("deactivate").invoke(null);
                Core.debug("§ePerms", "§cNeoForge permission handlers deactivated");
            } catch (Exception e) {
                Core.debug("§ePerms", "§cFailed to deactivate NeoForge handlers");
            }
        }
    }

    @Override
    public String getListenerName() {
        return LISTENER_NAME;
    }

    /**
     * Because every type is accepted, the switch in onModuleEvent alone decides which events lead
     * to action.
     */
    @Override
    public boolean isInterestedIn(ModuleEvent.EventType eventType) {
        // Listen to ALL events
        return true;
    }

    /**
     * The match is exact and case-sensitive. A null id returns false instead of throwing, because
     * the literal is the receiver of equals.
     */
    @Override
    public boolean isInterestedIn(String moduleId) {
        // Only listen to our module
        return "bck_permissions".equals(moduleId);
    }
}
