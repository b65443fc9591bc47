/*
 * Estimates tick time from the wall-clock gap between onServerTick calls, smooths it into an
 * exponential moving average, and turns that into a TPS figure that picks a mode against
 * configured thresholds. Each tick also publishes a spawn-freeze flag. Every
 * cleanup_interval_ticks ticks it logs a planned purge and can discard entities across all levels,
 * within a count cap and a time budget. All state is static and shared, and the public entry
 * points are synchronized on the class. onModuleUnloaded resets everything, so the next call
 * initializes again.
 */
package fr.galbetix.bck.module.modules.blackout;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.api.BCKCoreAPI;
import fr.galbetix.bck.platform.Services;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.Projectile;

/**
 * BlackoutService (core) - central service that manages an adaptive purge logic (Blackout).
 *
 * Tracks tick timing metrics and runs simulated or real entity purges across all server levels.
 */
public final class BlackoutService {

    /**
     * Ordered by severity: EMERGENCY is chosen at or below emergency_threshold_tps, ADAPTIVE at or
     * below adaptive_threshold_tps, and PASSIVE otherwise.
     */
    public enum Mode { PASSIVE, ADAPTIVE, EMERGENCY }

    /**
     * Immutable snapshot returned by getStatus; lastPurgeAtEpochMs is 0 until a purge has run
     * since the last unload.
     */
    public static final class Status {
        public final Mode mode;
        public final double tps;
        public final double emaMspt;
        public final long lastPurgeAtEpochMs;

        public Status(final Mode mode, final double tps, final double emaMspt, final long lastPurgeAtEpochMs) {
            this.mode = mode; this.tps = tps; this.emaMspt = emaMspt; this.lastPurgeAtEpochMs = lastPurgeAtEpochMs;
        }

        @Override
        public String toString() {
            return String.format(Locale.ROOT, "BlackoutStatus(mode=%s,tps=%.2f,emaMspt=%.2f,lastPurge=%d)", mode, tps, emaMspt, lastPurgeAtEpochMs);
        }
    }

    // simple state
    private static boolean initialized = false;
    /**
     * Nanosecond timestamp of the previous tick; -1 until initialize sets a baseline.
     */
    private static long lastTickNs = -1L;
    /**
     * Starting at 50 ms, the length of a 20 TPS tick, makes the average begin at full speed
     * instead of climbing up from zero.
     */
    private static double emaMspt = 50.0; // initialize at nominal
    /**
     * Weight of the newest sample: each tick moves the average a tenth of the way toward it, so a
     * lasting change takes a few dozen ticks to show.
     */
    private static final double EMA_ALPHA = 0.1;
    /**
     * Ticks since initialization; the purge schedule is a modulo on this counter.
     */
    private static long tickCounter = 0;
    /**
     * Epoch milliseconds of the last scheduled or manual purge, whether simulated or real.
     */
    private static long lastPurgeAt = 0L;
    /**
     * isFreezeSpawns reads this without taking the class lock, so volatile makes each write
     * visible there; both writers are synchronized methods.
     */
    private static volatile boolean freezeSpawns = false; // flag exposed for spawn services

    // ============================================================================
    // Config helpers (read from module config)
    // ============================================================================
    private static Map<String, Object> configValues() {
        return BCKCoreAPI.getModuleConfigValues("bck_blackout");
    }

