package fr.galbetix.bck.module.modules.stats;

import fr.galbetix.bck.Core;
import fr.galbetix.bck.module.AbstractModule;
import fr.galbetix.bck.module.ModuleConfig;
import fr.galbetix.bck.runtime.BCKRuntimeMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Player stats tracking module for BCK.
 * Collects gameplay statistics such as playtime, blocks broken, mobs killed, etc.
 */
public class StatsModule extends AbstractModule {

	private static final String MODULE_ID =   "bck_stats";
	private static final String MODULE_NAME =  "BCK Stats";
	private static final String MODULE_VERSION =  "1.0.0";
	private static final String MODULE_DESC =     "Player statistics tracking system";

	// Stats data structure
	private final Map<String, PlayerStats> playerStats = new ConcurrentHashMap<>();
	private final StatsEventListener eventListener;

	public StatsModule() {
		super(MODULE_ID, MODULE_NAME, MODULE_VERSION, MODULE_DESC);
		// A single instance is kept so that unload unregisters the same object that initialize
		// registered.
		this.eventListener = new StatsEventListener();
	}

	/**
	 * Inner class to hold player statistics (internal representation).
	 */
	public static class PlayerStats {
		public final String playerUuid;
		/**
		 * The fields are plain, non-volatile fields, written directly by the record methods below.
		 */
		public long playtimeMs = 0; // Total playtime in milliseconds
		public int blocksBroken = 0; // Total blocks broken
		public int blocksPlaced = 0; // Total blocks placed
		public int mobsKilled = 0; // Total mobs killed
		public int deaths = 0; // Total player deaths

		public final Map<String, Integer> blocksBrokenByType = new ConcurrentHashMap<>();
		public final Map<String, Integer> blocksPlacedByType = new ConcurrentHashMap<>();
		public final Map<String, Integer> mobsKilledByType = new ConcurrentHashMap<>();

		public PlayerStats(String playerUuid) {
			this.playerUuid = playerUuid;
		}

		public double getPlaytimeHours() {
			// Milliseconds are converted to fractional hours. For example, 5,400,000 ms /
			// 3,600,000 = 1.5 h.
			return playtimeMs / (1000.0 * 60 * 60);
		}
	}

	/**
	 * Immutable snapshot of player stats used in public APIs.
	 */
	public record PlayerStatsSnapshot(
			String playerUuid,
			long playtimeMs,
			int blocksBroken,
			int blocksPlaced,
			int mobsKilled,
			int deaths,
			Map<String, Integer> blocksBrokenByType,
			Map<String, Integer> blocksPlacedByType,
			Map<String, Integer> mobsKilledByType
	) {
		public double getPlaytimeHours() {
			return playtimeMs / (1000.0 * 60 * 60);
		}
	}

	@Override
	public BCKRuntimeMode getRequiredRuntimeMode() {
		// The module requires server-only runtime mode.
		return BCKRuntimeMode.SERVER_ONLY; // Stats only runs on server
	}

	@Override
	public void loadConfig() {
		// Default configuration
		this.config.set("track_playtime", true);
		this.config.set("track_blocks_broken", true);
		this.config.set("track_blocks_placed", true);
		this.config.set("track_mobs_killed", true);
		this.config.set("track_deaths", true);
		this.config.set("auto_save_interval", 300);
	}

	@Override
	public void initialize() {
		// Register event listener for module events first, so it hears the MODULE_ENABLED that the
		// base initialize publishes.
		eventBus.registerModuleListener(MODULE_ID, eventListener);
		super.initialize();
	}

	@Override
	public void unload() {
		// The listener is removed after the base unload, so it hears the events that it publishes.
		super.unload();
		// Unregister event listener
		eventBus.unregisterModuleListener(MODULE_ID, eventListener);
	}

	@Override
	public void saveConfig() {
		Core.info("§aStats", "§7Saving stats configuration");
		super.saveConfig();
	}

	/**
	 * Get or create stats for a player.
	 */
	private PlayerStats getOrCreateStats(String playerUuid) {
		// Each UUID gets exactly one entry, created on first use and shared by every later call. A
		// null UUID throws, because ConcurrentHashMap rejects null keys.
		return playerStats.computeIfAbsent(playerUuid, k -> new PlayerStats(playerUuid));
	}

	/**
	 * Record playtime for a player.
	 */
	public void addPlaytime(String playerUuid, long milliseconds) {
		// If the key is missing, tracking stays on. When a flag is off, no entry is created for a
		// new player.
		if (config.getBoolean("track_playtime", true)) {
			getOrCreateStats(playerUuid).playtimeMs += milliseconds;
		}
	}

	/**
	 * Record block broken by a player.
	 */
	public void recordBlockBroken(String playerUuid, String blockName) {
		if (config.getBoolean("track_blocks_broken", true)) {
			PlayerStats stats = getOrCreateStats(playerUuid);
			stats.blocksBroken++;
			// The first break of a type stores 1, and later breaks add 1. A null block name
			// throws, because ConcurrentHashMap rejects null keys.
			stats.blocksBrokenByType.merge(blockName, 1, Integer::sum);
		}
	}

	/**
	 * Record block placed by a player.
	 */
	public void recordBlockPlaced(String playerUuid, String blockName) {
		if (config.getBoolean("track_blocks_placed", true)) {
			PlayerStats stats = getOrCreateStats(playerUuid);
			stats.blocksPlaced++;
			stats.blocksPlacedByType.merge(blockName, 1, Integer::sum);
		}
	}

