package fr.galbetix.bck.module.modules.blackout;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * NeoForge game events for the Blackout module, loaded by name by BlackoutEventListener: drives
 * BlackoutService once per server tick and refuses new entities while it freezes spawns.
 * Registering or unregistering the class twice does nothing more, so activate and deactivate may repeat.
 */
public final class BlackoutNeoForgeEventHandler {

    private BlackoutNeoForgeEventHandler() {
    }

    public static void activate() {
        // Registering the class object subscribes its static @SubscribeEvent methods.
        NeoForge.EVENT_BUS.register(BlackoutNeoForgeEventHandler.class);
    }

    public static void deactivate() {
        NeoForge.EVENT_BUS.unregister(BlackoutNeoForgeEventHandler.class);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Post runs after the server's own tick work, once per tick.
        BlackoutService.onServerTick(event.getServer());
    }

    /**
     * Entities loaded from disk and players are let in; first, so other handlers never see a refused entity.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Entities returning with a chunk are not new spawns, and refusing them would remove them
        // from the world. Players are never refused, so logins and respawns still go through.
        if (!event.loadedFromDisk() && !(event.getEntity() instanceof Player) && BlackoutService.isFreezeSpawns()) {
            event.setCanceled(true);
        }
    }
}