    /**
     * Returns the first non-null value, trying the primary key first and then each alias in order
     * (cleanup_interval_ticks before cleanupInterval); null when none is set. The config map is
     * fetched again on each call.
     */
    private static Object getValue(final String key, final String... aliases) {
        final Map<String, Object> values = configValues();
        Object value = values.get(key);
        if (value != null) {
            return value;
        }
        for (final String alias : aliases) {
            value = values.get(alias);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Only a real Boolean counts; a string such as "true" falls back to the default.
     */
    private static boolean getBoolean(final String key, final boolean defaultValue, final String... aliases) {
        final Object value = getValue(key, aliases);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return defaultValue;
    }

    /**
     * Numbers are truncated by intValue, so 12000.9 gives 12000. Strings are trimmed and parsed,
     * so " 200 " gives 200. Any other type or an unparsable string gives the default.
     */
    private static int getInt(final String key, final int defaultValue, final String... aliases) {
        final Object value = getValue(key, aliases);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (final NumberFormatException ignored) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Same conversion rules as getInt but parsing decimals, so "17.5" gives 17.5.
     */
    private static double getDouble(final String key, final double defaultValue, final String... aliases) {
        final Object value = getValue(key, aliases);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (final NumberFormatException ignored) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /** Returns whether new entity spawns should be suppressed. */
    public static boolean isFreezeSpawns() {
        return freezeSpawns;
    }

    private BlackoutService() {
        // Utility class - prevent instantiation
    }

    /** Initialize core service state. */
    public static synchronized void initialize() {
        // Idempotent: once initialized, later calls leave the timing and counter state alone until
        // onModuleUnloaded clears the flag.
        if (initialized) return;
        initialized = true;
        lastTickNs = System.nanoTime();
        emaMspt = 50.0;
        tickCounter = 0;
        Core.info("§0Blackout", "BlackoutService initialized");
    }

    /** Central tick callback. Call this once per server tick from the platform event loop. */
        public static synchronized void onServerTick(MinecraftServer server) {
        // Lazily initializes so that a tick arriving before onModuleEnabled still has a timing
        // baseline.
        if (!initialized) initialize();
        final long nowNs = System.nanoTime();
        if (lastTickNs > 0) {
            // Example: with the average at 50 ms and a 100 ms gap, the update below gives 0.1*100
            // + 0.9*50 = 55 ms.
            double mspt = (nowNs - lastTickNs) / 1_000_000.0; // ms
            // sanitize extraordinary spikes (ignore > 10s)
            if (mspt <= 0.0 || mspt > 10_000.0) {
                // Replacing an out-of-range sample with the current average leaves the average
                // unchanged (0.1*ema + 0.9*ema = ema), so a 30 s stall does not drag TPS down.
                mspt = emaMspt; // ignore spike
            }
            // update EMA
            emaMspt = EMA_ALPHA * mspt + (1.0 - EMA_ALPHA) * emaMspt;
        }
        lastTickNs = nowNs;
        // Counted before the auto_mode check, so the schedule keeps its phase while auto mode is
        // off.
        tickCounter++;

            // simple auto-purge logic: read settings from module config via API
            final boolean enabled = getBoolean("auto_mode", true);
            // Returning here also skips the freeze-flag update, so freezeSpawns keeps whatever
            // value it last had.
            if (!enabled) return;

            // A non-positive interval disables scheduled purges; with the default 12000, purges
            // fall on ticks 12000, 24000 and so on.
            final int cleanupInterval = getInt("cleanup_interval_ticks", 12000, "cleanupInterval");
            final double adaptiveTps = getDouble("adaptive_threshold_tps", 18.0, "adaptiveThresholdTPS");
            final double emergencyTps = getDouble("emergency_threshold_tps", 12.0, "emergencyThresholdTPS");

            // compute 'instant' TPS approximation from emaMspt
            final double currentTps = Math.clamp(1000.0 / Math.max(1.0, emaMspt), 0.0, 20.0);

            // decide mode
            Mode mode = Mode.PASSIVE;
            // TPS is 1000/emaMspt clamped to 0..20, with the divisor floored at 1 ms. At the
            // default thresholds, 55 ms gives 18.18 (PASSIVE), 60 ms gives 16.67 (ADAPTIVE) and 90
            // ms gives 11.11 (EMERGENCY). Both comparisons are inclusive.
            if (currentTps <= emergencyTps) mode = Mode.EMERGENCY;
            else if (currentTps <= adaptiveTps) mode = Mode.ADAPTIVE;

            // expose freeze flag: spawns freeze only in EMERGENCY
            freezeSpawns = mode == Mode.EMERGENCY && getBoolean("freeze_new_entities", false);

            // run purge if schedule reached
            if (cleanupInterval > 0 && (tickCounter % cleanupInterval) == 0) {
                // The simulation log runs on every scheduled purge; entities are discarded only
                // when auto_execute_purge is true.
                Core.info("§0Blackout", String.format(Locale.ROOT, "Auto purge triggered (mode=%s tps=%.2f)", mode, currentTps));
                performPurgeSimulation(mode, server);
                final boolean autoExecute = getBoolean("auto_execute_purge", false);
                if (autoExecute) {
                    performPurgeReal(mode, server);
                }
                // Recorded even when only the simulation ran.
                lastPurgeAt = Instant.now().toEpochMilli();
            }
    }

        /**
         * Only logs which categories are enabled, reading the flags directly through BCKCoreAPI;
         * nothing is removed.
         */
        private static void performPurgeSimulation(Mode mode, MinecraftServer server) {
            // simulation: only log planned actions
            boolean clearItems = BCKCoreAPI.getModuleConfigBoolean("bck_blackout", "clear_items", true);
            boolean clearXP = BCKCoreAPI.getModuleConfigBoolean("bck_blackout", "clear_xp_orb", true);
            boolean clearProjectiles = BCKCoreAPI.getModuleConfigBoolean("bck_blackout", "clear_projectiles", true);
            boolean clearAnimals = BCKCoreAPI.getModuleConfigBoolean("bck_blackout", "clear_animals", false);
            boolean clearMonsters = BCKCoreAPI.getModuleConfigBoolean("bck_blackout", "clear_monsters", false);
            Core.info("§0Blackout", "Purge simulation => will clear:" +
                (clearItems ? " items" : "") + (clearXP ? " xp_orbs" : "") + (clearProjectiles ? " projectiles" : "") + (clearAnimals ? " animals" : "") + (clearMonsters ? " monsters" : ""));
        }

        private static void performPurgeReal(Mode mode, MinecraftServer server) {
            // Falls back to the platform's server when the caller passes null.
            if (server == null) server = Services.PLATFORM.getServer(); // best-effort
            if (server == null) { Core.warn("§0Blackout", "No server available for real purge"); return; }
            // Both limits apply to one purge across all levels combined: at most this many
            // discards, and a wall-clock budget measured from start.
            final int maxPerCycle = BCKCoreAPI.getModuleConfigInt("bck_blackout", "max_entities_per_cycle", 200);
            final int tickBudgetMs = BCKCoreAPI.getModuleConfigInt("bck_blackout", "tick_budget_ms", 45);
            final long start = System.nanoTime();
            int removed = 0;

            try {
                // iterate all levels and their entities, bounded by entity count and time budget
                for (ServerLevel level : server.getAllLevels()) {
                    // A copy: discarding an entity removes it from the level's live collection.
                    final List<Entity> entities = new ArrayList<>();
                    level.getAllEntities().forEach(entities::add);
                    for (Entity e : entities) {
                        // Each break leaves only the current level's loop. Later levels then stop
                        // at their first entity on the count check, or after considering one
                        // entity on the time check.
                        if (removed >= maxPerCycle) break;
                        if (shouldRemoveEntity(e, mode)) {
                            // A failed discard is logged and not counted, and the loop moves on.
                            try { e.discard(); removed++; } catch (final Throwable t) { Core.error("§0Blackout", "Failed to remove entity: " + e, t); }
                        }
                        // Checked after every entity, removed or not, so scanning alone can use up
                        // the budget.
                        final long elapsedMs = (System.nanoTime() - start) / 1_000_000L;
                        if (elapsedMs >= tickBudgetMs) { Core.info("§0Blackout", "Purge budget reached: removed=" + removed + " elapsedMs=" + elapsedMs); break; }
                    }
                }
            } catch (final NoSuchMethodError | NoClassDefFoundError ex) {
                // platform API not available for per-entity iteration. Inform and abort real purge.
                Core.error("§0Blackout", "Platform entity iteration API not available, aborting real purge", ex);
                // Returns without the summary log; entities discarded before the error stay
                // discarded.
                return;
            }

            Core.info("§0Blackout", "Purge executed -> removed=" + removed + " mode=" + mode);
        }

        /**
         * Rules are tried in order and the first match decides. Players are never removed. A
         * custom name then protects anything, items included, when protection is on. Items, XP
         * orbs and projectiles follow their own flags. For living entities, villagers and tamable
         * animals can be protected. An Enemy is removed when clear_monsters is on or in EMERGENCY.
         * Any other living entity is removed when clear_animals is on and it is an Animal, or in
         * EMERGENCY.
         */
        private static boolean shouldRemoveEntity(Entity e, Mode mode) {
        if (e instanceof ServerPlayer) return false;
        // Every flag is read again from config for each entity, so a purge repeats these lookups
        // per entity.
        final boolean clearItems = getBoolean("clear_items", true);
        final boolean clearXP = getBoolean("clear_xp_orb", true);
        final boolean clearProjectiles = getBoolean("clear_projectiles", true);
        final boolean clearAnimals = getBoolean("clear_animals", false);
        final boolean clearMonsters = getBoolean("clear_monsters", false);
        // The first key is tried before protect_named_entities, so either spelling in config
        // works.
        final boolean protectNamed = getBoolean("protect_named_entites", true, "protect_named_entities");
        final boolean protectTamed = getBoolean("protect_tamed_entities", true);
        final boolean protectVillagers = getBoolean("protect_villagers", true);
        if (protectNamed && e.hasCustomName()) return false;
        if (e instanceof ItemEntity) return clearItems;
        if (e instanceof ExperienceOrb) return clearXP;
        if (e instanceof Projectile) return clearProjectiles;
        if (e instanceof LivingEntity) {
            if (e instanceof Villager && protectVillagers) return false;
            // check tamable reflectively
            if (protectTamed) {
                try {
                    // Looked up by name on each call; if the class can't be found, the tamed check
                    // is skipped.
                    final Class<?> tamableCls = Class.forName("net.minecraft.world.entity.animal.TamableAnimal");
                    if (tamableCls.isInstance(e)) return false;
                } catch (final ClassNotFoundException ignored) { }
            }
            if (e instanceof Enemy) {
                // Hostile mobs count as monsters, Animal subclasses as animals; EMERGENCY removes
                // all unprotected living non-players.
                return clearMonsters || (mode == Mode.EMERGENCY);
            } else {
                // Example: an Animal in ADAPTIVE with clear_animals off is kept; in EMERGENCY it
                // is removed unless an earlier protection applied.
                return (clearAnimals && e instanceof Animal) || (mode == Mode.EMERGENCY);
            }
        }
        // Non-living entities other than items, XP orbs and projectiles are never purged.
        return false;
    }

    /** Public command entrypoint: run manual purge now. hard => force emergency. execute => actually perform removals. */
    public static synchronized boolean runManualPurge(final MinecraftServer server, final boolean hard, final boolean execute) {
        if (!initialized) initialize();
        Core.info("§0Blackout", "Manual purge requested (hard=" + hard + ", execute=" + execute + ")");
        // Manual purges ignore measured TPS and auto_mode: hard picks EMERGENCY, otherwise
        // ADAPTIVE, where only mobs whose clear flags are on are removed.
        final Mode mode = hard ? Mode.EMERGENCY : Mode.ADAPTIVE;
        if (execute) {
            Core.info("§0Blackout", "Executing purge NOW (mode=" + mode + ")");
            performPurgeReal(mode, server);
        } else {
            performPurgeSimulation(mode, server);
        }
        lastPurgeAt = Instant.now().toEpochMilli();
        // Always true; failures inside the purge are only logged.
        return true;
    }

    public static synchronized Status getStatus() {
        // Recomputes TPS and mode with the same formula and thresholds as onServerTick, without
        // touching timing state.
        final double currentTps = Math.max(0.0, Math.min(20.0, 1000.0 / Math.max(1.0, emaMspt)));
        Mode mode = Mode.PASSIVE;
        final double adaptiveTps = getDouble("adaptive_threshold_tps", 18.0, "adaptiveThresholdTPS");
        final double emergencyTps = getDouble("emergency_threshold_tps", 12.0, "emergencyThresholdTPS");
        if (currentTps <= emergencyTps) mode = Mode.EMERGENCY;
        else if (currentTps <= adaptiveTps) mode = Mode.ADAPTIVE;
        return new Status(mode, currentTps, emaMspt, lastPurgeAt);
    }

    public static synchronized void onModuleEnabled() {
        if (!initialized) initialize();
        Core.info("§0Blackout", "§cBlackout §7service started");
    }

    /**
     * Logs only; state is kept, so re-enabling resumes the same average and purge schedule.
     */
    public static synchronized void onModuleDisabled() {
        Core.info("§0Blackout", "§cBlackout §7service stopped");
    }

    /**
     * Restores every field to its declared starting value; the next tick or manual purge
     * initializes again.
     */
    public static synchronized void onModuleUnloaded() {
        initialized = false;
        lastTickNs = -1L;
        emaMspt = 50.0;
        tickCounter = 0;
        lastPurgeAt = 0L;
        freezeSpawns = false;
        Core.info("§0Blackout", "§cBlackout §7service unloaded");
    }
}
