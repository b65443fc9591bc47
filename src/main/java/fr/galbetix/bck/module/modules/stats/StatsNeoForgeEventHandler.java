package fr.galbetix.bck.module.modules.stats;

import fr.galbetix.bck.api.BCKCoreAPI;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * NeoForge game events for the Stats module, loaded by name by StatsEventListener.
 * Registering or unregistering the class twice does nothing more, so activate and deactivate may repeat.
 */
public final class StatsNeoForgeEventHandler {

    /** Login time of each online player, counted into play time at logout. */
    private static final Map<UUID, Long> loginTimes = new ConcurrentHashMap<>();

    private StatsNeoForgeEventHandler() {
    }

    public static void activate() {
        NeoForge.EVENT_BUS.register(StatsNeoForgeEventHandler.class);
    }

    /** Sessions still open are dropped, so time spent while inactive is never counted. */
    public static void deactivate() {
        NeoForge.EVENT_BUS.unregister(StatsNeoForgeEventHandler.class);
        // Any logout after this finds no login time and adds nothing.
        loginTimes.clear();
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // A second login for the same UUID overwrites the first, keeping the later time. The time
        // is wall-clock, so a clock change shifts the counted time.
        loginTimes.put(event.getEntity().getUUID(), System.currentTimeMillis());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // remove counts each session once. It gives null for a login seen before activate or
        // before a deactivate cleared the map, and that session is not counted.
        Long since = loginTimes.remove(event.getEntity().getUUID());
        StatsModule stats = BCKCoreAPI.getStatsModule();
        // With no Stats module at logout, the session time is lost, because its entry is already
        // removed.
        if (since != null && stats != null) {
            // For example, a login at 1,000,000 ms and a logout at 1,360,000 ms add 360,000 ms,
            // six minutes.
            stats.addPlaytime(event.getEntity().getStringUUID(), System.currentTimeMillis() - since);
        }
    }

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        StatsModule stats = BCKCoreAPI.getStatsModule();
        if (stats != null && event.getPlayer() instanceof ServerPlayer player) {
            // Block keys like "minecraft:stone".
            stats.recordBlockBroken(player.getStringUUID(), BuiltInRegistries.BLOCK.getKey(event.getState().getBlock()).toString());
        }
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        StatsModule stats = BCKCoreAPI.getStatsModule();
        if (stats != null && event.getEntity() instanceof ServerPlayer player) {
            stats.recordBlockPlaced(player.getStringUUID(), BuiltInRegistries.BLOCK.getKey(event.getPlacedBlock().getBlock()).toString());
        }
    }

    /** A player's death, or any other living entity killed by a player. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        StatsModule stats = BCKCoreAPI.getStatsModule();
        if (stats == null) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            stats.recordDeath(player.getStringUUID());
        } else if (event.getSource().getEntity() instanceof ServerPlayer killer) {
            stats.recordMobKilled(killer.getStringUUID(), BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType()).toString());
        }
    }
}
