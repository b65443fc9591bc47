/*
 * Holds one process-wide callback that opens the control screen locally. Server-side code calls
 * openLocal, which returns false while no callback is registered; a later register replaces the
 * earlier callback.
 */
package fr.galbetix.bck.client.control;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class BCKOpenRequest {
    private static volatile LocalOpener localOpener;

    private BCKOpenRequest() {
    }

    public static void register(LocalOpener opener) {
        localOpener = opener;
    }

    public static boolean openLocal(MinecraftServer server, UUID playerId) {
        LocalOpener opener = localOpener;
        return opener != null && opener.open(server, playerId);
    }

    @FunctionalInterface
    public interface LocalOpener {
        boolean open(MinecraftServer server, UUID playerId);
    }
}