	/**
	 * Record mob killed by a player.
	 */
	public void recordMobKilled(String playerUuid, String mobType) {
		if (config.getBoolean("track_mobs_killed", true)) {
			PlayerStats stats = getOrCreateStats(playerUuid);
			stats.mobsKilled++;
			stats.mobsKilledByType.merge(mobType, 1, Integer::sum);
		}
	}

	/**
	 * Record player death.
	 */
	public void recordDeath(String playerUuid) {
		if (config.getBoolean("track_deaths", true)) {
			getOrCreateStats(playerUuid).deaths++;
		}
	}

	/**
	 * Get stats for a player.
	 */
	public PlayerStats getPlayerStats(String playerUuid) {
		// This returns the live mutable object, or null for an unknown player.
		return playerStats.get(playerUuid);
	}

	/**
	 * Get a public snapshot of stats for a player.
	 */
	public PlayerStatsSnapshot getPlayerStatsSnapshot(String playerUuid) {
		PlayerStats stats = playerStats.get(playerUuid);
		// Returns null, not an empty snapshot, for a player who has no entry.
		return stats == null ? null : toSnapshot(stats);
	}

	/**
	 * Get playtime for a player in hours.
	 */
	public double getPlaytimeHours(String playerUuid) {
		PlayerStats stats = playerStats.get(playerUuid);
		// An unknown player counts as zero hours rather than null.
		return stats != null ? stats.playtimeMs / (1000.0 * 60 * 60) : 0;
	}

	/**
	 * Reset stats for a player.
	 */
	public void resetPlayerStats(String playerUuid) {
		// The next record call for this UUID starts a fresh entry at zero.
		playerStats.remove(playerUuid);
		Core.info("§aStats", "§aStats reset for player §e" + playerUuid);
	}

	/**
	 * Get all stored stats.
	 */
	public Collection<PlayerStats> getAllStats() {
		// Callers cannot add or remove entries through this view. It still reflects live changes,
		// and the PlayerStats objects in it stay mutable.
		return Collections.unmodifiableCollection(playerStats.values());
	}

	/**
	 * Get immutable snapshots for all players' stats.
	 */
	public Collection<PlayerStatsSnapshot> getAllStatsSnapshots() {
		List<PlayerStatsSnapshot> snapshots = new ArrayList<>();
		for (PlayerStats stats : playerStats.values()) {
			snapshots.add(toSnapshot(stats));
		}
		// Each snapshot is built at call time, so later recording does not change the returned
		// list.
		return Collections.unmodifiableList(snapshots);
	}

	/**
	 * Log stats information.
	 */
	public void logStatsInfo() {
		Core.info("§aStats", "§d=== Player Stats Summary ===");
		Core.info("§aStats", "§7Total tracked players: §e" + playerStats.size());

		for (PlayerStats stats : playerStats.values()) {
			// Locale.ROOT keeps a dot as the decimal separator whatever the server locale is. For
			// example, 1.5 h prints as 1.50h.
			Core.info("§aStats", "§7- §e" + stats.playerUuid +
					" §7| Playtime: §e" + String.format(Locale.ROOT, "%.2f", stats.getPlaytimeHours()) + "h" +
					" §7| Blocks broken: §e" + stats.blocksBroken +
					" §7| Blocks placed: §e" + stats.blocksPlaced +
					" §7| Mobs killed: §e" + stats.mobsKilled +
					" §7| Deaths: §e" + stats.deaths);
		}

		Core.info("§aStats", "§d=============================");
	}

	@Override
	public Object executeAction(String action, Object... args) {
		switch (action) {
			case "add_playtime":
				// Too few arguments returns false and records nothing.
				if (args.length >= 2) {
					// Long.parseLong throws NumberFormatException for non-numeric text. A null
					// argument throws on toString.
					addPlaytime(args[0].toString(), Long.parseLong(args[1].toString()));
					return true;
				}
				return false;
			case "block_broken":
				if (args.length >= 2) {
					recordBlockBroken(args[0].toString(), args[1].toString());
					return true;
				}
				return false;
			case "block_placed":
				if (args.length >= 2) {
					recordBlockPlaced(args[0].toString(), args[1].toString());
					return true;
				}
				return false;
			case "mob_killed":
				if (args.length >= 2) {
					recordMobKilled(args[0].toString (), args[1].toString());
					return true;
				}
				return false;
			case "death":
				if (args.length >= 1) {
					recordDeath(args[0].toString());
					return true;
				}
				return false;
			case "get_stats":
				if (args.length >= 1) {
					// The result is the snapshot, or null for an unknown player.
					return getPlayerStatsSnapshot(args[0].toString());
				}
				return null;
		}

		// Actions not handled here are passed to the base module.
		return super.executeAction(action, args);
	}

	private static PlayerStatsSnapshot toSnapshot(PlayerStats stats) {
		return new PlayerStatsSnapshot(
				stats.playerUuid,
				stats.playtimeMs,
				stats.blocksBroken,
				stats.blocksPlaced,
				stats.mobsKilled,
				stats.deaths,
				Map.copyOf(stats.blocksBrokenByType),
				Map.copyOf(stats.blocksPlacedByType),
				Map.copyOf(stats.mobsKilledByType)
		);
	}
}
