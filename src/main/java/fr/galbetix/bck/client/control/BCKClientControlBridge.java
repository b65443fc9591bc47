/*
 * Sends control actions either through a pluggable transport or, when none is registered, straight
 * to the core API on the integrated server, guarded by the local owner-and-operator check. Each
 * public method reads the transport once and branches on whether it is present.
 */
package fr.galbetix.bck.client.control;

import fr.galbetix.bck.api.BCKCoreAPI;

public final class BCKClientControlBridge {
    /**
     * Volatile so that a transport registered on one thread is seen by callers on another; each
     * method copies it into a local so it cannot change partway through a call.
     */
    private static volatile Transport transport;

    private BCKClientControlBridge() {
    }

    /**
     * Passing null removes the transport and brings back the local fallback for module calls.
     */
    public static void registerTransport(Transport customTransport) {
        transport = customTransport;
    }

    public static boolean setModuleEnabled(String moduleId, boolean enabled) {
        Transport activeTransport = transport;
        if (activeTransport != null) {
            return activeTransport.setModuleEnabled(moduleId, enabled);
        }
        // Without a transport the change runs on the server thread only after the owner and
        // permission checks pass; otherwise the result is false.
        return BCKLocalAccess.runAuthorized(() -> BCKCoreAPI.setModuleEnabledFromUser(moduleId, enabled));
    }

    public static boolean setModuleConfig(String moduleId, String key, String value) {
        Transport activeTransport = transport;
        if (activeTransport != null) {
            return activeTransport.setModuleConfig(moduleId, key, value);
        }
        return BCKLocalAccess.runAuthorized(() -> BCKCoreAPI.setModuleConfigValue(moduleId, key, value));
    }

    public static boolean teleportTo(String dimension, int x, int y, int z) {
        Transport activeTransport = transport;
        // Teleport has no local fallback, so it returns false whenever no transport is registered.
        return activeTransport != null && activeTransport.teleportTo(dimension, x, y, z);
    }

    public interface Transport {
        boolean setModuleEnabled(String moduleId, boolean enabled);

        boolean setModuleConfig(String moduleId, String key, String value);

        boolean teleportTo(String dimension, int x, int y, int z);
    }
}
