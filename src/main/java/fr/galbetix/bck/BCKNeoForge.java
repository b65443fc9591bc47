/*
 * Connects the framework to NeoForge. The constructor subscribes four static handlers to the
 * global event bus, and each handler passes one piece of event data to a framework class. Command
 * registration hands the dispatcher to BCKCommands. Server start and stop hand the server to
 * BCKServerLifecycle. Player login hands server-side players to SingleplayerBypassBootstrap.
 */
package fr.galbetix.bck;

import fr.galbetix.bck.command.BCKCommands;
import fr.galbetix.bck.permission.SingleplayerBypassBootstrap;
import fr.galbetix.bck.platform.BCKServerLifecycle;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * NeoForge entry point for the BCK framework.
 * Registers command and server lifecycle listeners on the NeoForge event bus.
 */
@Mod("bck")
@SuppressWarnings("unused")
public final class BCKNeoForge {

    @SuppressWarnings("UnstableApiUsage")
    public BCKNeoForge() {
        // addListener infers each event type from the handler's parameter, so changing a handler
        // signature changes which event it receives.
        NeoForge.EVENT_BUS.addListener(BCKNeoForge::registerCommands);
        NeoForge.EVENT_BUS.addListener(BCKNeoForge::serverStarted);
        NeoForge.EVENT_BUS.addListener(BCKNeoForge::serverStopping);
        NeoForge.EVENT_BUS.addListener(BCKNeoForge::playerLoggedIn);
    }

    private static void registerCommands(RegisterCommandsEvent event) {
        BCKCommands.register(event.getDispatcher());
    }

    private static void playerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer instances are forwarded, because the bootstrap needs the player's
        // server field, which only that type has.
        if (event.getEntity() instanceof ServerPlayer player) {
            SingleplayerBypassBootstrap.onPlayerJoin(player.server, player);
        }
    }

    private static void serverStarted(ServerStartedEvent event) {
        BCKServerLifecycle.start(event.getServer());
    }

    private static void serverStopping(ServerStoppingEvent event) {
        BCKServerLifecycle.stop(event.getServer());
    }

}
