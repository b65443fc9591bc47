/*
 * Lets the local singleplayer owner open the control screen and apply changes. register installs
 * an opener in BCKOpenRequest that checks the request against the local player before showing the
 * screen. Both checks read the player on the integrated server thread through submit, then block
 * the caller with join until the server has answered. A player passes only if present in the
 * server's player list, recognised as the singleplayer owner and holding permission level 2 or
 * higher.
 */
package fr.galbetix.bck.client.control;

import fr.galbetix.bck.client.BCKClientUI;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;

public final class BCKLocalAccess {
    private BCKLocalAccess() {
    }

    public static void register() {
        // The opener returns true as soon as the work is queued, whether or not the screen ends up
        // opening.
        BCKOpenRequest.register((server, playerId) -> {
            Minecraft client = Minecraft.getInstance();
            if (client == null) {
                return false;
            }
            // Deferred to the client thread. At run time it re-checks that the request came from
            // this client's own integrated server and names the local player's UUID.
            client.execute(() -> {
                if (client.getSingleplayerServer() == server
                        && client.player != null
                        && client.player.getUUID().equals(playerId)
                        && isAuthorized(client)) {
                    BCKClientUI.openControlScreen(client);
                }
            });
            return true;
        });
    }

    /**
     * Returns false with no integrated server, for example on a remote server, or with no local
     * player.
     */
    public static boolean isAuthorized(Minecraft client) {
        IntegratedServer singleplayerServer = client.getSingleplayerServer();
        if (singleplayerServer == null || client.player == null) {
            return false;
        }
        UUID playerId = client.player.getUUID();
        return singleplayerServer.submit(() -> {
            ServerPlayer player = singleplayerServer.getPlayerList().getPlayer(playerId);
            return player != null
                    && singleplayerServer.isSingleplayerOwner(player.getGameProfile())
                    && player.hasPermissions(2);
        }).join();
    }

    public static boolean runAuthorized(BooleanSupplier operation) {
        Minecraft client = Minecraft.getInstance();
        IntegratedServer singleplayerServer = client.getSingleplayerServer();
        if (singleplayerServer == null || client.player == null) {
            return false;
        }
        UUID playerId = client.player.getUUID();
        // Because && short-circuits, the operation runs on the server thread only after all three
        // checks succeed, and its boolean becomes the result.
        return singleplayerServer.submit(() -> {
            ServerPlayer player = singleplayerServer.getPlayerList().getPlayer(playerId);
            return player != null
                    && singleplayerServer.isSingleplayerOwner(player.getGameProfile())
                    && player.hasPermissions(2)
                    && operation.getAsBoolean();
        }).join();
    }
}
