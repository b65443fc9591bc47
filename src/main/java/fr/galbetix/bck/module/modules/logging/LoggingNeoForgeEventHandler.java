/*
 * Turns player events into Logging entries. Each handler builds an action name and a detail text
 * and passes them to log with the acting player. log fetches the Logging module on every call, so
 * it picks up whichever module is current. Blocks are described by registry id and position, and
 * deaths by the killer's name or the killed entity's type.
 */
package fr.galbetix.bck.module.modules.logging;

import fr.galbetix.bck.api.BCKCoreAPI;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * NeoForge game events for the Logging module, loaded by name by LoggingEventListener: a player's join, leave,
 * block broken, block placed, chat message, death and mob killed, each through logPlayerAction.
 * Registering or unregistering the class twice does nothing more, so activate and deactivate may repeat.
 */
public final class LoggingNeoForgeEventHandler {

    private LoggingNeoForgeEventHandler() {
    }

    public static void activate() {
        NeoForge.EVENT_BUS.register(LoggingNeoForgeEventHandler.class);
    }

    public static void deactivate() {
        NeoForge.EVENT_BUS.unregister(LoggingNeoForgeEventHandler.class);
    }

    /**
     * The player is keyed by UUID text. When no Logging module is available, the action is dropped
     * silently.
     */
    private static void log(Entity player, String action, String details) {
        LoggingModule logging = BCKCoreAPI.getLoggingModule();
        if (logging != null) {
            logging.logPlayerAction(player.getStringUUID(), action, details);
        }
    }

    /**
     * Gives text like "minecraft:stone at 1, 64, -3", built from the block's registry id and the
     * position's short form.
     */
    private static String block(BlockState state, BlockPos pos) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + pos.toShortString();
    }

    @SubscribeEvent
    public static void onJoin(PlayerEvent.PlayerLoggedInEvent event) {
        log(event.getEntity(), "join", event.getEntity().getScoreboardName());
    }

    @SubscribeEvent
    public static void onLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        log(event.getEntity(), "leave", event.getEntity().getScoreboardName());
    }

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        // Only server players are logged; a break with any other or no player is skipped.
        if (event.getPlayer() instanceof ServerPlayer player) {
            log(player, "block broken", block(event.getState(), event.getPos()));
        }
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // The placer can be any entity or none, and only server players are logged.
        if (event.getEntity() instanceof ServerPlayer player) {
            log(player, "block placed", block(event.getPlacedBlock(), event.getPos()));
        }
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        log(event.getPlayer(), "chat", event.getRawText());
    }

    /** A player's death, or a mob killed by a player. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // The source entity is null for deaths with no causing entity, which are then logged as
        // "died".
        Entity killer = event.getSource().getEntity();
        if (event.getEntity() instanceof ServerPlayer player) {
            log(player, "death", killer == null ? "died" : "killed by " + killer.getName().getString());
        } else if (killer instanceof ServerPlayer player) {
            // Logged under the killer's UUID, with the killed entity's type id, e.g.
            // "minecraft:zombie", as the detail.
            log(player, "mob killed", BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType()).toString());
        }
    }
}
